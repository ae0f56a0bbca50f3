/*
 * A menu screen whose only handled button, share, sets the static shareClick flag and closes. The
 * campaign page then reads that flag when it resumes and performs the share. Because the flag is
 * static, it outlives this activity, and nothing here sets it back to false.
 */
package com.peldaro.campusheadlines.ui;

import android.os.Bundle;
import android.view.View;

import com.peldaro.campusheadlines.R;

/**
 * 活动页面的菜单对话框,点分享后关闭,由活动页面在onResume里分享
 */
public class ActivityDialogCampaignMenu extends BaseActivity implements View.OnClickListener {

    public static boolean shareClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_top_menu);
        findViewById(R.id.ib_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_share:// 分享
                shareClick = true;
                finish();
                break;
            default:
                break;
        }
    }
}
