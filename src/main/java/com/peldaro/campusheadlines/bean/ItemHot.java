package com.peldaro.campusheadlines.bean;

import java.util.List;

/**
 * Holds a paged list: an int ret, then HotReInfo with an errormsg, one HotPage and a list of
 * HotData rows. Every HotData field is a String, including browsenum, praise and commentsnum.
 */
public class ItemHot {
    public int ret;
    public HotReInfo retinfo;

    public static class HotReInfo{
        public String errormsg;
        public HotPage page;
        public List<HotData> data;
    }
    public static class HotData{
        public String articleid;
        public String channelid;
        public String title;
        public String author;
        public String source;
        public String endtime;
        public String linkurl;
        public String image;
        public String browsenum;
        public String praise;
        public String commentsnum;
        public String areaid;

    }
    /**
     * Paging values nowpage, pages and limit are ints, but counts is a String.
     */
    public static class HotPage{
        public int nowpage;
        public int pages;
        public int limit;
        public String counts;
    }

}
