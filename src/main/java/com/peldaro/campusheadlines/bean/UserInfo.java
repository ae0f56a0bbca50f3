package com.peldaro.campusheadlines.bean;

/**
 * Holds an int result, a msg string and an Info record whose memberid, nick, openid, headface,
 * type and name are all strings.
 */
public class UserInfo {
    public int result;
    public String msg;
    public Info info;

    public static class Info{
            public String memberid;
            public String nick;
            public String openid;
            public String headface;
            public String type;
            public String name;
    }
}
