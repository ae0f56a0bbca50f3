/* Stand-in for the xUtils image loader: where a bitmap came from (this stand-in always downloads). */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    URI
}
