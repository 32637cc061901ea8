/*
 * Holds one cached user as plain fields that UserBeanDao maps one to one onto the USER_BEAN
 * columns, in the order of the full constructor. The String id is the primary key, and DBManager
 * loads and replaces rows by it. String fields may be null and are stored as NULL. The int and
 * double fields always hold a value, 0 when never set, and their columns are NOT NULL.
 */
package com.jalribex.limicampus.database.table;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * The signed-in user's cached profile, one row per user id. CacheUtils keeps a copy in memory
 * and writes it here through DBManager.
 */
@Entity
public class UserBean {

    @Id
    private String id;
    private String phone;
    private String trueName;
    private String gender;
    private String headPic;
    private String collegeId;
    private String collegeName;
    private String majorId;
    private String majorName;
    private String gradeId;
    private String gradeName;
    private int identityStatus;
    private int action;
    /**
     * Stored in the REAL column CASH and read back with getDouble, so it keeps binary double
     * precision rather than exact decimals.
     */
    private double cash;
    private int passwordStatus;
    /**
     * Kept as text, not a number. DBManager.updateUserWithdraw changes only this field on an
     * existing row.
     */
    private String withdrawTime;

    /**
     * UserBeanDao.readEntity calls this with the sixteen column values in order, so the parameter
     * order must match column ordinals 0 to 15. Swapping two String parameters would silently load
     * values into the wrong fields.
     */
    public UserBean(String id, String phone, String trueName, String gender, String headPic,
            String collegeId, String collegeName, String majorId, String majorName, String gradeId,
            String gradeName, int identityStatus, int action, double cash, int passwordStatus,
            String withdrawTime) {
        this.id = id;
        this.phone = phone;
        this.trueName = trueName;
        this.gender = gender;
        this.headPic = headPic;
        this.collegeId = collegeId;
        this.collegeName = collegeName;
        this.majorId = majorId;
        this.majorName = majorName;
        this.gradeId = gradeId;
        this.gradeName = gradeName;
        this.identityStatus = identityStatus;
        this.action = action;
        this.cash = cash;
        this.passwordStatus = passwordStatus;
        this.withdrawTime = withdrawTime;
    }

    /**
     * Leaves every String null and every number 0. DBManager.updateUserWithdraw uses it for a user
     * with no row, setting only id and withdrawTime before saving.
     */
    public UserBean() {
    }

    public String getId() {
        return this.id;
    }

    /**
     * Saving after changing the id writes or replaces the row under the new id, and the row under
     * the old id stays in the table.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTrueName() {
        return this.trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getGender() {
        return this.gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHeadPic() {
        return this.headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getCollegeId() {
        return this.collegeId;
    }

    public void setCollegeId(String collegeId) {
        this.collegeId = collegeId;
    }

    public String getCollegeName() {
        return this.collegeName;
    }

    public void setCollegeName(String collegeName) {
        this.collegeName = collegeName;
    }

    public String getMajorId() {
        return this.majorId;
    }

    public void setMajorId(String majorId) {
        this.majorId = majorId;
    }

    public String getMajorName() {
        return this.majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public String getGradeId() {
        return this.gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return this.gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getIdentityStatus() {
        return this.identityStatus;
    }

    public void setIdentityStatus(int identityStatus) {
        this.identityStatus = identityStatus;
    }

    public int getAction() {
        return this.action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public double getCash() {
        return this.cash;
    }

    public void setCash(double cash) {
        this.cash = cash;
    }

    public int getPasswordStatus() {
        return this.passwordStatus;
    }

    public void setPasswordStatus(int passwordStatus) {
        this.passwordStatus = passwordStatus;
    }

    public String getWithdrawTime() {
        return this.withdrawTime;
    }

    public void setWithdrawTime(String withdrawTime) {
        this.withdrawTime = withdrawTime;
    }
}
