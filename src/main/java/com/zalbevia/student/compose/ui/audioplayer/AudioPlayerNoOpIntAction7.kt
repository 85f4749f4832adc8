/*
 * Private singleton (Int) -> Unit that receives an Int and ignores it.
 */
package com.zalbevia.student.compose.ui.audioplayer

private object AudioPlayerNoOpIntAction7 : (Int) -> Unit {
    override fun invoke(value: Int) {}
}
