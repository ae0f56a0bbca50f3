/*
 * Shows the comments for one article, whose articleid comes from the launching Intent, in an
 * ExpandableListView, and lets the user post a new comment. getData posts to the comment-list
 * endpoint and replaces allComments on success. CommentAdapter reads allComments directly, making
 * each top-level comment a group and its reply list the children. sendComment posts the text with
 * either the saved login identity or a guest identity. When the server accepts it, sendComment
 * clears the input and calls getData again so the new comment appears.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.bean.CommentListDomain;
import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.bean.URLs;
import com.peldaro.campusheadlines.helper.BaseHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论界面:评论列表(回复为子项)和发表评论
 */
public class ActivityComment extends BaseActivity implements View.OnClickListener {

    private String articleid;// 新闻id
    private ExpandableListView elv;
    private EditText et;
    private CommentAdapter adapter;
    /**
     * Shared with CommentAdapter. It is cleared and refilled in place so the adapter keeps reading
     * the same list object.
     */
    private List<CommentListDomain.Data> allComments = new ArrayList<CommentListDomain.Data>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        articleid = getIntent().getStringExtra("articleid");
        elv = (ExpandableListView) findViewById(R.id.elv);
        et = (EditText) findViewById(R.id.et);
        adapter = new CommentAdapter(this);
        elv.setAdapter(adapter);
        findViewById(R.id.ib_left).setOnClickListener(this);
        findViewById(R.id.iv_send).setOnClickListener(this);
        // The first load starts as soon as the views and the adapter exist.
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_left:// 返回
                finish();
                break;
            case R.id.iv_send:// 发表评论
                sendComment();
                break;
            default:
                break;
        }
    }

    // 获取评论列表
    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("contentid", articleid);
        // sendComment sends the same moduleid and appid values, so listing and posting use
        // matching parameters.
        params.addBodyParameter("moduleid", "3");
        params.addBodyParameter("appid", "2");
        http.send(HttpRequest.HttpMethod.POST, URLs.COMMENT_LIST, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A failed request leaves the current list as it was.
                showMessage(R.string.network_unexpected);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("评论" + arg0.result);
                CommentListDomain mCommentListDomain = null;
                Gson gson = new Gson();
                try {
                    mCommentListDomain = gson.fromJson(arg0.result, CommentListDomain.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // null means the body was empty or could not be parsed. A parsed reply with a
                // result other than 1, or with no data, is treated as having no comments and also
                // keeps the old list.
                if (mCommentListDomain == null) {
                    showMessage(R.string.null_data);
                } else if (mCommentListDomain.result == 1 && mCommentListDomain.data != null) {
                    // Clearing before adding means a refresh after posting replaces the list
                    // instead of appending duplicates.
                    allComments.clear();
                    allComments.addAll(mCommentListDomain.data);
                    adapter.notifyDataSetChanged();
                    // 展开所有评论的回复
                    for (int i = 0; i < allComments.size(); i++) {
                        // Runs after notifyDataSetChanged so the new group count is known. A group
                        // with a null or empty reply list expands to no children.
                        elv.expandGroup(i);
                    }
                } else {
                    showMessage("暂无评论");
                }
            }
        });
    }

    private void sendComment() {
        // Empty input is rejected locally without a request. Whitespace-only text passes, since
        // isEmpty only checks length.
        if (TextUtils.isEmpty(et.getText().toString())) {
            showMessage(R.string.commentnull);
            return;
        }
        String uid;
        String uname;
        String uimg;
        // is_online reads false when it was never set, so a fresh install posts as a guest with
        // uid 0, a fixed name and a fixed default avatar.
        if (!InfoConfig.getData(this, "is_online")) {// 没有登录
            uid = "0";
            uname = "游客";
            uimg = "http://api.newsapp.example/Public/default_user_logo/41.jpg";
        } else {// 已经登录
            // These are the values ActivityLogin saves on a successful login. Any key that was
            // never written comes back as null.
            uid = InfoConfig.getData(this, "uid", null);
            uname = InfoConfig.getData(this, "name", null);
            uimg = InfoConfig.getData(this, "usericon", null);
        }
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("contentid", articleid);
        params.addBodyParameter("moduleid", "3");
        params.addBodyParameter("memberid", uid);
        params.addBodyParameter("username", uname);
        params.addBodyParameter("headface", uimg);
        params.addBodyParameter("content", et.getText().toString());
        params.addBodyParameter("appid", "2");
        http.send(HttpRequest.HttpMethod.POST, URLs.ADDCOMMENT, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showMessage(R.string.network_unexpected);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("发表评论回调" + arg0.result);
                // isAccepted returns false for an unparsable body as well as for any result other
                // than 1.
                if (!isAccepted(arg0.result)) {// 评论被拒绝,保留输入
                    showMessage("评论失败");
                    return;
                }
                et.setText("");
                showMessage(R.string.succeedcomment);
                getData();// 刷新列表,显示新评论
            }
        });
    }

    /**
     * 评论为父项,回复为子项
     */
    private class CommentAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        /**
         * One BitmapUtils instance serves every group row's avatar.
         */
        private BitmapUtils bitmapUtils;

        public CommentAdapter(Context context) {
            mContext = context;
            bitmapUtils = new BitmapUtils(context);
        }

        @Override
        public int getGroupCount() {
            // Reads the activity's list directly, so the counts change only when getData refills
            // it and calls notifyDataSetChanged.
            return allComments.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<CommentListDomain.Reply> reply = allComments.get(groupPosition).reply;
            // A comment whose reply field is null is treated as having no replies.
            return reply == null ? 0 : reply.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return allComments.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return allComments.get(groupPosition).reply.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions and are not stable, so the list does not track rows across
            // refreshes.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Rows are inflated once and then reused through convertView. All four fields are set
            // on every bind, so no content from a recycled row remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_comment, parent, false);
            }
            CommentListDomain.Data data = allComments.get(groupPosition);
            bitmapUtils.display(convertView.findViewById(R.id.iv_head), data.headface);// 头像
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(data.username);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(BaseHelper.timeFormattingForDate(data.createtime));
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(data.content);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_child_comment, parent, false);
            }
            // Child views are only requested for groups whose child count is above zero, so reply
            // is non-null here.
            CommentListDomain.Reply reply = allComments.get(groupPosition).reply.get(childPosition);
            // 回复人 回复 被回复人: 内容
            ((TextView) convertView.findViewById(R.id.tv_replyuname)).setText(reply.username);
            ((TextView) convertView.findViewById(R.id.tv_senduname)).setText(reply.tousername);
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(": " + reply.content);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Reply rows do not respond to taps.
            return false;
        }
    }
}
