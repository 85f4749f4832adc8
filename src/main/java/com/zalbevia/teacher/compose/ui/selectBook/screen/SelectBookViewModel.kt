/*
 * Drives a book-picking screen. It loads pinned (collected) books with recent history, filter tags
 * and a paged book list, and keeps all of them in one MutableStateFlow of SelectBookState that the
 * UI reads. Clicks on tags and search types change the isSelected flags of BookTag objects in
 * place, bump recomposeKey so observers redraw, and then reload page 1. Each book request is built
 * from the selection current at call time. A page counter and a generation number stop late
 * load-more results from mixing into a newer refresh.
 */
package com.zalbevia.teacher.compose.ui.selectBook.screen

import android.content.Context
import androidx.lifecycle.ViewModel
import com.zalbevia.teacher.activity.publishhw.BookDetailActivity
import com.zalbevia.teacher.activity.questionBank.search.BookSearchActivity
import com.zalbevia.teacher.compose.data.publishHw.BookSearchType
import com.zalbevia.teacher.compose.data.publishHw.EntranceType
import com.zalbevia.teacher.compose.data.publishHw.getBookSearchTypes
import com.zalbevia.teacher.compose.data.publishHw.getBookTypes
import com.zalbevia.teacher.compose.data.response.BookTagVo
import com.zalbevia.teacher.compose.data.response.GetBookTagsResponse
import com.zalbevia.teacher.compose.data.selectBook.BookRepository
import com.zalbevia.teacher.compose.data.selectBook.BookTag
import com.zalbevia.teacher.compose.ui.selectBook.SelectBookStore
import com.zalbevia.teacher.manager.NetworkManager
import com.zalbevia.teacher.network.BaseException
import com.zalbevia.teacher.network.BaseResponse
import com.zalbevia.teacher.network.RequestListener
import com.zalbevia.teacher.response.BookCollectionResponse
import com.zalbevia.teacher.response.BookListResponse
import com.zalbevia.teacher.response.vo.Book
import com.zalbevia.teacher.response.vo.GradeBook
import com.zalbevia.teacher.utils.ToastUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Construction starts three independent loads through init: pinned plus history, the tag
 * categories, and page 1 of the book list. Their callbacks can finish in any order, and each one
 * only touches its own fields of the state.
 */
class SelectBookViewModel(
    private val entranceType: EntranceType,
    private val fromRn: Boolean,
    private val HISTORY_BOOK_LIMIT: Int = 6
) : ViewModel() {

    /**
     * Order matters here, because each search-type sub-tag uses its index in this list as its id,
     * and getSelectedBookTypes indexes back into the list with that id.
     */
    private val bookSearchTypes = entranceType.getBookSearchTypes()

    /**
     * Tags are changed in place, so state keeps the same value and the StateFlow emits nothing.
     * Incrementing this key is what tells the UI to redraw.
     */
    val recomposeKey = MutableStateFlow(0L)
    val state = MutableStateFlow(
        SelectBookState(
            searchTypeTag = bookSearchTypes.getInitialSearchTypeTag()
        )
    )

    private val pageSize = 15
    private var pageNum = 1
    private var isLoadingMore = false
    /**
     * Each refresh increments this number. A load-more callback compares the value it captured
     * with the current one and drops its page if a refresh started in between.
     */
    private var booksGeneration = 0

    init {
        refreshCommonlyUsedBooks()
        initBookTags()
        refreshBooks()
    }

    private fun recompose() {
        recomposeKey.value++
    }

    fun refreshCommonlyUsedBooks() {

        // Five times the limit is read so that enough entries remain after the pinned books are
        // removed. For example, with a limit of 6, 30 entries are read, pinned ids are filtered
        // out and the first 6 are kept.
        val historyBooks = BookRepository.getBookHistoryByTypes(
            getAllBookTypes(),
            HISTORY_BOOK_LIMIT * 5
        )

        getBookCollection { collectionBooks ->
            val collectionIds = collectionBooks.map { it.id }
            state.update {
                it.copy(
                    isCollectionSuccess = true,
                    isBookListEmpty = false,
                    collectionBooks = collectionBooks,
                    historyBooks = historyBooks.filter { !collectionIds.contains(it.id) }
                        .take(HISTORY_BOOK_LIMIT)
                )
            }
            // The empty check uses the unfiltered history. The first update always resets the flag
            // to false, so it ends up true only when both raw lists are empty.
            if (collectionBooks.isEmpty() && historyBooks.isEmpty()) {
                state.update {
                    it.copy(
                        isBookListEmpty = true
                    )
                }
            }
        }
    }

    private fun initBookTags() {
        state.update { it.copy(isTagsLoading = true) }
        NetworkManager.getInstance().getSelectBookTags(
            entranceType.value, getAllBookTypes(),
            object : RequestListener<GetBookTagsResponse> {
                override fun onSuccess(response: GetBookTagsResponse?) {
                    state.update { it.copy(isTagsLoading = false) }
                    // A null response clears the loading flag but leaves the existing tags
                    // unchanged.
                    response?.let {
                        state.update { state ->
                            state.copy(tags = getTagsStateFromVo(it.tags))
                        }
                    }
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    state.update { it.copy(isTagsLoading = false) }
                    exception?.let { ToastUtils.showLong(it.message) }
                }
            }
        )
    }


    fun clickBook(context: Context, book: Book) {
        BookRepository.saveBookHistory(book)
        val gradeBook = GradeBook().also { it.book = book;it.bookId = book.id;it.gradeId = 0 }
        val type = book.type
        BookDetailActivity.Start(
            context, gradeBook, type,
            when (entranceType) {
                EntranceType.IMMERSION -> 4
                else -> 1
            }, null, true, entranceType.value, fromRn
        )
    }

    /**
     * Selection is single-choice within the clicked tag's category. Ids are compared only inside
     * that category, so the same id can appear in other categories. Clicking a tag that is already
     * selected does nothing and does not reload.
     */
    fun clickTag(clickedTag: BookTag) {
        if (clickedTag.isSelected) {
            return
        }
        state.value.tags.forEach { tag ->
            if (tag.category == clickedTag.category) {
                tag.subTags.forEach { subTag ->
                    subTag.isSelected = subTag.id == clickedTag.id
                }
            }
        }
        recompose()
        refreshBooks()
    }

    fun clickSearchType(searchTypeTag: BookTag) {
        if (searchTypeTag.isSelected) {
            return
        }
        state.value.searchTypeTag.subTags.forEach { subTag ->
            subTag.isSelected = searchTypeTag.id == subTag.id
        }
        // A new search type resets every category to its "all" entry, which getTagsStateFromVo
        // puts first with isAll set.
        state.value.tags.forEach { tag ->
            tag.subTags.forEach { subTag ->
                subTag.isSelected = subTag.isAll
            }
        }
        recompose()
        refreshBooks()
    }

    // Each sub-tag's id is its index in bookSearchTypes
    private fun List<BookSearchType>.getInitialSearchTypeTag() = BookTag(
        id = 0,
        title = "类型",
        category = 0,
        subTags = mapIndexed { index, searchType ->
            BookTag(id = index, title = searchType.value, category = 0, isSelected = index == 0)
        }
    )

    fun refreshBooks() {
        // The books from a refresh are not checked against the generation. pageNum is reset only
        // when page 1 succeeds.
        booksGeneration++
        getBooks(1) { books ->
            pageNum = 1
            state.update {
                it.copy(
                    isRefreshSuccess = true,
                    books = books,
                    hasMore = books.size >= pageSize
                )
            }
        }
    }

    fun loadMoreBooks() {
        // This guard uses the private flag, which setRefreshOrLoading sets only for pages above 1,
        // so a running refresh does not block a load-more.
        if (isLoadingMore) return
        val generation = booksGeneration
        // pageNum moves forward only on success, so a failed page is requested again next time.
        // For example, from pageNum 2 the request is for page 3, and pageNum becomes 3 only after
        // the page arrives.
        getBooks(pageNum + 1) { books ->
            if (generation != booksGeneration) return@getBooks
            pageNum += 1
            state.update {
                // A page shorter than pageSize (15) turns hasMore off. A full page keeps it on,
                // even if nothing follows.
                it.copy(books = state.value.books + books, hasMore = books.size >= pageSize)
            }
        }
    }

    fun getBooks(pageNum: Int, successCallback: (List<Book>) -> Unit) {
        setRefreshOrLoading(pageNum, true)
        NetworkManager.getInstance().getBookListV3(
            null, getSelectedBookTypes(),
            getSelectedTagIds(), pageNum, pageSize,
            object : RequestListener<BookListResponse> {
                override fun onSuccess(response: BookListResponse?) {
                    setRefreshOrLoading(pageNum, false)
                    // A null response ends the loading state without calling the callback.
                    response?.let { successCallback(it.books) }
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    setRefreshOrLoading(pageNum, false)
                    exception?.let { ToastUtils.showShort(it.message) }
                }
            }
        )
    }

    private fun setRefreshOrLoading(pageNum: Int, status: Boolean) {
        // Page 1 sets both UI flags but leaves the private isLoadingMore field as it is.
        if (pageNum == 1) {
            state.update { it.copy(isLoadingMore = status, isRefreshing = status) }
        } else {
            isLoadingMore = status
            state.update { it.copy(isLoadingMore = status) }
        }
    }

    /**
     * Only the first page of up to 200 pinned books is read.
     */
    private fun getBookCollection(successCallback: (List<Book>) -> Unit) {
        state.update { it.copy(isLoading = true) }
        NetworkManager.getInstance().getCollectionBooks(
            1, 200, getAllBookTypes(),
            object : RequestListener<BookCollectionResponse> {
                override fun onSuccess(response: BookCollectionResponse?) {
                    state.update { it.copy(isLoading = false) }
                    response?.let {
                        successCallback(it.books)
                    }
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    state.update { it.copy(isLoading = false) }
                    exception?.let { ToastUtils.showShort(it.message) }
                }
            }
        )
    }

    fun createOrDeleteCollection(bookId: Int) {
        val collectsId = state.value.collectionBooks.map { it.id }
        // Whether to pin or unpin is decided from the pinned list currently in state. On success,
        // both the pinned list and history are reloaded.
        val isCollection = collectsId.contains(bookId)

        state.update { it.copy(isLoading = true) }
        NetworkManager.getInstance().createOrDeleteBookCollection(
            bookId, isCollection, object : RequestListener<BaseResponse> {
                override fun onSuccess(response: BaseResponse?) {
                    state.update { it.copy(isLoading = false) }
                    ToastUtils.showShort(if (isCollection) "取消置顶成功" else "添加到置顶成功")
                    refreshCommonlyUsedBooks()
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    state.update { it.copy(isLoading = false) }
                    exception?.let { ToastUtils.showShort(it.message) }
                }
            }
        )
    }

    /**
     * Joins the book types of every search type, keeping duplicates. reduce needs at least one
     * search type, and throws on an empty list.
     */
    private fun getAllBookTypes() = bookSearchTypes.map { it.getBookTypes(entranceType) }.reduce { acc, list -> acc + list }

    private fun getSelectedBookTypes() =
        state.value.searchTypeTag.subTags.filter { it.isSelected }.let {
            // Exactly one selected search type narrows the request to that type's books. Any other
            // count falls back to all types.
            if (it.size != 1) getAllBookTypes() else bookSearchTypes[it[0].id].getBookTypes(entranceType)
        }

    /**
     * Flattens all categories and drops the "all" entries, so a category left on "all" adds no tag
     * filter.
     */
    private fun getSelectedTagIds() = state.value.tags.map { it.subTags }.fold(emptyList<BookTag>()) { acc, list -> acc + list }
        .filter { it.isSelected && !it.isAll }.map { it.id }

    fun getTagsStateFromVo(tagVos: List<BookTagVo>): List<BookTag> =
        tagVos.map { it.toBookTag() }.apply {
            forEach {
                if (it.subTags.isNotEmpty()) {
                    // Each category with sub-tags gets a selected "all" entry at index 0, with id
                    // 0 and the first sub-tag's category. A category with no sub-tags gets none.
                    it.subTags = it.subTags.toMutableList().apply {
                        add(0, BookTag(id = 0, title = "全部", category = this[0].category, isSelected = true, isAll = true))
                    }
                }
            }
        }

    fun jumpSearchBook(context: Context) {
        BookSearchActivity.StartForPublishHw(context, getAllBookTypes(), "ENTRANCE_TYPE:$entranceType")
    }

    fun getSearchResultIfCould(): Book? {
        // Consumes the pending search result once: the event is cleared, so later calls return
        // null until a new event is stored.
        return SelectBookStore.searchBookEvent?.let {
            SelectBookStore.searchBookEvent = null
            it.book
        }
    }
}
