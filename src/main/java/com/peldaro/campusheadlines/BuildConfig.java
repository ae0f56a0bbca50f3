package com.peldaro.campusheadlines;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
