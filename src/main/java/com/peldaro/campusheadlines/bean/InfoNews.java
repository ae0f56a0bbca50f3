package com.peldaro.campusheadlines.bean;

/**
 * Wraps one news item in two layers: an int ret, then Retinfo, whose data is a single Data rather
 * than a list, alongside errormsg and page. Every Data field is a String, including counts like
 * browsenum, praise, commentsnum and spitNum, so numeric use needs parsing. Fields stay null until
 * assigned.
 */
public class InfoNews {
    public int ret;
    public Retinfo retinfo;

    public static class Retinfo{
        public Data data;
        public String errormsg;
        public String page;
    }
    public static class Data{
      public String articleid;
      public String channelid;
      public String title;
      public String author;
      public String source;
      public String linkurl;
      public String image;
      public String content;
      public String browsenum;
      public String praise;
      public String commentsnum;
      public String time;
      public String status;
      public String endtime;
      public String starid;
      public String priority;
      public String sendtime;
      public String posid;
      public String spitNum;
      public String tempid;
      public String areaid;
      public String digest;

    }
}
