/*
 * Shows one video news item: the launching intent supplies the article id and share data, network
 * requests fetch the video detail and its comment list, and Vitamio plays the video on a
 * TextureView. Playback needs two things, a parsed detail with result 1 and an available surface
 * texture. Whichever of them arrives second calls playVideo, so the network reply and surface
 * creation may come in either order. Callbacks pass UI work to the handler by message code: 0
 * fills the content, 1 clears the comment box, 2 shows the next barrage comment and moves all
 * shown ones, and 5 shows a repeat-vote notice. A background thread sends message 2 every two
 * seconds while flog and isRound are both true.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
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
import com.peldaro.campusheadlines.bean.InfoShouCangCallBack;
import com.peldaro.campusheadlines.bean.InfoVideo;
import com.peldaro.campusheadlines.helper.BaseHelper;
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

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener for the toolbar buttons, its own Vitamio listener for
 * prepare, buffering and completion events, and its own TextureView listener, so all of these
 * callbacks arrive in this one object.
 */
public class ActivityVideo extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        TextureView.SurfaceTextureListener {
    private ListViewInterfixAdapter adapter;
    private ImageButton ib_back;
    private ImageButton iv_comment;
    private ImageButton iv_share;
    private ListView lv;
    private ScrollView sv;
    private LinearLayout ll_interfix;
    private TextView tv_newstitle;
    private TextView tv_time;
    private TextView tv_content;
    private TextView tv_author;
    private TextView tv_title;
    private ImageView iv_barrage;
    private ImageView iv_collection;
    /**
     * Taken from the intent extras, this id keys the detail request, the comment list, posted
     * comments, the favourite request and the extra passed to the comment screen.
     */
    private String articleid;
    // 分享相关内容
    private String shareurl;
    private String imgurl;
    private String title;

    private String indx;
    private boolean collectioned;

    private RelativeLayout rl_img;
    /**
     * Parsed detail response. It stays null until getData parses a reply, and
     * onSurfaceTextureAvailable checks it before it starts playback.
     */
    private InfoVideo mInfoVideo;
    /**
     * This image view is created in initView and is not added to any layout here.
     * insertCommentView uses it only as the load target for avatars, and the load callback copies
     * each bitmap into the barrage view.
     */
    private ImageView iv;
    private RelativeLayout rlComment;

    private boolean mIsVideoReadyToBePlayed = false;
    private TextureView surfaceView;
    private MediaPlayer mMediaPlayer;
    private RelativeLayout rl_video;
    /**
     * Surface that wraps the current texture. playVideo reuses it while it exists, and
     * onSurfaceTextureDestroyed releases it together with the player.
     */
    private Surface surf;
    /**
     * Holds the texture from onSurfaceTextureAvailable so that getData's callback can start
     * playback when the surface was ready first; it is cleared when the texture is destroyed.
     */
    private SurfaceTexture surfaceTexture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        // Keeps the keyboard closed on entry even though the page contains the comment EditText.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Vitamio has to be initialized before playVideo constructs its MediaPlayer.
        Vitamio.initialize(this);

        // initView must run first: it reads articleid from the intent before getData and
        // initComment send it, and setListener needs the views it finds.
        initView();
        setListener();
        getData();
        // The surface listener is registered last, and its texture may become available before or
        // after the detail reply.
        initVideo();
    }

    /****************
     * 视频部分
     ***************************/
    private void initVideo() {
        surfaceView = (TextureView) findViewById(R.id.surfaceView);
        // Once the view has a texture, onSurfaceTextureAvailable decides whether playback can
        // start now or must wait for the data.
        surfaceView.setSurfaceTextureListener(this);

    }


    /**
     * 播放视频
     */
    private void playVideo(SurfaceTexture surfaceTexture) {

        try {
            // Callers reach this only after result was 1. getData also checks that videodata is
            // non-null before it calls this method.
            String path = mInfoVideo.data.videodata.video_url;

            //初始化媒体播放器,设置数据源
            mMediaPlayer = new MediaPlayer(this, true);
            mMediaPlayer.setDataSource(path);
            // The Surface is created once per texture and reused on later calls until the texture
            // is destroyed.
            if (surf == null) {
                surf = new Surface(surfaceTexture);
            }

            mMediaPlayer.setSurface(surf);

            // prepareAsync returns at once, and playback actually starts in onPrepared through
            // startVideoPlayback.
            mMediaPlayer.prepareAsync();//准备播放和异步缓冲

            //设置缓冲更新时的回调
            mMediaPlayer.setOnBufferingUpdateListener(this);
            //设置播放完成的回调
            mMediaPlayer.setOnCompletionListener(this);
            //设置播放准备好了的回调
            mMediaPlayer.setOnPreparedListener(this);

            //设置音量控制
            setVolumeControlStream(AudioManager.STREAM_MUSIC);


        } catch (Exception e) {
            // Any exception here, for example from setDataSource, shows a toast and leaves the
            // page without playback.
            showMessage("视频播放失败");
        }
    }

    /**
     * 按视频宽高比缩放TextureView的显示内容，并居中
     */

    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        // Example: a 1080x675 view and a 1280x720 video give aspectRatio 0.5625. Then 1080*0.5625
        // is 607, and because 675 > 607 the first branch applies, giving 1080x607 with xoff 0 and
        // yoff 34.
        int viewWidth = surfaceView.getWidth();
        int viewHeight = surfaceView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;

        int newWidth, newHeight;
        // The first branch applies when the full view width, at the video's ratio, still fits in
        // the view height. Otherwise the height is the limit and the width is reduced.
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            // limited by narrow width; restrict height
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            // limited by short height; restrict width
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }

        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        Matrix txform = new Matrix();
        surfaceView.getTransform(txform);
        // TextureView stretches each frame to fill the view. Scaling by new size over view size
        // and then translating by the offsets therefore letterboxes the frame and centers it.
        txform.setScale((float) newWidth / viewWidth, (float) newHeight
                / viewHeight);
        txform.postTranslate(xoff, yoff);
        surfaceView.setTransform(txform);
    }

    /**
     * 调整画面比例后开始视频播放
     */
    private void startVideoPlayback() {
        // The video dimensions are known only after prepare, and this method is called only from
        // onPrepared.
        adjustAspectRatio(mMediaPlayer.getVideoWidth(),
                mMediaPlayer.getVideoHeight());
        System.out.println("执行播放方法");
        mMediaPlayer.start();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        System.out.println("回调方法执行");
        mIsVideoReadyToBePlayed = true;
        if (mIsVideoReadyToBePlayed) {
            startVideoPlayback();
        }

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        //播放完毕时的回调
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        //缓冲更新时的回调
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Stored so that a detail reply arriving later can still start playback on this texture.
        surfaceTexture = surface;
        // 数据已到才播放,否则等数据到达时播放
        if (mInfoVideo != null && mInfoVideo.result == 1) {
            playVideo(surface);
        }


    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // 纹理已销毁,释放播放器和Surface,新纹理到来时重建
        if (mMediaPlayer != null) {
            // Releasing the player and the Surface here lets the next onSurfaceTextureAvailable
            // build fresh ones through playVideo.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (surf != null) {
            surf.release();
            surf = null;
        }
        surfaceTexture = null;
        // Returning false means the TextureView does not release the SurfaceTexture itself after
        // this callback.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /**********************************************/


    private void initView() {

        Intent intent = getIntent();
        // getStringExtra returns null for any missing extra. The title is used only when sharing.
        articleid = intent.getStringExtra("articleid");
        shareurl = intent.getStringExtra("shareurl");
        imgurl = intent.getStringExtra("imgurl");
        title = intent.getStringExtra("title");

        sv = (ScrollView) findViewById(R.id.sv);
        // Starts the page scrolled to the top.
        sv.smoothScrollTo(0, 0);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("视频新闻");
        tv_newstitle = (TextView) findViewById(R.id.tv_newstitle);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_author = (TextView) findViewById(R.id.tv_author);

        iv_barrage = (ImageView) findViewById(R.id.iv_barrage);

        iv_collection = (ImageView) findViewById(R.id.iv_collection);

        ib_back = (ImageButton) findViewById(R.id.iv_back);
        lv = (ListView) findViewById(R.id.lv);
        ll_interfix = (LinearLayout) findViewById(R.id.ll_interfix);
        tv_content = (TextView) findViewById(R.id.tv_content);

        iv_comment = (ImageButton) findViewById(R.id.iv_comment);
        iv_share = (ImageButton) findViewById(R.id.iv_share);
        et = (EditText) findViewById(R.id.et);
        // The keyboard shows a Send action that posts the comment. The listener returns false, so
        // the IME's default handling still runs afterwards.
        et.setImeOptions(EditorInfo.IME_ACTION_SEND);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                }
                return false;
            }
        });
        rl_img = (RelativeLayout) findViewById(R.id.rl_img);

        // rl_img receives the video thumbnail in initContent and covers the player area, and a tap
        // hides it to reveal the video.
        rl_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_img.setVisibility(View.GONE);
            }
        });

        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        // 调整视频大小
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_video.getLayoutParams();
        // 根据宽度改变高度
        params.height = (int) ((float) MainActivity.ScreenWidth / 1.6);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        rl_video.setLayoutParams(params);

        iv = new ImageView(this);

        rlComment = (RelativeLayout) findViewById(R.id.rl_show_comment);
        // The barrage thread starts before any comments arrive. Until they do, index 0 is not less
        // than size 0, so ticks insert nothing.
        startRoundComment();
        initComment();
    }

    private void initContent() {
        // Runs through handler message 0, only after getData has parsed result 1 with a non-null
        // videodata.
        tv_newstitle.setText(mInfoVideo.data.videodata.title);
        tv_time.setText(BaseHelper.timeFormattingForDate(mInfoVideo.data.videodata.endtime));
        tv_author.setText(mInfoVideo.data.videodata.source);
        tv_content.setText(mInfoVideo.data.videodata.content.content_str);

        BitmapUtils bitmapUtils = new BitmapUtils(this);
        // BitmapUtils loads the thumbnail asynchronously into the rl_img overlay.
        bitmapUtils.display(rl_img, mInfoVideo.data.videodata.video_thumb);
        // 相关链接
        if (mInfoVideo.data.relation.size() != 0) {
            ll_interfix.setVisibility(View.VISIBLE);
            adapter = new ListViewInterfixAdapter(this, mInfoVideo.data.relation);
            lv.setAdapter(adapter);
            // The list sits inside a ScrollView, so its height is expanded to fit every item
            // instead of scrolling on its own.
            setListViewHeightBasedOnChildren(lv);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // 跳转
                    // 1 文章 2 音频 3 视频 4 图片
                    if (mInfoVideo.data.relation.get(position).type_id.equals("1")) {
                        Intent intent = new Intent(ActivityVideo.this,
                                ActivityNews.class);
                        // 分享所需要
                        intent.putExtra("shareurl",
                                mInfoVideo.data.relation.get(position).linkurl);
                        intent.putExtra("articleid",
                                mInfoVideo.data.relation.get(position).articleid);
                        intent.putExtra("imgurl",
                                mInfoVideo.data.relation.get(position).images.get(0));
                        startActivity(intent);
                        finish();
                    } else if (mInfoVideo.data.relation.get(position).type_id.equals("4")) {
                        Intent intent = new Intent(ActivityVideo.this,
                                ActivityImg.class);
                        // 分享所需要
                        intent.putExtra("articleid",
                                mInfoVideo.data.relation.get(position).articleid);
                        intent.putExtra("title",
                                mInfoVideo.data.relation.get(position).title);
                        intent.putExtra("shareurl",
                                mInfoVideo.data.relation.get(position).linkurl);
                        intent.putExtra("imgurl",
                                mInfoVideo.data.relation.get(position).images.get(0));
                        startActivity(intent);
                        finish();
                    } else if (mInfoVideo.data.relation.get(position).type_id.equals("2")) {
                        Intent intent = new Intent(ActivityVideo.this,
                                ActivityAudio.class);
                        // 分享所需要
                        intent.putExtra("articleid",
                                mInfoVideo.data.relation.get(position).articleid);
                        intent.putExtra("title",
                                mInfoVideo.data.relation.get(position).title);
                        intent.putExtra("shareurl",
                                mInfoVideo.data.relation.get(position).linkurl);
                        intent.putExtra("imgurl",
                                mInfoVideo.data.relation.get(position).images.get(0));
                        startActivity(intent);
                        finish();
                    } else if (mInfoVideo.data.relation.get(position).type_id.equals("3")) {
                        // Type 3 opens a new instance of this same activity for the related video,
                        // and this one finishes.
                        Intent intent = new Intent(ActivityVideo.this,
                                ActivityVideo.class);
                        // 分享所需要
                        intent.putExtra("articleid",
                                mInfoVideo.data.relation.get(position).articleid);
                        intent.putExtra("title",
                                mInfoVideo.data.relation.get(position).title);
                        intent.putExtra("shareurl",
                                mInfoVideo.data.relation.get(position).linkurl);
                        intent.putExtra("imgurl",
                                mInfoVideo.data.relation.get(position).images.get(0));
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

    }

    private void setListener() {
        iv_barrage.setOnClickListener(this);
        iv_collection.setOnClickListener(this);
        ib_back.setOnClickListener(this);
        iv_comment.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    /**
     * Posts articleid and parses the reply into mInfoVideo, then hands the UI update to the
     * handler and starts playback if the surface is already available.
     */
    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("articleid", articleid);
        http.send(HttpRequest.HttpMethod.POST, "http://v2.api.newsapp.example/index.php?m=headlines&c=api&a=video", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println(responseInfo.result);

                        Gson gson = new Gson();
                        try {
                            // If parsing fails, mInfoVideo keeps its previous value, which is null
                            // on the first load, so neither the content nor playback starts.
                            mInfoVideo = gson.fromJson(responseInfo.result,
                                    InfoVideo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (mInfoVideo != null) {
                            if (mInfoVideo.result == 1) {
                                // A null videodata leaves the page empty and never starts
                                // playback.
                                if (mInfoVideo.data.videodata == null) {
                                    System.out.println("wei kong ");
                                    return;
                                } else {
                                    System.out
                                            .println(mInfoVideo.data.videodata.source);
                                }
                                // Message 0 makes the handler run initContent. Playback starts
                                // here only when onSurfaceTextureAvailable has already stored a
                                // texture; otherwise that callback starts it later.
                                handler.sendEmptyMessage(0);
                                if (surfaceTexture != null) {
                                    playVideo(surfaceTexture);
                                }
                            }

                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        showMessage(R.string.network_unexpected);
                    }
                });
    }

    private void sendComment() {
        // 评论功能
        if (TextUtils.isEmpty(et.getText().toString())) {
            showMessage(R.string.commentnull);
        } else {
            String uid;
            String uname;
            String uimg;
            // 先判断有没有登录,没有登录就以游客身份和默认头像发表
            if (!InfoConfig.getData(this, "is_online")) {
                // Guests are sent as memberid "0" with a fixed guest name and the default avatar.
                uid = "0";
                uname = "游客";
                uimg = "http://api.portal.example/Public/default_user_logo/41.jpg";
            } else {
                uid = InfoConfig.getData(this, "uid", null);
                uname = InfoConfig.getData(this, "name", null);
                uimg = InfoConfig.getData(this, "usericon", null);
            }

            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("contentid", articleid);
            // moduleid and appid are fixed values sent with every comment.
            params.addBodyParameter("moduleid", "3");
            params.addBodyParameter("memberid", uid);
            params.addBodyParameter("username", uname);
            params.addBodyParameter("headface", uimg);
            params.addBodyParameter("content", et.getText().toString());
            params.addBodyParameter("appid", "2");
            http.send(HttpRequest.HttpMethod.POST, "http://v2.api.newsapp.example/index.php?m=comment&c=api&a=add_comment", params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            showMessage(R.string.network_unexpected);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println("发表评论回调" + responseInfo.result);
                            // An accepted post clears the input through message 1. A rejected one
                            // leaves the text in place so the user can send it again.
                            if (isAccepted(responseInfo.result)) {
                                showMessage(R.string.succeedcomment);
                                // http增加评论成功
                                handler.sendEmptyMessage(1);
                            } else {// 评论被拒绝,保留输入
                                showMessage("评论失败");
                            }
                        }
                    });
        }

    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 2 arrives every two seconds from the barrage thread. Each tick inserts at
            // most one new comment and then moves every comment view created so far.
            switch (msg.what) {
                case 0:
                    initContent();
                    break;
                case 1:
                    et.setText("");
                    break;
                case 2:
                    // index advances once per insertion. After the last comment has been shown,
                    // ticks only keep animating the existing views.
                    if (index < allComments.size()) {
                        insertCommentView();
                    }
                    if (allview.size() > 0) {
                        for (CommentView mcv : allview) {
                            // startY holds the measured height of the most recently inserted view,
                            // and every view receives that same value.
                            mcv.startTranslateAnimation(startY);
                        }
                    }
                    break;
                case 5:
                    showMessage("不能重复投票");
                    break;
            }

        }

    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // 关闭当前页面
                this.finish();
                break;
            case R.id.iv_barrage:
                // isRound also gates the thread's messages. Turning the barrage off therefore
                // pauses both insertion and animation, and index is kept so display resumes where
                // it stopped.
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
                //  需要判断有没有登录
                if (InfoConfig.getData(this, "is_online")) {
                    // 代表的是登录
                    HttpUtils http = new HttpUtils();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("memberid", InfoConfig.getData(this, "uid", null));
                    params.addBodyParameter("contentid", articleid);
                    params.addBodyParameter("appid", "2");
                    http.send(HttpRequest.HttpMethod.POST, "http://v2.api.newsapp.example/index.php?m=member&c=api&a=add_collection", params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    showMessage("网络不给力哦");
                                }

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    System.out.println(responseInfo.result);
                                    InfoShouCangCallBack infoShouCangCallBack = new InfoShouCangCallBack();
                                    Gson gson = new Gson();

                                    try {
                                        infoShouCangCallBack = gson.fromJson(responseInfo.result,
                                                InfoShouCangCallBack.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }

                                    // If the reply parses to null, no message is shown at all.
                                    if (infoShouCangCallBack != null) {
                                        if (infoShouCangCallBack.result == 1) {
                                            showMessage("收藏成功");
                                        } else {
                                            showMessage("收藏失败");
                                        }
                                    }
                                }
                            });
                } else {
                    // 请先登录
                    showMessage("请先登录");
                }
                break;
            case R.id.iv_comment:
                // Comments open on their own screen, which is given only the article id.
                Intent intent = new Intent(this, ActivityComment.class);
                intent.putExtra("articleid", articleid);
                startActivity(intent);
                break;
            case R.id.iv_share:
                // 分享
                ShareHelper shareHelper = new ShareHelper();
                // The share uses the title, link and image that came in the launching intent.
                shareHelper.showShare(this, title, shareurl, "本消息来自校园头条", imgurl);
                break;
        }
    }

    /**
     * Example: 3 items of 100 px with a 2 px divider give 300 + 2*(3-1) = 304 px. initContent
     * calls this only when the list is non-empty.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs in both directions, so each item reports its
            // natural height.
            listItem.measure(0, 0);   // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }


    /************************************
     * 评论
     **********************************************/
    private List<CommentView> allview = new ArrayList<CommentView>();// 所有弹幕

    /**
     * processData replaces this list with the server's list when the reply has result 1.
     */
    private List<CommentListDomain.Data> allComments = new ArrayList<CommentListDomain.Data>();// 所有评论数据
    private EditText et;
    private CommentListDomain mCommentListDomain;
    private int startY;// 弹幕初始位置
    /**
     * Position in allComments of the next comment to show as a barrage.
     */
    private int index = 0;

    /**
     * volatile because the barrage thread reads this flag while onDestroy writes it on the main
     * thread, so the thread sees it change to false.
     */
    private volatile boolean flog = true;
    /**
     * The barrage starts switched on, and the iv_barrage button flips this flag.
     */
    private boolean isRound = true;

    /**
     * Only the first page of comments is requested, and these feed the barrage.
     */
    private void initComment() {

        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("articleid", articleid);
        params.addBodyParameter("page", "1");
        http.send(HttpRequest.HttpMethod.POST, "http://m.portal.example/index.php/Headlines/commentlist", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        showMessage(R.string.network_unexpected);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        System.out.println("评论" + responseInfo.result);
                        processData(responseInfo.result, 1);
                    }
                });

    }


    /**
     * 处理评论的数据
     *
     * @param result
     * @param flog
     */
    protected void processData(String result, int flog) {

        // The parameter shadows the flog field. Only code 1 is handled here.
        switch (flog) {
            case 1:
                Gson gson = new Gson();
                try {
                    mCommentListDomain = gson.fromJson(result, CommentListDomain.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A failed parse leaves mCommentListDomain at its previous value. A result other
                // than 1 leaves allComments unchanged.
                if (mCommentListDomain != null) {
                    // 请求服务器 返回数据成功
                    if (mCommentListDomain.result == 1) {
                        allComments = mCommentListDomain.data;
                    }
                }
                break;

        }


    }


    /**
     * 循环推送弹幕
     */
    protected void startRoundComment() {
        // The thread runs until onDestroy clears flog. It posts to the handler instead of touching
        // views itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (flog) {
                    try {
                        // 2000毫秒延迟
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // While the barrage is switched off the thread keeps sleeping but sends
                    // nothing.
                    if (isRound) {
                        handler.sendEmptyMessage(2);
                    }

                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止弹幕线程
        flog = false;
    }


    protected void insertCommentView() {
        final CommentView mCommentView = new CommentView(this);
        allview.add(mCommentView);
        mCommentView.setText(allComments.get(index).content);
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        // The avatar loads asynchronously. When it completes, the bitmap is copied into this
        // comment's view, and a failed load leaves the view without an image.
        bitmapUtils.display(iv, allComments.get(index).headface, new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                mCommentView.setImage(bitmap);
            }

            @Override
            public void onLoadFailed(View view, String s, Drawable drawable) {

            }
        });
        // index advances right after the current comment is read, so each comment is shown at most
        // once.
        index++;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // 靠父布局右侧
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 添加放到父布局底部
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // New comments enter at the bottom-right corner of rl_show_comment.
        rlComment.addView(mCommentView, params);


        // startY must be measured after the view is created and before the handler's animation
        // loop uses it.
        setStartY(mCommentView);
    }

    private void setStartY(CommentView mCommentView) {
        // 测量弹幕高度作为初始位置
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mCommentView.measure(w, h);
        // The view is measured unconstrained, so startY is its natural height. That height is also
        // set as the view's current position.
        startY = mCommentView.getMeasuredHeight();
        mCommentView.setCurrentY(startY);
    }
}
