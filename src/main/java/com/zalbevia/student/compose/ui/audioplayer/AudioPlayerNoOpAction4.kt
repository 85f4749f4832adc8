/*
 * Private singleton () -> Unit whose invoke body is empty, doing nothing.
 */
package com.zalbevia.student.compose.ui.audioplayer

private object AudioPlayerNoOpAction4 : () -> Unit {
    override fun invoke() {}
}
