package com.peldaro.campusheadlines.bean;

/**
 * Holds an int result and a Data record of nick, gender, headface and memberid strings.
 */
public class InfoRegister {
    public int result;
    public Data data;
    public static class Data {
        public String nick;
        public String gender;
        public String headface;
        public String memberid;
    }

}
