package com.zalbevia.teacher.compose.data.event

/**
 * Each status carries a Byte code, kept separate from ordinal so reordering entries cannot change
 * stored values.
 */
enum class EventStatus(val value: Byte) {
    //草稿
    UNCOMPLETED(1),

    //未发布
    UNPUBLISHED(2),

    //已发布
    PUBLISHED(3),

    //进行中
    RUNNING(4),

    //已结束
    FINISHED(5),

    //已终止
    TERMINATED(6),
}
