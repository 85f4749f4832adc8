/*
 * Passes the integer it receives to the view model's createOrDeleteCollection without changing it.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

internal class SelectBookCollectionChange(
    private val viewModel: SelectBookViewModel
) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        viewModel.createOrDeleteCollection(p1)
    }
}
