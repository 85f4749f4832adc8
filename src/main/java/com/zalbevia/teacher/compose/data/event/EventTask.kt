/*
 * Describes one assignment round within a step: its index, topics and chosen book.
 */
package com.zalbevia.teacher.compose.data.event

data class EventTask(
    var id: Long? = null,
    val stepId: Long,
    // 第X次布置
    val idx: Int,
    // 题目
    var topics: List<Topic> = emptyList(),
    var bookId: Int? = null,
    var bookName: String? = null,
    var hasContent: Boolean = false,
)
