/*
 * Provides the two cards of the entrance management grid. Both draw EntranceCard in edit mode and
 * differ only in their badge: REMOVE calls removeHomework, and ADD calls addHomework, each with
 * the type that EntranceCard hands back. Only the shown-entrance card is wrapped in
 * ReorderableItem, so only shown entrances can be dragged to reorder. The other cards stay fixed
 * until they are added.
 */
package com.zalbevia.teacher.compose.ui.publishHw.screen.manage

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.zalbevia.teacher.compose.data.publishHw.HwEntrance
import com.zalbevia.teacher.compose.ui.publishHw.screen.common.EntranceCard
import com.zalbevia.teacher.compose.ui.publishHw.screen.common.HwEditType
import org.burnoutcrew.reorderable.ReorderableItem
import org.burnoutcrew.reorderable.ReorderableLazyGridState

/**
 * A shown entrance: draggable (keyed by its type, as the grid's items are) and removable through
 * its badge.
 */
@Composable
fun LazyGridItemScope.hwEntranceItem(
    entrance: HwEntrance,
    state: ReorderableLazyGridState,
    viewModel: ManageViewModel
) {
    // The content lambda ignores its argument, so the card looks the same while it is being
    // dragged as at rest.
    ReorderableItem(state, key = entrance.type) { _ ->
        EntranceCard(
            key = entrance.type,
            iconUrl = entrance.iconUrl,
            editable = true,
            hwEditType = HwEditType.REMOVE,
            onclickEdit = { type -> viewModel.removeHomework(type) },
            name = entrance.name
        )
    }
}

/**
 * An entrance that can be added to the shown ones through its badge.
 */
@Composable
fun moreHwEntranceItem(entrance: HwEntrance, viewModel: ManageViewModel) {
    // This card has no reorder wrapper and no key here, so it is placed wherever the caller emits
    // it.
    EntranceCard(
        key = entrance.type,
        iconUrl = entrance.iconUrl,
        editable = true,
        hwEditType = HwEditType.ADD,
        onclickEdit = { type -> viewModel.addHomework(type) },
        name = entrance.name
    )
}
