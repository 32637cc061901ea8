/*
 * Wraps Resources lookups of strings, colors, dimensions and drawables by id, using any Context as
 * the source.
 */
package com.jalribex.limicampus.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class ResourceUtils {
    public static String getStringByResId(Context activity, @StringRes int resId) {
        // An unknown id makes these lookups throw Resources.NotFoundException.
        return activity.getResources().getString(resId);
    }

    public static int getColorByResId(Context activity,@ColorRes int resId){
        return activity.getResources().getColor(resId);
    }

    public static float getDimenByResId(Context activity,@DimenRes int resId){
        // getDimension returns the value already converted to pixels for the current display, as a
        // float without rounding.
        return activity.getResources().getDimension(resId);
    }

    public static Drawable getDrawableByResId(Context activity,@DrawableRes int resId){
        return activity.getResources().getDrawable(resId);
    }
}
