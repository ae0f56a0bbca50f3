/*
 * Holds a news detail as result plus Data. Data nests a Content, which pairs content_str with a
 * list of Images, and a list of Relation entries. Each Relation carries its own type_id and list
 * of image strings. Content and Relation are also reused by InfoVideo, so changing them reshapes
 * that type too.
 */
package com.peldaro.campusheadlines.bean;

import java.util.List;

public class InfoNewsNew {
    public Data data;
    public int result;

    public static class Data {
        public String title;
        public String source;
        public String articleid;
        public String endtime;
        public String image;
        public String praise;
        public String isvote;
        public String commentsnum;
        public String bluepointtitle;
        public String bluepointnum;
        public String redpointtitle;
        public String redpointnum;
        public Content content;
        public List<Relation> relation;
    }

    public static class Content {
        public String content_str;
        public List<Images> images;
    }

    /**
     * bili is kept as a String, so any ratio use must parse it first.
     */
    public static class Images {
        public String img;
        public String bili;
    }

    public static class Relation {
        public String articleid;
        public String source;
        public String title;
        public String linkurl;
        public String endtime;
        public String image;
        public String type_id;
        public List<String> images;
    }


    /**
     * nowpage, pages and limit are ints, while counts is a String.
     */
    public static class Page {
        public int nowpage;
        public int pages;
        public int limit;
        public String counts;
    }
}
