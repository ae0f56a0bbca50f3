/*
 * Shows one article, picked by the article id passed in the launching Intent, along with its
 * comments, related items and an optional red/blue vote. onCreate binds the views, then starts
 * three POST requests: the comment list, the article body (newsdata) and the share details. The
 * article response goes through handler message 0 to initContent, which fills in the page. A
 * background thread posts message 2 every two seconds while flog and isRound are true; each tick
 * adds the next fetched comment as a floating view and moves all the floating views up.
 * Comment-post and vote results also come back as handler messages, so views are only changed
 * inside handleMessage.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.MainActivity;
import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.adapter.ListViewInterfixAdapter;
import com.peldaro.campusheadlines.bean.CommentListDomain;
import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.bean.InfoNews;
import com.peldaro.campusheadlines.bean.InfoNewsNew;
import com.peldaro.campusheadlines.bean.InfoShouCangCallBack;
import com.peldaro.campusheadlines.bean.InfoVoteFeedback;
import com.peldaro.campusheadlines.helper.BaseHelper;
import com.peldaro.campusheadlines.helper.ShareHelper;
import com.peldaro.campusheadlines.unknow.YeseImageGetter;
import com.peldaro.campusheadlines.unknow.YeseTagHandler;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻界面
 */
public class ActivityNews extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as the vote "type" parameter. vote() only compares the type with VOTE_R, so any other
     * value is counted as a blue vote when the result comes back.
     */
    private static final String VOTE_B = "2";
    private static final String VOTE_R = "1";
    /**
     * Regex for the literal "[img]" placeholder in the article text. The brackets are escaped
     * because replaceFirst treats its first argument as a regular expression.
     */
    private static final String IMGMARK = "\\[img\\]";
    private ImageView iv_barrage;// 弹幕
    private ImageView iv_collection;// 收藏
    private ImageButton ib_back;// 返回
    private ScrollView sv;
    private TextView tv_newstitle;// 标题
    private TextView tv_time;// 时间
    private TextView tv_author;// 作者
    private ListView lv;
    private ImageButton iv_comment;// 评论
    private ImageButton iv_share;// 分享
    /**
     * Key for every request made here: newsdata, share info, comments, votes and collections.
     */
    private String articleid;// 新闻id
    private CommentListDomain mCommentListDomain;
    private LinearLayout ll_interfix;
    /**
     * Every floating comment view added so far. Each tick animates all of them, not just the
     * newest.
     */
    private List<CommentView> allview = new ArrayList<CommentView>();
    /**
     * Empty until processData swaps in the fetched list, so ticks before that add no views.
     */
    private List<CommentListDomain.Data> allComments = new ArrayList<CommentListDomain.Data>();


    private ListViewInterfixAdapter adapter;


    /**
     * Measured height of the most recently inserted comment view. Each tick passes it as the
     * animation offset to every view.
     */
    private int startY;
    /**
     * Position in allComments of the next comment to show. It only grows, so each comment is
     * inserted once and the ticker stops adding when it reaches the list size.
     */
    private int index = 0;


    private EditText et;


    /**
     * shareurl and imgurl start as Intent extras and are replaced when getNewsInfo returns data.
     */
    private String shareurl;// 分享url
    private String imgurl;// 图片地址
    private String indx;


    private LinearLayout ll_vote;
    private TextView tv_r;
    private TextView tv_b;
    private TextView tv_r_num;
    private TextView tv_b_num;
    private Button btn_r;
    private Button btn_b;
    private RelativeLayout rl;
    private View v_line_r;


    /**
     * Read by the ticker thread and cleared on the UI thread in onDestroy. volatile makes the
     * change visible to the loop, which stops at its next check, up to two seconds later.
     */
    private volatile boolean flog = true;
    private TextView tv_content;
    private RelativeLayout rlComment;
    /**
     * Toggled by the barrage button. While it is false the ticker posts nothing and the comment
     * area is hidden.
     */
    private boolean isRound = true;

    /**
     * Null until the newsdata response parses with result 1. initContent, the vote messages and
     * share all read it.
     */
    private InfoNewsNew infoNewsNew;
    /**
     * Public and static, so it is shared by every instance. It is reset in initView and filled in
     * initContent, so it holds the image URLs of the article opened most recently, in body order.
     */
    public static List<String> imgurls;
    private boolean collectioned;


    /**
     * Order matters: initView reads articleid and binds the views that setListener, getData and
     * getNewsInfo rely on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // Keeps the soft keyboard closed when the page opens, even though the page has a comment
        // input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
        setListener();
        getData();
        getNewsInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ticker thread sees this on its next loop after its two-second sleep and then exits.
        flog = false;// 停止评论轮播线程
    }

    private void initView() {
        // Reset here so that opening a new article does not append its images to the previous
        // article's list.
        imgurls = new ArrayList<>();
        Intent intent = getIntent();
        articleid = intent.getStringExtra("articleid");// 新闻id
        shareurl = intent.getStringExtra("shareurl");// 分享url
        imgurl = intent.getStringExtra("imgurl");// 图片地址
        sv = (ScrollView) findViewById(R.id.sv);
        // Starts the outer scroll at the top.
        sv.smoothScrollTo(0, 0);
        tv_newstitle = (TextView) findViewById(R.id.tv_newstitle);// 标题
        tv_time = (TextView) findViewById(R.id.tv_time);// 时间
        tv_author = (TextView) findViewById(R.id.tv_author);// 作者
        iv_barrage = (ImageView) findViewById(R.id.iv_barrage);// 弹幕
        iv_collection = (ImageView) findViewById(R.id.iv_collection);// 收藏
        ib_back = (ImageButton) findViewById(R.id.iv_back);
        lv = (ListView) findViewById(R.id.lv);
        ll_interfix = (LinearLayout) findViewById(R.id.ll_interfix);


        tv_content = (TextView) findViewById(R.id.tv_content);
        iv_comment = (ImageButton) findViewById(R.id.iv_comment);
        iv_share = (ImageButton) findViewById(R.id.iv_share);


        ll_vote = (LinearLayout) findViewById(R.id.ll_vote);
        tv_r = (TextView) findViewById(R.id.tv_r);
        tv_b = (TextView) findViewById(R.id.tv_b);
        tv_r_num = (TextView) findViewById(R.id.tv_r_num);
        tv_b_num = (TextView) findViewById(R.id.tv_b_num);
        btn_r = (Button) findViewById(R.id.btn_r);
        btn_b = (Button) findViewById(R.id.btn_b);
        rl = (RelativeLayout) findViewById(R.id.rl);
        v_line_r = findViewById(R.id.v_line_r);

        et = (EditText) findViewById(R.id.et);
        et.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // The keyboard's send action posts the comment. Returning false leaves the editor action
        // to the framework's default handling as well.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                }
                return false;
            }
        });

        rlComment = (RelativeLayout) findViewById(R.id.rl_show_comment);

        // The ticker starts before any comments arrive. Until then, a tick only re-animates views
        // that already exist (none at first).
        startRoundComment();
        // The response goes to processData with flag 1, which fills allComments for the ticker.
        initComment();
    }


    /**
     * Runs on the handler after a successful newsdata parse, so infoNewsNew and its data are
     * non-null here.
     */
    private void initContent() {
        tv_newstitle.setText(infoNewsNew.data.title);
        tv_time.setText(BaseHelper.timeFormattingForDate(infoNewsNew.data.endtime));
        tv_author.setText(infoNewsNew.data.source);
        // Image URLs are collected in order, matching the order the placeholders are replaced
        // below.
        for (int i = 0; i < infoNewsNew.data.content.images.size(); i++) {
            imgurls.add(infoNewsNew.data.content.images.get(i).img);
        }

        // 把正文中的[img]占位符依次替换为图片标签
        String content = infoNewsNew.data.content.content_str.replace("\n", "<br />");
        // Each pass replaces only the first remaining placeholder. Example: "A\n[img]B[img]" with
        // images x and y becomes "A<br /><img src="x">B<img src="y">". If there are more images
        // than placeholders, the extra passes change nothing; if there are more placeholders, the
        // extras stay as text.
        for (int i = 0; i < infoNewsNew.data.content.images.size(); i++) {
            content = content.replaceFirst(IMGMARK, "<img src=\"" + infoNewsNew.data.content.images.get(i).img + "\">");
        }
        // The image getter and tag handler are given the TextView and the activity so they can
        // fetch and draw the <img> sources and handle tags that Html does not.
        Spanned spanned = Html.fromHtml(content, new YeseImageGetter(this, tv_content), new YeseTagHandler(this));
        tv_content.setText(spanned);
        // Without LinkMovementMethod, links in the body would be shown but could not be tapped.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());


        // The related block is only shown when there is at least one related item; otherwise it
        // keeps its layout visibility.
        if (infoNewsNew.data.relation.size() != 0) {
            ll_interfix.setVisibility(View.VISIBLE);
            adapter = new ListViewInterfixAdapter(ActivityNews.this, infoNewsNew.data.relation);
            lv.setAdapter(adapter);
            // The list sits inside the outer ScrollView, so its height is set to fit every row
            // instead of letting it scroll by itself.
            setListViewHeightBasedOnChildren(lv);
            // Opens a related item by type_id: "1" another news page, "4" the image page, "2"
            // audio, "3" video; any other type does nothing. Each one passes the item's first
            // image as imgurl and finishes this page, so Back skips it.
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (infoNewsNew.data.relation != null) {
                        if (infoNewsNew.data.relation.get(position).type_id.equals("1")) {
                            Intent intent = new Intent(ActivityNews.this, ActivityNews.class);
                            intent.putExtra("shareurl", infoNewsNew.data.relation.get(position).linkurl);
                            intent.putExtra("articleid", infoNewsNew.data.relation.get(position).articleid);
                            intent.putExtra("imgurl", infoNewsNew.data.relation.get(position).images.get(0));
                            startActivity(intent);
                            finish();
                        } else if (infoNewsNew.data.relation.get(position).type_id.equals("4")) {
                            Intent intent = new Intent(ActivityNews.this, ActivityImg.class);
                            intent.putExtra("articleid", infoNewsNew.data.relation.get(position).articleid);
                            intent.putExtra("title", infoNewsNew.data.relation.get(position).title);
                            intent.putExtra("shareurl", infoNewsNew.data.relation.get(position).linkurl);
                            intent.putExtra("imgurl",infoNewsNew.data.relation.get(position).images.get(0));
                            startActivity(intent);
                            finish();
                        } else if (infoNewsNew.data.relation.get(position).type_id.equals("2")) {
                            Intent intent = new Intent(ActivityNews.this, ActivityAudio.class);
                            intent.putExtra("articleid", infoNewsNew.data.relation.get(position).articleid);
                            intent.putExtra("title", infoNewsNew.data.relation.get(position).title);
                            intent.putExtra("shareurl", infoNewsNew.data.relation.get(position).linkurl);
                            intent.putExtra("imgurl",infoNewsNew.data.relation.get(position).images.get(0));
                            startActivity(intent);
                            finish();
                        } else if (infoNewsNew.data.relation.get(position).type_id.equals("3")) {
                            Intent intent = new Intent(ActivityNews.this, ActivityVideo.class);
                            intent.putExtra("articleid", infoNewsNew.data.relation.get(position).articleid);
                            intent.putExtra("title", infoNewsNew.data.relation.get(position).title);
                            intent.putExtra("shareurl", infoNewsNew.data.relation.get(position).linkurl);
                            intent.putExtra("imgurl", infoNewsNew.data.relation.get(position).images.get(0));
                            startActivity(intent);
                            finish();
                        }

                    }


                }
            });
        }
        // A vote bar is shown only when isvote is exactly "1".
        if (infoNewsNew.data.isvote.equals("1")) {
            initVote();
        }
    }

    /**
     * 动态更改ListView高度
     *
     * @param listView
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Example: three rows of 100 px and a 2 px divider give 300 + 2 × (3 − 1) = 304 px, enough
        // to show every row.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // without a width limit.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    /**
     * moduleid "3" and appid "2" are fixed values that are sent again when a comment is posted,
     * tying the list and the post to the same article stream.
     */
    private void initComment() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("contentid", articleid);
        params.addBodyParameter("moduleid", "3");
        params.addBodyParameter("appid", "2");
        http.send(HttpRequest.HttpMethod.POST, "http://v2.api.newsapp.example/index.php?m=comment&c=api&a=commentlist", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showMessage(R.string.network_unexpected);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("评论" + arg0.result);
                processData(arg0.result, 1);
            }

        });
    }

    /**
     * Every clickable control uses this activity as its listener; onClick tells them apart by view
     * id.
     */
    private void setListener() {
        iv_barrage.setOnClickListener(this);
        iv_collection.setOnClickListener(this);
        ib_back.setOnClickListener(this);

        iv_comment.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        btn_r.setOnClickListener(this);
        btn_b.setOnClickListener(this);

    }

    /**
     * The article page is only filled when this call succeeds; a network failure just shows a
     * message and the page stays empty.
     */
    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("articleid", articleid);
        http.send(HttpRequest.HttpMethod.POST, "http://v2.api.newsapp.example/index.php?m=headlines&c=api&a=newsdata", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        showMessage(R.string.network_unexpected);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        System.out.println("articleid"+articleid+" "+arg0.result);
                        Gson gson = new Gson();
                        // If parsing fails, infoNewsNew keeps its old value (null on first load),
                        // so no message is sent and the page is not filled.
                        try {
                            infoNewsNew = gson.fromJson(arg0.result,
                                    InfoNewsNew.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (infoNewsNew != null && infoNewsNew.result == 1) {
                            // Message 0 makes the handler call initContent.
                            handler.sendEmptyMessage(0);
                        }
                    }

                });
    }

    private void sendComment() {
        // Empty input is rejected before any request is made.
        if (TextUtils.isEmpty(et.getText().toString())) {
            showMessage(R.string.commentnull);
        } else {
            String uid;
            String uname;
            String uimg;
            // A user who is not logged in posts as a guest with uid "0" and a default avatar. A
            // logged-in user's id, name and avatar come from stored settings.
            if (!InfoConfig.getData(ActivityNews.this, "is_online")) {// 没有登录
                uid = "0";
                uname = "游客";
                uimg = "http://api.newsapp.example/Public/default_user_logo/41.jpg";
            } else {// 已经登录
                uid = InfoConfig.getData(ActivityNews.this, "uid", null);
                uname = InfoConfig.getData(ActivityNews.this, "name", null);
                uimg = InfoConfig.getData(ActivityNews.this, "usericon", null);
            }
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("contentid", articleid);
            params.addBodyParameter("moduleid", "3");
            params.addBodyParameter("memberid", uid);
            params.addBodyParameter("username", uname);
            params.addBodyParameter("headface", uimg);
            // The text is read again here, so what is sent is the input as it is at send time.
            params.addBodyParameter("content", et.getText().toString());
            params.addBodyParameter("appid", "2");
            http.send(HttpRequest.HttpMethod.POST, "http://v2.api.newsapp.example/index.php?m=comment&c=api&a=add_comment", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            showMessage(R.string.network_unexpected);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> arg0) {
                            System.out.println("发表评论回调" + arg0.result);
                            if (isAccepted(arg0.result)) {
                                showMessage(R.string.succeedcomment);
                                // Message 1 clears the input only after the server accepts the
                                // comment.
                                handler.sendEmptyMessage(1);
                            } else {// 评论被拒绝,保留输入
                                showMessage("评论失败");
                            }
                        }
                    });
        }
    }

    /**
     * Updates the share link and image from a second endpoint. If the user shares before this
     * returns, the Intent values are used.
     */
    private void getNewsInfo() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("articleid", articleid);
        http.send(HttpRequest.HttpMethod.POST, "http://m.newsapp.example/index.php/Headlines/getnewsbyid", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        showMessage(R.string.network_unexpected);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        System.out.println(arg0.result);
                        InfoNews infoNews = null;
                        Gson gson = new Gson();
                        try {
                            infoNews = gson.fromJson(arg0.result,
                                    InfoNews.class); // 将获取的json数据转换为对象
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // A null result, from an empty body or a parse error, shows the no-data
                        // message.
                        if (infoNews == null) {
                            showMessage(R.string.null_data);
                        } else {
                            if (infoNews.ret == 1) {// 正确的数据
                                // Share fields change only when ret is 1 and data is present;
                                // otherwise the Intent values stay.
                                if (infoNews.retinfo.data != null) {
                                    shareurl = infoNews.retinfo.data.linkurl;
                                    imgurl = infoNews.retinfo.data.image;
                                }
                            } else {// 返回错误信息
                                showMessage(infoNews.retinfo.errormsg);
                            }
                        }
                    }
                });
    }


    /**
     * Also called again after each successful vote, with the updated counts, to redraw the bar.
     */
    private void initVote() {
        ll_vote.setVisibility(View.VISIBLE);
        tv_r.setText(infoNewsNew.data.redpointtitle);
        tv_b.setText(infoNewsNew.data.bluepointtitle);
        tv_r_num.setText(infoNewsNew.data.redpointnum);
        tv_b_num.setText(infoNewsNew.data.bluepointnum);
        // rl's width is only known after layout, so the red line is sized in a one-time layout
        // listener that removes itself; each call to initVote adds a new one.
        rl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = rl.getMeasuredWidth();

                // 红方票数占总票数的比例
                float bili = Integer.parseInt(tv_r_num.getText().toString()) / ((float) Integer.parseInt(tv_r_num.getText().toString()) + Integer.parseInt(tv_b_num.getText().toString()));

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v_line_r.getLayoutParams();
                // The red line is always 3 dp tall; only its width shows the share of votes.
                params.height = BaseHelper.dp2px(ActivityNews.this, 3);
                params.width = (int) (width * bili);
                v_line_r.setLayoutParams(params);

                rl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void vote(final String type) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("articleid", articleid);
        params.addBodyParameter("type", type);
        // The device id is sent as uuid; the server's answer decides whether this is a repeat vote
        // (message 5).
        params.addBodyParameter("uuid", MainActivity.IMEI);
        http.send(HttpRequest.HttpMethod.POST, "http://v2.api.newsapp.example/index.php?m=headlines&c=api&a=vote", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showMessage(R.string.network_unexpected);

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                System.out.println("投票" + arg0.result);
                InfoVoteFeedback infoVoteFeedback = new InfoVoteFeedback(); // 定义一个数据类的对象
                Gson gson = new Gson();

                try {
                    infoVoteFeedback = gson.fromJson(arg0.result, InfoVoteFeedback.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } // 将获取的json数据转换为对象
                // result 1 sends message 3 for a red vote or 4 for a blue one, and the handler
                // adds one to that count; any other result sends message 5.
                if (infoVoteFeedback.result == 1) {
                    if (type.equals(VOTE_R)) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                } else {
                    // 不能重复投票
                    handler.sendEmptyMessage(5);
                }
            }
        });
    }

    /**
     * Every click goes here. Network actions (collect, vote) answer asynchronously; the other
     * actions act at once.
     */
    @Override
    public void onClick(View arg0) {

        switch (arg0.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_barrage:
                // Hiding the comment area also stops the ticker from posting ticks, because
                // startRoundComment checks isRound.
                if (isRound) {
                    isRound = false;
                    rlComment.setVisibility(View.GONE);
                    iv_barrage.setImageResource(R.drawable.btn_press_barrage);
                } else {
                    isRound = true;
                    rlComment.setVisibility(View.VISIBLE);
                    iv_barrage.setImageResource(R.drawable.btn_none_barrage);
                }
                break;
            case R.id.iv_collection:
                // Collecting requires a login; the stored uid is sent as memberid.
                if (!InfoConfig.getData(this, "is_online")) {
                    showMessage("请先登录");
                    return;
                }
                HttpUtils http = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("memberid", InfoConfig.getData(this, "uid", null));
                params.addBodyParameter("contentid", articleid);
                params.addBodyParameter("appid", "2");
                http.send(HttpRequest.HttpMethod.POST, "http://v2.api.newsapp.example/index.php?m=member&c=api&a=add_collection", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        showMessage("网络不给力哦");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        System.out.println(arg0.result);
                        InfoShouCangCallBack infoShouCangCallBack = new InfoShouCangCallBack(); // 定义一个数据类的对象
                        Gson gson = new Gson();

                        try {
                            infoShouCangCallBack = gson.fromJson(arg0.result, InfoShouCangCallBack.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        } // 将获取的json数据转换为对象
                        // A result of 1 means success; any other result shows the failure message.
                        // Nothing is shown if parsing gives null.
                        if (infoShouCangCallBack != null) {
                            if (infoShouCangCallBack.result == 1) {
                                showMessage("收藏成功");
                            } else {
                                showMessage("收藏失败");
                            }
                        }
                    }
                });
                break;

            case R.id.iv_comment:// 评论
                Intent intent = new Intent(ActivityNews.this,
                        ActivityComment.class);
                intent.putExtra("articleid", articleid);
                startActivity(intent);
                break;
            case R.id.iv_share:// 分享
                // If the article has not loaded, infoNewsNew is null; the exception is caught and
                // the tap does nothing.
                try {
                    new ShareHelper().showShare(this, infoNewsNew.data.title, shareurl, "本消息来自校园头条", imgurl);
                } catch (Exception e) {
                }
                break;
            case R.id.btn_r:
                vote(VOTE_R);
                break;
            case R.id.btn_b:
                vote(VOTE_B);
                break;
            default:
                break;
        }

    }

    /**
     * The parameter flog is a local that hides the field of the same name; it does not affect the
     * ticker. Only flag 1, the comment list, is handled.
     */
    protected void processData(String result, int flog) {
        switch (flog) {
            case 1:// 初始化评论
                Gson gson = new Gson();
                try {
                    mCommentListDomain = gson.fromJson(result,
                            CommentListDomain.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // The list is replaced only on result 1; otherwise allComments keeps its current
                // contents.
                if (mCommentListDomain != null && mCommentListDomain.result == 1) {
                    allComments = mCommentListDomain.data;
                }
                break;

            default:
                break;
        }

    }


    /**
     * Created while the activity is being built, so it runs its messages on the main thread. The
     * background thread and network callbacks change views only by sending it messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 加载完成
                    initContent();
                    break;
                case 1:// 发表评论成功
                    et.setText("");
                    break;
                case 2:// 滚动评论
                    // A new view is added only while unshown comments remain; after that, ticks
                    // just keep moving the existing views.
                    if (index < allComments.size()) {
                        insertCommentView();
                    }
                    // Every view moves by startY, the height of the newest view. Example: a new 60
                    // px comment pushes each earlier view up by 60 px.
                    if (allview.size() > 0) {
                        for (CommentView mcv : allview) {
                            mcv.startTranslateAnimation(startY);
                        }
                    }
                    break;
                case 3:
                    showMessage("投票成功");
                    // Adds one to the displayed count, e.g. 30 becomes 31, stores it in the data,
                    // and initVote redraws the bar from the new numbers.
                    infoNewsNew.data.redpointnum = String.valueOf(Integer.parseInt(tv_r_num.getText().toString()) + 1);
                    initVote();
                    break;
                case 4:
                    showMessage("投票成功");
                    infoNewsNew.data.bluepointnum = String.valueOf(Integer.parseInt(tv_b_num.getText().toString()) + 1);
                    initVote();
                    break;
                case 5:
                    showMessage("不能重复投票");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs until flog is cleared. Each loop sleeps two seconds and then posts message 2, but only
     * while isRound is true.
     */
    protected void startRoundComment() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (flog) {
                    try {
                        // The sleep comes before the isRound check, so the first tick arrives two
                        // seconds after start.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isRound) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }

        }).start();

    }

    /**
     * Called on the handler only while index < allComments.size(), so the get(index) calls below
     * are in range.
     */
    protected void insertCommentView() {
        final CommentView mCommentView = new CommentView(this);
        allview.add(mCommentView);

        mCommentView.setText(allComments.get(index).content);// 设置评论内容
        // A separate loader per comment. The avatar arrives asynchronously and is set on this view
        // from the callback.
        BitmapUtils bitmapUtils = new BitmapUtils(this);

        bitmapUtils.display(new ImageView(this), allComments.get(index).headface,// 每条评论各用一个目标view,新的加载不会取消旧的
                new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadFailed(View arg0, String arg1,
                                             Drawable arg2) {

                    }

                    @Override
                    public void onLoadCompleted(View arg0, String arg1,
                                                Bitmap arg2,
                                                BitmapDisplayConfig arg3,
                                                BitmapLoadFrom arg4) {
                        mCommentView.setImage(arg2);// 设置头像
                    }
                });
        index++;// 评论数+1
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom-right, so each new comment appears at the bottom and the earlier
        // ones move up on each tick.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlComment.addView(mCommentView, params);
        // The view has not been laid out yet, so its height is found by measuring it directly.
        setStartY(mCommentView);
    }

    /**
     * UNSPECIFIED specs let the view report its natural size. Its height becomes both startY for
     * the next tick and the view's own starting Y.
     */
    private void setStartY(CommentView mCommentView) {
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);

        mCommentView.measure(w, h);

        startY = mCommentView.getMeasuredHeight();
        mCommentView.setCurrentY(startY);
    }

}
