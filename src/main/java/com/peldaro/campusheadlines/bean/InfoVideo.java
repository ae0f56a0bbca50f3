package com.peldaro.campusheadlines.bean;

import java.util.List;

/**
 * Holds an int result and Data, which pairs one VideoData with a list of InfoNewsNew.Relation
 * entries. VideoData reuses InfoNewsNew.Content for its body, keeps video_url, video_thumb and
 * videotime as strings, and reflects any change made to those InfoNewsNew types.
 */
public class InfoVideo {

    public int result;
    public Data data;

    public static class Data{
        public VideoData videodata;
        public List<InfoNewsNew.Relation> relation;
    }
    public static class VideoData{
        public String articleid;
        public String title;
        public String source;
        public String video_url;
        public String video_thumb;
        public String endtime;
        public String isvote;
        public String videotime;
        public InfoNewsNew.Content content;
    }



}
