/*
 * Shows the signed-in member's saved articles in a pull-to-refresh list and opens each one in the
 * screen that matches its type. getData posts a start offset and a page size of LIMIT. A refresh
 * resets the offset to 0 and replaces newsList, while a load-more advances it by LIMIT and
 * appends, and a failed load-more rolls the offset back. newsList is the same list the adapter
 * holds, so the callback edits it in place and then notifies the adapter. Tapping a row starts the
 * matching detail activity and finishes this one.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.adapter.ListViewNewsAdapter;
import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.bean.InfoShouCang;
import com.peldaro.campusheadlines.bean.ItemNews;
import com.peldaro.campusheadlines.xlistview.XListView;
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

public class ActivityCollection extends BaseActivity implements View.OnClickListener {
    private ImageButton ib_left;
    private ImageButton ib_right;
    private TextView tv_title;

    private ListViewNewsAdapter adapter;
    private XListView xListView;

    private List<ItemNews.DataList> newsList;
    /**
     * Page size sent with every request, and the step for the offset on each load-more.
     */
    private final int LIMIT = 10;
    /**
     * Offset of the next page; pages run 0, 10, 20 as load-more is triggered.
     */
    private int startid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();
        setListener();
    }

    private void initView() {
        xListView = (XListView) findViewById(R.id.xListView);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.collection));
        ib_left = (ImageButton) findViewById(R.id.ib_left);
        ib_right = (ImageButton) findViewById(R.id.ib_right);
        ib_right.setVisibility(View.GONE);
        ib_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        newsList = new ArrayList<ItemNews.DataList>();
        // The request completes asynchronously, so the adapter below is in place before its
        // callback updates the list.
        getData(startid, true);
        // The adapter is given newsList itself, which is why getData fills the list in place
        // instead of assigning a new one.
        adapter = new ListViewNewsAdapter(this, newsList);
        xListView.setAdapter(adapter);
    }

    private void setListener() {
        ib_left.setOnClickListener(this);


        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions sit one above newsList indices, so position 0 and positions past
                // the list are ignored; e.g. position 3 opens newsList item 2.
                if (newsList == null || newsList.size() <= 0 || position < 1 || position - 1 >= newsList.size()) {
                    return;
                }
                // Type 4 opens the image screen, 2 the audio screen, 3 the video screen and any
                // other type the news screen; each passes the article id, title, share URL and
                // first image.
                if (newsList.get(position - 1).type_id.equals("4")) {
                    Intent intent = new Intent(ActivityCollection.this, ActivityImg.class);
                    intent.putExtra("articleid", newsList.get(position - 1).articleid);
                    intent.putExtra("title", newsList.get(position - 1).title);
                    intent.putExtra("shareurl", newsList.get(position - 1).linkurl);
                    // This branch and the next two read images.get(0) without checking that the
                    // list is non-empty.
                    intent.putExtra("imgurl", newsList.get(position - 1).images.get(0));
                    startActivity(intent);
                    finish();
                } else if (newsList.get(position - 1).type_id.equals("2")) {
                    Intent intent = new Intent(ActivityCollection.this, ActivityAudio.class);
                    intent.putExtra("articleid", newsList.get(position - 1).articleid);
                    intent.putExtra("title", newsList.get(position - 1).title);
                    intent.putExtra("shareurl", newsList.get(position - 1).linkurl);
                    intent.putExtra("imgurl", newsList.get(position - 1).images.get(0));
                    startActivity(intent);
                    finish();
                } else if (newsList.get(position - 1).type_id.equals("3")) {
                    Intent intent = new Intent(ActivityCollection.this, ActivityVideo.class);
                    intent.putExtra("articleid", newsList.get(position - 1).articleid);
                    intent.putExtra("title", newsList.get(position - 1).title);
                    intent.putExtra("shareurl", newsList.get(position - 1).linkurl);
                    intent.putExtra("imgurl", newsList.get(position - 1).images.get(0));
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(ActivityCollection.this, ActivityNews.class);
                    intent.putExtra("shareurl", newsList.get(position - 1).linkurl);
                    intent.putExtra("articleid", newsList.get(position - 1).articleid);
                    // The news branch sends no title and passes a null image when the article has
                    // none.
                    intent.putExtra("imgurl", newsList.get(position - 1).images.isEmpty() ? null : newsList.get(position - 1).images.get(0));
                    startActivity(intent);
                    finish();
                }
            }
        });

        xListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-down restarts from the first page and replaces the whole list.
                startid = 0;
                getData(startid, true);
            }

            @Override
            public void onLoadMore() {
                // The offset moves forward before the request; onFailure moves it back so a retry
                // asks for the same page.
                startid += LIMIT;
                getData(startid, false);
            }
        });
    }

    private void getData(final int startid, final boolean isRefresh) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // Start and limit go as strings, e.g. start 20 and limit 10 ask for items 20 to 29.
        params.addBodyParameter("start", startid + "");
        params.addBodyParameter("limit", LIMIT + "");
        // The member id is read from stored settings and sent even when it is missing.
        params.addBodyParameter("memberid", InfoConfig.getData(this, "uid", null));
        params.addBodyParameter("appid", "2");
        http.send(HttpRequest.HttpMethod.POST, "http://api.newsapp.example/index.php?m=member&c=api&a=collection_show", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        // Only a failed load-more undoes the offset; a failed refresh leaves it at
                        // 0.
                        if (!isRefresh) {
                            ActivityCollection.this.startid -= LIMIT;
                        }
                        showMessage(R.string.network_unexpected);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println(responseInfo.result);
                        // Both refresh and load-more indicators are stopped on success, whichever
                        // one started the request.
                        xListView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                        xListView.stopRefresh();
                        xListView.stopLoadMore();
                        InfoShouCang infoShouCang = new InfoShouCang();
                        Gson gson = new Gson();
                        try {
                            infoShouCang = gson.fromJson(responseInfo.result, InfoShouCang.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            infoShouCang = null;
                        }
                        if (infoShouCang == null) {
                            showMessage(R.string.null_data);
                        } else if (infoShouCang.result == 1) {
                            if (infoShouCang.data != null) {
                                List<ItemNews.DataList> _newsList = infoShouCang.data;
                                // A refresh clears before adding so the first page replaces old
                                // rows; a load-more appends to the rows already shown.
                                if (isRefresh) {

                                    newsList.clear();
                                    newsList.addAll(_newsList);
                                } else {

                                    newsList.addAll(_newsList);
                                }
                            }

                            // Called even when data is null, so the list redraws whatever it
                            // holds.
                            adapter.notifyDataSetChanged();

                            // total is the server's count of saved items; once the loaded rows
                            // reach it, load-more is turned off, e.g. total 25 with 25 rows after
                            // three pages.
                            if (newsList.size() >= Integer.parseInt(infoShouCang.total)) {
                                xListView.setHasMoreData(false);
                            } else {
                                xListView.setHasMoreData(true);
                            }

                        } else {
                            // A non-1 result shows a no-more message and leaves the list and
                            // offset as they are.
                            showMessage("没有更多");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:
                finish();
                break;

        }
    }

}
