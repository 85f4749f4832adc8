/*
 * Maps QBAnswer objects to the six-column QBANSWER table for the greenDAO base class, which calls
 * these methods during inserts, loads and updates. Properties, createTable, bindValues and both
 * readEntity methods share one column order, from _id at 0 to STUDENT_ANSWERS at 5. A new column
 * therefore has to go in the same place in all of them. Null fields are written as SQL NULL and
 * read back as null.
 */
package com.zalbevia.student.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "QBANSWER": offline question-bank answers, keyed by the Long "_id" column.
 */
public class QBAnswerDao extends AbstractDao<QBAnswer, Long> {

    public static final String TABLENAME = "QBANSWER";

    /**
     * Properties of entity QBAnswer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which must match createTable and the cursor
         * index used in readEntity. true marks id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HomeworkId = new Property(1, Integer.class, "homeworkId", false, "HOMEWORK_ID");
        public final static Property LessonId = new Property(2, Integer.class, "lessonId", false, "LESSON_ID");
        public final static Property StudentHomeworkId = new Property(3, Long.class, "studentHomeworkId", false, "STUDENT_HOMEWORK_ID");
        /**
         * qbQuestionId is a Long and is read with getLong, while homeworkId and lessonId are
         * Integer and read with getInt.
         */
        public final static Property QbQuestionId = new Property(4, Long.class, "qbQuestionId", false, "QB_QUESTION_ID");
        public final static Property StudentAnswers = new Property(5, String.class, "studentAnswers", false, "STUDENT_ANSWERS");
    }

    public QBAnswerDao(DaoConfig config) {
        super(config);
    }

    public QBAnswerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, an existing table is left as it is, including its columns.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid, so an unbound id is
        // given a new value on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"QBANSWER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HOMEWORK_ID\" INTEGER," + // 1: homeworkId
                "\"LESSON_ID\" INTEGER," + // 2: lessonId
                "\"STUDENT_HOMEWORK_ID\" INTEGER," + // 3: studentHomeworkId
                "\"QB_QUESTION_ID\" INTEGER," + // 4: qbQuestionId
                "\"STUDENT_ANSWERS\" TEXT);"); // 5: studentAnswers
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"QBANSWER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, QBAnswer entity) {
        // Every slot is reset to NULL first, so a field that is null now does not keep a value
        // bound for an earlier entity on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the next rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer homeworkId = entity.getHomeworkId();
        if (homeworkId != null) {
            stmt.bindLong(2, homeworkId);
        }
        Integer lessonId = entity.getLessonId();
        if (lessonId != null) {
            stmt.bindLong(3, lessonId);
        }
        Long studentHomeworkId = entity.getStudentHomeworkId();
        if (studentHomeworkId != null) {
            stmt.bindLong(4, studentHomeworkId);
        }
        Long qbQuestionId = entity.getQbQuestionId();
        if (qbQuestionId != null) {
            stmt.bindLong(5, qbQuestionId);
        }
        String studentAnswers = entity.getStudentAnswers();
        if (studentAnswers != null) {
            // The answers text is bound as it is, in slot 6, STUDENT_ANSWERS.
            stmt.bindString(6, studentAnswers);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks the first of this entity's columns in the cursor, so the key is read from
        // there.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public QBAnswer readEntity(Cursor cursor, int offset) {
        // Constructor arguments are read by position. A NULL column gives a null field, never 0 or
        // an empty string.
        QBAnswer entity = new QBAnswer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // homeworkId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lessonId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // studentHomeworkId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // qbQuestionId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // studentAnswers
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, QBAnswer entity, int offset) {
        // Refills an existing entity in place, using the same positions as the constructing
        // variant above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeworkId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLessonId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStudentHomeworkId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setQbQuestionId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStudentAnswers(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(QBAnswer entity, long rowId) {
        // The row id SQLite stored is written into the entity, so later updates and deletes can
        // find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(QBAnswer entity) {
        // A null entity, or one not yet inserted, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update rows from this entity by key.
        return true;
    }

}
