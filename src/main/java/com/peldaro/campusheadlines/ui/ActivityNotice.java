/*
 * Lists replies that other users made to this user's comments, fetched for the saved uid, and
 * opens the replied article when a row is tapped. Opening the screen clears the is_notice flag
 * that PushReceiver sets, so the side-menu dot goes away even before the list loads. getData
 * replaces noticeList in place when the reply is non-empty, and NoticeAdapter reads noticeList
 * directly. An empty, missing or unparsable reply keeps the old list and shows a no-replies toast.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.bean.ItemNotice;
import com.peldaro.campusheadlines.bean.URLs;
import com.peldaro.campusheadlines.helper.BaseHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知界面:别人对我的评论的回复
 */
public class ActivityNotice extends BaseActivity implements View.OnClickListener {

    private ListView lv;
    private NoticeAdapter adapter;
    /**
     * Shared by the click listener and NoticeAdapter, so a tapped position maps straight to the
     * item shown in that row.
     */
    private List<ItemNotice> noticeList = new ArrayList<ItemNotice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // 已查看通知,去掉侧边栏的提示点
        InfoConfig.setData(this, "is_notice", false);
        lv = (ListView) findViewById(R.id.lv);
        adapter = new NoticeAdapter(this);
        lv.setAdapter(adapter);
        findViewById(R.id.ib_left).setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开被回复的新闻
                Intent intent = new Intent(ActivityNotice.this, ActivityNews.class);
                // Only the article id is passed to ActivityNews, under the key articleid.
                intent.putExtra("articleid", noticeList.get(position).articleid);
                startActivity(intent);
            }
        });
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:// 返回
                finish();
                break;
            default:
                break;
        }
    }

    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // uid is null when no login has been saved, and the request is sent anyway.
        params.addBodyParameter("uid", InfoConfig.getData(this, "uid", null));
        http.send(HttpRequest.HttpMethod.POST, URLs.REPLY_LIST, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showMessage(R.string.network_unexpected);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("回复" + responseInfo.result);
                List<ItemNotice> list = null;
                Gson gson = new Gson();
                try {
                    // The body is parsed as a bare JSON array, unlike the comment and login
                    // replies, which are objects with a result field.
                    list = gson.fromJson(responseInfo.result, new TypeToken<List<ItemNotice>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // An empty array and a failed parse are handled the same way: the list keeps
                // whatever it showed before.
                if (list == null || list.size() == 0) {
                    showMessage("暂无回复");
                } else {
                    // The list is cleared and refilled rather than reassigned, so the adapter,
                    // which reads this same field, sees the new items.
                    noticeList.clear();
                    noticeList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class NoticeAdapter extends BaseAdapter {
        private Context mContext;

        public NoticeAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return noticeList.size();
        }

        @Override
        public Object getItem(int position) {
            return noticeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse convertView, and all five text fields are set again on each bind so a
            // recycled row shows no stale text.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice, parent, false);
            }
            ItemNotice item = noticeList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_comment)).setText(item.comment);// 我的评论
            ((TextView) convertView.findViewById(R.id.tv_reply)).setText(item.reply);// 回复内容
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);// 回复人
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(BaseHelper.timeFormattingForDate(item.time));
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.title);// 新闻标题
            return convertView;
        }
    }
}
