/*
 * Opens the ShareSDK one-key share panel with a title, link, text and image URL. The same url is
 * used as both the title link and the shared link, and the SDK is initialised on every call.
 */
package com.peldaro.campusheadlines.helper;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 一键分享
 */
public class ShareHelper {

    public void showShare(Context context, String title, String url, String text, String imgurl) {
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(text);
        oks.setImageUrl(imgurl);
        oks.setUrl(url);
        oks.show(context);
    }
}
