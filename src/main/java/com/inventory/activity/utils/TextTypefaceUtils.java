/*
 * Keeps an application Context set by init and lazily loads the regular and bold Oswald typefaces
 * from assets, caching them in static fields. getOswaldTypeface throws until init has run.
 * setTextTypeface applies a typeface and ignores a null view.
 */
package com.inventory.activity.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

//字体样式
public class TextTypefaceUtils {
    public static Context mContext;
    private static Typeface mTypeface = null;
    private static Typeface mTypefaceBold = null;

    public static void init(Context mContext) {
        TextTypefaceUtils.mContext = mContext;
    }

    public static Typeface getOswaldTypeface(boolean isBold) {
        if (mContext == null) {
            throw new RuntimeException("context is null, do init() in application!");
        }
        // Both fonts load on the first call, whichever weight was asked for.
        if (mTypeface == null)
            mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Oswald.ttf");
        if (mTypefaceBold == null)
            mTypefaceBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/OswaldBload.ttf");
        return isBold ? mTypefaceBold : mTypeface;
    }

    public static void setTextTypeface(TextView tv, Typeface t) {
        if (tv != null) {
            tv.setTypeface(t);
        }
    }
}
