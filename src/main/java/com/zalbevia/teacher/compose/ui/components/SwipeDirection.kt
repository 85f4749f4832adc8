/*
 * Names the two horizontal directions a swipe can travel.
 */
package com.zalbevia.teacher.compose.ui.components

enum class SwipeDirection {
    StartToEnd, EndToStart
}
