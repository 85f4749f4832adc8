/*
 * Holds one shared composable lambda that shows the choose-share-picture screen.
 */
package com.zalbevia.teacher.activity.event.publish

import androidx.compose.runtime.Composable

internal object ComposableSingletonsChooseSharePictureActivity {
  internal var lambda1: @Composable () -> Unit = { ChooseSharePictureScreen() }
}
