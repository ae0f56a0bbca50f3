/*
 * Declares two distinct int codes, PLAY_MAG and PAUSE, in PlayerMsg.
 */
package com.peldaro.campusheadlines.bean;

public interface AppConstant {

    public static class PlayerMsg {
        public static final int PLAY_MAG = 1;
        public static final int PAUSE = 2;

    }


}
