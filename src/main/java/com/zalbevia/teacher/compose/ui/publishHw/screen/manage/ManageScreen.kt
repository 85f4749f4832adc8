/*
 * Renders the homework-entrance management screen as a two-column grid in two sections: the
 * current entrances and the optional ones, both read from the shared PublishHwStore. Long-pressing
 * a current entrance starts a drag, and each move is passed to the view model as a pair of item
 * keys. The header's save action calls saveHwEntrances and leaves the screen only from that call's
 * completion callback. A loading overlay is drawn over the whole screen while the view model
 * reports loading.
 */
package com.zalbevia.teacher.compose.ui.publishHw.screen.manage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.zalbevia.teacher.compose.ui.components.Header
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.ui.publishHw.PublishHwStore
import com.zalbevia.teacher.compose.utils.getRatio
import com.zalbevia.teacher.compose.utils.getRsp

import org.burnoutcrew.reorderable.detectReorderAfterLongPress
import org.burnoutcrew.reorderable.reorderable
import org.burnoutcrew.reorderable.rememberReorderableLazyGridState

/**
 * 管理页面
 */
@Composable
fun ManageScreen(navController: NavController, viewModel: ManageViewModel = viewModel()) {
    // Both lists come from the shared store rather than the view model, so any change the view
    // model makes there recomposes this grid.
    val entrances by PublishHwStore.entrances.collectAsState()
    val moreEntrances by PublishHwStore.moreEntrances.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    Column(
        modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        Header(title = "管理入口", actionText = "保存", onClickBack = {
            navController.popBackStack()
        }, onClickAction = {
            viewModel.saveHwEntrances {
                // Navigation happens only in the save callback, so the screen stays open until
                // saving reports completion.
                navController.popBackStack()
            }
        })

        // 仅对带整数 key 的入口做位置交换
        val state = rememberReorderableLazyGridState(onMove = { from, to ->
            if (from.key is Int && to.key is Int) {
                // The keys passed here are entrance types, not list positions, because only the
                // entrance items are given explicit keys.
                viewModel.moveHomework(from.key as Int, to.key as Int)
            }
        }, canDragOver = { draggedOver, _ -> draggedOver.key is Int })

        // The two fixed columns are what addOneRow and supplementRow depend on to keep each
        // section title on its own row.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxWidth()
                .reorderable(state)
                .detectReorderAfterLongPress(state),
            state = state.gridState,
            contentPadding = PaddingValues(16.dp * getRatio(), 20.dp * getRatio(), 16.dp * getRatio()),
            verticalArrangement = Arrangement.spacedBy(16.dp * getRatio()),
            horizontalArrangement = Arrangement.spacedBy(15.dp * getRatio())
        ) {
            // 现有管理入口
            addOneRow {
                AreaTitle(text = "拖动调整管理入口顺序")
            }
            // When the list is empty, the hint and its divider fill the first row of the section.
            if (entrances.isEmpty()) {
                addOneRow {
                    Text(
                        text = "点击添加作业 > 管理入口",
                        color = Color(0xff83899D),
                        fontSize = getRsp(16),
                        lineHeight = getRsp(24)
                    )
                }
            }
            // Each type becomes the grid key, so two entrances with the same type would break the
            // lazy grid's requirement that keys are unique.
            items(entrances, key = { it.type }) { entrance ->
                hwEntranceItem(entrance, state, viewModel)
            }
            // With three entrances, 3 % 2 = 1 adds one filler cell, making four cells, so the next
            // title starts a new row.
            supplementRow(entrances.size)

            // 可选管理入口
            addOneRow {
                AreaTitle(text = "拖到上方区域添加管理入口")
            }
            // These items have no explicit key, so canDragOver never accepts them as drop targets.
            items(moreEntrances) { entrance ->
                moreHwEntranceItem(entrance, viewModel)
            }
            supplementRow(moreEntrances.size)
            item {
                Spacer(modifier = Modifier.height(20.dp * getRatio()))
            }
        }
    }
    // The overlay is emitted after the Column so it is drawn on top of the grid.
    if (isLoading) {
        Loading()
    }
}

/**
 * Emits two single-cell items, the content and then a divider. Starting at a row boundary, they
 * fill exactly one row of the two-column grid.
 */
fun LazyGridScope.addOneRow(content: @Composable() (() -> Unit)) {
    item {
        content()
    }
    item {
        Divider(
            color = Color(0xFFDFDFDF), modifier = Modifier
                .padding(top = 16.dp * getRatio())
                .fillMaxWidth()
                .height(1.dp)
        )
    }
}

// 数量为奇数时补一个空位，使下一行从新行开始
fun LazyGridScope.supplementRow(length: Int) {
    // An even length, including zero, adds nothing; only an odd count leaves the last row half
    // full and needs a filler.
    if (length % 2 == 1) {
        item {
            Spacer(modifier = Modifier.height(0.dp))
        }
    }
}

@Composable
fun AreaTitle(
    text: String
) {
    Text(
        text = text,
        color = Color(0xFF4D4D4D),
        fontSize = getRsp(16),
        lineHeight = getRsp(24)
    )
}
