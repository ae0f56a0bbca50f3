/*
 * Shows an article's pictures in a swipeable pager, with a caption and an "n/total" label for the
 * current picture, and floats the article's comments over them in a timed carousel. onCreate reads
 * the article data from the intent, starts the carousel thread and the comment-list request,
 * builds the bar animations, then requests the image data. The image response installs the pager
 * adapter and page listener. The background thread and the network callbacks reach the views only
 * through the main-thread handler, which shares nowpage, numpage, index and the comment lists with
 * the click and page handlers.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.bean.CommentListDomain;
import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.bean.InfoPic;
import com.peldaro.campusheadlines.bean.InfoShouCangCallBack;
import com.peldaro.campusheadlines.helper.DownLoadHelper;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class ActivityImg extends BaseActivity implements OnClickListener {
	private EditText et;
	private ImageButton iv_back, iv_comment, iv_share;
	private ImageView iv_download, iv_collection, iv_barrage;
	private ViewPager viewPager;
	private TextView tv_pagelabel, tv_title, tv_content;
	private InfoPic infoPic;
	private String articleid, title;
	private TranslateAnimation titleIn, titleOut, bottomIn, bottomOut;
	private TranslateAnimation in, out;
	private RelativeLayout rlComment, rl_topbar;
	private LinearLayout ll, ll_bottombar;
	private boolean collectioned;
	private String indx;
	/**
	 * numpage is the picture count and stays 0 until the image data arrives; nowpage is the index
	 * of the page on screen, kept current by onPageSelected and read by the download button.
	 */
	private int numpage, nowpage = 0;
	/**
	 * True while the top and bottom bars are shown; each tap on a picture flips it.
	 */
	private boolean isVisible = true;
	/**
	 * Every comment view inserted so far; each carousel tick moves all of them, and nothing in the
	 * shown code removes one from this list.
	 */
	private List<CommentView> allview = new ArrayList<CommentView>();
	private List<CommentListDomain.Data> allComments = new ArrayList<CommentListDomain.Data>();
	private CommentListDomain mCommentListDomain;
	/**
	 * startY holds the measured height of the most recently inserted comment view and is the
	 * distance every view moves on the next tick; index is the position in allComments of the next
	 * comment to show.
	 */
	private int startY, index = 0;
	/**
	 * Written on the main thread and read by the carousel thread, hence volatile: flog keeps that
	 * thread looping, and isRound decides whether a tick posts message 2.
	 */
	private volatile boolean flog = true, isRound = true;
	private String shareurl, imgurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img);
		// The soft keyboard stays hidden when the screen opens, even though the layout holds the
		// comment box.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initView must run first, because it fills the view fields and articleid that
		// setListener, initAnim and getData all use.
		initView();
		setListener();
		initAnim();
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止评论轮播线程
		flog = false;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		Intent intent = getIntent();
		articleid = intent.getStringExtra("articleid");
		title = intent.getStringExtra("title");
		shareurl = intent.getStringExtra("shareurl");
		imgurl = intent.getStringExtra("imgurl");

		rl_topbar = (RelativeLayout) findViewById(R.id.rl_topbar);

		ll = (LinearLayout) findViewById(R.id.ll);
		ll_bottombar = (LinearLayout) findViewById(R.id.ll_bottombar);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		iv_back = (ImageButton) findViewById(R.id.iv_back);
		iv_download = (ImageView) findViewById(R.id.iv_download);
		iv_collection = (ImageView) findViewById(R.id.iv_collection);
		iv_barrage = (ImageView) findViewById(R.id.iv_barrage);
		iv_comment = (ImageButton) findViewById(R.id.iv_comment);
		iv_share = (ImageButton) findViewById(R.id.iv_share);
		tv_pagelabel = (TextView) findViewById(R.id.tv_pagelabel);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_content = (TextView) findViewById(R.id.tv_content);

		et = (EditText) findViewById(R.id.et);
		et.setImeOptions(EditorInfo.IME_ACTION_SEND);
		// The keyboard's send action posts the comment; returning false leaves the event
		// unconsumed, so the editor's default handling still runs.
		et.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					sendComment();
				}
				return false;
			}
		});
		tv_title.setText(title);

		rlComment = (RelativeLayout) findViewById(R.id.rl_show_comment);
		// The thread starts ticking at once, but message 2 inserts nothing while allComments is
		// empty, so it waits harmlessly until initComment's response fills the list.
		startRoundComment();
		initComment();

		out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1.5f);
		out.setDuration(200);
		out.setFillAfter(true);
		out.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ll_bottombar.setVisibility(View.GONE);
			}
		});
		in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				1.5f, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(200);
		in.setFillAfter(true);
	}

	/**
	 * 初始化动画
	 */
	private void initAnim() {
		// UNSPECIFIED specs measure the bottom bar at its natural height before any layout pass,
		// so that height can serve below as an absolute pixel distance.
		int w = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		ll_bottombar.measure(w, h);
		// RELATIVE_TO_SELF from -1 to 0 slides the top bar in from one full bar height above its
		// place.
		titleIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		titleIn.setDuration(200);
		titleIn.setFillAfter(true);

		// Absolute pixels: if the bar measures 120 px, it starts 120 px below its place and ends
		// at 0, so it rises just out of view.
		bottomIn = new TranslateAnimation(0, 0, ll_bottombar.getMeasuredHeight(), 0);
		bottomIn.setDuration(200);
		bottomIn.setFillAfter(true);

		titleOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);
		titleOut.setDuration(200);
		titleOut.setFillAfter(true);

		bottomOut = new TranslateAnimation(0, 0, 0, ll_bottombar.getMeasuredHeight());
		bottomOut.setDuration(200);
		bottomOut.setFillAfter(true);
		// Only titleOut carries a listener; both out-slides last the same 200 ms, so its end sets
		// both bars to GONE. Without that, setFillAfter would leave them drawn off-screen but
		// still in the layout.
		titleOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rl_topbar.setVisibility(View.GONE);
				ll_bottombar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		iv_back.setOnClickListener(this);
		iv_comment.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_collection.setOnClickListener(this);
		iv_download.setOnClickListener(this);
		iv_barrage.setOnClickListener(this);
		rl_topbar.setOnClickListener(this);
	}

	/**
	 * 请求评论列表
	 */
	private void initComment() {
		// Only the first page of comments is requested, so the carousel can show only those.
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("articleid", articleid);
		params.addBodyParameter("page", "1");
		http.send(HttpMethod.POST,
				"http://m.portal.example/index.php/Headlines/commentlist",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showMessage(R.string.network_unexpected);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("评论" + arg0.result);
						// The second argument selects processData's parsing branch; 1 stores the
						// comment list for the carousel.
						processData(arg0.result, 1);
					}
				});
	}

	/**
	 * 请求数据
	 */
	private void getData() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("articleid", articleid);
		http.send(HttpMethod.POST,
				"http://v2.api.service.example/index.php?m=headlines&c=api&a=imagedata", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						showMessage(R.string.network_unexpected);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						System.out.println("图集" + arg0.result);
						Gson gson = new Gson();
						// A malformed body is only logged; infoPic then keeps its earlier value,
						// which is null on the first response, and the check below skips the pager
						// setup.
						try {
							infoPic = gson.fromJson(arg0.result, InfoPic.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (null != infoPic && infoPic.result == 1) {
							// numpage must be set before the adapter, the page listener and
							// message 1 read it.
							numpage = infoPic.data.images.size();

							viewPager.setAdapter(new PicViewPagerAdapter());
							viewPager
									.setOnPageChangeListener(new PicViewPagerOnPageChangeListener());
							// Message 1 writes the label for page 0, e.g. "1/5" for five pictures.
							handler.sendEmptyMessage(1);
						}
					}
				});
	}

	/**
	 * 发布评论
	 */
	private void sendComment() {
		// Null or zero-length text shows a notice and sends nothing; text of only spaces is not
		// empty and is sent.
		if (TextUtils.isEmpty(et.getText().toString())) {
			showMessage(R.string.commentnull);
		} else {
			String uid, uname, uimg;
			// An offline user comments as a guest with member id "0" and a fixed avatar; an online
			// user posts with the id, name and icon stored in InfoConfig.
			if (!InfoConfig.getData(this, "is_online")) {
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
			params.addBodyParameter("moduleid", "3");
			params.addBodyParameter("memberid", uid);
			params.addBodyParameter("username", uname);
			params.addBodyParameter("headface", uimg);
			params.addBodyParameter("content", et.getText().toString());
			params.addBodyParameter("appid", "2");
			http.send(HttpMethod.POST,
					"http://v2.api.service.example/index.php?m=comment&c=api&a=add_comment", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							showMessage(R.string.network_unexpected);
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							System.out.println("发表评论回调" + arg0.result);
							// The input is cleared only when the backend took the comment. A failed
							// or refused send leaves the text in place.
							if (isAccepted(arg0.result)) {
								showMessage(R.string.succeedcomment);
								handler.sendEmptyMessage(0);
							} else {
								showMessage("评论失败");
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_comment:
			intent = new Intent(this, ActivityComment.class);
			intent.putExtra("articleid", articleid);
			startActivity(intent);
			break;
		case R.id.iv_share:
			ShareHelper sh = new ShareHelper();
			sh.showShare(this, title, shareurl, "本消息来自校园头条", imgurl);
			break;
		case R.id.iv_collection:
			// Adding to the collection needs a logged-in user; otherwise a notice shows and no
			// request goes out.
			if (!InfoConfig.getData(this, "is_online")) {
				showMessage("请先登录");
				return;
			}
			HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("memberid",
					InfoConfig.getData(this, "uid", null));
			params.addBodyParameter("contentid", articleid);
			params.addBodyParameter("appid", "2");

			http.send(HttpMethod.POST,
					"http://v2.api.service.example/index.php?m=member&c=api&a=add_collection",
					params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							showMessage("网络不给力哦");
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							System.out.println(arg0.result);
							InfoShouCangCallBack infoShouCangCallBack = new InfoShouCangCallBack();
							Gson gson = new Gson();
							// If parsing throws, the object built just above stays and is checked
							// instead; Gson returns null for an empty body, and the null check
							// then skips any message.
							try {
								infoShouCangCallBack = gson.fromJson(arg0.result,
										InfoShouCangCallBack.class);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
							if (null != infoShouCangCallBack) {
								if (infoShouCangCallBack.result == 1) {
									showMessage("收藏成功");
								} else {
									showMessage("收藏失败");
								}
							}
						}
					});
			break;
		case R.id.iv_download:
			// numpage stays 0 until the image data has loaded, so there is nothing to save before.
			if (nowpage >= numpage) {
				break;
			}
			DownLoadHelper dlh = new DownLoadHelper(this);
			dlh.downLoadImg(infoPic.data.images.get(nowpage).pic);
			break;
		case R.id.iv_barrage:
			// Switching the carousel off hides the comment layer and stops the thread posting
			// ticks; switching it on shows the layer and resumes them. The button image swaps to
			// match.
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
		default:
			break;
		}
	}

	/**
	 * 处理各种数据
	 */
	protected void processData(String result, int flog) {
		Gson gson;
		// flog here is the parameter, not the field that keeps the carousel thread alive; only
		// value 1, the comment list, is handled, and any other value does nothing.
		switch (flog) {
		case 1:
			gson = new Gson();
			try {
				mCommentListDomain = gson.fromJson(result,
						CommentListDomain.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// On a parse error or a result other than 1, allComments keeps its previous list.
			if (null != mCommentListDomain
					&& mCommentListDomain.result == 1) {
				allComments = mCommentListDomain.data;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 开始轮播评论
	 */
	protected void startRoundComment() {
		// Every 2 s the thread posts message 2 while isRound is true; after onDestroy clears flog
		// it ends once the current sleep finishes, so one more tick may still be posted.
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
						handler.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	/**
	 * 插入一条评论视图,用于弹幕式轮播
	 */
	protected void insertCommentView() {
		// Called only from message 2 when index < allComments.size(), so get(index) is in range
		// here.
		final CommentView mCommentView = new CommentView(this);
		allview.add(mCommentView);
		mCommentView.setText(allComments.get(index).content);
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		// The avatar loads into a new unattached view of its own, so a newer load does not cancel
		// it, and the decoded bitmap is passed to the comment view. If the load fails, the comment
		// stays without an image.
		bitmapUtils.display(new ImageView(this), allComments.get(index).headface,
				new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						mCommentView.setImage(bitmap);
					}

					@Override
					public void onLoadFailed(View arg0, String arg1,
							Drawable arg2) {
					}
				});
		// index moves on right after the comment is read; once it reaches allComments.size() no
		// new views are added, but those already inserted keep moving.
		index++;
		// Each new view is pinned to the bottom-right corner of the comment layer, and from there
		// every tick moves all views in allview.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlComment.addView(mCommentView, params);
		setStartY(mCommentView);
	}

	/**
	 * 量取得到的View的高度,以用于向上的行走做平移动画
	 */
	private void setStartY(CommentView mCommentView) {
		// UNSPECIFIED specs give the new view's natural height before layout; that height becomes
		// startY for all views' next move and is passed to the view as its current Y.
		int w = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		mCommentView.measure(w, h);
		startY = mCommentView.getMeasuredHeight();
		mCommentView.setCurrentY(startY);
	}

	/**
	 * 将要为ViewPager提供数据
	 * 
	 */
	public class PicViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// infoPic is set before this adapter is created, so the count matches numpage.
			return infoPic.data.images.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			ImageView iv = new ImageView(ActivityImg.this);
			// The placeholder shows until BitmapUtils finishes loading this page's picture URL.
			iv.setImageResource(R.drawable.default_img_s);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hiding: ll goes at once and the bars slide out, titleOut's end listener then
					// setting them GONE. Showing: they are made VISIBLE first so the slide-in is
					// drawn.
					if (isVisible) {
						isVisible = false;
						ll.setVisibility(View.GONE);
						rl_topbar.startAnimation(titleOut);
						ll_bottombar.startAnimation(bottomOut);
					} else {
						isVisible = true;
						ll.setVisibility(View.VISIBLE);
						rl_topbar.setVisibility(View.VISIBLE);
						ll_bottombar.setVisibility(View.VISIBLE);
						rl_topbar.startAnimation(titleIn);
						ll_bottombar.startAnimation(bottomIn);
					}
				}
			});
			BitmapUtils bitmapUtils = new BitmapUtils(ActivityImg.this);
			bitmapUtils.display(iv, infoPic.data.images.get(position).pic);
			iv.setLayoutParams(params);
			// The ImageView itself is returned as the page key, which isViewFromObject compares
			// and destroyItem removes.
			container.addView(iv, 0);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	/**
	 * viewpager的监听
	 * 
	 */
	public class PicViewPagerOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * This is not called for the page shown when the adapter is set. Message 1 supplies that
		 * first label and description.
		 */
		@Override
		public void onPageSelected(int arg0) {
			// The label is 1-based: page index 2 of 5 pictures shows "3/5".
			nowpage = arg0;
			tv_content.setText(infoPic.data.images.get(arg0).description);
			tv_pagelabel.setText((arg0 + 1) + "/" + numpage);
		}
	}

	/**
	 * The handler belongs to the main thread, so the carousel thread and network callbacks change
	 * views only through it. Message 0 clears the input, 1 writes the first page's label and
	 * description, and 2 advances the comment carousel.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 更新UI
			case 0:
				et.setText("");
				break;
			case 1:
				// With no pictures the label still reads "1/0"; the description is read only when
				// a page 0 exists.
				tv_pagelabel.setText("1/" + numpage);
				if (numpage > 0) {
					tv_content.setText(infoPic.data.images.get(0).description);
				}
				break;
			case 2:
				// A tick inserts at most one new comment view, then moves every view collected so
				// far by the latest startY.
				if (index < allComments.size()) {
					insertCommentView();
				}
				if (allview.size() > 0) {
					for (CommentView mcv : allview) {
						mcv.startTranslateAnimation(startY);
					}
				}
				break;
			default:
				break;
			}
		};
	};
}
