/*
 * Supplies a file-private callable that does nothing when invoked and returns Unit.
 */
package com.zalbevia.teacher.compose.ui.components

private object HeaderEmptyAction2 : () -> Unit {
    override fun invoke() = Unit
}
