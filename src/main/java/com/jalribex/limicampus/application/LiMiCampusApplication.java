package com.jalribex.limicampus.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jalribex.limicampus.database.DBManager;
import com.jalribex.limicampus.nim.IMUserManager;
import com.jalribex.limicampus.util.AppUtils;
import com.jalribex.limicampus.util.CacheUtils;

/**
 * Opens the database and loads the signed-in user's cached profile at start, and tracks the
 * activity in front. The user id and token live in AppUtils.USER_PREFS.
 */
public class LiMiCampusApplication extends Application {

    private static final String KEY_LOGIN = "login";

    private static LiMiCampusApplication instance;

    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());
        DBManager.init(this);
        if (isLogin()) {
            CacheUtils.loadCacheFromDB(getUserId_2());
            // A checked user signed in before this start resumes the IM session; LoginActivity
            // and FragmentUser log in the others when they reach checked.
            if (CacheUtils.getIdentity_status() == CacheUtils.IDENTITY_STATUS.checked) {
                IMUserManager.getUserTokenLogin(getUserId_2(), getUserToken());
            }
        }
    }

    public static LiMiCampusApplication getInstance() {
        return instance;
    }

    /**
     * The activity most recently created or resumed; null once it is destroyed.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * The signed-in user's id, "" when signed out.
     */
    public static String getUserId_2() {
        return userPrefs().getString(AppUtils.KEY_USER_ID, "");
    }

    /**
     * The signed-in user's token, "" when signed out.
     */
    public static String getUserToken() {
        return userPrefs().getString(AppUtils.KEY_USER_TOKEN, "");
    }

    public static boolean isLogin() {
        return userPrefs().getBoolean(KEY_LOGIN, false);
    }

    /**
     * Kept across starts, beside the id and token.
     */
    public static void setLogin(boolean login) {
        userPrefs().edit().putBoolean(KEY_LOGIN, login).commit();
    }

    private static SharedPreferences userPrefs() {
        return instance.getSharedPreferences(AppUtils.USER_PREFS, Context.MODE_PRIVATE);
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
