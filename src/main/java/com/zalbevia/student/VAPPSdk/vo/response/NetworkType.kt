package com.zalbevia.student.VAPPSdk.vo.response

/**
 * Network type reported to the caller; OTHER covers any connection that is neither WiFi nor
 * cellular.
 */
enum class NetworkType {
    WIFI, // WiFi
    CELLULAR, // 蜂窝移动网络
    OTHER // 未知
}
