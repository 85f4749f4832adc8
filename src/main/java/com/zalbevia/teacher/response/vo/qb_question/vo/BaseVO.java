/*
 * Empty supertype that the question, package and word value objects extend.
 */
package com.zalbevia.teacher.response.vo.qb_question.vo;

public class BaseVO {
}
