/*
 * Builds the textbook selection screen as a two-page HorizontalPager under a PagerHeader, drawn
 * entirely from one SelectBookViewModel state flow. User actions go out through small handler
 * objects that wrap the view model: book click, pin toggle, search-type change, tag click, refresh
 * and load more. The view model answers with new state that redraws both pages. The hosting
 * lifecycle drives the return from book search, because every resume asks the view model for a
 * pending search result.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.pager.ExperimentalPagerApi
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState
import com.zalbevia.student.R
import com.zalbevia.teacher.compose.data.publishHw.EntranceType
import com.zalbevia.teacher.compose.data.selectBook.BookTag
import com.zalbevia.teacher.compose.ui.components.Loading
import com.zalbevia.teacher.compose.ui.components.NoContent
import com.zalbevia.teacher.compose.ui.components.PagerHeader
import com.zalbevia.teacher.compose.ui.components.Recompose
import com.zalbevia.teacher.compose.ui.components.SwipeToRefresh
import com.zalbevia.teacher.compose.utils.noRippleClickable
import com.zalbevia.teacher.compose.utils.observeAsState
import com.zalbevia.teacher.compose.utils.ratio
import com.zalbevia.teacher.compose.utils.rsp
import com.zalbevia.teacher.response.vo.Book

/**
 * These titles are both the header labels and the keys matched in the pager's when, and their
 * position in pages gives each page's index.
 */
private const val COMMON_PAGE = "常用"
private const val BOOK_PAGE = "课本"

/**
 * 教材选择: a "常用" page with the pinned (collection) and recently used books, and a "课本" page
 * with type and tag filters over a paged book list. Tapping a book opens its detail; a long press
 * pins or unpins it. The header action opens the book search, whose result is opened on return.
 */
@OptIn(ExperimentalPagerApi::class)
@Composable
fun SelectBookScreen(
    entranceType: EntranceType,
    fromRn: Boolean,
    viewModel: SelectBookViewModel = viewModel(factory = SelectBookViewModelFactory(entranceType, fromRn))
) {
    val context = LocalContext.current
    val state by viewModel.state.collectAsState()
    val recomposeKey by viewModel.recomposeKey.collectAsState()
    val pages = remember { listOf(COMMON_PAGE, BOOK_PAGE) }
    val pagerState = rememberPagerState()
    // Starts as ON_ANY and then follows each lifecycle transition of the host.
    val lifecycleEvent by LocalLifecycleOwner.current.lifecycle.observeAsState()

    // A book picked on the search page is opened once this page is shown again.
    if (lifecycleEvent == Lifecycle.Event.ON_RESUME) {
        // The effect enters composition when the event becomes ON_RESUME and leaves on the next
        // event, such as ON_PAUSE. With key Unit it therefore runs exactly once per resume.
        LaunchedEffect(Unit) {
            // A null result means nothing was picked on the search page, so nothing is opened.
            viewModel.getSearchResultIfCould()?.let { viewModel.clickBook(context, it) }
        }
    }

    // With no pinned and no recent books the book page is shown first.
    LaunchedEffect(state.isBookListEmpty) {
        // The effect restarts whenever the flag changes, but it scrolls only when the flag is
        // true. When the flag turns false the pager stays where it is. pages.indexOf(BOOK_PAGE) is
        // 1 here.
        if (state.isBookListEmpty) {
            pagerState.scrollToPage(pages.indexOf(BOOK_PAGE))
        }
    }

    // This click handler is remembered against viewModel and context, so both pages get the same
    // instance across recompositions. The other handlers below are created again on every
    // recomposition.
    val onClickBook = remember(viewModel, context) { SelectBookClickBook(viewModel, context) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header and the pager share one pagerState, so scrolling from the empty-list effect
        // moves both.
        PagerHeader(
            pagerState = pagerState,
            pages = pages,
            actionIcon = R.drawable.ic_search,
            onClickBack = { (context as? Activity)?.finish() },
            onClickAction = { viewModel.jumpSearchBook(context) }
        )
        // The when has no else branch. pages holds only the two constants, so every page index
        // matches one branch.
        HorizontalPager(count = pages.size, state = pagerState) { page ->
            when (pages[page]) {
                COMMON_PAGE -> CommonPage(
                    state = state,
                    onClickBook = onClickBook,
                    onLongPressBook = SelectBookCollectionChange(viewModel)
                )

                BOOK_PAGE -> BookPage(
                    state = state,
                    onClickSearchType = SelectBookSearchTypeChange(viewModel),
                    onClickTag = SelectBookTagClick(viewModel),
                    onRefresh = SelectBookRefresh(viewModel),
                    onLoadMore = SelectBookLoadMore(viewModel),
                    onClickBook = onClickBook
                )
            }
        }
    }

    // Loading is emitted after the column, and the recompose key follows it.
    if (state.isLoading) {
        Loading()
    }

    // Tag selection is changed in place; the key makes the filters redraw.
    Recompose(recomposeKey)
}

@Composable
private fun CommonPage(
    state: SelectBookState,
    onClickBook: (Book) -> Unit,
    onLongPressBook: (Int) -> Unit
) {
    // NoContent needs a successful collection load. Before that, empty lists produce an empty grid
    // instead of the empty message.
    if (state.isCollectionSuccess && state.collectionBooks.isEmpty() && state.historyBooks.isEmpty()) {
        NoContent()
        return
    }
    // The grid uses three fixed columns, and bookCells' filler count assumes that number.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 14.dp * ratio, vertical = 16.dp * ratio),
        verticalArrangement = Arrangement.spacedBy(16.dp * ratio),
        horizontalArrangement = Arrangement.spacedBy(13.dp * ratio)
    ) {
        // Pinned books come first, then recent ones. A section with no books gets neither a title
        // nor cells.
        if (state.collectionBooks.isNotEmpty()) {
            sectionTitle("置顶教材（长按取消置顶）")
            bookCells(state.collectionBooks, onClickBook, onLongPressBook)
        }
        if (state.historyBooks.isNotEmpty()) {
            sectionTitle("最近使用（长按置顶）")
            bookCells(state.historyBooks, onClickBook, onLongPressBook)
        }
    }
}

private fun LazyGridScope.sectionTitle(title: String) {
    // maxLineSpan makes the title take a whole row, so each section's books start at column one.
    item(span = { GridItemSpan(maxLineSpan) }) {
        Text(
            text = title,
            color = Color(0xFF4D4D4D),
            fontSize = 16.rsp,
            fontWeight = FontWeight.Medium
        )
    }
}

private fun LazyGridScope.bookCells(
    books: List<Book>,
    onClickBook: (Book) -> Unit,
    onLongPressBook: (Int) -> Unit
) {
    // CommonPageBookItem builds the cell for a given index, and each grid item passes its own
    // scope and index to it. The items have no keys, so they are identified by position.
    val content = CommonPageBookItem(books, onClickBook, onLongPressBook)
    items(count = books.size) { i -> content(this, i) }
    // Fill up the last row so the next section starts on a new one
    if (books.size % 3 != 0) {
        // For example, 7 books leave 7 % 3 = 1, so 2 empty cells are added. 6 books need none.
        items(count = 3 - books.size % 3, itemContent = ComposableSingletonsSelectBookScreen.`lambda-1`)
    }
}

@Composable
private fun BookPage(
    state: SelectBookState,
    onClickSearchType: (BookTag) -> Unit,
    onClickTag: (BookTag) -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onClickBook: (Book) -> Unit
) {
    // Remembered so the scroll position survives recomposition and scrollToTop always targets this
    // grid.
    val gridState = rememberLazyGridState()
    // Jumps to the first item at zero offset. It is remembered per gridState so SwipeToRefresh
    // gets a stable function.
    val scrollToTop: suspend () -> Unit = remember(gridState) {
        { gridState.scrollToItem(0, 0) }
    }
    Column(modifier = Modifier.fillMaxSize()) {
        // A single search type needs no choice, so its row is left out.
        if (state.searchTypeTag.subTags.size > 1) {
            TagRow(state.searchTypeTag, onClickSearchType)
        }
        // Groups with no sub-tags get no row, and the remaining groups follow in state order.
        state.tags.filter { it.subTags.isNotEmpty() }.forEach { tag ->
            TagRow(tag, onClickTag)
        }
        // The empty view needs a refresh that succeeded with no books. Before that, the
        // refreshable grid is shown, even when it is empty.
        if (state.isRefreshSuccess && state.books.isEmpty()) {
            NoContent()
        } else {
            // Refresh and load-more are triggered inside SwipeToRefresh, based on isRefreshing and
            // hasMore.
            SwipeToRefresh(
                scrollToTop = scrollToTop,
                isRefreshing = state.isRefreshing,
                onRefresh = onRefresh,
                hasMore = state.hasMore,
                onLoadMore = onLoadMore
            ) {
                // The section builder gets the refresh container's receiver scope and is then
                // called with the grid scope to emit the book cells.
                val section = BookPageSectionGrid(state.books, onClickBook, this)
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier.fillMaxSize(),
                    state = gridState,
                    contentPadding = PaddingValues(horizontal = 14.dp * ratio, vertical = 16.dp * ratio),
                    verticalArrangement = Arrangement.spacedBy(16.dp * ratio),
                    horizontalArrangement = Arrangement.spacedBy(13.dp * ratio)
                ) {
                    section(this)
                }
            }
        }
    }
}

/**
 * One filter group: its title, then its sub-tags in a scrolling row with the selected one
 * highlighted.
 */
@Composable
private fun TagRow(tag: BookTag, onClickTag: (BookTag) -> Unit) {
    // Each group scrolls sideways with its own remembered scroll state, so a long sub-tag list
    // stays on one line.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 14.dp * ratio, top = 10.dp * ratio, end = 14.dp * ratio)
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp * ratio),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text = tag.title, color = Color(0xFF999999), fontSize = 13.rsp)
        // The callback gets the tapped sub-tag, not its parent group.
        tag.subTags.forEach { subTag ->
            TagItem(subTag, TagItemNoRippleClick { onClickTag(subTag) })
        }
    }
}

@Composable
private fun TagItem(tag: BookTag, onClick: () -> Unit) {
    // noRippleClickable comes before background and padding, so the whole padded pill responds to
    // taps.
    Box(
        modifier = Modifier
            .noRippleClickable(onClick)
            .background(
                if (tag.isSelected) Color(0xFFE9F5FF) else Color(0xFFF6F7F9),
                RoundedCornerShape(14.dp * ratio)
            )
            .padding(horizontal = 12.dp * ratio, vertical = 5.dp * ratio),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = tag.title,
            color = if (tag.isSelected) Color(0xFF259AFF) else Color(0xFF666666),
            fontSize = 13.rsp,
            fontWeight = if (tag.isSelected) FontWeight.Medium else FontWeight.Normal
        )
    }
}
