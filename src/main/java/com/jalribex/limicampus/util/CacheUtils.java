package com.jalribex.limicampus.util;

import com.jalribex.limicampus.database.DBManager;
import com.jalribex.limicampus.database.table.UserBean;
import com.jalribex.limicampus.http.bean.login.UserLoginReturn;
import com.jalribex.limicampus.http.bean.user.College;
import com.jalribex.limicampus.http.bean.user.FragmentUserReturn;
import com.jalribex.limicampus.http.bean.user.Grade;
import com.jalribex.limicampus.http.bean.user.Major;
import com.jalribex.limicampus.http.bean.user.UserSchoolInfoReturn;

/**
 * The signed-in user's profile, held in memory. Setters and refreshUserInfo change only memory;
 * saveCacheToDB writes it to the user's row, and loadCacheFromDB reads it back at start.
 */
public class CacheUtils {

    /**
     * Identity review state. The server sends the ordinal: 0 unchecked, 1 checking, 2 checked,
     * 3 failed.
     */
    public enum IDENTITY_STATUS {
        unchecked,
        checking,
        checked,
        failed
    }

    /**
     * Payment password state. The server's is_set_passwd is the ordinal: 0 not set, 1 set,
     * 2 locked.
     */
    public enum PASSWORD_STATUS {
        NOTSET,
        OK,
        LOCKED
    }

    private static UserBean user = new UserBean();
    private static College college = new College();
    private static Major major = new Major();
    private static Grade grade = new Grade();

    /**
     * Replaces the cache with this user's stored row, or with an empty profile carrying the id.
     */
    public static void loadCacheFromDB(String userId) {
        clearAll();
        UserBean stored = DBManager.getUser(userId);
        if (stored == null) {
            user.setId(userId);
            return;
        }
        user = stored;
        college.setCoid(stored.getCollegeId());
        college.setName(notNull(stored.getCollegeName()));
        major.setScid(stored.getMajorId());
        major.setName(notNull(stored.getMajorName()));
        major.setCollegeID(stored.getCollegeId());
        grade.setId(stored.getGradeId());
        grade.setName(notNull(stored.getGradeName()));
    }

    public static void saveCacheToDB() {
        user.setCollegeId(college.getCoid());
        user.setCollegeName(college.getName());
        user.setMajorId(major.getScid());
        user.setMajorName(major.getName());
        user.setGradeId(grade.getId());
        user.setGradeName(grade.getName());
        DBManager.saveUser(user);
    }

    /**
     * Empties the cache (sign-out). The stored rows stay.
     */
    public static void clearAll() {
        user = new UserBean();
        college = new College();
        major = new Major();
        grade = new Grade();
    }

    /**
     * After sign-in. A different user's stored row is loaded first, so their last withdrawal time
     * is kept.
     */
    public static void refreshUserInfo(UserLoginReturn userLoginReturn) {
        UserLoginReturn.Data data = userLoginReturn.getData();
        if (!data.getId().equals(user.getId())) {
            loadCacheFromDB(data.getId());
        }
        user.setIdentityStatus(data.getIdentity_status());
        user.setTrueName(data.getTrue_name());
        user.setGender(data.getSex());
        user.setHeadPic(data.getHead_pic());
    }

    /**
     * Also for UserDetailReturn, which has the same fields.
     */
    public static void refreshUserInfo(UserSchoolInfoReturn info) {
        user.setTrueName(info.getTrue_name());
        user.setGender(info.getSex());
        user.setHeadPic(info.getHead_pic());
        refreshSchool(info.getCollege(), info.getSchool(), info.getGrade());
    }

    /**
     * From "mycenter": its user_info_status is the identity status (FragmentUser compares it
     * with IDENTITY_STATUS.checked.ordinal()).
     */
    public static void refreshUserInfo(FragmentUserReturn info) {
        user.setCash(info.getMoney());
        user.setAction(info.getAction_num());
        FragmentUserReturn.UserInfo userInfo = info.getUser_info();
        user.setIdentityStatus(userInfo.getUser_info_status());
        user.setTrueName(userInfo.getTrue_name());
        user.setGender(userInfo.getSex());
        user.setHeadPic(userInfo.getHead_pic());
        refreshSchool(userInfo.getCollege(), userInfo.getSchool(), null);
    }

    /**
     * A missing part keeps its cached value, so the getters never return null.
     */
    private static void refreshSchool(College newCollege, Major newMajor, Grade newGrade) {
        if (newCollege != null) {
            college = newCollege;
        }
        if (newMajor != null) {
            major = newMajor;
            major.setCollegeID(college.getCoid());
        }
        if (newGrade != null) {
            grade = newGrade;
        }
    }

    private static String notNull(String str) {
        return str == null ? "" : str;
    }

    public static College getCollege() {
        return college;
    }

    public static Major getMajor() {
        return major;
    }

    public static Grade getGrade() {
        return grade;
    }

    public static IDENTITY_STATUS getIdentity_status() {
        return IDENTITY_STATUS.values()[user.getIdentityStatus()];
    }

    /**
     * The number of moments the user has posted.
     */
    public static int getAction() {
        return user.getAction();
    }

    public static String getPhone() {
        return user.getPhone();
    }

    public static void setPhone(String phone) {
        user.setPhone(phone);
    }

    public static String getTrue_name() {
        return user.getTrueName();
    }

    public static void setTrue_name(String trueName) {
        user.setTrueName(trueName);
    }

    public static String getGender() {
        return user.getGender();
    }

    public static void setGender(String gender) {
        user.setGender(gender);
    }

    public static String getHead_pic() {
        return user.getHeadPic();
    }

    public static void setHead_pic(String headPic) {
        user.setHeadPic(headPic);
    }

    public static double getCash() {
        return user.getCash();
    }

    public static void setCash(double cash) {
        user.setCash(cash);
    }

    public static PASSWORD_STATUS getPasswordStatus() {
        return PASSWORD_STATUS.values()[user.getPasswordStatus()];
    }

    public static void setPasswordStatus(PASSWORD_STATUS status) {
        user.setPasswordStatus(status.ordinal());
    }

    /**
     * Epoch ms of the last withdrawal as text; "0" when there was none.
     */
    public static String getLastWithdrawTime() {
        return user.getWithdrawTime() == null ? "0" : user.getWithdrawTime();
    }

    public static void setLastWithdrawTime(String time) {
        user.setWithdrawTime(time);
    }
}
