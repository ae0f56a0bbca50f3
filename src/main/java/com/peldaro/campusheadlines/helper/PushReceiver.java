/*
 * Handles JPush custom-message broadcasts by parsing the message text as JSON into InfoNotice.
 * When is_notify equals "1", it sets the is_notice flag in InfoConfig, which ActivityNotice clears
 * when it opens. Other actions, unparsable messages and any other is_notify value leave the flag
 * as it was.
 */
package com.peldaro.campusheadlines.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.peldaro.campusheadlines.bean.InfoConfig;
import com.peldaro.campusheadlines.bean.InfoNotice;

/**
 * 极光推送的自定义消息:有新回复时记下提示,侧边栏的通知显示提示点
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        System.out.println("推送消息" + message);
        InfoNotice infoNotice = null;
        Gson gson = new Gson();
        try {
            // Gson returns null for a null or empty message, and the null check below covers that
            // case too.
            infoNotice = gson.fromJson(message, InfoNotice.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (infoNotice != null && "1".equals(infoNotice.is_notify)) {
            InfoConfig.setData(context, "is_notice", true);
        }
    }
}
