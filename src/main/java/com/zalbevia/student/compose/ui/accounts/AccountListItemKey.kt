/*
 * Turns a per-account key function into an index-based one; index 0 gives key(items[0]).
 */
package com.zalbevia.student.compose.ui.accounts

import com.zalbevia.student.manager.vo.Account

/**
 * just like： key = { index -> key(items[index]) }
 */
class AccountListItemKey(private val key: (Account) -> Any?, private val items: List<Account>) :
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
