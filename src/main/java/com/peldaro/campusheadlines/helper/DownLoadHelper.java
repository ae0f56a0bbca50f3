/*
 * Downloads an image URL on a new background thread into the public Pictures directory. It then
 * posts a toast back to the main thread, showing either the saved path or a failure message. Each
 * call starts its own thread, and FileOutputStream overwrites any existing file with the same
 * name.
 */
package com.peldaro.campusheadlines.helper;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载图片到系统图片目录
 */
public class DownLoadHelper {
    private Context context;
    /**
     * Bound to the main looper so the toast posted from the worker thread runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DownLoadHelper(Context context) {
        this.context = context;
    }

    public void downLoadImg(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg;
                try {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // mkdirs returns false when the directory already exists, so its result is
                    // ignored; a real problem surfaces when the output file is opened.
                    dir.mkdirs();
                    // The name is the text after the last slash, cut at any query or fragment:
                    // ".../a/b.jpg?x=1" gives "b.jpg".
                    String name = url.substring(url.lastIndexOf('/') + 1).split("[?#]")[0];
                    File file = new File(dir, name);
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    msg = "图片已保存到" + file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = "图片保存失败";
                }
                final String text = msg;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
}
