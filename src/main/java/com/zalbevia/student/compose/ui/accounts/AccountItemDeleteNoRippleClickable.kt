/*
 * Click callback that forwards each invocation to the delete action given at construction.
 */
package com.zalbevia.student.compose.ui.accounts

/**
 * noRippleClickable回调
 */
class AccountItemDeleteNoRippleClickable(private val onClickDelete: () -> Unit) : Function0<Unit> {
    override fun invoke() {
        onClickDelete()
    }
}
