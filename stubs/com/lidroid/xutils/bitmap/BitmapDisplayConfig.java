/* Stand-in for the xUtils image loader: the display settings handed to a load callback. */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
