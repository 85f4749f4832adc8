/*
 * Zero-argument callback that calls the view model's refreshBooks each time it runs.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

internal class SelectBookRefresh(
    private val viewModel: SelectBookViewModel
) : Function0<Unit> {
    override fun invoke() = viewModel.refreshBooks()
}
