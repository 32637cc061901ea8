package com.jalribex.limicampus.database;

import android.content.Context;

import com.jalribex.limicampus.database.table.DaoMaster;
import com.jalribex.limicampus.database.table.DaoSession;
import com.jalribex.limicampus.database.table.UserBean;

/**
 * Opens the app database once (from LiMiCampusApplication.onCreate) and reads and writes the
 * cached user rows. greenDAO binds every value as a statement parameter.
 */
public class DBManager {

    private static final String DB_NAME = "limicampus.db";

    private static DaoSession daoSession;

    public static void init(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * @return the row for this user id, or null when there is none
     */
    public static UserBean getUser(String userId) {
        return daoSession.getUserBeanDao().load(userId);
    }

    /**
     * Inserts the row, or replaces the one with the same user id.
     */
    public static void saveUser(UserBean userBean) {
        daoSession.getUserBeanDao().insertOrReplace(userBean);
    }

    /**
     * Stores the time of the user's last withdrawal (epoch ms as text), creating the row if the
     * user has none yet.
     */
    public static void updateUserWithdraw(String userId, String time) {
        UserBean userBean = getUser(userId);
        if (userBean == null) {
            userBean = new UserBean();
            userBean.setId(userId);
        }
        userBean.setWithdrawTime(time);
        saveUser(userBean);
    }
}
