/*
 * Click object that forwards each invocation to the wrapped lambda.
 */
package com.zalbevia.teacher.compose.ui.appointAndRepublish

/**
 * 时间项点击
 */
class TimeItemClick(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClick.invoke()
    }
}
