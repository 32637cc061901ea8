/*
 * Maps UserBean to the USER_BEAN table for greenDAO. Each of the sixteen fields has a fixed
 * ordinal, shared by Properties, the CREATE TABLE statement, the bind indices in bindValues and
 * the cursor offsets in readEntity. A save binds the entity's fields into a statement, and a load
 * reads a cursor row back through the full constructor. The String id is the key in both
 * directions, so changing a column means changing all four places together.
 */
package com.jalribex.limicampus.database.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "USER_BEAN".
 */
public class UserBeanDao extends AbstractDao<UserBean, String> {

    public static final String TABLENAME = "USER_BEAN";

    /**
     * Properties of entity UserBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property records the ordinal, Java type, field name, whether it is the key, and the
         * column name. Ordinal n is bind index n + 1 and cursor column offset + n. Query
         * conditions built from these use the column name, so it must match createTable.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Phone = new Property(1, String.class, "phone", false, "PHONE");
        public final static Property TrueName = new Property(2, String.class, "trueName", false, "TRUE_NAME");
        public final static Property Gender = new Property(3, String.class, "gender", false, "GENDER");
        public final static Property HeadPic = new Property(4, String.class, "headPic", false, "HEAD_PIC");
        public final static Property CollegeId = new Property(5, String.class, "collegeId", false, "COLLEGE_ID");
        public final static Property CollegeName = new Property(6, String.class, "collegeName", false, "COLLEGE_NAME");
        public final static Property MajorId = new Property(7, String.class, "majorId", false, "MAJOR_ID");
        public final static Property MajorName = new Property(8, String.class, "majorName", false, "MAJOR_NAME");
        public final static Property GradeId = new Property(9, String.class, "gradeId", false, "GRADE_ID");
        public final static Property GradeName = new Property(10, String.class, "gradeName", false, "GRADE_NAME");
        /**
         * The int and double properties map to NOT NULL columns, which fits primitives that can
         * never be null.
         */
        public final static Property IdentityStatus = new Property(11, int.class, "identityStatus", false, "IDENTITY_STATUS");
        public final static Property Action = new Property(12, int.class, "action", false, "ACTION");
        public final static Property Cash = new Property(13, double.class, "cash", false, "CASH");
        public final static Property PasswordStatus = new Property(14, int.class, "passwordStatus", false, "PASSWORD_STATUS");
        public final static Property WithdrawTime = new Property(15, String.class, "withdrawTime", false, "WITHDRAW_TIME");
    }


    public UserBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT and NOT NULL, so unlike an INTEGER key it is not a row id alias and SQLite
        // never fills it in. A bean with a null id cannot be inserted.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_BEAN\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PHONE\" TEXT ," + // 1: phone
                "\"TRUE_NAME\" TEXT ," + // 2: trueName
                "\"GENDER\" TEXT ," + // 3: gender
                "\"HEAD_PIC\" TEXT ," + // 4: headPic
                "\"COLLEGE_ID\" TEXT ," + // 5: collegeId
                "\"COLLEGE_NAME\" TEXT ," + // 6: collegeName
                "\"MAJOR_ID\" TEXT ," + // 7: majorId
                "\"MAJOR_NAME\" TEXT ," + // 8: majorName
                "\"GRADE_ID\" TEXT ," + // 9: gradeId
                "\"GRADE_NAME\" TEXT ," + // 10: gradeName
                "\"IDENTITY_STATUS\" INTEGER NOT NULL ," + // 11: identityStatus
                "\"ACTION\" INTEGER NOT NULL ," + // 12: action
                "\"CASH\" REAL NOT NULL ," + // 13: cash
                "\"PASSWORD_STATUS\" INTEGER NOT NULL ," + // 14: passwordStatus
                "\"WITHDRAW_TIME\" TEXT );"); // 15: withdrawTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, DevOpenHelper can call this even where the table is missing without
        // an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserBean entity) {
        // Statements are reused between entities, so old bindings are cleared first. Otherwise a
        // field that is null now would skip its bind and keep the previous entity's value instead
        // of NULL.
        stmt.clearBindings();

        // Each String field is bound only when it is non-null. An unbound placeholder stays NULL
        // after clearBindings, so null fields become NULL columns.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }

        String trueName = entity.getTrueName();
        if (trueName != null) {
            stmt.bindString(3, trueName);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(4, gender);
        }

        String headPic = entity.getHeadPic();
        if (headPic != null) {
            stmt.bindString(5, headPic);
        }

        String collegeId = entity.getCollegeId();
        if (collegeId != null) {
            stmt.bindString(6, collegeId);
        }

        String collegeName = entity.getCollegeName();
        if (collegeName != null) {
            stmt.bindString(7, collegeName);
        }

        String majorId = entity.getMajorId();
        if (majorId != null) {
            stmt.bindString(8, majorId);
        }

        String majorName = entity.getMajorName();
        if (majorName != null) {
            stmt.bindString(9, majorName);
        }

        String gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindString(10, gradeId);
        }

        String gradeName = entity.getGradeName();
        if (gradeName != null) {
            stmt.bindString(11, gradeName);
        }
        // Primitives have no null case and are always bound. For example, cash 12.5 goes to index
        // 14, the REAL column CASH, and identityStatus 0 goes to index 12 as 0.
        stmt.bindLong(12, entity.getIdentityStatus());
        stmt.bindLong(13, entity.getAction());
        stmt.bindDouble(14, entity.getCash());
        stmt.bindLong(15, entity.getPasswordStatus());

        String withdrawTime = entity.getWithdrawTime();
        if (withdrawTime != null) {
            stmt.bindString(16, withdrawTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserBean entity) {
        stmt.clearBindings();

        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(2, phone);
        }

        String trueName = entity.getTrueName();
        if (trueName != null) {
            stmt.bindString(3, trueName);
        }

        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(4, gender);
        }

        String headPic = entity.getHeadPic();
        if (headPic != null) {
            stmt.bindString(5, headPic);
        }

        String collegeId = entity.getCollegeId();
        if (collegeId != null) {
            stmt.bindString(6, collegeId);
        }

        String collegeName = entity.getCollegeName();
        if (collegeName != null) {
            stmt.bindString(7, collegeName);
        }

        String majorId = entity.getMajorId();
        if (majorId != null) {
            stmt.bindString(8, majorId);
        }

        String majorName = entity.getMajorName();
        if (majorName != null) {
            stmt.bindString(9, majorName);
        }

        String gradeId = entity.getGradeId();
        if (gradeId != null) {
            stmt.bindString(10, gradeId);
        }

        String gradeName = entity.getGradeName();
        if (gradeName != null) {
            stmt.bindString(11, gradeName);
        }
        stmt.bindLong(12, entity.getIdentityStatus());
        stmt.bindLong(13, entity.getAction());
        stmt.bindDouble(14, entity.getCash());
        stmt.bindLong(15, entity.getPasswordStatus());

        String withdrawTime = entity.getWithdrawTime();
        if (withdrawTime != null) {
            stmt.bindString(16, withdrawTime);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's part of the cursor. offset is where that
        // part starts, 0 for a plain load.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public UserBean readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal: with offset 0, phone comes from column 1 and
        // withdrawTime from column 15. Nullable columns go through isNull so that a NULL becomes a
        // Java null, while the NOT NULL numeric columns are read directly.
        UserBean entity = new UserBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // phone
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // trueName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gender
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headPic
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // collegeId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // collegeName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // majorId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // majorName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // gradeId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // gradeName
            cursor.getInt(offset + 11), // identityStatus
            cursor.getInt(offset + 12), // action
            cursor.getDouble(offset + 13), // cash
            cursor.getInt(offset + 14), // passwordStatus
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // withdrawTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserBean entity, int offset) {
        // Overwrites every field of a bean the caller already holds, key included, instead of
        // building a new object. This keeps references to that bean valid, for example on a
        // refresh.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPhone(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTrueName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadPic(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCollegeId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCollegeName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMajorId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMajorName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGradeId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGradeName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIdentityStatus(cursor.getInt(offset + 11));
        entity.setAction(cursor.getInt(offset + 12));
        entity.setCash(cursor.getDouble(offset + 13));
        entity.setPasswordStatus(cursor.getInt(offset + 14));
        entity.setWithdrawTime(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }

    @Override
    protected final String updateKeyAfterInsert(UserBean entity, long rowId) {
        // The key is the app's text id, so SQLite's numeric rowId is ignored and the id already in
        // the entity is returned.
        return entity.getId();
    }

    @Override
    public String getKey(UserBean entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserBean entity) {
        // A bean whose id is null has no key, so greenDAO cannot address its row for update,
        // delete or refresh.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
