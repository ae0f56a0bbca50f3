/*
 * Supplies Drawables for <img> tags while Html renders text into a TextView. Each request returns
 * a LevelListDrawable at once, showing a grey placeholder at the content width with a 2:1 ratio,
 * and starts an xUtils load. When the load completes, the bitmap becomes level 1, the bounds
 * follow the bitmap's aspect ratio, and the TextView's text is set again. A failed load leaves the
 * placeholder showing.
 */
package com.peldaro.campusheadlines.unknow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * 正文中的<img>:先显示占满TextView宽度的灰色占位图,后台加载真实图片,加载完成后替换并刷新TextView
 */
public class YeseImageGetter implements Html.ImageGetter {
    private Context context;
    private TextView textView;

    public YeseImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final LevelListDrawable drawable = new LevelListDrawable();
        int width = width();
        drawable.addLevel(0, 0, new ColorDrawable(0xFFDDDDDD));
        // The placeholder is half as tall as it is wide: a width of 1080 px gives a height of 540
        // px.
        drawable.setBounds(0, 0, width, width / 2);
        // 每张图用自己的容器,互不取消
        new BitmapUtils(context).display(new View(context), source, new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                int w = width();
                // The bitmap is added as a second level next to the placeholder, and setLevel
                // switches the drawable to show it.
                drawable.addLevel(1, 1, new BitmapDrawable(context.getResources(), bitmap));
                drawable.setLevel(1);
                // The height follows the bitmap's ratio at the current width: an 800x600 bitmap at
                // width 1000 gives 1000*600/800 = 750.
                drawable.setBounds(0, 0, w, w * bitmap.getHeight() / bitmap.getWidth());
                // Setting the same text again makes the TextView lay out once more with the
                // drawable's new bounds.
                textView.setText(textView.getText());
            }

            @Override
            public void onLoadFailed(View container, String uri, Drawable d) {
            }
        });
        return drawable;
    }

    // 图片宽度 = TextView内容宽度(还没布局时用屏幕宽度)
    private int width() {
        int w = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // A width of zero or less, which happens before layout or when padding uses up the whole
        // view, falls back to the screen width.
        return w > 0 ? w : context.getResources().getDisplayMetrics().widthPixels;
    }
}
