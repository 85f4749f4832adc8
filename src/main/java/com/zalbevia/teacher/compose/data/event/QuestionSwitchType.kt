package com.zalbevia.teacher.compose.data.event

/**
 * Codes are 1 and 3, so value differs from ordinal for AUTO_WHEN_COMPLETE.
 */
enum class QuestionSwitchType(val value: Int) {
    NO_LIMIT(1),
    AUTO_WHEN_COMPLETE(3),
}
