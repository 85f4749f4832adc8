/*
 * On click, it reports the opposite of the checked state captured at construction. For example,
 * isCheck true sends false.
 */
package com.zalbevia.teacher.compose.ui.reissueCourse.screen

private class RoundCheckoutBoxClickAction(private val onClick: (Boolean) -> Unit, private val isCheck: Boolean) : () -> Unit {
    override fun invoke() {
        onClick(!isCheck)
    }
}
