/*
 * Three state flows ClassBookActivity writes to show, title and style its loader.
 */
package com.zalbevia.student.compose.ui.classbook

import kotlinx.coroutines.flow.MutableStateFlow

class LoadingState {
    val showLoading = MutableStateFlow(false)

    val loadingTitle =  MutableStateFlow("")
    val loadingTransparent = MutableStateFlow(false)
}
