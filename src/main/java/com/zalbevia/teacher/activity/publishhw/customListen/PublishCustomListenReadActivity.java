/*
 * Reuses the editor's topic and check but replaces the save button with a next step. Once check
 * passes, loadBook fetches the material book with an empty org id and wraps the single topic in a
 * new Homework stored in HomeworkManager. It then opens MixPublishActivity with TYPE_CUSTOM_LISTEN
 * and the book. Nothing is saved from this screen itself.
 */
package com.zalbevia.teacher.activity.publishhw.customListen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.vo.Homework;

import java.util.ArrayList;

/**
 * Entry of publishing custom listen-read homework (publish type 6): the page the homework is made
 * of (its title, picture and recorded sentences) is written as a new album page is; then the
 * teacher's material book is loaded and handed to the publish screen, where the album the page
 * goes into and the classes are chosen. Opened from a React Native page (fromRn), it closes once
 * the publish screen is shown, so back leads to that page again.
 */
public class PublishCustomListenReadActivity extends EditCustomListenReadActivity {

    private static final String INTENT_FROM_RN = "INTENT_FROM_RN";

    public static void start(Context context, boolean fromRn) {
        Intent intent = new Intent(context, PublishCustomListenReadActivity.class);
        intent.putExtra(INTENT_FROM_RN, fromRn);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Utils.getApp().getString(R.string.te_publish_custom_listen_read));
        getRightTextView().setText(Utils.getApp().getString(R.string.te_publish_next));
        // Replaces the listener set by the parent, so save is never reached from here.
        getRightTextView().setOnClickListener(v -> {
            if (check()) {
                loadBook();
            }
        });
    }

    private void loadBook() {
        showLoading(null);
        // An empty org id is passed here, unlike the album screens, which pass theirs.
        networkManager.getMaterialBankBook("", new RequestListener<BookDetailResponse>() {
            @Override
            public void onSuccess(BookDetailResponse response) {
                hideLoading();
                // Without a book, a hint with a retry is shown instead of going on.
                if (response.book == null) {
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_no_album), v -> loadBook());
                    return;
                }
                // the homework the publish screen sends: this page, into the album chosen there
                Homework homework = new Homework();
                homework.type = 1;
                // check has already rejected a blank title, so foreignTitle is non-null and still
                // has text after trimming.
                homework.info = topic.foreignTitle.trim();
                homework.topics = new ArrayList<>();
                homework.topics.add(topic);
                HomeworkManager.GetInstance(mActivity).setHomework(homework);
                MixPublishActivity.Start(mActivity, MixPublishActivity.TYPE_CUSTOM_LISTEN, response.book, false);
                // Otherwise this editor stays under the publish screen, and back returns to it.
                if (getIntent().getBooleanExtra(INTENT_FROM_RN, false)) {
                    finish();
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
                // After the failure is reported, the hint offers a retry.
                showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_load_failed_retry), v -> loadBook());
            }
        });
    }
}
