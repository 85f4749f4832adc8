/*
 * Opens one unit of work over the database. For each of the three DAOs, it copies the shared
 * config from DaoMaster, gives the copy an identity scope of the requested type, builds the DAO on
 * it and registers the DAO under its entity class. Callers fetch DAOs through the getters, and
 * clear empties all three identity scopes.
 */
package com.zalbevia.student.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookHistoryEntityDaoConfig;
    private final DaoConfig evaluationDaoConfig;
    private final DaoConfig qBAnswerDaoConfig;

    private final BookHistoryEntityDao bookHistoryEntityDao;
    private final EvaluationDao evaluationDao;
    private final QBAnswerDao qBAnswerDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map.
        bookHistoryEntityDaoConfig = daoConfigMap.get(BookHistoryEntityDao.class).clone();
        bookHistoryEntityDaoConfig.initIdentityScope(type);

        evaluationDaoConfig = daoConfigMap.get(EvaluationDao.class).clone();
        evaluationDaoConfig.initIdentityScope(type);

        qBAnswerDaoConfig = daoConfigMap.get(QBAnswerDao.class).clone();
        qBAnswerDaoConfig.initIdentityScope(type);

        bookHistoryEntityDao = new BookHistoryEntityDao(bookHistoryEntityDaoConfig, this);
        evaluationDao = new EvaluationDao(evaluationDaoConfig, this);
        qBAnswerDao = new QBAnswerDao(qBAnswerDaoConfig, this);

        // Registration lets the session's generic methods find the right DAO from an entity's
        // class.
        registerDao(BookHistoryEntity.class, bookHistoryEntityDao);
        registerDao(Evaluation.class, evaluationDao);
        registerDao(QBAnswer.class, qBAnswerDao);
    }
    
    public void clear() {
        // After clearing, entities loaded earlier are no longer served from the scope, so later
        // loads read from the database again.
        bookHistoryEntityDaoConfig.getIdentityScope().clear();
        evaluationDaoConfig.getIdentityScope().clear();
        qBAnswerDaoConfig.getIdentityScope().clear();
    }

    public BookHistoryEntityDao getBookHistoryEntityDao() {
        return bookHistoryEntityDao;
    }

    public EvaluationDao getEvaluationDao() {
        return evaluationDao;
    }

    public QBAnswerDao getQBAnswerDao() {
        return qBAnswerDao;
    }

}
