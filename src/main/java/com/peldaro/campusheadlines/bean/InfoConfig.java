/*
 * Static wrappers around one private SharedPreferences file named config, reading and writing
 * boolean and string values by key. The other screens share keys through it, such as is_online,
 * uid, name, usericon and is_notice.
 */
package com.peldaro.campusheadlines.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置(登录状态、用户信息、通知标记),保存在SharedPreferences中
 */
public class InfoConfig {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getData(Context context, String key) {
        // A key that was never written reads as false.
        return sp(context).getBoolean(key, false);
    }

    public static String getData(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setData(Context context, String key, boolean value) {
        // commit writes synchronously, so the value is stored before the method returns and before
        // the caller's next step.
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static void setData(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }
}
