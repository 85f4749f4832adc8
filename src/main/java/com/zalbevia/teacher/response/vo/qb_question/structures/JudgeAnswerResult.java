package com.zalbevia.teacher.response.vo.qb_question.structures;

/**
 * The scoring result of one answer in a batch score response.
 */
public class JudgeAnswerResult extends BaseStructure {
}
