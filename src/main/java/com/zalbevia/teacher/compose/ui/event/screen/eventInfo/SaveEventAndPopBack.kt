/*
 * Calls uploadImage with the server image list, then creates or updates the event under the
 * current organization, passing a callback that pops the back stack.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.zalbevia.teacher.compose.ui.event.EventStore

internal suspend fun saveEventAndPopBack(
    viewModel: EventInfoViewModel,
    context: Context,
    serverPickImages: State<List<String>>,
    isUpdate: State<Boolean>,
    navController: NavController
) {
    viewModel.uploadImage(context, serverPickImages.value)
    // The non-null assertion throws when no current organization is set.
    val curOrganization = EventStore.curOrganization!!
    viewModel.createOrUpdateEvent(curOrganization.id, isUpdate.value) {
        navController.popBackStack()
    }
}
