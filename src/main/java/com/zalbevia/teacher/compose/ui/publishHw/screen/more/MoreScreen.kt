/*
 * Shows the "more" entrances from PublishHwStore as a grid of cards under a header, and shows an
 * empty-state view when there are none. The list is observed as state, so the grid recomposes when
 * the store's list changes. Tapping a card passes its deepLinkUrl to GlobalNavigationActivity for
 * routing, and the header's back action pops the NavController stack.
 */
package com.zalbevia.teacher.compose.ui.publishHw.screen.more

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController

import com.zalbevia.teacher.activity.GlobalNavigationActivity
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.NoContent
import com.zalbevia.teacher.compose.ui.publishHw.PublishHwStore
import com.zalbevia.teacher.compose.ui.publishHw.screen.common.EntranceCard
import com.zalbevia.teacher.compose.ui.publishHw.screen.common.EntrancesGrid

@Composable
fun MoreScreen(
    navController: NavController
) {
    val entrances by PublishHwStore.moreEntrances.collectAsState()
    // Read here during composition because the click lambdas run later, outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Header(
            title = "更多内容",
            onClickBack = {
                navController.popBackStack()
            }
        )

        EntrancesGrid() {
            // Builds one card per entrance, in list order.
            items(entrances) { entrance ->
                EntranceCard(
                    entrance.type,
                    entrance.iconUrl,
                    onClick = {
                        GlobalNavigationActivity.routeByLinkUrl(
                            context,
                            entrance.deepLinkUrl
                        )
                    },
                    name = entrance.name
                )
            }
        }

    }

    // NoContent is emitted beside the Column, not inside it, so it lands in the caller's layout
    // rather than below the header.
    if (entrances.isEmpty()) {
        NoContent()
    }
}
