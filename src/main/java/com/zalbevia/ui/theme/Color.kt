/*
 * Declares two opaque gray Compose colors as top-level ARGB constants.
 */
package com.zalbevia.ui.theme

import androidx.compose.ui.graphics.Color

val Color_FFE1E1E1 = Color(0xFFE1E1E1)
val Color_FFA0A0A0 = Color(0xFFA0A0A0)
