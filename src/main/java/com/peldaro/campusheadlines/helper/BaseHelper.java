/*
 * Small static helpers that convert dp to pixels and format the server's Unix-second timestamps
 * for display.
 */
package com.peldaro.campusheadlines.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseHelper {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 is 5.0, cast to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 把接口返回的endtime(Unix秒)格式化为显示用的日期时间;不是数字时原样返回(null返回"")
     */
    public static String timeFormattingForDate(String endtime) {
        try {
            // Seconds are multiplied by 1000 as a long to give Date its milliseconds.
            // Long.parseLong also throws NumberFormatException on null, which is why null reaches
            // the catch.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(endtime) * 1000L));
        } catch (NumberFormatException e) {
            return endtime == null ? "" : endtime;
        }
    }
}
