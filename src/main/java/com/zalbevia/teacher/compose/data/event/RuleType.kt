package com.zalbevia.teacher.compose.data.event

/**
 * Rule kinds carry Byte codes 1 to 3, each one above its ordinal.
 */
enum class RuleType(val value: Byte) {
    DAILY_WORK(1),
    COMPETITION(2),
    NEW_DAILY_WORK(3)
}
