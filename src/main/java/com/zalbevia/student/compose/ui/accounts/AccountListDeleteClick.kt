/*
 * A no-argument callback that asks for confirmation before an account is deleted. The dialog
 * message names the account, and the confirm action is an AccountListDeleteClickListener built
 * from the same view model, context and account.
 */
package com.zalbevia.student.compose.ui.accounts

import android.content.Context
import com.zalbevia.student.manager.vo.Account
import com.zalbevia.student.utils.DialogUtils

/**
 * 删除账号弹窗
 */
class AccountListDeleteClick(
    private val context: Context,
    private val account: Account,
    private val viewModel: AccountListViewModel
) : Function0<Unit> {
    override fun invoke() {
        // Removal is not done here. It is passed to the dialog as the confirm action, and null is
        // passed for the other action, so the account stays unless the user confirms.
        DialogUtils.showConfirmCancelDialog(
            context,
            "确认删除账号${account.name}？删除以后将无法快捷登录",
            AccountListDeleteClickListener(viewModel, context, account),
            null
        )
    }
}
