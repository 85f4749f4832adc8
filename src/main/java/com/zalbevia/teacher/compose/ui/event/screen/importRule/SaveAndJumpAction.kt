/*
 * Save action: it stops early if the day check fails. Otherwise it raises at most one prompt flag
 * and saves and navigates only when no page check applies.
 */
package com.zalbevia.teacher.compose.ui.event.screen.importRule

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavController

import com.zalbevia.teacher.compose.data.event.ImportRuleState

class SaveAndJumpAction(
    private val viewModel: ImportRuleViewModel,
    private val navController: NavController,
    private val state: State<ImportRuleState>,
    private val showPageShortagePromote: MutableState<Boolean>,
    private val showPageExceedPromote: MutableState<Boolean>,
    private val showImportOverlayPromote: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // When this check fails, the action sets no prompt flag and does not save.
        if (!checkDayInput(state.value)) {
            return
        }
        // 判断页数
        if (isPageShortage(state.value)) {
            showPageShortagePromote.value = true
        } else if (isPageExceed(state.value)) {
            showPageExceedPromote.value = true
        } else if (isPageOverlay(state.value)) {
            showImportOverlayPromote.value = true
        } else {
            // 保存并继续
            viewModel.saveQuickTaskAndJump(navController)
        }
    }
}
