package com.peldaro.campusheadlines.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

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

    // 打开新界面并关闭自己(可在子线程中调用,如Welcome的Timer)
    public void openActivityAndCloseSelf(final Class<?> cls) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(BaseActivity.this, cls));
                finish();
            }
        });
    }
}
