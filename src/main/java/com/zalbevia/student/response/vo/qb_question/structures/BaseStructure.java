/*
 * Empty supertype that most structure classes in this package extend.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

public class BaseStructure {
}
