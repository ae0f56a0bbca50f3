package com.peldaro.campusheadlines.bean;

/**
 * Flat holder of notice strings; is_notify is a String, not a boolean.
 */
public class InfoNotice {
    public String nickname;
    public String replycont;
    public String time;
    public String is_notify;
    public String articleid;
    public String channelid;
}
