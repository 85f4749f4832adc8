/*
 * A no-argument callback object that passes its stored context to the view model's add-account
 * step when invoked.
 */
package com.zalbevia.student.compose.ui.accounts

import android.content.Context

/**
 * 添加账户回调
 */
class AccountListAddClick(
    private val viewModel: AccountListViewModel,
    private val context: Context
) : Function0<Unit> {
    /**
     * Navigation to add an account is left to the view model.
     */
    override fun invoke() {
        viewModel.jumpToAddAccount(context)
    }
}
