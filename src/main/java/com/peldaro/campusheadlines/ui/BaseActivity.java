/*
 * Base for the app's secondary screens. It provides short toast helpers, a parser for the server's
 * accept-or-reject reply, and a way to switch screens from any thread.
 */
package com.peldaro.campusheadlines.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.bean.InfoVoteFeedback;

/**
 * 除主界面外所有界面的基类
 */
public class BaseActivity extends Activity {

    public void showMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    // 发表评论的回复:result为1才是服务器收下了评论
    public static boolean isAccepted(String reply) {
        // Accepts only when the body parses into InfoVoteFeedback with result 1. An unparsable
        // body, a null or empty reply, or any other result counts as rejected.
        try {
            InfoVoteFeedback feedback = new Gson().fromJson(reply, InfoVoteFeedback.class);
            return feedback != null && feedback.result == 1;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return false;
        }
    }

    // 打开新界面并关闭自己(可在子线程中调用,如Welcome的Timer)
    public void openActivityAndCloseSelf(final Class<?> cls) {
        // runOnUiThread runs the task at once on the main thread and posts it otherwise, so
        // starting and finishing happen on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(BaseActivity.this, cls));
                // finish removes this screen after the new one is started, so Back from the new
                // screen does not return here.
                finish();
            }
        });
    }
}
