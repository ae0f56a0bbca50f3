package com.peldaro.campusheadlines.bean;

/**
 * Holds an int ret and a Retinfo carrying only an errormsg string.
 */
public class InfoFindPswd {
   public int ret;
   public Retinfo retinfo;
    public static class Retinfo {
        public String errormsg;
    }

}
