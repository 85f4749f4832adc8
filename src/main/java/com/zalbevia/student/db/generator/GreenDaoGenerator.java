/*
 * Defines a greenDAO schema with three entities and generates the matching entity and DAO classes
 * into the app's source tree when run as a standalone program. main builds the Schema, adds each
 * entity's properties in turn, and only then hands the schema to DaoGenerator.generateAll, so
 * every property must be added before that final call.
 */
package com.zalbevia.student.db.generator;

import de.greenrobot.daogenerator.DaoGenerator;
import de.greenrobot.daogenerator.Entity;
import de.greenrobot.daogenerator.Schema;

public class GreenDaoGenerator {

    public static void main(String[] args) throws Exception {

        // Schema version 13 and the package the generated classes go into; greenDAO records the
        // version in the generated database code.
        final Schema schema = new Schema(13, "com.zalbevia.student.db");

        final Entity bookHistoryEntity = schema.addEntity("BookHistoryEntity");
        bookHistoryEntity.addIdProperty();
        // bookId gets a database index, so lookups by book can use it.
        bookHistoryEntity.addIntProperty("bookId").index();
        bookHistoryEntity.addStringProperty("bookInfo");
        bookHistoryEntity.addByteProperty("bookType");
        bookHistoryEntity.addStringProperty("bookCoverUrl");
        bookHistoryEntity.addStringProperty("bookCoverLandscapeUrl");
        bookHistoryEntity.addLongProperty("bookBrowseTime");
        bookHistoryEntity.addBooleanProperty("isCopyrightOfCoverImage");

        //录音
        final Entity evaluation = schema.addEntity("Evaluation");
        evaluation.addIdProperty();
        evaluation.addIntProperty("homeworkId");
        evaluation.addIntProperty("lessonId");
        evaluation.addLongProperty("studentHomeworkId");
        evaluation.addIntProperty("questionId");
        evaluation.addDoubleProperty("iflyScore");
        evaluation.addStringProperty("wordScoreList");//wordScoreVo的json数组
        evaluation.addIntProperty("teacherScore");
        evaluation.addByteProperty("evalType");
        evaluation.addBooleanProperty("isSkipped");

        final Entity qbAnswerEntity = schema.addEntity("QBAnswer");
        qbAnswerEntity.addIdProperty();
        qbAnswerEntity.addIntProperty("homeworkId");
        qbAnswerEntity.addIntProperty("lessonId");
        qbAnswerEntity.addLongProperty("studentHomeworkId");
        qbAnswerEntity.addLongProperty("qbQuestionId");
        qbAnswerEntity.addStringProperty("studentAnswers");

        // The output path is relative to the working directory, so the generator must be run from
        // a directory that has app/src/main/java beneath it.
        new DaoGenerator().generateAll(schema, "./app/src/main/java/");

    }

}
