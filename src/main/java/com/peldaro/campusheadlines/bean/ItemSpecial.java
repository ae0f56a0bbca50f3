package com.peldaro.campusheadlines.bean;

import java.util.List;

/**
 * Holds the rows rendered by ListViewSpecialAdapter: data has one Banner and a list of ListData.
 * That adapter calls equals on type_id and issole and reads images by index. Those fields must
 * therefore be non-null when rows reach it, and type_id "4" rows need at least one image.
 */
public class ItemSpecial {
    public int result;
    public String total;
    public Data data;

    public static class Data {
        public Banner banner;
        public List<ListData> list;
    }
    /**
     * images here is a single String, unlike the List in ListData.
     */
    public static class Banner{
        public String images;
        public String addtime;
        public String topicid;
    }
    public static class ListData{
        public String type_id;
        public String articleid;
        public String title;
        public String source;
        public String author;
        public String endtime;
        public List<String> images;
        public String linkurl;
        public String browsenum;
        public String commentsnum;
        public String istopics;
        public String issole;
        public String image;
    }

}
