/*
 * Declares an empty type with no fields or methods.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

public class QuestionDragDrop {
}
