package com.zalbevia.teacher.response.vo.qb_question.structures;

/**
 * One group of a before-lesson package.
 */
public class BeforeLessonPackageGroup extends BaseStructure {
}
