/*
 * A ViewPager subclass with only the two standard constructors, so it can be built from code or
 * layout XML.
 */
package com.peldaro.campusheadlines.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 轮播图的ViewPager
 */
public class YsViewPager extends ViewPager {

	public YsViewPager(Context context) {
		super(context);
	}

	public YsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
