/*
 * Binds each Book into a BaseQuickAdapter row: its cover, study count, type badge, name, VIP label
 * and lock icon. All covers share one click listener, which reads the Book from the cover's tag
 * set in convert. If the book has a class lock, the listener shows a short toast and stops;
 * otherwise it opens the book detail through BookManager, asking for video autoplay for types 2
 * and 4. The hosting BaseActivity supplies the NetworkManager for that call.
 */
package com.zalbevia.student.adapter.book;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.utils.TextUtils;
import com.zalbevia.student.utils.ToastUtils;

import java.util.List;

public class BookItemAdapter extends BaseQuickAdapter<Book, BaseViewHolder> {
    BaseActivity activity;
    NetworkManager networkManager;

    public BookItemAdapter(BaseActivity activity, int layoutResId, List data) {
        super(layoutResId, data);
        this.activity = activity;
        this.networkManager = activity.getNetworkManager();
    }

    @Override
    protected void convert(BaseViewHolder helper, Book item) {
        ImageView coverImageView = helper.getView(R.id.icb_book_cover);
        // The tag lets the shared onClickListener tell which book was tapped, even after the row
        // is recycled.
        coverImageView.setTag(item);
        coverImageView.setOnClickListener(onClickListener);
        ImageManager.GetInstance().displayBookCoverLandscapeImage(item.resolveLandscapeCoverUrl(),
                coverImageView);
        helper.setText(R.id.icb_watchCount, TextUtils.getStudyCountStr(item.studyCount));
        ImageView videoIcon = helper.getView(R.id.icb_book_videoicon);
        ImageView typeIcon = helper.getView(R.id.icb_book_typeicon);

        // Badge mapping: types 1, 5 and 6 use ic_classify_1, 3 uses ic_classify_2, 4 uses
        // ic_classify_3, and 2 uses ic_classify_4 and also shows the video icon.
        if (item.type == 1) {
            videoIcon.setVisibility(View.GONE);
            typeIcon.setVisibility(View.VISIBLE);
            // Raised above its siblings in the same parent so the badge draws on top.
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_1);
        } else if (item.type == 3) {
            videoIcon.setVisibility(View.GONE);
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_2);
        } else if (item.type == 4) {
            videoIcon.setVisibility(View.GONE);
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_3);
        } else if (item.type == 2) {
            typeIcon.setVisibility(View.VISIBLE);
            videoIcon.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_4);
        } else if (item.type == 6) {
            videoIcon.setVisibility(View.GONE);
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_1);
        } else if (item.type == 5) {
            videoIcon.setVisibility(View.GONE);
            typeIcon.setVisibility(View.VISIBLE);
            typeIcon.bringToFront();
            typeIcon.setImageResource(R.drawable.ic_classify_1);
        } else {
            videoIcon.setVisibility(View.GONE);
            typeIcon.setVisibility(View.GONE);
        }

        helper.setText(R.id.icb_book_name, item.info);
        View labelContainer = helper.getView(R.id.icb_book_label_container);
        TextView labelViewText = helper.getView(R.id.icb_book_label_text);
        // The label shows only for VIP books, with its text from item.label; non-VIP rows hide the
        // whole container.
        if (item.isVIP) {
            labelContainer.setVisibility(View.VISIBLE);
            labelViewText.setText(item.label);
        } else
            labelContainer.setVisibility(View.GONE);

        // setGone's second argument is the visibility flag, so the lock icon shows when either
        // lock is set and is gone otherwise.
        if (item.needClassLock || item.commonLock)
            helper.setGone(R.id.icb_book_lockImg, true);
        else
            helper.setGone(R.id.icb_book_lockImg, false);
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Book book = (Book) view.getTag();

            // Only needClassLock blocks opening. A book with just commonLock shows the lock icon
            // in convert but still opens here.
            if (book.needClassLock) {
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id309));
                return;
            }

            // Types 2 and 4 open with autoPlayVideo true; every other type opens with it false.
            if (book.type == 2 || book.type == 4) {
                gotoBookDetail(book, activity, true);
            } else {
                gotoBookDetail(book, activity, false);
            }
        }
    };


    private void gotoBookDetail(Book book, BaseActivity activity, boolean autoPlayVideo) {
        // The network manager is fetched from the activity at click time.
        BookManager.gotoBookDetail(activity, activity.getNetworkManager(), book.id, autoPlayVideo);
    }


}
