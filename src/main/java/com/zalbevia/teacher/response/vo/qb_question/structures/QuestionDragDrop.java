/*
 * Empty class with no fields or methods, extending only Object.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

public class QuestionDragDrop {

}
