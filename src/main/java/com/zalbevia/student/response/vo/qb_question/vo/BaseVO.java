/*
 * Empty common supertype that several value objects in this package extend.
 */
package com.zalbevia.student.response.vo.qb_question.vo;

public class BaseVO {
}
