/*
 * Stand-in for the ShareSDK share service (not served by any registry here): only the members the app calls.
 * Sharing itself goes through Android's own share chooser (see OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    public static void initSDK(Context context) {
        Log.d("ShareSDK", "initSDK");
    }

    public static void stopSDK(Context context) {
        Log.d("ShareSDK", "stopSDK");
    }
}
