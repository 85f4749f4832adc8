/*
 * Each speed pairs a display label with its float multiplier, e.g. X1_25 shows "1.25x" and carries
 * 1.25f.
 */
package com.zalbevia.student.compose.data.audioplayer

/**
 * 播放速度
 */
enum class PlaySpeed(val str: String, val value: Float) {
    X0_5("0.5x", 0.5f),
    X0_75("0.75x", 0.75f),
    X1("1x", 1f),
    X1_25("1.25x", 1.25f),
    X1_5("1.5x", 1.5f),
    X1_75("1.75x", 1.75f),
    X2("2x", 2.0f),
    X2_5("2.5x", 2.5f)
}
