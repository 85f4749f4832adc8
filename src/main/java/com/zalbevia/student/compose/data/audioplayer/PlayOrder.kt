/*
 * Play order for a list: list loop, random, or single-track loop.
 */
package com.zalbevia.student.compose.data.audioplayer

/**
 * 列表播放顺序
 */
enum class PlayOrder {
    LIST_LOOP,
    RANDOM,
    SINGLE_LOOP
}
