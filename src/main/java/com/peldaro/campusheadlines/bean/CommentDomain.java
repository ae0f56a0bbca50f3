/*
 * Holds an int ret plus CommentReInfo, whose data is an int and whose page and errormsg are
 * strings.
 */
package com.peldaro.campusheadlines.bean;

public class CommentDomain {
    public int ret;
    public CommentReInfo retinfo;

    public static class CommentReInfo{
        public String page;
        public int data;
        public String errormsg;
    }
}
