/*
 * Returns null for any item, giving all items one shared content type.
 */
package com.zalbevia.student.compose.ui.accounts

object AccountListDefaultType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
