/*
 * Lazy-list item that renders AddAccountBox with a click handler built from the held view model
 * and context; the scope goes unused.
 */
package com.zalbevia.student.compose.ui.accounts

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * 添加账号界面
 */
class AccountListAddItemContent(
    private val viewModel: AccountListViewModel,
    private val context: Context
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        AddAccountBox(AccountListAddClick(viewModel, context))
    }
}
