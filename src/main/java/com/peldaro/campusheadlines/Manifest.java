/*
 * Holds the permission name string used for push messages.
 */
package com.peldaro.campusheadlines;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.peldaro.campusheadlines.permission.JPUSH_MESSAGE";
    }
}
