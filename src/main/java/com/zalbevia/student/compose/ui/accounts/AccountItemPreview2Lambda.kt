/*
 * Singleton no-op Function0, usable wherever an empty callback is required.
 */
package com.zalbevia.student.compose.ui.accounts

object AccountItemPreview2Lambda : Function0<Unit> {
    override fun invoke() {
    }
}
