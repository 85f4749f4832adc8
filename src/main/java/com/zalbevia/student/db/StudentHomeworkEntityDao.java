/*
 * Maps StudentHomeworkEntity objects to rows of the STUDENT_HOMEWORK_ENTITY SQLite table through
 * greenDAO's AbstractDao, which calls bindValues when writing and readKey and readEntity when
 * reading. Property ordinals 0 to 2 follow the column order in createTable, and the 1-based bind
 * positions and cursor offsets follow the same order. The nullable status and ctime columns come
 * back as null, and ctime is stored as epoch milliseconds.
 */
package com.zalbevia.student.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class StudentHomeworkEntityDao extends AbstractDao<StudentHomeworkEntity, Long> {

    public static final String TABLENAME = "STUDENT_HOMEWORK_ENTITY";

    /**
     * Properties of entity StudentHomeworkEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column positions in createTable and the offsets used in
         * readEntity; Id maps to _id, which as INTEGER PRIMARY KEY is SQLite's row id column.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Status = new Property(1, Integer.class, "status", false, "STATUS");
        public final static Property Ctime = new Property(2, java.util.Date.class, "ctime", false, "CTIME");
    };


    public StudentHomeworkEntityDao(DaoConfig config) {
        super(config);
    }
    
    public StudentHomeworkEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"STUDENT_HOMEWORK_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"STATUS\" INTEGER," + // 1: status
                "\"CTIME\" INTEGER);"); // 2: ctime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STUDENT_HOMEWORK_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, StudentHomeworkEntity entity) {
        // Clearing comes first because greenDAO reuses compiled statements: a null status or ctime
        // is skipped below, so without this the previous entity's value would stay bound instead
        // of NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(2, status);
        }
 
        java.util.Date ctime = entity.getCtime();
        if (ctime != null) {
            // Stored as milliseconds since the epoch: a Date of 1000 ms is written as 1000, and
            // readEntity rebuilds it with new Date(1000).
            stmt.bindLong(3, ctime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public StudentHomeworkEntity readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so the entity can come from a cursor with other
        // columns before it; a NULL column gives null rather than 0.
        StudentHomeworkEntity entity = new StudentHomeworkEntity( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // status
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)) // ctime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StudentHomeworkEntity entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setStatus(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCtime(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StudentHomeworkEntity entity, long rowId) {
        // After an insert, the new SQLite row id becomes the entity's id because _id is the row id
        // column.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StudentHomeworkEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update calls for this entity.
        return true;
    }
    
}
