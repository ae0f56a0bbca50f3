package com.peldaro.campusheadlines.bean;

/**
 * Holds an int ret and a Retinfo whose data, errormsg and page are all strings.
 */
public class LikeCallBackData {
    public int ret;
    public Retinfo retinfo;

    public static class Retinfo{
        public String errormsg;
        public String page;
        public String data;
    }
}
