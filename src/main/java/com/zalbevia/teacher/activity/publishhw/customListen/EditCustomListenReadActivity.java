/*
 * Holds the topic being edited and, when editing, a second untouched parse of the same JSON in
 * oldTopic. Throughout the class, a null oldTopic marks a new topic: it picks the title, the save
 * call and whether TopicCreateEvent is posted. EditTopicView edits the topic object in place, and
 * a picture picked through AlbumHelper is written into it in onActivityResult. save runs check,
 * then hands the topic to HomeworkManager with the network and upload managers, showing progress
 * until the batch listener finishes. Subclasses reuse topic and check.
 */
package com.zalbevia.teacher.activity.publishhw.customListen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.teacher.utils.SpeechRecognizeUtil;
import com.zalbevia.teacher.view.EditTopicView;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one listen-read topic of an album: its title, an optional picture and its recorded
 * sentences. A new topic (start with a lesson id) is created on save and TopicCreateEvent is
 * posted; an existing topic (startEdit) is updated through HomeworkManager, which posts
 * TopicUpdateEvent. Media are uploaded first, with the progress shown. A page written to be
 * published (PublishCustomListenReadActivity) is a new topic made here, led on to publishing.
 */
public class EditCustomListenReadActivity extends BaseActivity {

    private static final String INTENT_LESSON_ID = "INTENT_LESSON_ID";
    private static final String INTENT_TOPIC = "INTENT_TOPIC";
    /**
     * Same key name as MyAlbumListActivity's orgId extra.
     */
    private static final String INTENT_ORG_ID = "orgId";

    /** A topic was added to an album. */
    public static class TopicCreateEvent extends EventConsts.BaseEvent {
        /**
         * Set to the saved topic's lessonId.
         */
        public Integer lessonId;
    }

    /** An album's topic was changed; topic is the saved version. */
    public static class TopicUpdateEvent extends EventConsts.BaseEvent {
        public Topic topic;
    }

    private String orgId;
    private Topic oldTopic;
    protected Topic topic;
    private EditTopicView editTopicView;
    private SpeechRecognizeUtil speechRecognizeUtil;

    /**
     * No INTENT_TOPIC extra is given, so onCreate builds an empty topic for this lesson.
     */
    public static void start(Context context, int lessonId, String orgId) {
        Intent intent = new Intent(context, EditCustomListenReadActivity.class);
        intent.putExtra(INTENT_LESSON_ID, lessonId);
        intent.putExtra(INTENT_ORG_ID, orgId);
        context.startActivity(intent);
    }

    /**
     * The topic travels as JSON. Its lessonId is also put as an extra, but onCreate reads that
     * extra only for new topics.
     */
    public static void startEdit(Context context, Topic topic, String orgId) {
        Intent intent = new Intent(context, EditCustomListenReadActivity.class);
        intent.putExtra(INTENT_TOPIC, DataUtils.Obj2JsonStr(topic));
        intent.putExtra(INTENT_LESSON_ID, topic.lessonId);
        intent.putExtra(INTENT_ORG_ID, orgId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_edit_custom_listen_read);
        // A missing orgId becomes an empty string, never null.
        orgId = StringUtils.defaultString(getIntent().getStringExtra(INTENT_ORG_ID));
        String topicJson = getIntent().getStringExtra(INTENT_TOPIC);
        if (StringUtils.isNotEmpty(topicJson)) {
            oldTopic = DataUtils.JsonStr2Obj(topicJson, Topic.class);
            // the edited copy, so the old version stays for the comparison on save
            topic = DataUtils.JsonStr2Obj(topicJson, Topic.class);
            // Both copies get the same local paths, so files left untouched match between the old
            // and new versions on save.
            useDownloadedFiles(oldTopic);
            useDownloadedFiles(topic);
        } else {
            topic = new Topic();
            topic.lessonId = getIntent().getIntExtra(INTENT_LESSON_ID, 0);
            // Starts as an empty list rather than null.
            topic.questions = new ArrayList<>();
        }

        setTitle(Utils.getApp().getString(oldTopic == null ? R.string.te_add_listen_read : R.string.te_edit_listen_read));
        addBackBtn();
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setText(Utils.getApp().getString(R.string.te_save));
        getRightTextView().setOnClickListener(v -> save());

        editTopicView = findViewById(R.id.aeclr_edit_topic_view);
        // Created here and released in onDestroy; the view only uses it.
        speechRecognizeUtil = new SpeechRecognizeUtil(mActivity);
        editTopicView.setSpeechRecognizeUtil(speechRecognizeUtil);
        editTopicView.setTopic(topic);
    }

    /**
     * A saved page's picture and recordings are the files its preview downloaded, so the ones left
     * unchanged count as there and are not uploaded again.
     */
    private static void useDownloadedFiles(Topic topic) {
        // Fills a local path only where none is set and a URL exists, using the path
        // HomeworkManager gives for that URL. A null questions list is replaced by an empty one,
        // so the loop and check can iterate it.
        HomeworkManager manager = HomeworkManager.GetInstance();
        if (StringUtils.isEmpty(topic.localImagePath) && StringUtils.isNotEmpty(topic.imgUrl)) {
            topic.localImagePath = manager.getDownloadSavePath(topic.imgUrl);
        }
        if (topic.questions == null) {
            topic.questions = new ArrayList<>();
        }
        for (Question question : topic.questions) {
            if (StringUtils.isEmpty(question.localAudioPath) && StringUtils.isNotEmpty(question.audioUrl)) {
                question.localAudioPath = manager.getDownloadSavePath(question.audioUrl);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to AlbumHelper. Only RESULT_OK stores the fixed output path as
        // the topic picture and redraws the image view.
        String outPath = HomeworkManager.GetInstance().getHwTopicImgPath();
        int result = AlbumHelper.handleActivityResult(mActivity, outPath, requestCode, resultCode, data);
        if (result == AlbumHelper.RESULT_OK) {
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
     * A topic needs a title and at least one sentence, and every sentence needs its recording.
     */
    protected boolean check() {
        // Checks stop at the first failure and show one message. An empty sentence list and a
        // sentence without a recording share the same message.
        if (StringUtils.isBlank(topic.foreignTitle)) {
            showText(Utils.getApp().getString(R.string.te_listen_read_title_empty));
            return false;
        }
        if (topic.questions == null || topic.questions.isEmpty()) {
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

    private void save() {
        if (!check()) {
            return;
        }
        // Progress starts at 0 and is advanced by the batch listener. On failure the first
        // exception is reported if there is one, otherwise a generic save-failed text. An update
        // posts no event from here.
        showProgressView(Utils.getApp().getString(R.string.te_saving));
        updateProgressView(0);
        HomeworkManager.BatchRequestListener listener = new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean success, List<BaseException> exceptionList) {
                hideProgressView();
                if (success) {
                    if (oldTopic == null) {
                        TopicCreateEvent event = new TopicCreateEvent();
                        event.lessonId = topic.lessonId;
                        EventManager.GetInstance().post(event);
                    }
                    finish();
                } else if (exceptionList != null && !exceptionList.isEmpty()) {
                    networkManager.handleNetworkFailure(exceptionList.get(0), null);
                } else {
                    showText(Utils.getApp().getString(R.string.te_save_failed));
                }
            }

            @Override
            public void onProgress(float percent) {
                updateProgressView(percent);
            }
        };
        // createTopic takes a list, so the single new topic is wrapped; updateTopic gets both
        // versions.
        if (oldTopic == null) {
            List<Topic> topics = new ArrayList<>();
            topics.add(topic);
            HomeworkManager.GetInstance().createTopic(orgId, topics, networkManager, UploadFileManager.getInstance(), listener);
        } else {
            HomeworkManager.GetInstance().updateTopic(orgId, oldTopic, topic, networkManager, UploadFileManager.getInstance(), listener);
        }
    }
}
