/*
 * Enumerates three check states with no fields or behavior attached.
 */
package com.zalbevia.teacher.compose.ui.event.screen.chooseTopic

enum class CheckStep {
    CLEAN,
    START,
    START_END
}
