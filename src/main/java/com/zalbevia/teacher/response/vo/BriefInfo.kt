package com.zalbevia.teacher.response.vo

/**
 * 教学简介信息
 */
data class BriefInfo(
    /**
     * 教材名称
     */
    var bookName: String,

    /**
     * 课次名称
     */
    var lessonText: String,

    /**
     * 话题名称
     */
    var topicText: String
)
