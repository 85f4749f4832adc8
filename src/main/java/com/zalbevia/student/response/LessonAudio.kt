/*
 * Describes one lesson's audio and lyrics URLs; topicId may be null.
 */
package com.zalbevia.student.response

data class LessonAudio(
    val lessonId: Int,
    val topicId: Int?,
    val info: String,
    val audioUrl: String,
    val lyricsUrl: String
)
