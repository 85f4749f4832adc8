package com.zalbevia.teacher.compose.data.event

/**
 * Identifies which input field has focus, each with an integer code.
 */
enum class FocusInputType(val i: Int) {
    NO_FOCUS(0),
    START_DAY(1),
    END_DAY(2),
    PRE_COUNT(3),
}
