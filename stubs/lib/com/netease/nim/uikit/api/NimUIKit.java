// Stand-in for the NetEase UI kit's NimUIKit (not served by any registry): there is no chat screen here,
// so opening a one-to-one chat only records which account it was asked for.
package com.netease.nim.uikit.api;

import android.content.Context;

public class NimUIKit {

    /** The account of the last one-to-one chat asked for, or null before any. */
    public static String lastP2PSession;

    public static void startP2PSession(Context context, String account) {
        lastP2PSession = account;
    }
}
