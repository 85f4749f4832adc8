/*
 * Turns an androidx Lifecycle into compose state. A remembered MutableState holds the last event,
 * and an observer writes each new event into it, so any composable that reads it recomposes on
 * every transition.
 */
package com.zalbevia.teacher.compose.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * The latest event of this lifecycle as compose state (ON_ANY until the first one arrives); the
 * observer is removed when the caller leaves the composition.
 */
@Composable
fun Lifecycle.observeAsState(): State<Lifecycle.Event> {
    val state = remember { mutableStateOf(Lifecycle.Event.ON_ANY) }
    // The effect is keyed on this lifecycle. A different lifecycle disposes the old observer and
    // registers on the new one, while the remembered state keeps its last value.
    DisposableEffect(this) {
        val observer = LifecycleEventObserver { _, event ->
            state.value = event
        }
        // When an observer is added, the lifecycle replays the events up to its current state. The
        // value therefore moves past ON_ANY as soon as the observer is registered.
        this@observeAsState.addObserver(observer)
        onDispose {
            this@observeAsState.removeObserver(observer)
        }
    }
    return state
}
