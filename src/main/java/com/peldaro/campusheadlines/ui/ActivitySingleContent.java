/*
 * Shows one article in a WebView and, outside the campaign tab, floats its fetched comments up
 * over the page as a timed barrage. initView reads the launching Intent's extras and builds the
 * page, initCollection marks the favourite state from the local table, and setListener routes
 * every button to onClick. A background thread posts a message every two seconds to the
 * main-thread handler, which adds the next comment view and animates all of them; it shares the
 * volatile flog flag with onDestroy and allComments with processData. Like, send and list requests
 * are POSTs whose callbacks show toasts or update the page.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.MainActivity;
import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.bean.CommentListDomain;
import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.bean.LikeCallBackData;
import com.peldaro.campusheadlines.helper.DBHelper;
import com.peldaro.campusheadlines.helper.ShareHelper;
import com.peldaro.campusheadlines.view.CommentView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

public class ActivitySingleContent extends BaseActivity implements View.OnClickListener {
	
	private WebView webView;
	private ImageButton ib_left, ib_right;
	private ImageButton iv_write, iv_like, iv_comment,iv_collection, iv_share;
	private String title;
	private String imgurl;
	private String url;
	private String articleid;
	private LinearLayout ll_bottom_bar, ll_wirtebox;
	private Button btn_close_comment, btn_send_comment;
	private EditText et;
	// 顶部标题
	private TextView tv_title;
	/**
	 * Compared with the tab_campaign string in initView, onPageFinished and onClick to pick
	 * campaign mode, so the Intent must carry this extra or equals throws.
	 */
	private String topbar_title;
	// 轮播评论的容器
	private RelativeLayout rlComment;
	// 存放所有评论
	private List<CommentView> allview = new ArrayList<CommentView>();
	// 评论列表类
	private CommentListDomain mCommentListDomain;
	// 储存api返回的数组
	private List<CommentListDomain.Data> allComments = new ArrayList<CommentListDomain.Data>();

	/**
	 * Position in allComments of the next comment to show; it only grows, so each comment is added
	 * once.
	 */
	private int index = 0;
	/**
	 * Measured height of the most recently inserted comment view, handed to every view's animation
	 * on each tick.
	 */
	private int startY;
	/**
	 * Loop condition of the barrage thread; volatile so the false written by onDestroy on the main
	 * thread is seen by that thread.
	 */
	private volatile boolean flog = true;
	// 轮播状态  ，true为开启  ，false为关闭
	private boolean isRound = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_singlecontent);
		initView();
		initCollection();
		setListener();
	}

	private void initView() {
		Intent intent = getIntent();
		// 标题
		title = intent.getStringExtra("title");
		// 详情页的url
		url = intent.getStringExtra("url");
		System.out.println("详情页的url" + url);
		// articleid
		articleid = intent.getStringExtra("articleid");
		// 图片的url
		imgurl = intent.getStringExtra("imgurl");
		// topbar文本
		topbar_title = intent.getStringExtra("topbar_title");

		ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		// 查找控件
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(topbar_title);
		// 查找控件
		iv_write = (ImageButton) findViewById(R.id.iv_write);
		iv_like = (ImageButton) findViewById(R.id.iv_like);
		iv_comment = (ImageButton) findViewById(R.id.iv_comment);
		iv_collection = (ImageButton) findViewById(R.id.iv_collection);
		iv_share = (ImageButton) findViewById(R.id.iv_share);

		ib_left = (ImageButton) findViewById(R.id.ib_left);
		ib_right = (ImageButton) findViewById(R.id.ib_right);
		ib_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
		ib_right.setImageDrawable(getResources().getDrawable(R.drawable.btn_bg_barragek));

		webView = (WebView) findViewById(R.id.webview);
		// 开启JavaScript支持
		webView.getSettings().setJavaScriptEnabled(true);
		// 加载url地址
		webView.loadUrl(url);
		// 添加webview的客户并且监听webview的事件
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 如果是活动页面，加载完成后调用js隐藏点赞
				if (topbar_title.equals(getResources().getString(R.string.tab_campaign))) {
					// Runs only after the page finished loading, since the page's own script must
					// be present for this call to reach it.
					webView.loadUrl("javascript:hidepraise()");
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		// 如果进入当前页面是来自活动栏目的话 ， 底下的按钮栏隐藏  ， 弹幕开关按钮改变图片
		if (topbar_title.equals(getResources().getString(R.string.tab_campaign))) {
			// Campaign pages get the menu button instead of the barrage switch, and neither the
			// barrage thread nor the comment request is started.
			ll_bottom_bar.setVisibility(View.GONE);
			ib_right.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu));
			ib_right.setVisibility(View.VISIBLE);
		} else {
			// The thread is started before rlComment is looked up below; its first message arrives
			// only after a two-second sleep.
			startRoundComment();
			initComment();
		}

		ll_wirtebox = (LinearLayout) findViewById(R.id.ll_wirtebox);
		et = (EditText) findViewById(R.id.et);
		btn_close_comment = (Button) findViewById(R.id.btn_close_comment);
		btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
		// 轮播容器
		rlComment = (RelativeLayout) findViewById(R.id.rl_show_comment);

	}
	
	/**
	 * Row _id of the favourites entry matching articleid, kept as text and parsed when deleting;
	 * collectioned says whether such a row was found.
	 */
	private String indx;
	private boolean collectioned;
	
	//初始化收藏按钮
	private void initCollection(){
		// Walks every favourites row until one's articleid matches, then records its _id and shows
		// the pressed icon; with no match the fields stay as they were. articleid must be non-null
		// because equals is called on it.
		DBHelper dbHelper = new DBHelper(this);
		Cursor cr = dbHelper.query();
		if (cr.moveToFirst()) {
			for (int i = 0; i < cr.getCount(); i++) {
				if (articleid.equals(cr.getString(cr.getColumnIndex("articleid")))) {
					indx = cr.getString(cr.getColumnIndex("_id"));
					iv_collection.setImageResource(R.drawable.btn_press_collection);
					collectioned = true;
					break;
				}
				cr.moveToNext();
			}
		}
		cr.close();
		dbHelper.close();
	}

	private void initComment() {
		// 初始化
		HttpUtils http = new HttpUtils();
		// 传递的参数
		RequestParams params = new RequestParams();
		// Only the first page of comments is requested; the reply goes to processData with kind 1.
		params.addBodyParameter("articleid", articleid);
		params.addBodyParameter("page", "1");

		// 发送数据 请求成功或失败
		http.send(HttpRequest.HttpMethod.POST, "http://m.news.example/index.php/Headlines/commentlist", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showMessage(R.string.network_unexpected);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				processData(responseInfo.result, 1);
			}
		});
	}

	private void setListener() {
		ib_left.setOnClickListener(this);
		ib_right.setOnClickListener(this);
		iv_write.setOnClickListener(this);
		iv_comment.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_like.setOnClickListener(this);
		iv_collection.setOnClickListener(this);
		btn_close_comment.setOnClickListener(this);
		btn_send_comment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_collection:
			DBHelper dbHelper = new DBHelper(this);
			if (collectioned) {
				// Deletes by the _id found in initCollection, so this branch relies on indx having
				// been set whenever collectioned is true.
				dbHelper.delete(Integer.parseInt(indx));
				iv_collection.setImageResource(R.drawable.btn_none_collection);
				showMessage("取消成功");
				collectioned = false;
			} else {
				// A return of -1 is treated as failure; on success initCollection is re-run to
				// learn the new row's _id and set collectioned, instead of setting them here.
				if (dbHelper.insert(articleid) == -1) {
					showMessage("收藏失败");
				} else {
					showMessage("收藏成功");
					initCollection();
				}
			}
			dbHelper.close();
			break;

		// 评论按钮的点击事件
		case R.id.iv_comment:
			Intent intent = new Intent(this, ActivityComment.class);
			intent.putExtra("articleid", articleid);
			startActivity(intent);
			break;
		case R.id.iv_share:
			ShareHelper shareHelper = new ShareHelper();
			shareHelper.showShare(this, title, url, "本消息来自校园头条", imgurl);
			break;

		case R.id.iv_write:
			ll_bottom_bar.setVisibility(View.GONE);
			ll_wirtebox.setVisibility(View.VISIBLE);
			et.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard state, so the close and send buttons call it
			// again to hide the keyboard they opened here.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.iv_like:
			pushlike();
			break;

		// 返回键
		case R.id.ib_left:
			finish();
			break;
		// 活动页面的菜单 ， 其它页面为弹幕开关
		case R.id.ib_right:
			// 判断当前是否来自于活动页面
			if (topbar_title.equals(getResources().getString(R.string.tab_campaign))) {
				Intent intent2 = new Intent(this, ActivityDialogCampaignMenu.class);
				intent2.putExtra("url", url);
				intent2.putExtra("title", title);
				intent2.putExtra("articleid", articleid);
				intent2.putExtra("imgurl", imgurl);
				startActivity(intent2);
			}
			// 轮播评论的开关
			else {
				// isRound only gates whether the thread posts messages; the thread itself keeps
				// running, and hiding rlComment hides views already in it.
				if (isRound) {
					isRound = false;
					rlComment.setVisibility(View.GONE);
					ib_right.setImageResource(R.drawable.btn_press_barrage);

				} else {
					isRound = true;
					rlComment.setVisibility(View.VISIBLE);
					ib_right.setImageResource(R.drawable.btn_none_barrage);
				}
			}
			break;
		case R.id.btn_close_comment:
			InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			ll_wirtebox.setVisibility(View.GONE);
			ll_bottom_bar.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_send_comment:
			InputMethodManager imm3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm3.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			ll_wirtebox.setVisibility(View.GONE);
			ll_bottom_bar.setVisibility(View.VISIBLE);
			// The write box is closed before these checks; the text stays in et until the server
			// accepts it, so a rejected or offline attempt can be resent.
			if (InfoConfig.getData(this, "is_online")) {
				if (TextUtils.isEmpty(et.getText().toString())) {
					showMessage(R.string.commentnull);
				} else {
					sendComment(et.getText().toString());
				}
			} else {
				showMessage(R.string.mustlogin);
			}
			break;
		default:
			break;
		}
	}
	
	private void pushlike() {
		HttpUtils http = new HttpUtils();
		// 传递的参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("articleid", articleid);
		// The device is identified by MainActivity.IMEI rather than a user id, so liking needs no
		// login.
		params.addBodyParameter("uuid", MainActivity.IMEI);

		// 发送数据 请求成功或失败
		http.send(HttpRequest.HttpMethod.POST, "http://m.news.example/index.php/Headlines/praise", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showMessage(R.string.network_unexpected);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				LikeCallBackData likeCallBack = new LikeCallBackData();
				Gson gson = new Gson();
				// If parsing throws, the default-constructed object stays and its ret is checked;
				// null is only reached when fromJson itself returns null, as Gson does for an
				// empty body.
				try {
					likeCallBack = gson.fromJson(responseInfo.result, LikeCallBackData.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				if (likeCallBack == null) {
					showMessage(R.string.null_data);
				} else {
					// 服务器码为1代表点赞成功
					if (likeCallBack.ret == 1) {
						showMessage(R.string.likesucceed);
						// Asks the page's script to raise its shown like count, so the page
						// reflects the like without a reload.
						webView.loadUrl("javascript:addpraise()");
					} else {
						showMessage(R.string.likefail);
					}
				}
			}
		});
	}
	
	private void sendComment(String comment) {
		HttpUtils http = new HttpUtils();
		// 传递的参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("articleid", articleid);
		params.addBodyParameter("uid", InfoConfig.getData(this, "uid", null));
		// The request key is the MD5 hex of articleid joined with MainActivity.pravitekey, so it
		// changes per article.
		String key = DigestUtils.md5Hex(articleid + MainActivity.pravitekey);
		params.addBodyParameter("key", key);
		params.addBodyParameter("content", comment);

		// 发送数据 请求成功或失败
		http.send(HttpRequest.HttpMethod.POST, "http://v2.api.comments.example/index.php?m=comment&c=api&a=add_comment", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				showMessage(R.string.network_unexpected);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 服务器收下评论才清空输入框，否则保留
				if (isAccepted(responseInfo.result)) {
					showMessage(R.string.succeedcomment);
					et.setText("");
				} else {
					showMessage("评论失败");
				}
			}
		});
	}
	
	/**
	 * The parameter flog shadows the field and only selects the reply kind; 1 is the comment list.
	 * allComments is replaced only when the server result is 1, otherwise it keeps its previous
	 * list, empty at start, and the barrage shows nothing new.
	 */
	protected void processData(String result, int flog) {
		switch (flog) {
		// 评论数据
		case 1:
			Gson gson = new Gson();
			try {
				mCommentListDomain = gson.fromJson(result, CommentListDomain.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (mCommentListDomain != null) {
				if (mCommentListDomain.result == 1) {
					allComments = mCommentListDomain.data;
				}
			}
			break;
		default:
			break;
		}
	}

	// 开启子线程，每2秒触发一次轮播
	protected void startRoundComment() {
		// Each pass sleeps 2000 ms and then posts only while isRound is true; an interrupt is
		// printed and the loop continues. After onDestroy sets flog false, the loop ends at its
		// next wake-up, up to two seconds later.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (flog) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (isRound) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread at field setup, so handleMessage runs on the UI thread where
	 * views may be changed. Each tick adds at most one view and then moves all of them: with 3
	 * comments, ticks one to three each add a view, and later ticks only move those 3, since
	 * allview never shrinks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 插入一条评论
				if (index < allComments.size()) {
					insertCommentView();
				}
				for (CommentView mcv : allview) {
					// 开启动画
					mcv.startTranslateAnimation(startY);
				}
				break;
			}
		};
	};

	protected void insertCommentView() {
		// The view is kept in allview so every later tick animates it too.
		final CommentView mCommentView = new CommentView(ActivitySingleContent.this);
		allview.add(mCommentView);

		// 设置临时文字
		mCommentView.setText(allComments.get(index).content);
		// 获取头像图片并且加载进去，每条评论各用一个目标view，新的加载不会取消旧的
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// The avatar is loaded into a throwaway ImageView and the callback copies the bitmap onto
		// the comment view; on failure the comment simply has no image.
		bitmapUtils.display(new ImageView(this), allComments.get(index).headface, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
			}

			// 加载完成
			@Override
			public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
				mCommentView.setImage(arg2);
			}
		});

		// Incremented only after both allComments.get(index) reads, so text and avatar come from
		// the same comment.
		index++;


		// 当前view 的布局参数
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 靠右
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// 底向
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// 向父控件添加布局
		rlComment.addView(mCommentView, params);
		// 记录开始的y值
		setStartY(mCommentView);
	}

	// 以评论的测量高度作为开始的y值
	private void setStartY(CommentView mCommentView) {
		// A zero UNSPECIFIED spec lets the view size itself to its content, so its height is known
		// before the layout pass places it.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// 测量
		mCommentView.measure(w, h);
		// 开始的位置评论的高度
		startY = mCommentView.getMeasuredHeight();

		mCommentView.setCurrentY(startY);
	}

	@Override
	public void onResume() {
		super.onResume();
		// shareClick is a static flag set by the campaign menu; it is cleared before showing so
		// one click opens the share sheet once.
		if (ActivityDialogCampaignMenu.shareClick) {
			ActivityDialogCampaignMenu.shareClick = false;
			ShareHelper shareHelper = new ShareHelper();		
			shareHelper.showShare(this, title, url, "本消息来自校园头条", imgurl);
		}
		// Page and session analytics are paired here with the end calls in onPause.
		MobclickAgent.onPageStart("SingleScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SingleScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 停止轮播线程
		flog = false;
		super.onDestroy();
	}

}
