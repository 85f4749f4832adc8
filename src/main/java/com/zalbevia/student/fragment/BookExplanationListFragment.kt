/*
 * Shows a two-column grid of explanation books for one class. The factory stores the class id in
 * arguments; onViewCreated sets up the grid, spacing and adapter, then requests the list. The
 * network callback refills the shared bookList in place and notifies the adapter, which holds that
 * same list. It then toggles the no-network and empty placeholders. The nested adapter restyles
 * each cell from BookItemAdapter with rounded top corners and a fixed type label.
 */
package com.zalbevia.student.fragment

import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.zalbevia.student.R
import com.zalbevia.student.activity.BaseActivity
import com.zalbevia.student.adapter.book.BookItemAdapter
import com.zalbevia.student.network.BaseException
import com.zalbevia.student.network.RequestListener
import com.zalbevia.student.response.BookListResponse
import com.zalbevia.student.response.vo.Book
import com.zalbevia.teacher.utils.ViewUtils
import com.zalbevia.student.view.RoundRelativeLayout

private const val TAG = "BookExplanationListFragment"
/**
 * Shared by getInstance, which writes the class id, and onViewCreated, which reads it.
 */
private const val CLASS_ID_KEY = "classIdKey"

class BookExplanationListFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_book_list, container, false)
    }

    /**
     * The adapter receives this same instance, so it must be cleared and refilled in place;
     * assigning a new list would leave the adapter showing old data.
     */
    private val bookList = mutableListOf<Book>()
    private var bookItemAdapter: BookItemAdapter? = null
    private var noNetRl: RelativeLayout? = null
    private var emptyRl: RelativeLayout? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bookListRv: RecyclerView = view.findViewById<RecyclerView>(R.id.book_list_rv)!!
        noNetRl = view.findViewById(R.id.no_net_rl)
        emptyRl = view.findViewById(R.id.empty_rl)
        // Two spans; the item decoration below assumes even positions are in the left column.
        val layoutManager = GridLayoutManager(this.activity, 2)
        bookListRv.layoutManager = layoutManager
        bookItemAdapter = BookListAdapter(activity as BaseActivity, R.layout.item_booklist_book, bookList)
        bookListRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val adapterPosition = parent.getChildAdapterPosition(view)
                // Even positions get a 16dp outer left and 5dp inner right margin; odd positions
                // mirror this. That gives 16dp outer edges and a 10dp gap between columns.
                if (adapterPosition % 2 == 0) {
                    outRect.left = ViewUtils.dp2px(activity, 16)
                    outRect.top = ViewUtils.dp2px(activity, 16)
                    outRect.right = ViewUtils.dp2px(activity, 5)
                } else {
                    outRect.left = ViewUtils.dp2px(activity, 5)
                    outRect.top = ViewUtils.dp2px(activity, 16)
                    outRect.right = ViewUtils.dp2px(activity, 16)
                }

                // Without an adapter the bottom offset stays as the super call left it.
                if (parent.adapter == null) {
                    return
                }
                val size = parent.adapter!!.itemCount
                // Adds 16dp below the last row. With 6 items, position 4 matches here and position
                // 5 matches the next branch. With 5 items this check fails, and only position 4,
                // alone in its row, gets the margin.
                if (size % 2 == 0 && adapterPosition == parent.adapter!!.itemCount - 2) {
                    outRect.bottom = ViewUtils.dp2px(activity, 16)
                } else if (adapterPosition == parent.adapter!!.itemCount - 1) {
                    outRect.bottom = ViewUtils.dp2px(activity, 16)
                } else {
                    outRect.bottom = ViewUtils.dp2px(activity, 0)
                }
            }
        })
        bookListRv.adapter = bookItemAdapter

        // A missing bundle or key yields class id 0.
        val classId = arguments?.getInt(CLASS_ID_KEY)?: 0

        getExplanationBookList(classId)
    }

    /**
     * Requests page 1 with size 500 as one fixed request; there is no paging.
     */
    private fun getExplanationBookList(classId: Int) {
        // Each callback hides this loading indicator unless the fragment is detached by then.
        showLoading("加载中")
        // TODO : page info
        getNetworkManager().getClassExplanationBookList(
            classId.toLong(),
            1,
            500,
            object : RequestListener<BookListResponse> {
                override fun onSuccess(response: BookListResponse?) {
                    // A null response leaves the loading indicator shown and the views unchanged.
                    response?.let {
                        // Once the fragment is detached, UI updates are skipped.
                        if (isDetached) {
                            return
                        }

                        hideLoading()
                        // Null books count as an empty list, which leads to showing emptyRl.
                        val bookList = it.books?: emptyList()
                        Log.i(TAG, "onSuccess -> thread: ${Thread.currentThread()}")
                        this@BookExplanationListFragment.bookList.clear()
                        this@BookExplanationListFragment.bookList.addAll(bookList)
                        bookItemAdapter?.notifyDataSetChanged()
                        // A successful response hides the no-network view whether or not it has
                        // items.
                        noNetRl?.visibility = View.GONE
                        if (this@BookExplanationListFragment.bookList.isEmpty()) {
                            emptyRl?.visibility = View.VISIBLE
                        } else {
                            emptyRl?.visibility = View.GONE
                        }
                    }
                }

                override fun onFailure(exception: BaseException?, throwable: Throwable?) {
                    if (isDetached) {
                        return
                    }

                    hideLoading()
                    // Error reporting is handed to the network manager after loading is hidden.
                    getNetworkManager().handleNetworkFailure(exception, throwable)
                }
            })
    }

    private class BookListAdapter(
        baseActivity: BaseActivity,
        layoutResId: Int,
        data: List<*>?
    ) : BookItemAdapter(baseActivity, layoutResId, data) {

        override fun convert(
            helper: BaseViewHolder,
            book: Book
        ) {
            // The parent binds its own fields first; the lines below then override corner shapes,
            // name and label.
            super.convert(helper, book)

            val bookContainer = helper.getView<RoundRelativeLayout>(R.id.item_book_container_rrl)
            val cover = helper.getView<RoundedImageView>(R.id.icb_book_cover)
            val coverMantel = helper.getView<RoundedImageView>(R.id.icb_book_cover_mantle)
            val lockImg = helper.getView<RoundedImageView>(R.id.icb_book_lockImg)
            // 12dp is converted to pixels on each bind. The images round only their top corners so
            // they match the top of the rounded container.
            val cornerRadius = ViewUtils.dp2px(mContext, 12).toFloat()
            bookContainer.radius = cornerRadius
            cover.setCornerRadius(cornerRadius, cornerRadius, 0f, 0f)
            coverMantel.setCornerRadius(cornerRadius, cornerRadius, 0f, 0f)
            lockImg.setCornerRadius(cornerRadius, cornerRadius, 0f, 0f)

            val bookNmaeTV = helper.getView<TextView>(R.id.icb_book_name)
            // The title text comes from book.info.
            bookNmaeTV.text = book.info

            val typeLabelContainer = helper.getView<View>(R.id.icb_book_label_container)
            val typeLabelTV = helper.getView<TextView>(R.id.icb_book_label_text)
            // 设置类型type
            typeLabelContainer.visibility = View.VISIBLE
            typeLabelTV.text = "讲解"
        }
    }

    companion object {

        /**
         * Keeps classId in the arguments bundle, which the framework restores when it recreates
         * the fragment, unlike a constructor parameter.
         */
        internal fun getInstance(classId: Int): BookExplanationListFragment {
            val fragment = BookExplanationListFragment()
            val args = Bundle()
            args.putInt(CLASS_ID_KEY, classId)
            fragment.arguments = args

            return fragment
        }
    }
}
