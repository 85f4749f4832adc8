/*
 * Holds three string constants used as keys shared across the module.
 */
package com.zalbevia.teacher.utils

object Constants {
    const val RESULT_DATA = "resultData"
    const val LOCAL_IMAGE_KEY = "localImageKey"
    const val SERVER_IMAGE_KEY = "serverImageKey"
}
