package com.zalbevia.teacher.compose.utils

import androidx.compose.ui.unit.TextUnit

/** The text size [Int.rsp] of [value], as a plain call. */
fun getRsp(value: Int): TextUnit = value.rsp
