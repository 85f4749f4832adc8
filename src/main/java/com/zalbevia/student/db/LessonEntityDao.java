/*
 * Maps LessonEntity to the seven-column LESSON_ENTITY SQLite table through greenDAO's AbstractDao.
 * createTable also builds single-column indexes on LESSON_ID, BOOK_ID and TOPIC_ID. bindValues and
 * both readEntity methods use the same column order, id first and ctime last, so column offsets,
 * statement parameters and Property ordinals must stay aligned. Every column except the id may be
 * NULL and is read back as a null field.
 */
package com.zalbevia.student.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LESSON_ENTITY".
 */
public class LessonEntityDao extends AbstractDao<LessonEntity, Long> {

    public static final String TABLENAME = "LESSON_ENTITY";

    /**
     * Properties of entity LessonEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 match both the CREATE TABLE column order and the cursor offsets used in
         * readEntity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property LessonId = new Property(1, Integer.class, "lessonId", false, "LESSON_ID");
        public final static Property BookId = new Property(2, Integer.class, "bookId", false, "BOOK_ID");
        public final static Property TopicId = new Property(3, Integer.class, "topicId", false, "TOPIC_ID");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property CheckSum = new Property(5, String.class, "checkSum", false, "CHECK_SUM");
        public final static Property Ctime = new Property(6, java.util.Date.class, "ctime", false, "CTIME");
    }


    public LessonEntityDao(DaoConfig config) {
        super(config);
    }

    public LessonEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids that only grow and are not reused after deletes,
        // unlike a plain INTEGER PRIMARY KEY.
        db.execSQL("CREATE TABLE " + constraint + "\"LESSON_ENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"LESSON_ID\" INTEGER," + // 1: lessonId
                "\"BOOK_ID\" INTEGER," + // 2: bookId
                "\"TOPIC_ID\" INTEGER," + // 3: topicId
                "\"STATUS\" INTEGER," + // 4: status
                "\"CHECK_SUM\" TEXT," + // 5: checkSum
                "\"CTIME\" INTEGER);"); // 6: ctime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_LESSON_ENTITY_LESSON_ID ON LESSON_ENTITY" +
                " (\"LESSON_ID\");");
        // Every index gets the same IF NOT EXISTS prefix as the table, so with ifNotExists true an
        // existing schema fails on neither the table nor its indexes.
        db.execSQL("CREATE INDEX " + constraint + "IDX_LESSON_ENTITY_BOOK_ID ON LESSON_ENTITY" +
                " (\"BOOK_ID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_LESSON_ENTITY_TOPIC_ID ON LESSON_ENTITY" +
                " (\"TOPIC_ID\");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LESSON_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LessonEntity entity) {
        // Nulls are skipped after clearBindings and so stay NULL; statement parameter n+1 is the
        // column with Property ordinal n.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer lessonId = entity.getLessonId();
        if (lessonId != null) {
            // Integer fields are widened to long for bindLong and read back with getInt.
            stmt.bindLong(2, lessonId);
        }

        Integer bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindLong(3, bookId);
        }

        Integer topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindLong(4, topicId);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }

        String checkSum = entity.getCheckSum();
        if (checkSum != null) {
            // CHECK_SUM is the only TEXT column, so it alone is bound as a string.
            stmt.bindString(6, checkSum);
        }

        java.util.Date ctime = entity.getCtime();
        if (ctime != null) {
            // ctime is stored as epoch milliseconds and rebuilt with new Date in readEntity.
            stmt.bindLong(7, ctime.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public LessonEntity readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first, because getInt alone cannot tell NULL
        // from 0.
        LessonEntity entity = new LessonEntity( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // lessonId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // bookId
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // topicId
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // checkSum
                cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)) // ctime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LessonEntity entity, int offset) {
        // Fills an existing entity in place using the same column mapping as the constructor form
        // above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setLessonId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setBookId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTopicId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCheckSum(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCtime(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
    }

    @Override
    protected Long updateKeyAfterInsert(LessonEntity entity, long rowId) {
        // Stores the id SQLite assigned on insert into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LessonEntity entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base class update existing LESSON_ENTITY rows from changed entities.
        return true;
    }

}
