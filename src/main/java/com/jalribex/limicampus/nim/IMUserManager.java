package com.jalribex.limicampus.nim;

import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.util.JsonUtils;
import com.netease.nimlib.sdk.NIMClient;

/**
 * Logs the user in to IM with the IM token that the app's server hands out (the IM account is the
 * user id), and out again. The one ObserveUser set here hears of both.
 */
public class IMUserManager {

    public interface OnLogin {
        void onSuccess();

        void onFail();
    }

    public interface ObserveUser {
        void onIMLogin();

        void onIMLogout();
    }

    private static ObserveUser observeUser;

    /**
     * Replaces any earlier observer.
     */
    public static void setObserveUser(ObserveUser observeUser) {
        IMUserManager.observeUser = observeUser;
    }

    /**
     * Logs in to IM as the user with this id and app token, without reporting the outcome.
     */
    public static void getUserTokenLogin(String id, String token) {
        login(id, token, null);
    }

    /**
     * Logs in to IM as the signed-in user.
     */
    public static void getUserToken(OnLogin onLogin) {
        login(LiMiCampusApplication.getUserId_2(), LiMiCampusApplication.getUserToken(), onLogin);
    }

    /**
     * Asks the server for the IM token ({"data": {"token": ...}}) and logs in with it.
     */
    private static void login(final String id, String token, final OnLogin onLogin) {
        DataProviderCenter.getInstance().getIMToken(id, token, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {
                if (onLogin != null) {
                    onLogin.onFail();
                }
            }

            @Override
            public void onComplete(Object content) {
                String data = JsonUtils.getJsonFromNode(content.toString(), "data");
                if (JsonUtils.isSuccess(content.toString(), false) && data != null
                        && NIMClient.login(id, JsonUtils.getValue(data, "token"))) {
                    if (onLogin != null) {
                        onLogin.onSuccess();
                    }
                    if (observeUser != null) {
                        observeUser.onIMLogin();
                    }
                } else if (onLogin != null) {
                    onLogin.onFail();
                }
            }
        });
    }

    /**
     * IM here delivers no system messages (friend requests and the like), so there is nothing to
     * watch.
     */
    public static void observeSystemMessage() {
    }

    public static void logout() {
        NIMClient.logout();
        if (observeUser != null) {
            observeUser.onIMLogout();
        }
    }
}
