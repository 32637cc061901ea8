/*
 * Holds the HTTP error codes passed through callbacks and turns a code into a log line and a
 * centered toast.
 */
package com.jalribex.limicampus.http;

import android.os.Handler;
import android.os.Looper;

import com.jalribex.limicampus.util.DialogUtils;
import com.jalribex.limicampus.util.LogUtils;

public class ErrorCode {
    private static final int CODE_INTERNAL_SERVER_ERROR = 500;

    public static final int CODE_CLASS_ERROR       = 1001;
    public static final int CODE_JSON_ERROR        = 1002;
    public static final int CODE_NO_INTERNET        = 1004;
    public static final int CODE_EXCEPTION         = 1005;

    public static final int CODE_NO_PERMISSION     = 1006;



    /**
     * Can be called from any thread: it posts to a new main-looper Handler, so the log and toast
     * always run later on the main thread.
     */
    public static void showError(final int code) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("HTTP ErrorCode:" + code);
                if (code == CODE_INTERNAL_SERVER_ERROR) {
                    DialogUtils.showCenterToast("服务器错误:" + code, false);
                } else if (code == CODE_NO_INTERNET) {
                    DialogUtils.showCenterToast("无网络连接", false);
                } else if (code == CODE_EXCEPTION) {
                    DialogUtils.showCenterToast("网络错误", false);
                } else {
                    // Any other code, including CODE_NO_PERMISSION and CODE_JSON_ERROR, gets the
                    // generic text with the number appended.
                    DialogUtils.showCenterToast("网络错误:" + code, false);
                }
            }
        });
    }
}
