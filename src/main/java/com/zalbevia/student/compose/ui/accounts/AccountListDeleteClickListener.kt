package com.zalbevia.student.compose.ui.accounts

import android.content.Context
import android.view.View
import com.zalbevia.student.manager.vo.Account

/**
 * 删除账号回调
 */
class AccountListDeleteClickListener(
    private val viewModel: AccountListViewModel,
    private val context: Context,
    private val account: Account
) : View.OnClickListener {
    /**
     * Used as the confirm listener in AccountListDeleteClick, so removal follows the dialog
     * choice. The view argument is ignored.
     */
    override fun onClick(view: View?) {
        viewModel.removeAccount(context, account)
    }
}
