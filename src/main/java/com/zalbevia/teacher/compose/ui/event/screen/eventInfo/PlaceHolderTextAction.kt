package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

// 空点击事件
private val placeHolderTextAction = {
}
