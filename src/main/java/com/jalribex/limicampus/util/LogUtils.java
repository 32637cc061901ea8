package com.jalribex.limicampus.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LiMiCampus";

    public static void e(String msg) {
        // Log.e refuses a null message, and exception messages can be null.
        Log.e(TAG, String.valueOf(msg));
    }
}
