/*
 * Holds an id, optional type byte, title and a reassignable question list.
 */
package com.zalbevia.teacher.compose.data.event

data class Topic(
    val id: Int,
    val type: Byte?,
    val foreignTitle: String,
    var questions: List<Question>
)
