package com.peldaro.campusheadlines.bean;

import java.util.List;

/**
 * Holds a result code and a list of comment Data entries. Each entry carries its own list of Reply
 * objects, so replies nest one level below a comment. Counts such as replynums, favour and floor
 * are strings and must be parsed before any arithmetic. All fields start as null or zero until
 * something assigns them.
 */
public class CommentListDomain {

    public int result;
    public List<Data> data;

    public static class Data{
        public String appid;
        public String content;
        public String groupid;
        public String moduleid;
        public String contentid;
        public String memberid;
        public String commentid;
        public String ip;
        public String replynums;
        public String status;
        public String createtime;
        public String favour;
        public String floor;
        public String title;
        public String username;
        public String headface;
        public List<Reply> reply;

    }
    public static class Reply{
        public String id;
        public String appid;
        public String commentid;
        public String content;
        public String memberid;
        public String tomemberid;
        public String username;
        public String tousername;
        public String ip;
        public String status;
        public String createtime;
        public String headface;
    }
}
