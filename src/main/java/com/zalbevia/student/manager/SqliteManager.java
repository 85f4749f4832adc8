/*
 * Gives one process-wide entry point to the app's greenDAO database, covering evaluations,
 * question-bank answers and book browsing history. Construction opens the writable database once
 * and caches the DAOs that every other method uses. Evaluations and answers are addressed by
 * homework id, student homework id and lesson id, plus a question id for single rows; the
 * single-row insert looks the row up first and updates it in place when found, so the same key
 * never gets a second insert through that path. Book history is upserted by book id and pruned to
 * a 30-day window each time a page is read. Most failures are swallowed, returning null, an empty
 * list or nothing.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalbevia.student.db.BookHistoryEntity;
import com.zalbevia.student.db.BookHistoryEntityDao;
import com.zalbevia.student.db.DaoMaster;
import com.zalbevia.student.db.DaoSession;
import com.zalbevia.student.db.Evaluation;
import com.zalbevia.student.db.EvaluationDao;
import com.zalbevia.student.db.QBAnswer;
import com.zalbevia.student.db.QBAnswerDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SqliteManager {

    private static SqliteManager instance;
    private static final String TAG = "SqliteManager";
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase sqLiteDatabase;

    private EvaluationDao evaluationDao;
    private BookHistoryEntityDao bookHistoryEntityDao;
    private QBAnswerDao qbAnswerDao;

    public SqliteManager(Context context) {
        initDaoSession(context);
    }

    public static SqliteManager GetInstance(Context context) {
        if (instance == null) {
            synchronized (SqliteManager.class) {
                if (instance == null) {
                    instance = new SqliteManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * The database file is named after the package, and the DAOs are taken from the one session so
     * they share its connection.
     */
    private void initDaoSession(Context context) {
        if (daoSession == null) {
            synchronized (DaoSession.class) {
                if (daoSession == null) {
                    DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context, "com.zalbevia.student.db", null);
                    sqLiteDatabase = devOpenHelper.getWritableDatabase();
                    daoMaster = new DaoMaster(sqLiteDatabase);
                    daoSession = daoMaster.newSession();

                    evaluationDao = daoSession.getEvaluationDao();
                    bookHistoryEntityDao = daoSession.getBookHistoryEntityDao();
                    qbAnswerDao = daoSession.getQBAnswerDao();
                }
            }
        }
    }

    /**
     * 清理所有表
     */
    public void clearAllTables() {
        // Both calls tolerate missing or existing tables, so the schema ends empty but present;
        // any failure is ignored.
        try {
            DaoMaster.dropAllTables(sqLiteDatabase, true);
            DaoMaster.createAllTables(sqLiteDatabase, true);
        } catch (Exception e) {

        }
    }

    /**
     * 清理缓存数据表格
     */
    public void clearTablesForCache(){
        // Only the evaluation table is recreated; answer and book history rows survive.
        EvaluationDao.dropTable(sqLiteDatabase, true);
        EvaluationDao.createTable(sqLiteDatabase, true);
    }

    /**
     * Returns null when any key is null or the query throws, and an empty list when nothing
     * matches.
     */
    public List<Evaluation> getEvaluationList( Integer homeworkId, Long studentHomeworkId, Integer lessonId ) {
        if( homeworkId == null || studentHomeworkId == null || lessonId == null ){
            return null;
        }
        try {
            QueryBuilder<Evaluation> qb = evaluationDao.queryBuilder();
            qb.where( qb.and(
                    EvaluationDao.Properties.HomeworkId.eq( homeworkId ),
                    EvaluationDao.Properties.StudentHomeworkId.eq( studentHomeworkId ),
                    EvaluationDao.Properties.LessonId.eq( lessonId )
            ));
            return qb.list();
        }catch (Exception e){
            return null;
        }
    }

    /**
     * All four ids must be non-null; unique() yields null when no row matches, and any thrown
     * exception also yields null.
     */
    public Evaluation getEvaluation( Integer homeworkId, Long studentHomeworkId, Integer lessonId, Integer questionId ) {
        if( homeworkId == null
                || studentHomeworkId == null
                || lessonId == null
                || questionId == null ){
            return null;
        }
        try {
            QueryBuilder<Evaluation> qb = evaluationDao.queryBuilder();
            qb.where( qb.and(
                    EvaluationDao.Properties.HomeworkId.eq( homeworkId ),
                    EvaluationDao.Properties.StudentHomeworkId.eq( studentHomeworkId ),
                    EvaluationDao.Properties.LessonId.eq( lessonId ),
                    EvaluationDao.Properties.QuestionId.eq( questionId )
            ));
            return qb.unique();
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Upsert on the four ids: a null id in the entity makes the lookup return null, so that entity
     * is inserted.
     */
    public void insertEvaluation(Evaluation evaluation) {
        if( evaluation == null ){
            return;
        }
        try {
            Evaluation tmpEvaluation = getEvaluation(
                    evaluation.getHomeworkId(),
                    evaluation.getStudentHomeworkId(),
                    evaluation.getLessonId(),
                    evaluation.getQuestionId()
            );
            if (tmpEvaluation != null) {
                // Copying the stored primary key onto the caller's object makes update overwrite
                // that row; the caller's entity is changed as a result.
                evaluation.setId( tmpEvaluation.getId() );
                evaluationDao.update( evaluation );
            } else {
                evaluationDao.insert( evaluation );
            }
        } catch (Exception e) {

        }
    }

    public void deleteEvaluation( Integer homeworkId, Long studentHomeworkId, Integer lessonId, Integer questionId ){
        if( homeworkId == null || studentHomeworkId == null || lessonId == null || questionId == null  ){
            return;
        }
        try{
            Evaluation evaluation = getEvaluation( homeworkId, studentHomeworkId, lessonId, questionId );
            if( evaluation != null ){
                evaluationDao.delete( evaluation );
            }
        }catch (Exception e){

        }
    }

    /**
     * Removes every evaluation for the homework, student homework and lesson in one transaction; a
     * null list from a failed query deletes nothing.
     */
    public void deleteEvaluation( Integer homeworkId, Long studentHomeworkId, Integer lessonId  ){
        if( homeworkId == null || studentHomeworkId == null || lessonId == null ){
            return;
        }
        Log.d(TAG, "DELETE HOMEWORKID ING: "+homeworkId );
        try{
            List<Evaluation> evaluationList = getEvaluationList(homeworkId, studentHomeworkId, lessonId);
            if( evaluationList != null ){
                evaluationDao.deleteInTx( evaluationList );
            }
        }catch (Exception e){

        }
    }

    /**
     * Upsert keyed on bookId; all exceptions are swallowed.
     */
    public void insertBookHistory(Integer bookId, String bookInfo, Byte bookType, String bookCoverUrl, String bookCoverLandscapeUrl, Long bookBrowseTime, Boolean isCopyrightOfCoverImage) {
        try {
            // With the second argument true the table is created only if absent, so history works
            // even after a drop elsewhere.
            BookHistoryEntityDao.createTable(sqLiteDatabase,true);
            BookHistoryEntity bookHistoryEntity = bookHistoryEntityDao.queryBuilder().where(BookHistoryEntityDao.Properties.BookId.eq(bookId)).unique();
            // A null primary key lets the database assign one; this object is used only when no
            // row exists for the book.
            BookHistoryEntity bookItem = new BookHistoryEntity(null, bookId,bookInfo,bookType,bookCoverUrl,bookCoverLandscapeUrl,bookBrowseTime,isCopyrightOfCoverImage);
            if (bookHistoryEntity==null) {
                bookHistoryEntityDao.insert(bookItem);
            }else{
                // An existing row keeps its id and bookId and takes every other new value,
                // including the browse time that orders the history list.
                bookHistoryEntity.setBookBrowseTime(bookBrowseTime);
                bookHistoryEntity.setBookCoverUrl(bookCoverUrl);
                bookHistoryEntity.setBookCoverLandscapeUrl(bookCoverLandscapeUrl);
                bookHistoryEntity.setBookType(bookType);
                bookHistoryEntity.setBookInfo(bookInfo);
                bookHistoryEntity.setIsCopyrightOfCoverImage(isCopyrightOfCoverImage);
                bookHistoryEntityDao.update(bookHistoryEntity);
            }
        }catch (Exception ex) {
        }
    }

    /**
     * pageIndex is 1-based; stale rows are deleted before the page is read, so each call also
     * prunes.
     */
    public List<BookHistoryEntity> selectBookHistoryList(int pageIndex, int pageSize, long currentTime) {
        try {
            //只查询时间内的
            Calendar endDay = Calendar.getInstance();
            endDay.setTimeInMillis(currentTime);
            // The cutoff is 30 calendar days before currentTime; e.g. a currentTime on the 31st
            // gives a cutoff at the same clock time on the 1st.
            endDay.add(Calendar.DATE, -30);
            Log.e(TAG, "selectBookHistoryList:***** " +currentTime+"*****"+endDay.getTimeInMillis());
            long start = endDay.getTimeInMillis();
            // Rows browsed strictly before the cutoff are deleted one by one.
            List<BookHistoryEntity> mList = bookHistoryEntityDao.queryBuilder().where(BookHistoryEntityDao.Properties.BookBrowseTime.lt(start)).list();
            if (mList!= null && mList.size()>0) {
                for (int i=0; i < mList.size();i++){
                    bookHistoryEntityDao.delete(mList.get(i));
                }
            }
            // Newest first; with pageSize 10, pageIndex 1 gives rows 1–10 and pageIndex 2 skips 10
            // and gives rows 11–20.
            return bookHistoryEntityDao.queryBuilder().where(BookHistoryEntityDao.Properties.BookBrowseTime.ge(start))
                    .orderDesc(BookHistoryEntityDao.Properties.BookBrowseTime).limit(pageSize)
                    .offset(pageSize * (pageIndex - 1))
                    .list();

        } catch (Exception e) {
            // Any failure returns an empty list rather than null, unlike the evaluation and answer
            // queries.
            return new ArrayList<>();
        }
    }

    /**
     * Same contract as getEvaluationList: null for a null key or a thrown exception.
     */
    public List<QBAnswer> getQBAnswerList(Integer homeworkId, Long studentHomeworkId, Integer lessonId ) {
        if( homeworkId == null || lessonId == null || studentHomeworkId ==null ){
            return null;
        }
        try {
            QueryBuilder<QBAnswer> qb = qbAnswerDao.queryBuilder();
            qb.where( qb.and(
                    QBAnswerDao.Properties.HomeworkId.eq( homeworkId ),
                    QBAnswerDao.Properties.LessonId.eq( lessonId ),
                    QBAnswerDao.Properties.StudentHomeworkId.eq( studentHomeworkId )
            ));
            return qb.list();
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Question-bank answers are identified by a Long qbQuestionId; null key or exception yields
     * null.
     */
    public QBAnswer getQBAnswer(Integer homeworkId, Long studentHomeworkId, Integer lessonId, Long qbQuestionId){
        if( homeworkId == null || studentHomeworkId == null || lessonId == null|| qbQuestionId==null ){
            return null;
        }
        try {
            QueryBuilder<QBAnswer> qb = qbAnswerDao.queryBuilder();
            qb.where( qb.and(
                    QBAnswerDao.Properties.HomeworkId.eq( homeworkId ),
                    QBAnswerDao.Properties.LessonId.eq( lessonId ),
                    QBAnswerDao.Properties.StudentHomeworkId.eq( studentHomeworkId ),
                    QBAnswerDao.Properties.QbQuestionId.eq( qbQuestionId )
            ));
            return qb.unique();
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Mirrors insertEvaluation: an existing row's id is copied onto qbAnswer and updated,
     * otherwise a new row is inserted.
     */
    public void insertQBQuestion(  QBAnswer qbAnswer ){
        if( qbAnswer == null ){
            return;
        }
        try {
            QBAnswer tmpQBAnswer = getQBAnswer(qbAnswer.getHomeworkId(), qbAnswer.getStudentHomeworkId(), qbAnswer.getLessonId(), qbAnswer.getQbQuestionId());
            if (tmpQBAnswer != null) {
                qbAnswer.setId( tmpQBAnswer.getId() );
                qbAnswerDao.update( qbAnswer );
            } else {
                qbAnswerDao.insert( qbAnswer );
            }
        } catch (Exception e) {

        }
    }

    public void deleteQBAnswer(Integer homeworkId, Long studentHomeworkId, Integer lessonId, Long qbQuestionId){
        if( homeworkId == null || qbQuestionId==null|| studentHomeworkId==null || lessonId==null ){
            return;
        }
        try{
            QBAnswer qbAnswer = getQBAnswer( homeworkId, studentHomeworkId, lessonId, qbQuestionId );
            if( qbAnswer != null ){
                qbAnswerDao.delete( qbAnswer );
            }
        }catch (Exception e){

        }
    }

    /**
     * Deletes all answers for the three ids in one transaction, doing nothing when the lookup
     * returns null.
     */
    public void deleteQBAnswer( Integer homeworkId, Long studentHomeworkId, Integer lessonId  ){
        if( homeworkId == null || lessonId == null || studentHomeworkId ==null){
            return;
        }
        Log.d(TAG, "DELETE HOMEWORKID ING: "+homeworkId );
        try{
            List<QBAnswer> answerList = getQBAnswerList(homeworkId, studentHomeworkId, lessonId);
            if( answerList != null ){
                qbAnswerDao.deleteInTx( answerList );
            }
        }catch (Exception e){

        }
    }
}
