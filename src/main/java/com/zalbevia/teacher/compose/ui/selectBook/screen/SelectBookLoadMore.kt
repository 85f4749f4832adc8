/*
 * Zero-argument callback that asks the view model to load more books.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

internal class SelectBookLoadMore(
    private val viewModel: SelectBookViewModel
) : Function0<Unit> {
    override fun invoke() = viewModel.loadMoreBooks()
}
