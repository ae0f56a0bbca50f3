package com.peldaro.campusheadlines.bean;

/**
 * Flat holder of comment, reply, name, time, title and articleid strings.
 */
public class ItemNotice {
    public String comment;
    public String reply;
    public String name;
    public String time;
    public String title;
    public String articleid;
}
