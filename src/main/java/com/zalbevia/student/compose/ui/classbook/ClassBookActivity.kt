/*
 * Reads a class id from the launch intent, shows ClassBookScreen with a shared LoadingState, and
 * requests that class's book list at once. The result is not handed to the screen directly.
 * Success posts a BookListFragment.DataResultEvent and failure posts a DataRefreshFailEvent
 * through EventManager, so whoever subscribes receives the list. The loading overrides write the
 * LoadingState flows that the screen observes. Launch the activity through the companion's start
 * so the id extra is set.
 */
package com.zalbevia.student.compose.ui.classbook

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.activity.compose.setContent

import com.zalbevia.student.activity.BaseActivity
import com.zalbevia.student.compose.ui.classbook.screen.ClassBookScreen
import com.zalbevia.student.fragment.BookListFragment
import com.zalbevia.teacher.manager.EventManager
import com.zalbevia.student.network.BaseException
import com.zalbevia.student.network.RequestListener
import com.zalbevia.student.response.BookListResponse
import com.zalbevia.student.response.vo.Clazz

class ClassBookActivity : BaseActivity() {

    private var classId: Int = 0
    private val loadingState = LoadingState()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getIntExtra falls back to 0 when the extra is absent.
        classId = intent.getIntExtra(INTENT_CLASS_ID, 0)
        Log.e(TAG, "get from intent:" + classId)

        setContent {
            ClassBookScreen(loadingState, classId)
        }

        getClassBookList(classId)
    }


    fun getClassBookList(classId: Int) {
        Log.e("BOOK_LIST", classId.toString())
        showLoading(null, STYLE_TRANSPARENT)
        networkManager.getClassBookList(classId.toLong(), 1, 500, object : RequestListener<BookListResponse?> {
            override fun onSuccess(bookListResponse: BookListResponse?) {
                // Null responses, and callbacks arriving after the activity is destroyed, are
                // ignored.
                if (bookListResponse != null && mActivity != null && !isDestroyedCompatible) {
                    hideLoading()
                    // Subscribers get an empty list rather than null when the server sends no
                    // books.
                    if (bookListResponse.books == null) bookListResponse.books = ArrayList()
                    val event = BookListFragment.DataResultEvent()
                    event.books = bookListResponse.books
                    EventManager.GetInstance().post(event)
                }
            }

            override fun onFailure(networkException: BaseException?, throwable: Throwable?) {
                if (mActivity != null && !isDestroyedCompatible) {
                    hideLoading()
                    EventManager.GetInstance().post(BookListFragment.DataRefreshFailEvent())
                    // The fail event is posted first, then error reporting is delegated to the
                    // network manager.
                    networkManager.handleNetworkFailure(networkException, throwable)
                }
            }
        })
    }

    override fun showLoading(title: String?) {
        showLoading(title, STYLE_NORMAL)
    }

    /**
     * A null title becomes "" and transparency is true only when style equals STYLE_TRANSPARENT,
     * so showLoading(null, STYLE_NORMAL) yields a visible, untitled, opaque loader.
     */
    override fun showLoading(title: String?, style: Int) {
        loadingState.showLoading.value = true
        loadingState.loadingTitle.value = title ?: ""
        loadingState.loadingTransparent.value = (STYLE_TRANSPARENT != null && STYLE_TRANSPARENT == style)
        Log.e("LOADING", "showloading")
    }

    /**
     * Only visibility is cleared, and the title and transparency persist until the next
     * showLoading overwrites them.
     */
    override fun hideLoading() {
        loadingState.showLoading.value = false
        Log.e("LOADING", "hideloading")
    }

    companion object {
        private const val INTENT_CLASS_ID = "INTENT_CLASS_ID"
        fun start(context: Context, clazz: Clazz) {
            val intent = Intent(context, ClassBookActivity::class.java)
            intent.putExtra(INTENT_CLASS_ID,clazz.id)
            Log.e("BOOK_LIST", "put to intent:" + clazz.id)
            context.startActivity(intent)
        }
    }

}
