package com.jalribex.limicampus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalribex.limicampus.application.LiMiCampusApplication;
import com.jalribex.limicampus.http.DataProviderCenter;
import com.jalribex.limicampus.http.HttpDataCallBack;
import com.jalribex.limicampus.http.bean.update.UpdateInfo;
import com.jalribex.limicampus.view.popup.UpdatePopupWindow;

public class AppUtils {

    /**
     * SharedPreferences file and keys of the signed-in user's id and token; LiMiCampusApplication
     * reads them.
     */
    public static final String USER_PREFS = "user";
    public static final String KEY_USER_ID = "id";
    public static final String KEY_USER_TOKEN = "token";

    public interface OnCheckUpdate {
        void onSuccess(boolean needUpdate, boolean isForce, UpdateInfo updateInfo);

        void onFailed(String msg);

        /**
         * A newer version that was already offered in this run and is not forced.
         */
        void onIgnore(UpdateInfo updateInfo);
    }

    /**
     * The newer version already offered in the update popup during this run.
     */
    private static String offeredVersion = null;

    /**
     * @return true once both values are written to storage
     */
    public static boolean writeUserIdToken(String userId, String token) {
        return userPrefs().edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_USER_TOKEN, token)
                .commit();
    }

    public static void clearUserIdToken() {
        userPrefs().edit().remove(KEY_USER_ID).remove(KEY_USER_TOKEN).commit();
    }

    private static SharedPreferences userPrefs() {
        return LiMiCampusApplication.getInstance().getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The manifest's versionName, e.g. "1.0.0".
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Asks the server for the latest version. When it is newer than curVersion the update popup is
     * shown over the current activity (once a run unless forced). A network failure is toasted by
     * DataProvider and reaches no callback; a refused answer calls onFailed with its msg.
     */
    public static void checkUpdate(final String curVersion, final OnCheckUpdate onCheckUpdate) {
        DataProviderCenter.getInstance().appUpdate(curVersion, new HttpDataCallBack() {
            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onComplete(Object content) {
                if (!JsonUtils.isSuccess(content.toString(), false)) {
                    onCheckUpdate.onFailed(JsonUtils.getValue(content.toString(), "msg"));
                    return;
                }
                UpdateInfo updateInfo = JsonUtils.getObjectFromNode(content.toString(), "data", UpdateInfo.class);
                if (updateInfo == null) {
                    onCheckUpdate.onFailed("版本信息获取失败");
                    return;
                }
                String data = JsonUtils.getJsonFromNode(content.toString(), "data");
                boolean isForce = JsonUtils.getIntValue(data, "is_force") == 1;
                boolean needUpdate = compareVersion(curVersion, updateInfo.getVersion()) < 0;
                if (needUpdate && !isForce && updateInfo.getVersion().equals(offeredVersion)) {
                    onCheckUpdate.onIgnore(updateInfo);
                    return;
                }
                if (needUpdate) {
                    offeredVersion = updateInfo.getVersion();
                    Activity activity = LiMiCampusApplication.getCurrentActivity();
                    if (activity != null) {
                        new UpdatePopupWindow(activity, updateInfo).show(isForce);
                    }
                }
                onCheckUpdate.onSuccess(needUpdate, isForce, updateInfo);
            }
        });
    }

    /**
     * Compares dotted versions number by number, ignoring a leading "V": "V1.9" < "1.10".
     */
    private static int compareVersion(String v1, String v2) {
        String[] a = v1.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = v2.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Opens the APK address in the browser, which downloads it.
     */
    public static void downloadAPK(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Closes every activity of the app's task.
     */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void call(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LiMiCampusApplication.getInstance().startActivity(intent);
    }
}
