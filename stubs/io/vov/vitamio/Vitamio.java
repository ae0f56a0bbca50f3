/*
 * Stand-in for the Vitamio video decoder (its served AAR holds only native decoders that can't load here):
 * playback hands on to android.media.MediaPlayer, so there is no native library to unpack.
 */
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean initialize(Context context) {
        return true;
    }
}
