/*
 * Holds two fixed composable lambdas for lazy grid items, each drawing an empty square Spacer with
 * sides of ratio times one dp.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.zalbevia.teacher.compose.utils.ratio

/** Static singletons for select book screen  */
object ComposableSingletonsSelectBookScreen {
    /**
     * Takes the item index as an Int but ignores it, so every item gets the same spacer.
     */
    internal val `lambda-1`: @Composable LazyGridItemScope.(Int) -> Unit = {
        Spacer(modifier = Modifier.size(ratio * 1.dp))
    }
    /**
     * Same spacer, but taking no index.
     */
    internal val `lambda-2`: @Composable LazyGridItemScope.() -> Unit = {
        Spacer(modifier = Modifier.size(ratio * 1.dp))
    }
}
