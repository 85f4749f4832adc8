/*
 * Groups two nested types for a recognition question. Content names an ML model both by id and as
 * an MlModelVO, and Answer holds an answer string together with an image URL.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import com.zalbevia.student.response.vo.qb_question.vo.MlModelVO;

public class QuestionRecognition {
    public static class Content {
        /**
         * A primitive long reads 0 when unset; mlModel has its own setter, so it can be null even
         * when this id is set.
         */
        private long mlModelId;// Ml_Model实体的id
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
