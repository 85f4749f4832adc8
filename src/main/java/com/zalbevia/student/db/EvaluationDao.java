/*
 * Maps Evaluation objects to rows of the EVALUATION table for the greenDAO AbstractDao base class,
 * which calls these methods when it inserts, loads and updates entities. Properties gives each
 * column's position, type and name, and createTable builds the table in that same order.
 * bindValues and both readEntity methods depend on that order: statement slots run from 1 to 10,
 * and cursor columns run from offset to offset plus 9. Nullable fields become SQL NULL on the way
 * in and null on the way out. The row id assigned on insert is written back into the entity as its
 * key.
 */
package com.zalbevia.student.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "EVALUATION": offline recording evaluations, keyed by the Long "_id" column.
 */
public class EvaluationDao extends AbstractDao<Evaluation, Long> {

    public static final String TABLENAME = "EVALUATION";

    /**
     * Properties of entity Evaluation.<br/>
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
        public final static Property QuestionId = new Property(4, Integer.class, "questionId", false, "QUESTION_ID");
        public final static Property IflyScore = new Property(5, Double.class, "iflyScore", false, "IFLY_SCORE");
        public final static Property WordScoreList = new Property(6, String.class, "wordScoreList", false, "WORD_SCORE_LIST");
        public final static Property TeacherScore = new Property(7, Integer.class, "teacherScore", false, "TEACHER_SCORE");
        /**
         * evalType is a Byte stored as INTEGER and read back with getShort narrowed to byte. Only
         * values from -128 to 127 come back unchanged; 200, for example, would read as -56.
         */
        public final static Property EvalType = new Property(8, Byte.class, "evalType", false, "EVAL_TYPE");
        /**
         * isSkipped is stored as 1 or 0, and any non-zero value reads back as true.
         */
        public final static Property IsSkipped = new Property(9, Boolean.class, "isSkipped", false, "IS_SKIPPED");
    }

    public EvaluationDao(DaoConfig config) {
        super(config);
    }

    public EvaluationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the statement does nothing to an existing table, so that table's
        // columns are left as they are.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid. That is why an unbound
        // id receives a new value on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"EVALUATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HOMEWORK_ID\" INTEGER," + // 1: homeworkId
                "\"LESSON_ID\" INTEGER," + // 2: lessonId
                "\"STUDENT_HOMEWORK_ID\" INTEGER," + // 3: studentHomeworkId
                "\"QUESTION_ID\" INTEGER," + // 4: questionId
                "\"IFLY_SCORE\" REAL," + // 5: iflyScore
                "\"WORD_SCORE_LIST\" TEXT," + // 6: wordScoreList
                "\"TEACHER_SCORE\" INTEGER," + // 7: teacherScore
                "\"EVAL_TYPE\" INTEGER," + // 8: evalType
                "\"IS_SKIPPED\" INTEGER);"); // 9: isSkipped
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVALUATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Evaluation entity) {
        // clearBindings resets every slot to NULL first. A statement can be reused across
        // entities, and a field that is null now must not keep the value bound for the previous
        // entity.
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
        Integer questionId = entity.getQuestionId();
        if (questionId != null) {
            stmt.bindLong(5, questionId);
        }
        Double iflyScore = entity.getIflyScore();
        if (iflyScore != null) {
            stmt.bindDouble(6, iflyScore);
        }
        String wordScoreList = entity.getWordScoreList();
        if (wordScoreList != null) {
            stmt.bindString(7, wordScoreList);
        }
        Integer teacherScore = entity.getTeacherScore();
        if (teacherScore != null) {
            stmt.bindLong(8, teacherScore);
        }
        Byte evalType = entity.getEvalType();
        if (evalType != null) {
            // The Byte is widened to a long for slot 9, EVAL_TYPE.
            stmt.bindLong(9, evalType);
        }
        Boolean isSkipped = entity.getIsSkipped();
        if (isSkipped != null) {
            // Booleans are bound as 1 or 0, which readEntity turns back into a Boolean with != 0.
            stmt.bindLong(10, isSkipped ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Evaluation readEntity(Cursor cursor, int offset) {
        // Arguments are read by position in constructor order. A NULL column gives a null field
        // rather than 0.
        Evaluation entity = new Evaluation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // homeworkId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // lessonId
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // studentHomeworkId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // questionId
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // iflyScore
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // wordScoreList
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // teacherScore
            cursor.isNull(offset + 8) ? null : (byte) cursor.getShort(offset + 8), // evalType
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // isSkipped
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Evaluation entity, int offset) {
        // Refills an existing entity in place, using the same column positions as the constructing
        // variant. Both variants must change together with createTable.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHomeworkId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLessonId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStudentHomeworkId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setQuestionId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIflyScore(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setWordScoreList(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTeacherScore(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setEvalType(cursor.isNull(offset + 8) ? null : (byte) cursor.getShort(offset + 8));
        entity.setIsSkipped(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Evaluation entity, long rowId) {
        // rowId is the id SQLite stored, either assigned or the one bound. It is set on the entity
        // so later updates and deletes can find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Evaluation entity) {
        // A null entity, or one not yet inserted whose id is still null, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows from this entity by key.
        return true;
    }

}
