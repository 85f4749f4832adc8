/*
 * Groups two static nested holders: Content, which names an ML model by id and can carry its
 * MlModelVO, and Answer, which holds an answer string with an image URL. The outer class has no
 * state of its own.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

import com.zalbevia.teacher.response.vo.qb_question.vo.MlModelVO;

public class QuestionRecognition {

    public static class Content {

        /**
         * A primitive long that defaults to 0. It is set separately from mlModel, so this class
         * does not keep the two in step.
         */
        private long mlModelId;

        private MlModelVO mlModel;

        public long getMlModelId() {
            return mlModelId;
        }

        public void setMlModelId(long mlModelId) {
            this.mlModelId = mlModelId;
        }

        public MlModelVO getMlModel() {
            return mlModel;
        }

        public void setMlModel(MlModelVO mlModel) {
            this.mlModel = mlModel;
        }
    }

    public static class Answer {

        private String answerStr;

        private String imageUrl;

        public String getAnswerStr() {
            return answerStr;
        }

        public void setAnswerStr(String answerStr) {
            this.answerStr = answerStr;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
