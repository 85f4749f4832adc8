/*
 * An empty response type with no fields, so it carries no data.
 */
package com.zalbevia.teacher.response.vo.qb_question.response;

public class QuestionBankListResponse {
}
