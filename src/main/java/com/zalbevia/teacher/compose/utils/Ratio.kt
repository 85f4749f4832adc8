package com.zalbevia.teacher.compose.utils

import androidx.compose.ui.unit.TextUnit

/** The current design-width scale, [ratio], as a call. */
fun getRatio(): Float = ratio

/** The text size [Int.rsp] as a call on the number. */
fun Int.getRsp(): TextUnit = this.rsp
