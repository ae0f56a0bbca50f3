/*
 * Shows one topic's article list, chosen by the "topicid" intent extra, with a banner image above
 * a pull-to-refresh XListView. getData posts topicid, start and limit to the topic list endpoint
 * and parses the JSON reply with Gson into ItemSpecial. On refresh it replaces the rows in
 * newsList, and on load-more it appends to them; the adapter, built over newsList, is then
 * notified. The startid field holds the paging offset, and handler message codes stop the list
 * spinners, show toasts or load the banner. Tapping a row opens a detail screen picked by the
 * row's type_id.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.MainActivity;
import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.adapter.ListViewSpecialAdapter;
import com.peldaro.campusheadlines.bean.ItemSpecial;
import com.peldaro.campusheadlines.xlistview.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivitySpecial extends BaseActivity implements View.OnClickListener{
	private String topicid;
	private ImageButton ib_back;
	private XListView xListView;
	private ImageView iv_banner;
	private ItemSpecial mItemSpecial;
	private List<ItemSpecial.ListData> newsList;
	private ListViewSpecialAdapter adapter;
	private final int LIMIT=10;
	/**
	 * Offset of the last requested page; it moves in steps of LIMIT, so the pages start at 0, 10,
	 * 20 and so on.
	 */
	private int startid=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);
		initView();
		setListener();
	}
	private void initView() {
		topicid=getIntent().getStringExtra("topicid");
		ib_back=(ImageButton) findViewById(R.id.ib_back);
		xListView=(XListView) findViewById(R.id.xListView);
		iv_banner=(ImageView) findViewById(R.id.iv_banner);
		// The banner height is a fifth of the screen width, so a 1080-pixel-wide screen gives a
		// 216-pixel banner.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_banner.getLayoutParams();
		layoutParams.height=MainActivity.ScreenWidth/5;
		layoutParams.width=LinearLayout.LayoutParams.MATCH_PARENT;
		iv_banner.setLayoutParams(layoutParams);
		newsList = new ArrayList<ItemSpecial.ListData>();
		// The request runs asynchronously, and its success callback uses adapter, which is
		// assigned just below.
		getData(startid,true);
		adapter=new ListViewSpecialAdapter(ActivitySpecial.this, newsList);
		xListView.setAdapter(adapter);
	}
	
	
	private void setListener() {
		ib_back.setOnClickListener(this);
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (newsList!=null && newsList.size()>0) {
					// position is offset by one because of the list header
					if (position>=1 && position-1<newsList.size() && position<=newsList.size()) {
						// Rows with type_id "4", "2" and "3" open the image, audio and video
						// screens, and every other type opens the news screen. The first three
						// branches read images.get(0) without checking, so those rows need at
						// least one image.
						if (newsList.get(position-1).type_id.equals("4")) {
							Intent intent = new Intent(ActivitySpecial.this,ActivityImg.class);
							intent.putExtra("articleid", newsList.get(position-1).articleid);
							intent.putExtra("title",newsList.get(position-1).title);
							intent.putExtra("shareurl", newsList.get(position-1).linkurl);
							intent.putExtra("imgurl", newsList.get(position-1).images.get(0));
							startActivity(intent);
						}else if (newsList.get(position-1).type_id.equals("2")) {
							Intent intent = new Intent(ActivitySpecial.this,ActivityAudio.class);
							intent.putExtra("articleid", newsList.get(position-1).articleid);
							intent.putExtra("title",newsList.get(position-1).title);
							intent.putExtra("shareurl", newsList.get(position-1).linkurl);
							intent.putExtra("imgurl", newsList.get(position-1).images.get(0));
							startActivity(intent);
						}else if (newsList.get(position-1).type_id.equals("3")) {
							Intent intent = new Intent(ActivitySpecial.this,ActivityVideo.class);
							intent.putExtra("articleid", newsList.get(position-1).articleid);
							intent.putExtra("title",newsList.get(position-1).title);
							intent.putExtra("shareurl", newsList.get(position-1).linkurl);
							intent.putExtra("imgurl", newsList.get(position-1).images.get(0));
							startActivity(intent);
						}else {
							Intent intent = new Intent(ActivitySpecial.this,ActivityNews.class);
							intent.putExtra("shareurl", newsList.get(position-1).linkurl);
							intent.putExtra("articleid", newsList.get(position-1).articleid);
							// Only the news branch guards against an empty image list and passes
							// null instead.
							intent.putExtra("imgurl", newsList.get(position-1).images.isEmpty() ? null : newsList.get(position-1).images.get(0));
							startActivity(intent);
						}
					}
				}

			}
		});


		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh always restarts from offset 0, and getData then replaces the whole list.
				startid=0;
				getData(startid,true);
			}
			@Override
			public void onLoadMore() {
				// The offset is advanced before the request; onFailure moves it back, so a failed
				// load-more can be retried from the same page.
				startid=startid+LIMIT;
				getData(startid,false);
			}
		});
	}
	
	/**
	 * The startid parameter hides the field, so the callbacks write the field through
	 * ActivitySpecial.this.
	 */
	private void getData(final int startid,final boolean isRefresh) {
		HttpUtils http=new HttpUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("topicid", topicid);
		requestParams.addBodyParameter("start", startid+"");
		requestParams.addBodyParameter("limit", LIMIT+"");
		http.send(HttpRequest.HttpMethod.POST, "http://api.headlines.example/index.php?m=headlines&c=api&a=topiclist", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only load-more advanced the offset, so only a load-more is rolled back. For
				// example, 10 becomes 0 again after the second page fails.
				if (!isRefresh) {
					ActivitySpecial.this.startid -= LIMIT;
				}
				handler.sendEmptyMessage(0);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("专题列表"+responseInfo.result);

				// The refresh and load-more spinners are stopped before parsing, so they end even
				// when the reply holds no usable data.
				xListView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm:ss",Locale.CHINA).format(new Date()));
				xListView.stopRefresh();
				xListView.stopLoadMore();

				mItemSpecial = new ItemSpecial();
				Gson gson=new Gson();
				try {
					// If parsing throws, mItemSpecial stays the blank instance made above, not
					// null. It then reaches the final else branch unless its result equals 1.
					mItemSpecial=gson.fromJson(responseInfo.result, ItemSpecial.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				if (mItemSpecial==null) {
					Toast.makeText(ActivitySpecial.this, R.string.null_data, Toast.LENGTH_SHORT).show();
				}else if (mItemSpecial.result==1) {
					List<ItemSpecial.ListData> _newsList=mItemSpecial.data.list;
						// A refresh drops the old rows so that page 0 does not appear twice.
						if (isRefresh) {
							newsList.clear();
							newsList.addAll(_newsList);
						}else{
							newsList.addAll(_newsList);
						}
					// Message 2 makes the handler load the banner URL from this same response.
					handler.sendEmptyMessage(2);
					adapter.notifyDataSetChanged();
					// Paging stops once the loaded rows reach the server's total. With a total of
					// "25", pages of 10, 10 and 5 reach 25 and turn off load-more.
					if (newsList.size()>= Integer.parseInt(mItemSpecial.total)) {
							xListView.setHasMoreData(false);
						}else {
							xListView.setHasMoreData(true);
						}
				}else {
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	
	
	/**
	 * Code 0 means a network failure, 1 means the server's result was not 1, and 2 means data
	 * arrived and the banner should be shown.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				xListView.stopRefresh();
				xListView.stopLoadMore();
				showMessage(R.string.network_unexpected);
				break;
			case 1:
				Toast.makeText(ActivitySpecial.this, "没有数据哦", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				BitmapUtils bitmapUtils=new BitmapUtils(ActivitySpecial.this);
				// This reads mItemSpecial.data, which is only set on the result==1 path that sends
				// this message.
				bitmapUtils.display(iv_banner, mItemSpecial.data.banner.images);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;

		default:
			break;
		}
	}

}
