/*
 * Enumerates exactly three network kinds, used by NetworkTypeResponse as its payload.
 */
package com.zalbevia.teacher.VAPPSdk.vo.response

enum class NetworkType {
    WIFI,
    CELLULAR,
    OTHER
}
