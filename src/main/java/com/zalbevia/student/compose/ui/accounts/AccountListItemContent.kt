/*
 * Draws one lazy-list row by index: the Account's portrait, name and role, whether the view model
 * calls it current, the edit-mode flag, and new delete and switch handlers go to AccountItem.
 */
package com.zalbevia.student.compose.ui.accounts

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalbevia.student.manager.vo.Account

/**
 * just like： { index -> ... }
 */
class AccountListItemContent(
    private val items: List<Account>,
    private val viewModel: AccountListViewModel,
    private val isEditMode: MutableState<Boolean>,
    private val context: Context
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        with(items[index]) {
            // Reading isEditMode.value here makes rows recompose when edit mode toggles.
            AccountItem(
                portraitUrl,
                name,
                role,
                viewModel.isCurAccount(this),
                isEditMode.value,
                AccountListDeleteClick(context, this, viewModel),
                AccountListSwitchClick(viewModel, context, this)
            )
        }
    }
}
