/*
 * Splash screen that asks a server for a launch image, then opens MainActivity. Every outcome of
 * the request (failure, unparsable or null body, result other than 1, or missing data) ends with
 * message 0 to the handler, using either the default background or the loaded image. The handler
 * fades the view in and schedules a timer task that opens the main screen.
 */
package com.peldaro.campusheadlines;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.bean.InfoQiDongTu;
import com.peldaro.campusheadlines.ui.BaseActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class Welcome extends BaseActivity {
	private View view;
	private TimerTask task;
	private Timer timer = new Timer();
	/**
	 * Set in onDestroy and read by the handler, so a late reply does nothing.
	 */
	private boolean destroyed;
	private LinearLayout ll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_welcome, null);
		setContentView(view);
		initView();
		initBg();
	}

	private void initView() {
		ll = (LinearLayout) findViewById(R.id.ll);
	}
	
	// 渐显启动图,2秒后进入主界面
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A reply that comes after the splash is gone schedules nothing on the cancelled timer.
				if (destroyed) {
					break;
				}
				// The fade from 0.3 to full opacity and the timer delay are both 2000 ms, so the
				// switch happens as the fade ends.
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
				alphaAnimation.setDuration(2000);
				view.startAnimation(alphaAnimation);
				task = new TimerTask() {

					@Override
					public void run() {
						// Runs on the Timer's own background thread, not the main thread.
						MobclickAgent.openActivityDurationTrack(false);
						openActivityAndCloseSelf(MainActivity.class);
					}

				};
				// Scheduling on a Timer that has been cancelled throws IllegalStateException,
				// which the destroyed check above avoids.
				timer.schedule(task, 2000);
				break;

			default:
				break;
			}
		}
	};
	
	private void initBg() {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(" type", "1");
		params.addBodyParameter("appid", "2");
		http.send(HttpRequest.HttpMethod.POST, "http://v2.api.example/index.php?m=headlines&c=api&a=launchinfo", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ll.setBackgroundResource(R.drawable.default_welcome);
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						System.out.println(res.result);
						InfoQiDongTu infoQiDongTu = new InfoQiDongTu();
						Gson gson = new Gson();
						try {
							// If parsing throws, infoQiDongTu stays the empty instance made above,
							// not null, so the result check below decides. Gson returns null for
							// an empty body.
							infoQiDongTu = gson.fromJson(res.result,
									InfoQiDongTu.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (infoQiDongTu == null) {
							showMessage(R.string.null_data);
							ll.setBackgroundResource(R.drawable.default_welcome);
							handler.sendEmptyMessage(0);
						} else {
							// Only result 1 with non-null data uses the remote launchimageurl; any
							// other result falls back to the default background.
							if ((infoQiDongTu.result == 1) && (infoQiDongTu.data != null)) {
								BitmapUtils bitmapUtils = new BitmapUtils(Welcome.this);
								bitmapUtils.display(ll, infoQiDongTu.data.launchimageurl);
								handler.sendEmptyMessage(0);
							} else {
								ll.setBackgroundResource(R.drawable.default_welcome);
								handler.sendEmptyMessage(0);
							}
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before the 2 seconds are up does not open the main screen.
		destroyed = true;
		timer.cancel();
	}
}
