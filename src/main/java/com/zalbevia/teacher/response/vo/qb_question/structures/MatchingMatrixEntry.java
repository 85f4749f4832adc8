package com.zalbevia.teacher.response.vo.qb_question.structures;

/**
 * One cell of a matching grid that should be matched.
 */
public class MatchingMatrixEntry extends BaseStructure {
}
