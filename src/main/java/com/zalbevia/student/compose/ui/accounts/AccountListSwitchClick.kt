/*
 * A no-argument callback object that stores a view model, context and account, so a list row can
 * trigger a switch to that specific account.
 */
package com.zalbevia.student.compose.ui.accounts

import android.content.Context
import com.zalbevia.student.manager.vo.Account

/**
 * 账户切换
 */
class AccountListSwitchClick(
    private val viewModel: AccountListViewModel,
    private val context: Context,
    private val account: Account
) : Function0<Unit> {
    /**
     * Switching is left to the view model, using the account captured when this object was built.
     */
    override fun invoke() {
        viewModel.switchAccount(context, account)
    }
}
