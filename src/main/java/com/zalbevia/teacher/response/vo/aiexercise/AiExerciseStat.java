/*
 * Counts completed questions and mastered and wrong knowledge items, listing the wrong ones as
 * tags.
 */
package com.zalbevia.teacher.response.vo.aiexercise;

import java.util.List;

public class AiExerciseStat {

    public int completeQuestionCount;

    public int masterKnowledgeCount;

    public int wrongKnowledgeCount;

    public List<Tag> wrongKnowledgeTagList;
}
