/*
 * An enum naming two edit kinds, ADD and REMOVE, with no extra data.
 */
package com.zalbevia.teacher.compose.ui.publishHw.screen.common

enum class HwEditType {
    ADD,
    REMOVE;
}
