package com.peldaro.campusheadlines.bean;

import java.util.List;

/**
 * Holds a list response whose data splits into focus entries and list entries, two separate
 * classes with similar fields. DataFocus names its type field typeid and keeps no image list.
 * DataList uses type_id and a List of image strings. Code that moves items between the two must
 * map those fields by hand. DataList is also reused by InfoShouCang.
 */
public class ItemNews {

    public int result;
    public String total;
    public Data data;

    public static class Data{
        public List<DataFocus> focus;
        public List<DataList> list;

    }

    public static class DataFocus{
        public String articleid;
        public String typeid;
        public String title;
        public String source;
        public String author;
        public String endtime;
        public String linkurl;
        public String image;
        public String browsenum;
        public String commentsnum;
        public String istopics;
        public String issole;

    }
    public static class DataList{
        public String articleid;
        public String type_id;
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

    }


}
