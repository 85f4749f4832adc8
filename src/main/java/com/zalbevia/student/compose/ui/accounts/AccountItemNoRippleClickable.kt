/*
 * Click callback that simply runs the wrapped onClick on every invocation.
 */
package com.zalbevia.student.compose.ui.accounts

/**
 * noRippleClickable回调
 */
class AccountItemNoRippleClickable(private val onClick: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        onClick()
    }
}
