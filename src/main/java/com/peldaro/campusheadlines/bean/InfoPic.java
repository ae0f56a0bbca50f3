package com.peldaro.campusheadlines.bean;

import java.util.List;

/**
 * Holds a result code and Data, which pairs one Info header with a list of Images rows. Info keeps
 * flags and counts such as issole, istopics, browsenum and type_id as strings. Each Images row
 * links a pic string to an articleid and carries its own priority, direction and description, all
 * strings.
 */
public class InfoPic {
    public int result;
    public Data data;

    public static class Data{
        public Info info;
        public List<Images> images;
    }

    public static class Info{

        public String  title;
        public String  source;
        public String  articleid;
        public String  endtime;
        public String  image;
        public String  commentsnum;
        public String  issole;
        public String  istopics;
        public String  browsenum;
        public String  author;
        public String  type_id;
    }

    public static class Images{
        public String id;
        public String articleid;
        public String priority;
        public String pic;
        public String direction;
        public String description;

    }
}
