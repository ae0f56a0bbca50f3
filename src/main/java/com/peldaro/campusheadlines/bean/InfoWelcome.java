package com.peldaro.campusheadlines.bean;

/**
 * Holds an int ret and a Retinfo whose nested Data holds one imgurl string, next to errormsg and
 * page.
 */
public class InfoWelcome {
    public int ret;
    public Retinfo retinfo;

    public static class Retinfo{
        public String errormsg;
        public String page;
        public Data data;
    }
    public static class Data{
        public String imgurl;
    }

}
