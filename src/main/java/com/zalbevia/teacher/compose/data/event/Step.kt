/*
 * Pairs a Long id with an Int task count, compared by value.
 */
package com.zalbevia.teacher.compose.data.event

data class Step(
    val id: Long,
    val taskCount: Int
)
