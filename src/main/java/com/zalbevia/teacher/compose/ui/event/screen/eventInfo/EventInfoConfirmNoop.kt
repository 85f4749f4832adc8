/*
 * An empty callback for places where confirming must do nothing.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

private val EventInfoConfirmNoop: () -> Unit = {}
