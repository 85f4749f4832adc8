/*
 * Daily step window for event forms, with defaults.
 */
package com.zalbevia.teacher.compose.data.event

/**
 * Defaults are 21,600,000 ms (6 h) and 82,800,000 ms (23 h); dayAmount may be null.
 */
data class FormDailyStepConfig(var stepStartTimeOffsetMillis: Long = 21600 * 1000L,
                               var stepEndTimeOffsetMillis: Long = 82800 * 1000L,
                               var dayAmount: Int? = 10)
