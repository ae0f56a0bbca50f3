/*
 * Shows a paged list of hot headlines fetched by POST from the hotlist endpoint, and opens a
 * tapped item in ActivityNews. onCreateView builds the list and requests the first page. The
 * XListView listener then handles pull-to-refresh, which resets the offset and replaces the rows,
 * and load-more, which advances the offset and appends. Every reply returns through the callback
 * in getData, which updates newsList (the list the adapter wraps) and the has-more flag; failures
 * and no-data replies are reported through the handler.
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

public class FragmentHot extends Fragment {
	private FrameLayout frame_loading;
	private XListView xListView;
    private List<ItemNews.DataList> newsList;
    private ListViewNewsAdapter adapter;
    
    /**
     * Page size, sent as the "limit" parameter and used as the step for startid.
     */
    private final int LIMIT = 10;
    /**
     * Offset of the next page, sent as "start": 0 on first load and after a refresh, then 10, 20
     * and so on with each load-more.
     */
    private int startid = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		
		frame_loading = (FrameLayout) view.findViewById(R.id.frame_loading);
		
		xListView = (XListView) view.findViewById(R.id.xListView);
		// Created before getData, and the adapter wraps this same object, so rows the callback
		// adds or clears show after notifyDataSetChanged without rebinding.
		newsList = new ArrayList<ItemNews.DataList>();
		
		
		getData(startid, true);
		
		adapter = new ListViewNewsAdapter(getActivity(), newsList);
		
		xListView.setAdapter(adapter);
		
		setListener();
		
		return view;
	}
	
	private void setListener(){
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int location, long arg3) {
				
				Intent intent;
				
				 // Item positions are shifted by one against newsList: location 1 opens
				 // newsList[0]. An item without images opens with no imgurl.
				 if (newsList != null && newsList.size() > 0 &&
							location-2 < newsList.size() && location <= newsList.size()) {
					 // The intent carries the share link, the article id and the first image; a
					 // tap outside the checked range does nothing.
					 intent = new Intent(getActivity(),ActivityNews.class);
					 intent.putExtra("shareurl", newsList.get(location-1).linkurl);
					 intent.putExtra("articleid", newsList.get(location-1).articleid);
					 intent.putExtra("imgurl", newsList.get(location-1).images.isEmpty() ? null : newsList.get(location-1).images.get(0));
					 getActivity().startActivity(intent);
					 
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
				// The field advances before the request is sent; a failed page sets it back.
				startid += LIMIT;
				getData(startid, false);
			}
		});
	}

	/**
	 * Posts start and limit for one page, and isRefresh decides whether the reply replaces the
	 * rows or is appended after them. The parameter startid hides the field of the same name, so
	 * the callback writes FragmentHot.this.startid to reach the field.
	 */
	private void getData(final int startid,final boolean isRefresh){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("start", startid+"");
		params.addBodyParameter("limit", LIMIT+"");		
		
		
				http.send(HttpRequest.HttpMethod.POST, "http://news-service.example/index.php?m=headlines&c=api&a=hotlist", params, 
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (!isRefresh) {
							// Undoes the advance made in onLoadMore, so a failed page at 10 sets
							// the offset back to 0 and the next pull asks for 10 again. A refresh
							// already set 0 and needs no undo.
							FragmentHot.this.startid -= LIMIT;
						}
						handler.sendEmptyMessage(0);
					}
					@Override
					public void onSuccess(ResponseInfo<String> resultInfo) {
						System.out.println(resultInfo.result);
						
						// Any reply, even one that turns out empty, hides the loading overlay and
						// ends both pull indicators before parsing.
						frame_loading.setVisibility(View.GONE);
						SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);//获取时间 并且设置想要的时间格式    
						xListView.setRefreshTime(format.format(new Date()));//xListView记录刷新时间
						xListView.stopRefresh();//停止刷新动作
						xListView.stopLoadMore();//停止记载动作
						
						// If parsing throws, itemNews keeps this blank object rather than null.
						// The null branch below is then reached only when fromJson itself returns
						// null, as Gson does for an empty reply.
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
							
							// Only result 1 counts as success; any other value shows the no-data
							// toast through the handler and leaves the rows as they were.
							if (itemNews.result == 1) {
								
								if (itemNews.data != null) {
									List<ItemNews.DataList> lists = itemNews.data.list;
								
									
									if (isRefresh) {
										newsList.clear(); //防止出现重复数据的情况  ，所以先进行清空 
										newsList.addAll(lists);
									
									} else {
										// Load-more appends after the rows already held, so the
										// page at 10 follows rows 0 to 9.
										newsList.addAll(lists);
									}
									
								}

																
								// Runs on success even when data is null, so the list redraws from
								// whatever newsList already holds.
								adapter.notifyDataSetChanged();
								
								// Load-more stays on until the rows held reach total: with total
								// "25", pages start at 0, 10 and 20, and the page at 20 turns it off.
								// total must parse as an integer, or parseInt throws.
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
        MobclickAgent.onPageStart("HotScreen"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page opened in onResume; both calls must use the same page name.
		MobclickAgent.onPageEnd("HotScreen"); 
	}
	
	
	
	/**
	 * Built with the fragment, so messages sent from the callbacks are handled on the thread that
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
