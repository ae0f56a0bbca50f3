package com.peldaro.campusheadlines.bean;

/**
 * Holds an int result and one Data record whose audio_url, audio_thumb, endtime and audiotime are
 * all strings.
 */
public class InfoAudio {

    public int result;
    public Data data;

    public static class Data{
        public String articleid;
        public String title;
        public String source;
        public String audio_url;
        public String audio_thumb;
        public String endtime;
        public String audiotime;
    }

}
