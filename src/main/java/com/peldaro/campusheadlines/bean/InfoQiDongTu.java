package com.peldaro.campusheadlines.bean;

/**
 * Holds an int result and one Data record of strings, including version, url, type, updatetime and
 * launchimageurl, none of which are parsed here.
 */
public class InfoQiDongTu {

    public int result;
    public Data data;

    public static class Data{
        public String appid;
        public String version;
        public String url;
        public String type;
        public String updatetime;
        public String launchimageurl;
    }

}
