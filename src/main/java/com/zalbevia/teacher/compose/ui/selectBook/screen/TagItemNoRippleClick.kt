/*
 * Wraps a no-argument click lambda and calls it each time this is invoked.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

class TagItemNoRippleClick(private val onClick: () -> Unit) : Function0<Unit> {
    override fun invoke() = onClick()
}
