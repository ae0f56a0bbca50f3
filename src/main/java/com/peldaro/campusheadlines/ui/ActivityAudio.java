/*
 * Plays one audio article and shows a rolling strip of its comments. onCreate reads the article
 * extras, builds the views and the player, then fetches the audio info into mInfoAudio; the play
 * checkbox can only start playback once that info has arrived. A background thread wakes every two
 * seconds and, while comments are shown, posts message 2 to the main-thread handler. The handler
 * adds the next fetched comment as a CommentView and slides every view up by the newest one's
 * height. updateTimeTask, scheduled in onResume, syncs the seek bar and time labels each second,
 * and onDestroy stops it, the player and the comment thread.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.bean.CommentListDomain;
import com.peldaro.campusheadlines.bean.InfoAudio;
import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.bean.InfoShouCangCallBack;
import com.peldaro.campusheadlines.helper.PlayerYinPin;
import com.peldaro.campusheadlines.helper.ShareHelper;
import com.peldaro.campusheadlines.helper.TimeUtils;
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

public class ActivityAudio extends BaseActivity implements View.OnClickListener {
    private TextView tv_timenow;
    private TextView tv_time;
    private String title;
    private String imgurl;
    private TextView tv_newstitle;
    private CheckBox checkBox;
    private SeekBar seekBar;
    private PlayerYinPin player;
    /**
     * Runs updateTimeTask on the main thread; it is separate from the handler field below, which
     * handles comment and input messages.
     */
    private Handler mHandler = new Handler();
    private ImageButton iv_back;
    private ImageView iv_barrage;
    private ImageView iv_collection;
    private ImageButton iv_comment;
    private ImageButton iv_share;
    private TextView tv_title;
    private EditText et;
    private RelativeLayout rl;
    private String articleid;
    private CommentListDomain mCommentListDomain;
    private RelativeLayout rlComment;
    private int startY;
    private ImageView iv;
    /**
     * Every CommentView added so far stays here, so each tick animates all of them, not just the
     * newest.
     */
    private List<CommentView> allview = new ArrayList<CommentView>();
    /**
     * Replaced by the server list once the comment request succeeds; until then it is empty and
     * the rotation ticks add nothing.
     */
    private List<CommentListDomain.Data> allComments = new ArrayList<CommentListDomain.Data>();
    /**
     * Position in allComments of the next comment to show; it only grows, so each comment is shown
     * once.
     */
    private int index = 0;
    /**
     * Volatile because the rotation thread reads it in its loop while onDestroy clears it on the
     * main thread.
     */
    private volatile boolean flog = true;
    /**
     * True while the comment strip is visible; the rotation thread posts ticks only while it
     * holds.
     */
    private boolean isRound = true;
    private String shareurl;
    private InfoAudio mInfoAudio;
    private boolean collectioned;
    private String indx;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        initView();
        setListener();
        getData();
    }

    private void initView() {
        Intent intent = getIntent();
        articleid = intent.getStringExtra("articleid");
        title = intent.getStringExtra("title");
        shareurl = intent.getStringExtra("shareurl");
        imgurl = intent.getStringExtra("imgurl");

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_timenow = (TextView) findViewById(R.id.tv_timenow);
        rl = (RelativeLayout) findViewById(R.id.rl);
        iv_back = (ImageButton) findViewById(R.id.iv_back);
        iv_barrage = (ImageView) findViewById(R.id.iv_barrage);
        iv_collection = (ImageView) findViewById(R.id.iv_collection);
        iv_comment = (ImageButton) findViewById(R.id.iv_comment);
        iv_share = (ImageButton) findViewById(R.id.iv_share);
        et = (EditText) findViewById(R.id.et);
        et.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Sending from the keyboard takes the same path as a send button, through sendComment.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                if (arg1 == EditorInfo.IME_ACTION_SEND) {
                    sendComment();
                }
                // Returning false leaves the key's default handling in place after the comment is
                // sent.
                return false;
            }
        });
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        // The player is handed the seek bar, and updateTimeTask later reads player.mediaPlayer
        // directly.
        player = new PlayerYinPin(seekBar);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("音频新闻");
        tv_newstitle = (TextView) findViewById(R.id.tv_newstitle);
        tv_newstitle.setText(title);

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the box is always allowed, but checking it with no audio data would
                // have no URL to play, so the box is reset to unchecked.
                if (isChecked && (mInfoAudio == null || mInfoAudio.data == null)) {
                    // 音频信息还没取到(或取失败),没有可播放的
                    buttonView.setChecked(false);
                    return;
                }
                if (isChecked) {
                    // playUrl is called on every check, so a pause followed by a check goes
                    // through playUrl again rather than a separate resume call.
                    player.playUrl(mInfoAudio.data.audio_url);
                } else {
                    player.pause();

                }
            }
        });
        // Off-screen image view used only as the load target for comment avatars; the loaded
        // bitmap is copied into each CommentView.
        iv = new ImageView(this);
        rlComment = (RelativeLayout) findViewById(R.id.rl_show_comment);
        // The thread starts before comments are requested; its early ticks find index not below
        // the empty list's size and insert nothing.
        startRoundComment();
        initComment();

    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        iv_comment.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_collection.setOnClickListener(this);
        iv_barrage.setOnClickListener(this);
    }

    /**
     * Fetches the audio info for articleid; the result feeds both the play checkbox and the
     * background thumbnail.
     */
    private void getData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("articleid", articleid);
        http.send(HttpRequest.HttpMethod.POST, "http://api.newsapp.example/index.php?m=headlines&c=api&a=audio", params, new RequestCallBack<String>() {


            @Override
            public void onFailure(HttpException arg0, String arg1) {
                showMessage(R.string.network_unexpected);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println(responseInfo.result);
                Gson gson = new Gson();
                try {
                    // On malformed JSON the exception is swallowed and mInfoAudio keeps its
                    // previous value, null on first load.
                    mInfoAudio = gson.fromJson(responseInfo.result, InfoAudio.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (mInfoAudio != null && mInfoAudio.result == 1) {
                    BitmapUtils bitmapUtils = new BitmapUtils(ActivityAudio.this);
                    // The thumbnail is loaded into the root layout rl, not into an ImageView.
                    bitmapUtils.display(rl, mInfoAudio.data.audio_thumb);

                }
            }
        });
    }

    /**
     * Posts the typed comment under either the stored member identity or a fixed guest identity.
     */
    private void sendComment() {
        if (TextUtils.isEmpty(et.getText().toString())) {
            showMessage(R.string.commentnull);
        } else {
            String uid;
            String uname;
            String uimg;
            // A member who is not online posts with uid 0, a fixed guest name and a default avatar
            // URL; otherwise the stored uid, name and icon are sent.
            if (!InfoConfig.getData(this, "is_online")) {
                uid = "0";
                uname = "游客";
                uimg = "http://static.newsapp.example/Public/default_user_logo/41.jpg";
            } else {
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
            http.send(HttpRequest.HttpMethod.POST, "http://api.newsapp.example/index.php?m=comment&c=api&a=add_comment", params, new RequestCallBack<String>() {


                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    showMessage(R.string.network_unexpected);

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("发表评论回调" + responseInfo.result);
                    // Only an accepted response clears the input, through message 0 on the
                    // handler; on rejection the text stays so the user can retry.
                    if (isAccepted(responseInfo.result)) {
                        showMessage(R.string.succeedcomment);
                        handler.sendEmptyMessage(0);
                    } else {// 评论被拒绝,保留输入
                        showMessage("评论失败");
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_barrage:
                // Toggles the comment strip; hiding it also sets isRound false, which stops the
                // rotation thread posting ticks, so no comments are added while hidden.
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
            case R.id.iv_comment:
                // The full comment list opens in its own screen for the same article.
                Intent intent = new Intent(this, ActivityComment.class);
                intent.putExtra("articleid",articleid);
                startActivity(intent);
                break;
            case R.id.iv_share:
                ShareHelper share = new ShareHelper();
                share.showShare(this, title, shareurl, "本消息来自校园头条", imgurl);

                break;
            case R.id.iv_collection:
                // Saving the article needs a logged-in member, because the request carries the
                // stored uid.
                if (InfoConfig.getData(this, "is_online")) {
                    HttpUtils http = new HttpUtils();
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("memberid", InfoConfig.getData(this, "uid", null));
                    params.addBodyParameter("contentid", articleid);
                    params.addBodyParameter("appid", "2");
                    http.send(HttpRequest.HttpMethod.POST, "http://api.newsapp.example/index.php?m=member&c=api&a=add_collection", params, new RequestCallBack<String>() {


                        @Override
                        public void onFailure(HttpException arg0, String arg1) {

                            showMessage("网络不给力哦");
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            System.out.println(responseInfo.result);
                            InfoShouCangCallBack infoShouCangCallBack = new InfoShouCangCallBack();
                            Gson gson = new Gson();
                            try {
                                infoShouCangCallBack = gson.fromJson(responseInfo.result, InfoShouCangCallBack.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            // If the reply cannot be parsed the result is left null and no message
                            // is shown.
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
                    showMessage("请先登录");
                }


        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the ticker before the player keeps updateTimeTask from reading the player after
        // it stops; clearing flog then ends the rotation thread after its current sleep, up to two
        // seconds later.
        mHandler.removeCallbacks(updateTimeTask);
        player.stop();
        // stop the comment rotation thread
        flog = false;
    }

    /**
     * Reschedules itself every second whether or not audio plays, and only touches the UI while
     * the player is playing.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                final int current = player.mediaPlayer.getCurrentPosition();
                int totle = player.mediaPlayer.getDuration();
                // Setting the max to the duration in milliseconds makes seek bar progress equal
                // the playback position, e.g. duration 180000 and position 45000 fill a quarter of
                // the bar.
                seekBar.setMax(totle);
                seekBar.setProgress(current);
                tv_timenow.setText(TimeUtils.getTime(current));
                tv_time.setText(TimeUtils.getTime(totle));
            }
            mHandler.postDelayed(updateTimeTask, 1000);
        }
    };

    /**
     * Turns the seek bar position into a millisecond offset and seeks only when the drag ends, not
     * on each change.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Scales progress to a time within the track; the long cast keeps the product from
            // overflowing an int, e.g. a duration of 200000 times progress 100000 is 2e10, and
            // with max 200000 the result is 100000 ms.
            this.progress = (int) ((long) player.mediaPlayer.getDuration() * progress / seekBar.getMax());

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Uses the offset from the last onProgressChanged, so one seek happens per drag.
            player.mediaPlayer.seekTo(progress);
        }


    }

    /**
     * Fetches the first page of comments only; later pages are never requested here.
     */
    private void initComment() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("articleid", articleid);
        params.addBodyParameter("page", "1");
        http.send(HttpRequest.HttpMethod.POST, "http://m.newsapp.example/index.php/Headlines/commentlist", params, new RequestCallBack<String>() {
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
     * Only case 1, a comment-list response, is handled; the parameter shadows the flog field, so
     * it does not touch the rotation thread.
     */
    protected void processData(String result, int flog) {
        switch (flog) {
            case 1:
                Gson gson = new Gson();
                try {
                    mCommentListDomain = gson.fromJson(result, CommentListDomain.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A failed parse or a non-1 result leaves allComments unchanged.
                if (mCommentListDomain != null && mCommentListDomain.result == 1) {
                    allComments = mCommentListDomain.data;
                }
                break;
            default:
                break;
        }

    }


    protected void startRoundComment() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Loops until onDestroy clears flog, posting a tick every two seconds; it never
                // touches views itself, since the handler runs on the main thread.
                while (flog) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // While the strip is hidden the thread keeps sleeping but sends nothing.
                    if (isRound) {
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        }).start();

    }

    /**
     * Message 0 clears the input after a successful comment post; message 2 is a rotation tick.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    et.setText("");
                    break;
                case 2:
                    // Once every comment has been shown, ticks still animate the existing views
                    // but add no new one.
                    if (index < allComments.size()) {

                        insertCommentView();
                    }
                    // Every view moves by the height of the newest one, making room for it at the
                    // bottom.
                    if (allview.size() > 0) {
                        for (CommentView mcv : allview) {
                            mcv.startTranslateAnimation(startY);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Adds the comment at index as a new view pinned to the bottom-right of the strip, then
     * advances index.
     */
    protected void insertCommentView() {
        final CommentView mCommentView = new CommentView(this);

        allview.add(mCommentView);
        // The text is set before the avatar, so the view shows at once and the avatar fills in
        // when loading completes.
        mCommentView.setText(allComments.get(index).content);
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        // Loads into the shared iv and copies the bitmap in the callback; mCommentView is final so
        // the callback sets the avatar on the view it was started for, even if later comments were
        // added meanwhile.
        bitmapUtils.display(iv, allComments.get(index).headface, new BitmapLoadCallBack<View>() {

            @Override
            public void onLoadFailed(View arg0, String arg1, Drawable arg2) {

            }

            @Override
            public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                mCommentView.setImage(arg2);

            }
        });

        // Advanced only after both reads of allComments at the current index are done.
        index++;
        // Views are pinned to the bottom-right and moved up by animation rather than by layout
        // position.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlComment.addView(mCommentView, params);
        setStartY(mCommentView);
    }

    /**
     * Measures the new view with no size limits to get its natural height before it has been laid
     * out.
     */
    private void setStartY(CommentView mCommentView) {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mCommentView.measure(w, h);
        // startY becomes the newest view's height, the distance the next tick shifts every view.
        startY = mCommentView.getMeasuredHeight();
        mCommentView.setCurrentY(startY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Schedules the ticker one second after resume; from then on it keeps rescheduling itself.
        mHandler.postDelayed(updateTimeTask, 1000);
    }

}
