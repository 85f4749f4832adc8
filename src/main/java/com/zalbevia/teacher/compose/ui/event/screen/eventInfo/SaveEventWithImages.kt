/*
 * Saves the event, then picks the next screen. Cached "sign_in" images are read, the server image
 * list is uploaded, and the event is created or updated under the current organization; the
 * callback then navigates.
 */
package com.zalbevia.teacher.compose.ui.event.screen.eventInfo

import android.content.Context
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.zalbevia.common.utils.ImageKtUtils
import com.zalbevia.teacher.compose.data.event.Event
import com.zalbevia.teacher.compose.ui.event.EventStore
import com.zalbevia.teacher.compose.ui.event.Screen

internal suspend fun saveEventWithImages(
    context: Context,
    viewModel: EventInfoViewModel,
    serverPickImages: State<List<String>>,
    isUpdate: State<Boolean>,
    navController: NavController,
    event: State<Event>
) {
    val localPickImages = ImageKtUtils.getCacheImages(context, "sign_in")
    viewModel.uploadImage(context, serverPickImages.value)
    val curOrganization = EventStore.curOrganization!!
    viewModel.createOrUpdateEvent(
        curOrganization.id,
        (isUpdate.value || localPickImages.isEmpty())
    ) {
        // A null content-day list counts as empty, so such an event goes to the add-way chooser.
        if (event.value.taskCount == 0 && (event.value.hasContentDays ?: emptyList()).isEmpty()) {
            //跳转到选择添加方式界面
            navController.navigate(Screen.ChooseAddWay.route) {
                launchSingleTop = true
            }
        } else
            navController.navigate(Screen.EventTask.route) {
                launchSingleTop = true
            }
    }
}
