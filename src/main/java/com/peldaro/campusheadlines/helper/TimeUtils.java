/*
 * Formats a millisecond count as zero-padded minutes and seconds.
 */
package com.peldaro.campusheadlines.helper;

import java.util.Locale;

public class TimeUtils {

    // 毫秒 -> "mm:ss"
    public static String getTime(int ms) {
        int s = ms / 1000;
        // Minutes are not capped at 59: 3,725,000 ms is 3725 s, shown as "62:05".
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
