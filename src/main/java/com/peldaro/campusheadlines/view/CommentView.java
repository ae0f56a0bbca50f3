/*
 * One rolling comment, made of a round avatar and a text, that moves up by a view animation.
 * currentY holds the offset where the last animation left the view, so each
 * startTranslateAnimation continues from there. setCurrentY sets the starting offset, which is
 * otherwise 0.
 */
package com.peldaro.campusheadlines.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldaro.campusheadlines.R;

/**
 * 一条轮播评论(圆形头像 + 评论内容),每次向上滚动一段距离
 */
public class CommentView extends FrameLayout {
	private ImageView iv_head;
	private TextView tv_content;
	private int currentY;// 当前相对布局位置的纵向偏移

	public CommentView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_comment, this);
		iv_head = (ImageView) findViewById(R.id.riv_comment_head);
		tv_content = (TextView) findViewById(R.id.tv_comment_content);
	}

	public void setText(String text) {
		tv_content.setText(text);
	}

	public void setImage(Bitmap bitmap) {
		// Wraps the bitmap in a circular drawable so the avatar is drawn round whatever its shape.
		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
		drawable.setCircular(true);
		iv_head.setImageDrawable(drawable);
	}

	public void setCurrentY(int y) {
		currentY = y;
	}

	// 从当前位置向上移动dy
	public void startTranslateAnimation(int dy) {
		// Animates from the stored offset to that offset minus dy. For example, currentY 100 and
		// dy 40 animate from 100 to 60, and the next call starts at 60.
		TranslateAnimation animation = new TranslateAnimation(0, 0, currentY, currentY - dy);
		animation.setDuration(500);
		// A view animation does not move the layout position, so fill-after is what keeps the view
		// drawn at the end offset between steps.
		animation.setFillAfter(true);
		currentY -= dy;
		startAnimation(animation);
	}
}
