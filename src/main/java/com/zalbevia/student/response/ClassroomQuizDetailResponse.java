/*
 * Wraps one ClassroomQuiz from the interact_class value package in quiz.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.interact_class.ClassroomQuiz;

public class ClassroomQuizDetailResponse extends BaseResponse{
    public ClassroomQuiz quiz;
}
