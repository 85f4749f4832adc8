/*
 * Maps SelectAnswer to the SELECT_ANSWER SQLite table of id, question id and a text select-id
 * list, through greenDAO's AbstractDao. Column positions 0 to 2 are shared by the Property
 * ordinals, the CREATE TABLE order, the 1-based parameters in bindValues and the cursor offsets in
 * readEntity. Nulls in the two non-key columns come back as null fields.
 */
package com.zalbevia.student.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SELECT_ANSWER".
 */
public class SelectAnswerDao extends AbstractDao<SelectAnswer, Long> {

    public static final String TABLENAME = "SELECT_ANSWER";

    /**
     * Properties of entity SelectAnswer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match the column order in createTable and the offsets read in readEntity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property QuestionId = new Property(1, Integer.class, "questionId", false, "QUESTION_ID");
        public final static Property SelectIdList = new Property(2, String.class, "selectIdList", false, "SELECT_ID_LIST");
    }


    public SelectAnswerDao(DaoConfig config) {
        super(config);
    }

    public SelectAnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id" is a plain INTEGER PRIMARY KEY and so the rowid; the list is kept as one TEXT
        // value whose format is set by whatever fills the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"SELECT_ANSWER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"QUESTION_ID\" INTEGER," + // 1: questionId
                "\"SELECT_ID_LIST\" TEXT);"); // 2: selectIdList
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SELECT_ANSWER\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SelectAnswer entity) {
        // clearBindings leaves each skipped null bound as NULL instead of a value from an earlier
        // entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindLong(2, questionId);
        }

        String selectIdList = entity.getSelectIdList();
        if (selectIdList != null) {
            // The text is stored exactly as given, with no parsing or checks.
            stmt.bindString(3, selectIdList);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public SelectAnswer readEntity(Cursor cursor, int offset) {
        SelectAnswer entity = new SelectAnswer( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // questionId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // selectIdList
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SelectAnswer entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setQuestionId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSelectIdList(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(SelectAnswer entity, long rowId) {
        // Copies the rowid SQLite assigned back into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SelectAnswer entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
