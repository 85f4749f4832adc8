package com.zalbevia.teacher.activity.publishhw.customListen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.teacher.utils.SpeechRecognizeUtil;
import com.zalbevia.teacher.view.EditTopicView;

import java.util.ArrayList;

/**
 * Entry of publishing custom listen-read homework (publish type 6): the page the homework is made
 * of (its title, picture and recorded sentences) is written here; then the teacher's material book
 * is loaded and handed to the publish screen, where the album the page goes into and the classes
 * are chosen. Opened from a React Native page (fromRn), it closes once the publish screen is
 * shown, so back leads to that page again.
 */
public class PublishCustomListenReadActivity extends BaseActivity {

    private static final String INTENT_FROM_RN = "INTENT_FROM_RN";

    private Topic topic;
    private EditTopicView editTopicView;
    private SpeechRecognizeUtil speechRecognizeUtil;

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
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setText(Utils.getApp().getString(R.string.te_publish_next));
        getRightTextView().setOnClickListener(v -> {
            if (check()) {
                loadBook();
            }
        });

        topic = new Topic();
        topic.questions = new ArrayList<>();
        editTopicView = findViewById(R.id.apclr_edit_topic_view);
        speechRecognizeUtil = new SpeechRecognizeUtil(mActivity);
        editTopicView.setSpeechRecognizeUtil(speechRecognizeUtil);
        editTopicView.setTopic(topic);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String outPath = HomeworkManager.GetInstance().getHwTopicImgPath();
        if (AlbumHelper.handleActivityResult(mActivity, outPath, requestCode, resultCode, data) == AlbumHelper.RESULT_OK) {
            topic.localImagePath = outPath;
            editTopicView.updateTopicImageView();
        }
    }

    @Override
    protected void onDestroy() {
        if (speechRecognizeUtil != null) {
            speechRecognizeUtil.release();
        }
        super.onDestroy();
    }

    /**
     * The page needs a title and at least one sentence, and every sentence needs its recording.
     */
    private boolean check() {
        if (StringUtils.isTrimEmpty(topic.foreignTitle)) {
            showText(Utils.getApp().getString(R.string.te_listen_read_title_empty));
            return false;
        }
        if (topic.questions.isEmpty()) {
            showText(Utils.getApp().getString(R.string.te_listen_read_audio_empty));
            return false;
        }
        for (Question question : topic.questions) {
            if (StringUtils.isEmpty(question.localAudioPath)) {
                showText(Utils.getApp().getString(R.string.te_listen_read_audio_empty));
                return false;
            }
        }
        return true;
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
                // the homework the publish screen sends: this page, into the album chosen there
                Homework homework = new Homework();
                homework.type = 1;
                homework.info = topic.foreignTitle.trim();
                homework.topics = new ArrayList<>();
                homework.topics.add(topic);
                HomeworkManager.GetInstance(mActivity).setHomework(homework);
                MixPublishActivity.Start(mActivity, MixPublishActivity.TYPE_CUSTOM_LISTEN, response.book, false);
                if (getIntent().getBooleanExtra(INTENT_FROM_RN, false)) {
                    finish();
                }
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
