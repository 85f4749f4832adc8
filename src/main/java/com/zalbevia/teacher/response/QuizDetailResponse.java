/*
 * Response wrapping a single ClassroomQuiz object in its quiz field.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.interact_class.ClassroomQuiz;

public class QuizDetailResponse extends BaseResponse {
    public ClassroomQuiz quiz;
}
