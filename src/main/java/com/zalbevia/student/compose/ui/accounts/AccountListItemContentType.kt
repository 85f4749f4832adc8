/*
 * Adapts a per-account content type to index lookup: index 1 yields contentType(items[1]);
 * out-of-range indices throw.
 */
package com.zalbevia.student.compose.ui.accounts

import com.zalbevia.student.manager.vo.Account

/**
 * just like： contentType = { index -> contentType(items[index]) }
 */
class AccountListItemContentType(
    private val contentType: (Account) -> Any?,
    private val items: List<Account>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
