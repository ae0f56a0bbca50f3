package com.peldaro.campusheadlines.bean;

/**
 * Holds an int result and a Data record of contentid, appid, memberid, title and type strings.
 */
public class InfoShouCangCallBack {
    public int result;
    public Data data;
    public static class Data{
        public String contentid;
        public String appid;
        public String memberid;
        public String title;
        public String type;
    }
}
