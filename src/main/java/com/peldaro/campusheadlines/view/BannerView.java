/*
 * Builds a banner carousel: the constructor inflates a layout with a pager, a title line and a row
 * of dots, and initData then fills the pager with one image page per BannerData. Each page loads
 * its image from the item's url. Swiping fires the page-change listener, which moves the
 * highlighted dot, shows the page's title and records the current page for getNowPage. Tapping an
 * image passes its position to the ImageViewOnClickCallback, so that callback must be set before
 * any tap.
 */
package com.peldaro.campusheadlines.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldaro.campusheadlines.MainActivity;
import com.peldaro.campusheadlines.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图
 */
public class BannerView extends RelativeLayout {

	private YsViewPager viewPager;
	private List<BannerData> bannerDatas;
	private List<View> view_dots;
	private Context context;
	private TextView tv_title;
	private LinearLayout ll_dots;
	private RelativeLayout rl;
	private int nowPage;

	public BannerView(Context context) {
		super(context);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.layout_banner, this);

		initView();
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.layout_banner, this);

		initView();
	}

	private void initView() {
		rl = (RelativeLayout) findViewById(R.id.rl);
		viewPager = (YsViewPager) findViewById(R.id.viewpager_banner);
		tv_title = (TextView) findViewById(R.id.tv_banner_title);
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		view_dots = new ArrayList<View>();
		// 设置图片高度为xp像素
		RelativeLayout.LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
		// The height comes from a static value on MainActivity, and the width fills the parent.
		params.height = MainActivity.BannerHeight;
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		viewPager.setLayoutParams(params);

	}

	/**
	 * Each call replaces the list, installs a new adapter and listener, and rebuilds the dots. The
	 * list needs at least one item, because initDots reads element 0.
	 */
	public void initData(List<BannerData> bannerDatas) {
		this.bannerDatas = bannerDatas;

		viewPager.setAdapter(new YsViewPagerAdapter(this.bannerDatas));
		viewPager.setOnPageChangeListener(new YsViewPagerOnPageChangeListener());

		initDots();
	}

	private void initDots() {
		// Clearing first keeps one dot per item when initData runs again, instead of adding to the
		// old dots.
		ll_dots.removeAllViews();
		view_dots.clear();
		for (BannerData data : bannerDatas) {
			View view = new View(context);
			// Sizes are raw pixels, so each dot is 16 by 16 pixels with a 10 pixel gap on its
			// left.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
			lp.leftMargin = 10;
			view.setLayoutParams(lp);
			view.setBackgroundResource(R.drawable.dot_normal);
			view_dots.add(view);
			ll_dots.addView(view);
		}
		// The pager starts on page 0, so the first dot and the first title are shown before any
		// swipe.
		view_dots.get(0).setBackgroundResource(R.drawable.dot_focus);
		tv_title.setText(bannerDatas.get(0).title);
	}

	public class YsViewPagerAdapter extends PagerAdapter {

		private List<BannerData> bannerDatas;

		public YsViewPagerAdapter(List<BannerData> bannerDatas) {
			this.bannerDatas = bannerDatas;
		}

		@Override
		public int getCount() {
			return bannerDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so a page matches only
			// its own view.
			return view.equals(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			ImageView iv = new ImageView(context);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is fixed when the page is created, so the callback gets the index
					// of this item in bannerDatas.
					imageViewOnClickCallback.onClick(position);
				}
			});
			iv.setScaleType(ImageView.ScaleType.FIT_XY);

			BitmapUtils bitmapUtils = new BitmapUtils(context);
			// Loads the image at this item's url into the page's ImageView.
			bitmapUtils.display(iv, bannerDatas.get(position).url);
			iv.setLayoutParams(params);
			container.addView(iv, 0);

			return iv;
		}
	}

	public class YsViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Every dot is reset and then one is focused. For example, moving from page 0 to page
			// 2 turns dot 0 back to normal and focuses dot 2.
			for (int i = 0; i < view_dots.size(); i++) {
				view_dots.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
			view_dots.get(position).setBackgroundResource(R.drawable.dot_focus);
			tv_title.setText(bannerDatas.get(position).title);
			// nowPage starts at 0 and changes only when a page is selected.
			nowPage = position;
		}
	}

	public class BannerData {
		public String title;
		public String url;
	}

	public int getNowPage() {
		return nowPage;
	}

	public interface BannerOnClickCallback {
		public void onClick(String url);
	}
	public interface ImageViewOnClickCallback {
		public void onClick(int position);
	}

	private ImageViewOnClickCallback imageViewOnClickCallback;

	public void setImageViewOnClickCallback(ImageViewOnClickCallback imageViewOnClickCallback) {
		this.imageViewOnClickCallback = imageViewOnClickCallback;
	}

}
