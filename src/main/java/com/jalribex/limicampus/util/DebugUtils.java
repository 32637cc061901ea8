package com.jalribex.limicampus.util;

/**
 * Debug switches. All stay off in the app: they change amounts, codes and checks.
 */
public class DebugUtils {

    public static boolean signupDebug = false;

    public static boolean verificationCodeDebug = false;

    public static boolean toastDebug = false;

    public static boolean locationDebug = false;

    public static boolean withdrawDebug = false;

    public static boolean weichatDebug = false;

    public static boolean alipayDebug = false;

    /**
     * Shows a developer message, only while toastDebug is on.
     */
    public static void toast(String msg) {
        if (toastDebug) {
            DialogUtils.showShortToast(msg);
        }
    }
}
