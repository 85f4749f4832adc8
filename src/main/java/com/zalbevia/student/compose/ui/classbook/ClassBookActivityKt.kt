/*
 * Defines the log tag ClassBookActivity's onCreate logs under.
 */
@file:JvmName("ClassBookActivityKt")

package com.zalbevia.student.compose.ui.classbook

internal const val TAG = "ClassBookActivity"
