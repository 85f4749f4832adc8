/*
 * Function object that forwards each call to the wrapped onClick lambda.
 */
package com.zalbevia.student.compose.ui.components

internal class PagerTextOnClick(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() = onClick()
}
