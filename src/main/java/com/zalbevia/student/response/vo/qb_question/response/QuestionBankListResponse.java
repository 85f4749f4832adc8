/*
 * Declares an empty response type with no fields or methods.
 */
package com.zalbevia.student.response.vo.qb_question.response;

public class QuestionBankListResponse {
}
