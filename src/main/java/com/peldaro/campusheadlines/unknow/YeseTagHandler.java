/*
 * Makes each inline image in article text built by Html tappable, so that a tap opens
 * ActivityImgDetails at that image's position in ActivityNews.imgurls. Html calls handleTag for
 * each tag it does not handle itself. On every closing tag this handler scans the whole text built
 * so far and lays a ClickableSpan over any ImageSpan that has none yet, so repeated calls never
 * add a second one.
 */
package com.peldaro.campusheadlines.unknow;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.peldaro.campusheadlines.ui.ActivityImgDetails;
import com.peldaro.campusheadlines.ui.ActivityNews;

import org.xml.sax.XMLReader;

/**
 * 让正文中的图片可点击,点击打开大图(ActivityImgDetails,index为该图在ActivityNews.imgurls中的位置)。
 * Html自己在<img>开始标签处插入ImageSpan,但把它不认识的结束标签(</img>、</body>、</html>)交给这里,
 * 所以每次收到结束标签时,给还没有ClickableSpan的ImageSpan加上一个。
 */
public class YeseTagHandler implements Html.TagHandler {
    private Context context;

    public YeseTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            return;
        }
        // Every call rescans from offset 0. The ClickableSpan check below is what stops an image
        // from being wrapped more than once.
        for (ImageSpan span : output.getSpans(0, output.length(), ImageSpan.class)) {
            int start = output.getSpanStart(span);
            int end = output.getSpanEnd(span);
            if (output.getSpans(start, end, ClickableSpan.class).length == 0) {
                // The index is fixed when the span is wrapped, not when it is tapped. If the
                // source is not in imgurls, indexOf returns -1 and the viewer gets -1. For
                // example, the second of the two images, orange.png, gets 1.
                final int index = ActivityNews.imgurls.indexOf(span.getSource());
                output.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Uses the Context passed to the constructor, so the handler must be built
                        // with one that can start activities.
                        Intent intent = new Intent(context, ActivityImgDetails.class);
                        intent.putExtra("index", index);
                        context.startActivity(intent);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
