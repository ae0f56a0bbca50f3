/*
 * Shows the image URLs held in ActivityNews.imgurls in a full-screen pager, opened at the position
 * passed in the intent, with an "n/total" label and a button that saves the picture shown. The
 * adapter, the label and the download button all read that static list, so it must stay filled
 * while this screen is open. onPageSelected keeps nowpage in step with the pager, so downloads
 * always take the visible picture.
 */
package com.peldaro.campusheadlines.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldaro.campusheadlines.R;
import com.peldaro.campusheadlines.helper.DownLoadHelper;
import com.lidroid.xutils.BitmapUtils;

public class ActivityImgDetails extends BaseActivity implements OnClickListener{
	private ImageButton iv_back;
	private ImageView iv_download;
	private ViewPager viewPager;
	private TextView tv_pagelabel;
	private int numpage,nowpage=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgdetails);
		
		initView();
		setListener();
	}
	
	/**********************************
	 * 初始化界面
	 **********************************/
	private void initView() {
		Intent intent = getIntent();
		numpage = ActivityNews.imgurls.size();
		// The "index" extra is a 0-based position; without it the default is 1, the second
		// picture. With index 0 of 4 pictures the label reads "1/4".
		nowpage = intent.getIntExtra("index", 1);
		
		iv_back = (ImageButton) findViewById(R.id.iv_back);
		tv_pagelabel = (TextView) findViewById(R.id.tv_pagelabel);
		iv_download = (ImageView) findViewById(R.id.iv_download);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new PicViewPagerAdapter());
		viewPager
				.setOnPageChangeListener(new PicViewPagerOnPageChangeListener());
		// The label is written directly so it is right even when the starting page needs no page
		// change.
		tv_pagelabel.setText((nowpage+1) + "/" + numpage);
		viewPager.setCurrentItem(nowpage);
	}
	
	/**********************************
	 * 设置监听
	 **********************************/
	private void setListener() {
		iv_back.setOnClickListener(this);
		iv_download.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_download:
			DownLoadHelper dlh = new DownLoadHelper(this);
			// nowpage follows the pager, so the URL saved is that of the picture on screen.
			dlh.downLoadImg(ActivityNews.imgurls.get(nowpage));
			break;
		default:
			break;
		}
	}
	
	/********************************
	 * 将要为ViewPager提供数据
	 ********************************/
	public class PicViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return ActivityNews.imgurls.size();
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
			ImageView iv = new ImageView(ActivityImgDetails.this);
			iv.setImageResource(R.drawable.default_img_s);
			BitmapUtils bitmapUtils = new BitmapUtils(ActivityImgDetails.this);
			// The placeholder stays until the picture at this position loads; the view itself is
			// the page key checked by isViewFromObject.
			bitmapUtils.display(iv, ActivityNews.imgurls.get(position));
			iv.setLayoutParams(params);
			container.addView(iv, 0);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	/**********************************
	 * viewpager的监听
	 **********************************/
	public class PicViewPagerOnPageChangeListener implements
			OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			nowpage = arg0;
			tv_pagelabel.setText((arg0+1) + "/" + numpage);
		}
	}
}
