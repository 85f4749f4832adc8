package com.zalbevia.teacher.response.vo.qb_question.vo;

/**
 * The recognition model a recognition question refers to.
 */
public class MlModelVO extends BaseVO {
}
