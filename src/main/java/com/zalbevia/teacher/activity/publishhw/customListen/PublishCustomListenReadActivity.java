package com.zalbevia.teacher.activity.publishhw.customListen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;

/**
 * Entry of publishing custom listen-read homework (publish type 6): loads the teacher's material
 * book and hands it to the publish screen, where an album and the classes are chosen. Opened from
 * a React Native page (fromRn), it closes once the publish screen is shown, so back leads to that
 * page again.
 */
public class PublishCustomListenReadActivity extends BaseActivity {

    private static final String INTENT_FROM_RN = "INTENT_FROM_RN";

    public static void start(Context context, boolean fromRn) {
        Intent intent = new Intent(context, PublishCustomListenReadActivity.class);
        intent.putExtra(INTENT_FROM_RN, fromRn);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_publish_custom_listen_read);
        setTitle(Utils.getApp().getString(R.string.te_publish_custom_listen_read));
        addBackBtn();
        loadBook();
    }

    private void loadBook() {
        showLoading(null);
        networkManager.getMaterialBankBook("", new RequestListener<BookDetailResponse>() {
            @Override
            public void onSuccess(BookDetailResponse response) {
                hideLoading();
                if (response.book == null) {
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_no_album), v -> loadBook());
                    return;
                }
                MixPublishActivity.Start(mActivity, MixPublishActivity.TYPE_CUSTOM_LISTEN, response.book, true);
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
                showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_load_failed_retry), v -> loadBook());
            }
        });
    }
}
