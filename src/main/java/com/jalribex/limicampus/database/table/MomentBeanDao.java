/*
 * Maps MomentBean to the MOMENT_BEAN table through the AbstractDao hooks. bindValues fills insert
 * and update statements, readKey and readEntity rebuild objects from cursor rows, and
 * updateKeyAfterInsert stores the assigned row id in the entity. The only column is the INTEGER
 * key.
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
 * DAO for table "MOMENT_BEAN".
 */
public class MomentBeanDao extends AbstractDao<MomentBean, Long> {

    public static final String TABLENAME = "MOMENT_BEAN";

    /**
     * Properties of entity MomentBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is both the cursor offset in readEntity and, plus one, the bind index in
         * bindValues. The field id is stored in the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public MomentBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column is declared INTEGER PRIMARY KEY, which makes it SQLite's row id, so an insert
        // whose id is left null gets a fresh id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"MOMENT_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOMENT_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MomentBean entity) {
        // The statement can be reused, so stale bindings are dropped first. Otherwise a null id
        // would reuse the last entity's value rather than NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MomentBean entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MomentBean readEntity(Cursor cursor, int offset) {
        MomentBean entity = new MomentBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MomentBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }

    @Override
    protected final Long updateKeyAfterInsert(MomentBean entity, long rowId) {
        // Stores the new key in the entity: a bean inserted without an id that landed at row id 12
        // afterwards reports id 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MomentBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MomentBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
