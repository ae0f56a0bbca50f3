/*
 * Stand-in for the xUtils image loader (not served by any registry here): only the members the app calls.
 * display() downloads and decodes the image on a background thread, then on the main thread sets it on an
 * ImageView, as the background of any other view, or hands the Bitmap to the callback.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

public class BitmapUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try {
                    byte[] data = HttpUtils.request(HttpRequest.HttpMethod.GET, uri, null);
                    decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap bitmap = decoded;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            if (bitmap != null) {
                                callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
                            } else {
                                callBack.onLoadFailed(container, uri, null);
                            }
                        } else if (bitmap != null) {
                            if (container instanceof ImageView) {
                                ((ImageView) container).setImageBitmap(bitmap);
                            } else {
                                container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                            }
                        }
                    }
                });
            }
        }).start();
    }
}
