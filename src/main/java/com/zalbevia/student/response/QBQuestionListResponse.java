/*
 * Wraps a list of QBQuestion entries.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;

import java.util.List;

public class QBQuestionListResponse extends BaseResponse{

    public List<QBQuestion> questions;
}
