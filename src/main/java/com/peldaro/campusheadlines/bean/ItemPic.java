package com.peldaro.campusheadlines.bean;

import java.util.List;

/**
 * Holds a paged list: an int ret and PicReInfo with errormsg, one PicPage and a list of PicData
 * rows. PicData keeps browsenum, praise and commentsnum as strings. PicPage keeps counts as a
 * String, while its other paging fields are ints.
 */
public class ItemPic {
    public int ret;
    public PicReInfo retinfo;


    public static class PicReInfo{
        public String errormsg;
        public PicPage page;
        public List<PicData> data;
    }
    public static class PicData{
        public String articleid;
        public String title;
        public String source;
        public String linkurl;
        public String image;
        public String browsenum;
        public String praise;
        public String commentsnum;
        public String time;

    }
    public static class PicPage{
        public int nowpage;
        public int pages;
        public int limit;
        public String counts;
    }

}
