// Stand-in for the NetEase NIM SDK's NIMClient (not served by any registry): the IM service can't be
// reached here, so it only holds the login state that the app's nim.IMUserManager sets.
package com.netease.nimlib.sdk;

import android.text.TextUtils;

public class NIMClient {

    private static StatusCode status = StatusCode.UNLOGIN;

    public static StatusCode getStatus() {
        return status;
    }

    /**
     * Logs in with the IM account and its token; an empty account or token is refused.
     *
     * @return whether the login took
     */
    public static boolean login(String account, String token) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            return false;
        }
        status = StatusCode.LOGINED;
        return true;
    }

    public static void logout() {
        status = StatusCode.UNLOGIN;
    }
}
