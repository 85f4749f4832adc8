/*
 * Builds the homework home screen from two sources. PublishHwStore supplies the entrance list and
 * the icon for the "more" card, and HomeViewModel supplies the loading and guide flags. Tapping an
 * entrance opens its deep link through GlobalNavigationActivity. The "more" card and the header
 * action navigate inside the NavController graph, and back finishes the hosting activity. The
 * empty view, the guide and the loading view are emitted after the column, in that order, so how
 * they stack depends on the caller's layout.
 */
package com.zalbevia.teacher.compose.ui.publishHw.screen.home

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.zalbevia.student.R
import com.zalbevia.teacher.activity.GlobalNavigationActivity
import com.zalbevia.teacher.compose.data.publishHw.EntranceType
import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.ui.components.NoContent
import com.zalbevia.teacher.compose.ui.publishHw.PublishHwStore
import com.zalbevia.teacher.compose.ui.publishHw.Screen
import com.zalbevia.teacher.compose.ui.publishHw.screen.common.EntranceCard
import com.zalbevia.teacher.compose.ui.publishHw.screen.common.EntrancesGrid
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp

/**
 * 添加作业首页: the homework entrances from [PublishHwStore], then a card that opens the more
 * entrances; the header action opens the entrance management.
 */
@Composable
fun HomeScreen(navController: NavController, viewModel: HomeViewModel = viewModel()) {
    // Both store flows are collected as compose state, so the grid redraws whenever the store
    // publishes a new list or icon.
    val entrances by PublishHwStore.entrances.collectAsState()
    val moreIconUrl by PublishHwStore.moreIconUrl.collectAsState()
    // isLoading also gates the empty view, so an empty list during a load shows the spinner
    // instead of the empty message.
    val isLoading by viewModel.isLoading.collectAsState()
    val showGuide by viewModel.showGuide.collectAsState()
    // If this context is not an Activity, the back tap does nothing because of the safe cast
    // below.
    val context = LocalContext.current

    // Coming back from the management page without saving leaves local edits in the store; the
    // server order is loaded again so they are dropped.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time the screen enters composition, so this check
        // happens on every return to the screen and not on recomposition.
        if (PublishHwStore.hasLocalEntrancesChanged) {
            viewModel.refresh()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Header(
            title = "添加作业",
            actionText = "管理",
            onClickBack = { (context as? Activity)?.finish() },
            onClickAction = { navController.navigate(Screen.Manage.route) }
        )
        EntrancesGrid {
            // Items are keyed by entrance type, so types must be unique in the list. A lazy grid
            // throws on duplicate keys.
            items(entrances, key = { it.type }) { entrance ->
                EntranceCard(
                    entrance.type,
                    entrance.iconUrl,
                    onClick = {
                        GlobalNavigationActivity.routeByLinkUrl(context, entrance.deepLinkUrl)
                    },
                    name = entrance.name
                )
            }
            // The "more" card is added after the entrances on every layout, even when the list is
            // empty. It uses EntranceType.MORE.value as its key.
            item {
                EntranceCard(
                    EntranceType.MORE.value,
                    moreIconUrl,
                    onClick = { navController.navigate(Screen.More.route) },
                    name = stringResource(R.string.te_publish_more)
                )
            }
        }
    }

    // The empty view is shown only after loading ends, and the "more" card stays in the grid
    // behind it.
    if (entrances.isEmpty() && !isLoading) {
        NoContent()
    }

    if (showGuide) {
        Guide(onDismiss = { viewModel.dismissGuide() }, onClose = { viewModel.closeGuide() })
    }

    // Loading is emitted last, after the guide and the empty view.
    if (isLoading) {
        Loading()
    }
}

/**
 * First-visit hint about the management entry. A tap outside hides it for now; the button hides
 * it for good.
 */
@Composable
private fun Guide(onDismiss: () -> Unit, onClose: () -> Unit) {
    // A full-screen scrim at 60% black. Its click handler catches taps anywhere outside the
    // button, so they call onDismiss and do not reach the grid.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .noRippleClickable(onDismiss),
        contentAlignment = Alignment.TopEnd
    ) {
        // All offsets and sizes are multiplied by ratio so they follow the design width set in
        // Dp.kt.
        Column(
            modifier = Modifier.padding(top = 56.dp * ratio, end = 14.dp * ratio),
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = "点击「管理」可调整作业入口的顺序",
                color = Color.White,
                fontSize = 16.rsp
            )
            Spacer(modifier = Modifier.size(16.dp * ratio))
            // The button has its own click handler. In Compose the inner clickable takes the tap
            // first, so tapping it calls only onClose and never the scrim's onDismiss.
            Box(
                modifier = Modifier
                    .width(100.dp * ratio)
                    .height(36.dp * ratio)
                    .background(Color(0xFF259AFF), RoundedCornerShape(18.dp * ratio))
                    .noRippleClickable(onClose),
                contentAlignment = Alignment.Center
            ) {
                Text(text = "我知道了", color = Color.White, fontSize = 14.rsp, fontWeight = FontWeight.Medium)
            }
        }
    }
}
