/*
 * Empty common supertype extended by many of the structure classes here; it adds no fields or
 * behaviour.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

public class BaseStructure {
}
