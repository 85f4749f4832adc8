/*
 * Lists three swipe states: Default, or swiped toward either side.
 */
package com.zalbevia.teacher.compose.ui.components

enum class SwipeValue {
    Default,
    SwipeToStart,
    SwipeToEnd
}
