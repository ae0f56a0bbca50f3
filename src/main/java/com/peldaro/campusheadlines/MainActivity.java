/*
 * Runs the app's main screen: a two-page ViewPager (news, then hot) kept in step with a two-button
 * tab bar, plus a side drawer with login, logout, collection, notice and feedback actions.
 * onCreate sets up device and services, builds the fragments, binds views, attaches listeners and
 * then selects tab 0, in that order, because later steps use what earlier ones create. Checking a
 * tab moves the pager, and a swipe calls selectTab, which checks the matching button. Login state
 * is read from InfoConfig under "is_online" on every onResume to refresh the drawer header.
 * onDestroy schedules a local reminder that the next onCreate removes.
 */
package com.peldaro.campusheadlines;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;
import cn.sharesdk.framework.ShareSDK;

import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.helper.BaseHelper;
import com.peldaro.campusheadlines.ui.ActivityCollection;
import com.peldaro.campusheadlines.ui.ActivityLogin;
import com.peldaro.campusheadlines.ui.ActivityNotice;
import com.peldaro.campusheadlines.ui.FragmentHot;
import com.peldaro.campusheadlines.ui.FragmentNews;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;

import org.apache.commons.codec.digest.DigestUtils;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private FragmentHot mFragmentHot;
	private FragmentNews mFragmentNews;
	private ArrayList<Fragment> mFragments;
	private RadioGroup rg;
	private DrawerLayout drawerLayout;
	private LinearLayout ll_slidingmenu;
	private Button btn_collection;
	private Button btn_feedback;
	private Button btn_notice;
	private View view;
	private ImageView iv_head;
	private TextView tv_login;
	private ImageButton ib_left;
	private Button btn_logout;
	
	/**
	 * Sizes both arrays and bounds selectTab's loop; index 0 is news and 1 is hot in mFragments,
	 * radioButtons and views alike, so a new tab needs an entry in all three.
	 */
	private final int TYPE_COUNT = 2;
	private RadioButton []radioButtons = new RadioButton[TYPE_COUNT];
	private View []views = new View[TYPE_COUNT];
	
    /**
     * Set in initDeviceAndServices; they read 0 until a MainActivity has been created.
     */
    public static int ScreenWidth;
    public static int ScreenHeight;
	public static int BannerHeight;
	public static int CampaignHeight;
	/**
	 * Device id, sent as "uuid" and also hashed into the request key.
	 */
	public static String IMEI;
	public static String pravitekey="YOUR_PRIVATE_KEY";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		// Must run before initView is not required, but selectTab must come last since it touches
		// views bound in initView.
		initDeviceAndServices();
		initObject();
		initView();
		setListener();
		selectTab(0);
	}
	

	private void initDeviceAndServices() {
	    // getDeviceId can return null when no device id is available, and needs the phone-state
	    // permission.
	    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		
		//文章分享初始化
		ShareSDK.initSDK(this);
		
		//极光推送,调试模式开启
	    JPushInterface.setDebugMode(true); 	
        JPushInterface.init(this); 	
        // Same id 11111111 as the reminder added in onDestroy, so opening the app cancels the
        // reminder left pending by the last session.
        JPushInterface.removeLocalNotification(this, 11111111);
		
        //版本信息请求,key为设备号加平台名加私钥的MD5
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uuid", IMEI);
        // The three parts are joined with no separator; md5Hex gives 32 lowercase hex characters.
        String key = DigestUtils.md5Hex(IMEI+"android"+pravitekey);
        params.addBodyParameter("key",key);
        // Sent asynchronously and nothing waits on it; a failure is ignored and a success only
        // prints the body.
        http.send(HttpRequest.HttpMethod.POST,"http://m.api.example/index.php/Headlines/version/client/android",params,new RequestCallBack<String>() {
        	@Override
        	public void onFailure(HttpException arg0, String arg1) {
        	}
        	
        	@Override
        	public void onSuccess(ResponseInfo<String> responseInfo) {
        		System.out.println(responseInfo.result);
        	}
        });

		
    	//获取屏幕宽度,高度
    	ScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
    	ScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
    	// Integer division happens first: width 1080 gives 1080 / 4 = 270, times 3 = 810; width
    	// 1081 also gives 810.
    	BannerHeight = ScreenWidth / 4 * 3;
    	// If dp2px returns 90 on a 1080-wide screen, (1080 - 90) = 990, / 4 = 247, * 3 = 741.
    	CampaignHeight =(ScreenWidth-BaseHelper.dp2px(this, 30)) / 4 * 3;//滚动海报高度
	}

	private void initObject() {
		mFragments = new ArrayList<Fragment>();
		mFragmentNews = new FragmentNews();
		mFragmentHot = new FragmentHot();
		
		// Insertion order sets page indices, which must match radioButtons and views.
		mFragments.add(mFragmentNews);
		mFragments.add(mFragmentHot);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter keeps this same list, so pages come from these two instances.
		mViewPager.setAdapter(new MainFragmentPagerAdapter(getSupportFragmentManager(), mFragments));
		mViewPager.setOnPageChangeListener(new MainOnPageChangeListener());
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		ll_slidingmenu = (LinearLayout) findViewById(R.id.ll_slidingmenu);
		btn_collection = (Button) findViewById(R.id.btn_collection);
		btn_feedback = (Button) findViewById(R.id.btn_feedback);
		btn_notice = (Button) findViewById(R.id.btn_notice);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		view = findViewById(R.id.view);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_login = (TextView) findViewById(R.id.tv_login);
		ib_left = (ImageButton) findViewById(R.id.ib_left);
		ib_left.setImageDrawable(getResources().getDrawable(R.drawable.btn_menu_left));
		
        rg = (RadioGroup) findViewById(R.id.rg);		
		radioButtons[0] = (RadioButton) findViewById(R.id.rb_news);
		radioButtons[1] = (RadioButton) findViewById(R.id.rb_hot);
		views[0] = findViewById(R.id.view_news);
		views[1] = findViewById(R.id.view_hot);
	}

	private void setListener() {
		ll_slidingmenu.setOnClickListener(this);
		ib_left.setOnClickListener(this);
		btn_notice.setOnClickListener(this);
		btn_collection.setOnClickListener(this);
		btn_feedback.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		// Only the check-change listener moves the pager; a button already checked reports no
		// change, so selectTab and this listener stop after one round.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_news:
					selectTab(0);
					mViewPager.setCurrentItem(0);
					break;
                 case R.id.rb_hot:
                	selectTab(1);
 					mViewPager.setCurrentItem(1);
					break;
				}
			}
		});
	}

    //设置tab栏选中
	private void selectTab(int postion){
		// Clears every indicator first so exactly one stays white.
		for(int i=0;i<TYPE_COUNT;i++){
			views[i].setBackgroundColor(Color.TRANSPARENT);
		}
		// postion must be 0 or 1, otherwise the array access throws.
		views[postion].setBackgroundColor(Color.WHITE);
		// Keeps the radio group in step when the change came from a swipe.
		radioButtons[postion].setChecked(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			// Opens login only when logged out; when logged in the click does nothing.
			boolean is_online = InfoConfig.getData(this, "is_online");
			if (!is_online) {
				startActivity(new Intent().setClass(this, ActivityLogin.class));
			}
			break;
		case R.id.btn_collection:
			// Collections need a login; otherwise a short toast asks the user to log in.
			boolean is_ocline = InfoConfig.getData(this, "is_online");
			if (is_ocline) {
				startActivity(new Intent().setClass(this, ActivityCollection.class));
			}else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_notice:
			startActivity(new Intent().setClass(this, ActivityNotice.class));
			break;
		case R.id.btn_feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
	        agent.startFeedbackActivity();  
			break;
		case R.id.btn_logout:
			// Clears only the login flag and resets the header; stored name and usericon stay as
			// they are.
			InfoConfig.setData(this, "is_online", false);
			iv_head.setImageDrawable(getResources().getDrawable(R.drawable.ic_head));
			tv_login.setText(getResources().getString(R.string.login_now));
			btn_logout.setVisibility(View.GONE);
			break;
		case R.id.ib_left:
			// The same button opens the drawer when closed and closes it when open.
			if (!drawerLayout.isDrawerOpen(ll_slidingmenu)) {
				drawerLayout.openDrawer(ll_slidingmenu);
			}else {
				drawerLayout.closeDrawer(ll_slidingmenu);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Runs after onCreate and on every return, such as from the login screen, so the header
	 * reflects the current stored state.
	 */
	@Override
	public void onResume() {
		super.onResume();
		boolean is_online = InfoConfig.getData(this, "is_online");
		if (is_online) {
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			// Loads the stored avatar URL into iv_head asynchronously.
			bitmapUtils.display(iv_head,InfoConfig.getData(this, "usericon", null));
			tv_login.setText(InfoConfig.getData(this, "name", null));
			btn_logout.setVisibility(View.VISIBLE);
		}
		else {
		   iv_head.setImageDrawable(getResources().getDrawable(R.drawable.ic_head));
		   btn_logout.setVisibility(View.GONE);
		}
		
		// The "is_notice" flag only shows or hides the marker view.
		boolean is_notice = InfoConfig.getData(this, "is_notice");
		if (is_notice) {
			view.setVisibility(View.VISIBLE);
		}else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//退出ShareSDK
		ShareSDK.stopSDK(this);
		
		//三天后推送本地提醒
	    JPushLocalNotification tt = new JPushLocalNotification();
    	tt.setBuilderId(0);
		tt.setContent("你已经有三天没有打开校园头条了，快回来看看吧");
		tt.setTitle("校园头条");
		tt.setNotificationId(11111111);
		// 1000*60*60*72 = 259,200,000 ms, 72 hours, within int range before it is added to the
		// long time.
		tt.setBroadcastTime(System.currentTimeMillis()+1000*60*60*72);
		JPushInterface.addLocalNotification(getApplicationContext(), tt);

	}

	/**
	 * Only onPageSelected acts; a swipe updates the tab bar through selectTab.
	 */
	public class MainOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int arg0)
		{

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		@Override
		public void onPageSelected(int postion)
		{
       			selectTab(postion);
   			
		}

	}
	
	/**
	 * Serves a fixed list of pre-built fragments; page count equals the list size.
	 */
	public class MainFragmentPagerAdapter extends FragmentPagerAdapter
	{
		private ArrayList<Fragment> list;
		
		public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list)
		{
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

	}
}
