/*
 * Inserts text before the last dot, so ("song.mp3", "_tmp") gives "song_tmp.mp3".
 */
package com.zalbevia.teacher.activity.utils

fun insertStringInPath(path: String, insert: String): String {
    val dotIndex = path.lastIndexOf(".")
    val newString = StringBuilder(path.substring(0, dotIndex))
            .append(insert)
            .append(path.substring(dotIndex))
            .toString()
    return newString
}
