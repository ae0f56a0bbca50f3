/*
 * Shows the paged news list under an image banner, both filled from the newslist endpoint, and
 * opens a tapped entry in a page chosen by its fields. onCreateView adds the banner as a list
 * header, requests the first page and wires the listeners. Pull-to-refresh resets the offset and
 * replaces the rows; load-more advances it and appends. Each successful reply updates newsList,
 * which the adapter wraps, and replaces bannerlist, which initBanner turns into slides and the
 * banner click reads by position. Failures and no-data replies go through the handler, which does
 * nothing once the fragment has no activity.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.adapter.ListViewNewsAdapter;
import com.peldaro.campusheadlines.bean.ItemNews;
import com.peldaro.campusheadlines.view.BannerView;
import com.peldaro.campusheadlines.xlistview.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentNews extends Fragment {
	/**
	 * Banner entries from the latest successful reply. The banner click indexes this list with the
	 * slide position, so it must stay in step with the slides initBanner built from it.
	 */
	private List<ItemNews.DataFocus> bannerlist;
	private BannerView bannerView;
	private FrameLayout frame_loading;
	private XListView xListView;
    private List<ItemNews.DataList> newsList;
    private ListViewNewsAdapter adapter;
    
    private final int LIMIT = 10;
    /**
     * Offset of the next page, sent as "start": 0 on first load and refresh, advanced by LIMIT on
     * each load-more and set back when that page fails.
     */
    private int startid = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		
		// Created in code rather than found in the layout, and before getData and setListener,
		// since both use it.
		bannerView = new BannerView(getActivity()); 
		
		frame_loading = (FrameLayout) view.findViewById(R.id.frame_loading);
		
		xListView = (XListView) view.findViewById(R.id.xListView);
		// Both lists exist before getData runs, so the callback always has a list to fill.
		newsList = new ArrayList<ItemNews.DataList>();
		bannerlist = new ArrayList<ItemNews.DataFocus>(); //轮播图
		
		getData(startid, true);
		
		adapter = new ListViewNewsAdapter(getActivity(), newsList);
		
		// Added before setAdapter, as ListView requires on older Android versions. Passing true
		// lets the header take a list position, which is why rows start at position 2 below.
		xListView.addHeaderView(bannerView, null, true);//将轮播图添加到 headview中
		
		xListView.setAdapter(adapter);
		
		setListener();
		
		return view;
	}
		/**
		 * 初始化轮播图
		 */
		private void initBanner(){
			// Rebuilds every slide from scratch on each reply, copying only image and title; the
			// click handler reads linkurl and articleid straight from bannerlist.
			List<BannerView.BannerData> bannerDatas = new ArrayList<BannerView.BannerData>();
			for (ItemNews.DataFocus dataFocus : bannerlist) {
				// BannerData is an inner class of BannerView, so each instance is made through the
				// bannerView object.
				BannerView.BannerData bannerData = bannerView.new BannerData(); //new一个轮播图数据
				bannerData.url = dataFocus.image;
				bannerData.title = dataFocus.title;
				bannerDatas.add(bannerData);
				
			}
			
			
			bannerView.initData(bannerDatas);//初始化轮播图数据
			
		}
	
	private void setListener(){
		
		bannerView.setImageViewOnClickCallback(new BannerView.ImageViewOnClickCallback() {
			
			@Override
			public void onClick(int position) {
			 // The slide position indexes bannerlist directly, so slide n opens bannerlist[n] with
			 // its link, id and image.
			 Intent	intent = new Intent(getActivity(),ActivityNews.class);
				 intent.putExtra("shareurl", bannerlist.get(position).linkurl);
				 intent.putExtra("articleid", bannerlist.get(position).articleid);
				 intent.putExtra("imgurl", bannerlist.get(position).image);
				 getActivity().startActivity(intent);
				
				
			}
		});
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int location, long arg3) {
				
			
				
				// Position 2 opens newsList[0]; positions 0 and 1 are headers and are ignored, as
				// is any position past the last row.
				if (newsList != null && newsList.size() > 0 && location >= 2 && location-2 < newsList.size()) {
					
					//判断话题是否有值 有值跳转话题详情页 无值跳转新闻详情页
					if (!newsList.get(location-2).istopics.equals("0")) {
						// Any istopics value other than "0" is passed on unchanged as the topic
						// id.
						Intent intent = new Intent(getActivity(), ActivitySpecial.class);
						 intent.putExtra("topicid", newsList.get(location-2).istopics);
						
						 getActivity().startActivity(intent);
					}else {
						// Checked only when istopics is "0", so a topic id wins over type_id. Then
						// "4" opens the image page, "2" audio, "3" video, and anything else the
						// article page. The first three read images.get(0), so such items need
						// at least one image; an article without images opens with no imgurl.
						if (newsList.get(location-2).type_id.equals("4")) {
							Intent intent = new Intent(getActivity(), ActivityImg.class);
							intent.putExtra("articleid", newsList.get(location-2).articleid);
							intent.putExtra("title", newsList.get(location-2).title);
							intent.putExtra("shareurl", newsList.get(location-2).linkurl);
							 intent.putExtra("imgurl", newsList.get(location-2).images.get(0));
							 getActivity().startActivity(intent);
						}else if (newsList.get(location-2).type_id.equals("2")) {
							//音频
							Intent intent = new Intent(getActivity(), ActivityAudio.class);
							intent.putExtra("articleid", newsList.get(location-2).articleid);
							intent.putExtra("title", newsList.get(location-2).title);
							intent.putExtra("shareurl", newsList.get(location-2).linkurl);
							 intent.putExtra("imgurl", newsList.get(location-2).images.get(0));
							 getActivity().startActivity(intent);
							
						}else if (newsList.get(location-2).type_id.equals("3")) {
							//视频
							Intent intent = new Intent(getActivity(), ActivityVideo.class);
							intent.putExtra("articleid", newsList.get(location-2).articleid);
							intent.putExtra("title", newsList.get(location-2).title);
							intent.putExtra("shareurl", newsList.get(location-2).linkurl);
							 intent.putExtra("imgurl", newsList.get(location-2).images.get(0));
							 getActivity().startActivity(intent);
						}else {
							
							Intent	intent = new Intent(getActivity(),ActivityNews.class);
							 intent.putExtra("shareurl", newsList.get(location-2).linkurl);
							 intent.putExtra("articleid", newsList.get(location-2).articleid);
							 intent.putExtra("imgurl", newsList.get(location-2).images.isEmpty() ? null : newsList.get(location-2).images.get(0));
							 getActivity().startActivity(intent);
						}
						 
					}
					 
					 
					 
				}
			}
		});
		
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				startid = 0;
				getData(startid, true);
			}
			
			@Override
			public void onLoadMore() {
				// Advances before sending, so the request asks for the next page, e.g. 0 becomes
				// 10; onFailure undoes the step.
				startid += LIMIT;
				getData(startid, false);
			}
		});
	}

	/**
	 * Posts start and limit for one page, and isRefresh decides whether the reply replaces the
	 * rows or is appended. The parameter startid hides the field, so the callback writes
	 * FragmentNews.this.startid to reach the field.
	 */
	private void getData(final int startid,final boolean isRefresh){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("start", startid+"");
		params.addBodyParameter("limit", LIMIT+"");		
		
		
				http.send(HttpRequest.HttpMethod.POST, "http://news-service.example/index.php?m=headlines&c=api&a=newslist", params, 
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (!isRefresh) {
							// After a failed page at 20, the offset returns to 10, so the next
							// load-more asks for 20 again.
							FragmentNews.this.startid -= LIMIT;
						}
						handler.sendEmptyMessage(0);
					}
					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						System.out.println(resultInfo.result);
						
						// Any reply, even an empty one, hides the overlay and ends both pull
						// indicators before parsing.
						frame_loading.setVisibility(View.GONE);
						SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);//获取时间 并且设置想要的时间格式    
						xListView.setRefreshTime(format.format(new Date()));//xListView记录刷新时间
						xListView.stopRefresh();//停止刷新动作
						xListView.stopLoadMore();//停止记载动作
						
						// If parsing throws, this blank object stays in place, so the null branch
						// is reached only when fromJson returns null, as Gson does for an empty
						// reply.
						ItemNews	itemNews = new ItemNews();
						Gson gson = new Gson();
						
						try {
							itemNews = gson.fromJson(resultInfo.result, ItemNews.class);//将json转换成 java对象  ， 如果转换失败 会抛出JsonSyntaxException错误
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						
						if (itemNews == null) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.null_data, Toast.LENGTH_SHORT).show();
							}
						} else{
							
							// Any result other than 1 shows the no-data toast through the handler
							// and leaves rows and banner unchanged.
							if (itemNews.result == 1) {
								
								if (itemNews.data != null) {
									List<ItemNews.DataList> lists = itemNews.data.list;
								
									
									if (isRefresh) {
										// A refresh starts from offset 0, so replacing the rows
										// keeps the first page from appearing twice.
										newsList.clear(); //防止出现重复数据的情况  ，所以先进行清空 
										newsList.addAll(lists);
									
									} else {
										newsList.addAll(lists);
									}
									
									// Replaced on every successful reply, load-more included, so
									// the banner shows the focus entries of the last page fetched.
									bannerlist = itemNews.data.focus;
									initBanner();
									
								}

								// Runs on success even when data is null, so the list redraws from
								// whatever newsList holds.
								adapter.notifyDataSetChanged();
								
								// Load-more stays on until the rows held reach total: with total
								// "25", the page at 20 turns it off. total must parse as an integer.
								if (newsList.size() >= Integer.parseInt(itemNews.total)) {
									xListView.setHasMoreData(false);
								} else {
									xListView.setHasMoreData(true);
								}
								
							} else {
								handler.sendEmptyMessage(1);
							}

						}
						
				
					}
				});
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		//统计页面
        MobclickAgent.onPageStart("NewsScreen"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page opened in onResume; both calls must use the same page name.
		MobclickAgent.onPageEnd("NewsScreen"); 
	}
	
	
	
	/**
	 * Built with the fragment, so messages from the callbacks are handled on the thread that
	 * created it.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0, sent from onFailure, clears the loading overlay and both pull indicators; 1 says
			// the reply had no data.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				frame_loading.setVisibility(View.GONE);
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// The toast comes after the indicators stop, so a failed request does not leave
				// the list spinning.
				Toast.makeText(getActivity(), R.string.network_unexpected, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getActivity(), "没有数据哦", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
		
		
	};
	
}
