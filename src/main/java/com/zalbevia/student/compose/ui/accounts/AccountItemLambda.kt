/*
 * Singleton no-op callback; invoking it does nothing and returns Unit.
 */
package com.zalbevia.student.compose.ui.accounts

object AccountItemLambda : Function0<Unit> {
    override fun invoke() {
    }
}
