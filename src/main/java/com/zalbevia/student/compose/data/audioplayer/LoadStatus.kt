package com.zalbevia.student.compose.data.audioplayer

/**
 * 声音资源的状态
 */
enum class LoadStatus {
    // 未加载资源
    UNLOAD,
    // 加载中
    LOADING,
    // 加载成功
    SUCCESS,
    // 加载失败
    FAILED
}
