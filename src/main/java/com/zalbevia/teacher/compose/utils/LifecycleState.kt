package com.zalbevia.teacher.compose.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle

/** The latest event of [lifecycle] as compose state, see [Lifecycle.observeAsState]. */
@Composable
fun observeAsState(lifecycle: Lifecycle): State<Lifecycle.Event> = lifecycle.observeAsState()
