/*
 * Shows a Lottie animation inside Compose. A remembered factory inflates the layout, sizes the
 * Lottie view from dp values, sets its repeat count and starts playback. It then hands the
 * inflated root view to AndroidView.
 */
package com.zalbevia.teacher.compose.ui.components

import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import com.airbnb.lottie.LottieAnimationView

@Composable
fun LottieAnimation(@LayoutRes layoutResId:Int,
                    @IdRes lottieViewResId:Int,
                    width: Dp,
                    height: Dp,
                    repeatCount:Int){
    val density = LocalDensity.current
    // Keyed on every value the factory captures, so the lambda stays in step with those inputs.
    val inflateLottieView = remember(layoutResId, lottieViewResId,density,width,height,repeatCount){
        {context: Context ->
            val view = LayoutInflater.from(context).inflate(layoutResId,null)
            // The non-null assertion throws if the layout has no view with this id.
            val lottieView: LottieAnimationView = view.findViewById<LottieAnimationView>(lottieViewResId)!!
            // Dp converts to pixels at the current density, so 100.dp at density 2 gives 200 px.
            lottieView.layoutParams = with(density) { RelativeLayout.LayoutParams(width.roundToPx(),height.roundToPx())  }
            lottieView.repeatCount = repeatCount
            lottieView.playAnimation()
            view
        }
    }
    AndroidView(factory = inflateLottieView)
}
