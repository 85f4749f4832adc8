/*
 * Mutable import settings: topic and question counts, a day range starting at day 1, rule type and
 * per-count.
 */
package com.zalbevia.teacher.compose.data.event

data class ImportRuleState(
        var topicCount: Int = 0,
        var questionCount: Int = 0,
        var importFromDay: Int = 1,
        var importToDay: Int = 1,
        var importRuleType: ImportRuleType = ImportRuleType.TOPIC,
        var importPerCount: Int = 1
)
