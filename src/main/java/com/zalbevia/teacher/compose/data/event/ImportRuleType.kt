package com.zalbevia.teacher.compose.data.event

/**
 * Integer value codes are TOPIC 1 and PAGE 2.
 */
enum class ImportRuleType(val value: Int) {
    TOPIC(1),
    PAGE(2)
}
