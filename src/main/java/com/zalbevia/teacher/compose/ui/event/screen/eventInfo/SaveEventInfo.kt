/*
 * Turns the event info screen's plain values into the State holders that saveEventWithImages and
 * saveEventAndPopBack expect, and picks one path by whether an event was passed.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavController
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.compose.ui.event.EventStore

/**
 * Saves the event info screen. With [event] (next step) the flow continues to the add-way or the
 * task screen, and the route is chosen from the event as it stands after saving; without it (the
 * leave-and-save prompt) the screen is popped after saving.
 */
internal suspend fun saveEventInfo(
    context: Context,
    viewModel: EventInfoViewModel,
    serverPickImages: List<String>,
    isUpdate: Boolean,
    navController: NavController,
    event: Event? = null
) {
    if (event != null) {
        // A live view: each read of value fetches EventStore.curEvent.value again, so reads after
        // saving see the stored event; the passed event's fields are never read.
        val currentEvent = object : State<Event> {
            override val value: Event
                get() = EventStore.curEvent.value
        }
        // Fresh mutableStateOf holders are made on each call, so writes the callee makes to them
        // never reach the caller.
        saveEventWithImages(
            context,
            viewModel,
            mutableStateOf(serverPickImages),
            mutableStateOf(isUpdate),
            navController,
            currentEvent
        )
    } else {
        saveEventAndPopBack(viewModel, context, mutableStateOf(serverPickImages), mutableStateOf(isUpdate), navController)
    }
}
