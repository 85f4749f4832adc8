/*
 * Embeds a Lottie view from an inflated XML layout in Compose, sizes it and sets its repeat count
 * when it is created, then plays or pauses it as isPlaying changes.
 */
package com.zalbevia.student.compose.ui.components

import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import com.airbnb.lottie.LottieAnimationView

@Composable
fun LottieAnimation(
    @LayoutRes layoutResId: Int,
    @IdRes lottieViewResId: Int,
    width: Dp,
    height: Dp,
    repeatCount: Int,
    isPlaying: Boolean = true
) {
    // Held in Compose state so that assigning it inside the factory triggers a recomposition and
    // restarts the effect below.
    var lottieView: LottieAnimationView? by remember {
        mutableStateOf(null)
    }
    val density = LocalDensity.current
    // Runs once when the view is created: the layout must contain lottieViewResId or the !!
    // throws, and size and repeatCount are applied only here.
    AndroidView(factory = {
        val view = LayoutInflater.from(it).inflate(layoutResId, null)
        lottieView = view.findViewById(lottieViewResId)
        lottieView!!.layoutParams = RelativeLayout.LayoutParams(
            with(density) { width.roundToPx() },
            with(density) { height.roundToPx() },
        )
        lottieView!!.repeatCount = repeatCount
        view
    })
    // Also keyed on the view, because it is still null during the first composition.
    LaunchedEffect(isPlaying, lottieView) {
        if (isPlaying) {
            lottieView?.playAnimation()
        } else {
            lottieView?.pauseAnimation()
        }
    }
}
