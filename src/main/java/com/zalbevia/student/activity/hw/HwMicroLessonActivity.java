/*
 * Shows one homework question that the student answers with an audio recording, a video or a
 * picture, above a collapsible list of the topic's content. initData picks the answer type and the
 * local file path for the answer, and initView binds the views and listeners. After that, every
 * change re-runs updateHeaderView and updateAnswerView, which decide what to show from whether the
 * answer file exists. Those changes are a finished recording, a deletion, a video event and an
 * album result. When studentHomework.status is 1, the local answer is shown with remove and submit
 * controls. For any other status, the downloaded answer is shown read-only.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.VerticalVideoActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.TopicContent;
import com.zalbevia.student.utils.AlbumHelper;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.view.ImagePreviewDialog;
import com.zalbevia.student.view.LengthAudioView;
import com.zalbevia.student.view.RecordAudioDialog;
import com.zalbevia.student.view.weiKeContent.WeiKeContentData;
import com.zalbevia.student.view.weiKeContent.WeiKeContentView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own click listener, so the back button, the submit text, the answer button,
 * both remove buttons and the media cover all go through the one onClick switch.
 */
public class HwMicroLessonActivity extends HwBaseActivity implements  View.OnClickListener {

    /**
     * Copied from the current question in initData; only the values 1 (audio), 2 (video) and 8
     * (picture) choose a branch anywhere in this class.
     */
    byte questionAnswerType;
    /**
     * The student's local answer file. Whether this file exists is the only thing the views check
     * to decide whether the question has been answered.
     */
    String answerMediaPath;
    /**
     * The local save path derived from the question's answer mediaUrl; it is shown instead of
     * answerMediaPath whenever status is not 1.
     */
    String downloadedAnswerMediaPath;

    /**
     * Set only while the record dialog is open and cleared in its onStop callback, so onPause can
     * tell whether a recording is still running.
     */
    RecordAudioDialog recordAudioDialog;

    WeiKeContentView weiKeContentView;
    ImageView contentExpandIV;
    TextView contentExpandTV;

    View unfinishedAnswerContainer;
    ImageView answerBtn;
    TextView answerTip;
    View finishedAnswerContainer;
    View finishedAnswerAudioContainer;
    LengthAudioView lengthAudioView;
    View removeAudioBtn;
    View finishedAnswerMediaContainer;
    ImageView finishedAnswerMediaCoverIV;
    ImageView finishedAnswerMediaPlayBtn;
    ImageView removeMediaBtn;

    /**
     * Builds the intent through HwBaseActivity's GetHomeworkIntent, so the student homework and
     * homework travel with it.
     */
    public static void Start(Context mActivity, StudentHomework studentHomework, Homework homework) {
        Intent intent = GetHomeworkIntent(mActivity, HwMicroLessonActivity.class, studentHomework, homework);
        mActivity.startActivity(intent);
    }


    /**
     * Delivered on the main thread, so both refresh methods can touch views directly; they
     * re-check answerMediaPath after a video has been chosen elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectVideoFinish(EventConsts.VideoSelectFinishEvent event) {
        updateHeaderView();
        updateAnswerView();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, onCreate stops here, so no layout is set and
        // initData and initView never run.
        if (checkGotoTabFlag()) {
            return;
        }
        // Keeps the screen awake while the student records or watches media on this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_hw_microlesson);
        // initData must run before initView, because initView's header and answer views read
        // questionAnswerType and answerMediaPath.
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops a recording in progress and any playing audio, so neither keeps
        // running in the background.
        if (recordAudioDialog != null && recordAudioDialog.isRecording()) {
            recordAudioDialog.stopRecord();
        }
        mediaManager.stopPlayAudio();
    }

    @Override
    public void onBackPressed() {
        // With status 1 the student must confirm leaving in a dialog; with any other status the
        // screen closes straight away.
        if (studentHomework.status == 1) {
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id325), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleFinish();
                }
            }, null);
        } else {
            handleFinish();
        }
    }


    private void initData() {
        Topic topic = homeworkManager.getCurrentTopic();
        Question q = homeworkManager.getCurrentQuestion();
        this.questionAnswerType = q.answerType;
        // Computed for every answer type, even though it is only read when status is not 1.
        this.downloadedAnswerMediaPath = GlobalSettingManager.GetDownloadSavePath(q.answer.mediaUrl);
        // answer types: 1 audio, 2 video, 8 picture
        if (q.answerType == 1) {
            answerMediaPath = homeworkManager.getAnswerAudioRecordPath(topic, q);
        } else if (q.answerType == 2) {
            answerMediaPath = homeworkManager.getAnswerVideoRecordPath(topic, q);
        } else if (q.answerType == 8) {
            answerMediaPath = homeworkManager.getAnswerImagePath(topic, q);
        } else {
            // finish() only asks for the activity to close, so onCreate still goes on to initView
            // with answerMediaPath left null.
            showText(Utils.getApp().getString(R.string.st_string_id485));
            finish();
        }
    }

    private void initView() {
        addBackBtn().setOnClickListener(this);
        setTitle(Utils.getApp().getString(R.string.st_string_id476));
        // The right-hand submit text is set up only when status is 1; for any other status no
        // submit control is configured here.
        if (studentHomework.status == 1) {
            getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id220));
            getRightTextView().setTextSize(14);
            getRightTextView().setTextColor(getResources().getColor(R.color.white));
            getRightTextView().setOnClickListener(this);
        }
        updateHeaderView();

        initContentView();

        unfinishedAnswerContainer = findViewById(R.id.ahm_unfinished_answer_container);
        answerBtn = findViewById(R.id.ahm_answer_btn);
        answerTip = findViewById(R.id.ahm_answer_tip);
        finishedAnswerContainer = findViewById(R.id.ahm_finished_answer_container);
        finishedAnswerAudioContainer = findViewById(R.id.ahm_finished_audio_container);
        lengthAudioView = findViewById(R.id.ahm_finished_audio_view);
        removeAudioBtn = findViewById(R.id.ahm_finished_audio_remove_btn);
        finishedAnswerMediaContainer = findViewById(R.id.ahm_finished_media_container);
        finishedAnswerMediaCoverIV = findViewById(R.id.ahm_finished_media_cover_img);
        finishedAnswerMediaPlayBtn = findViewById(R.id.ahm_finished_media_play_btn);
        removeMediaBtn = findViewById(R.id.ahm_finished_media_remove_btn);

        answerBtn.setOnClickListener(this);
        removeAudioBtn.setOnClickListener(this);
        finishedAnswerMediaContainer.setOnClickListener(this);
        removeMediaBtn.setOnClickListener(this);

        updateAnswerView();
    }

    private void initContentView() {
        weiKeContentView = findViewById(R.id.ahm_content_view);

        Topic topic = homeworkManager.getCurrentTopic();
        List<WeiKeContentData> contentDataList = new ArrayList<>();
        // Each content item becomes one view entry, and any type outside 1–4 is dropped. For
        // example, type 2 (image) becomes mediaType 4, with its path taken from the download
        // location of imageUrl.
        for (TopicContent tc : topic.topicContents.contents) {
            WeiKeContentData contentData = new WeiKeContentData();
            // map topic content types (1 text, 2 image, 3 audio, 4 video) to view media types
            switch (tc.type) {
                case 1:
                    contentData.mediaType = 1;
                    contentData.text = tc.text;
                    contentDataList.add(contentData);
                    break;
                case 2:
                    contentData.mediaType = 4;
                    contentData.mediaPath = GlobalSettingManager.GetDownloadSavePath(tc.imageUrl);
                    contentDataList.add(contentData);
                    break;
                case 3:
                    contentData.mediaType = 2;
                    contentData.mediaPath = GlobalSettingManager.GetDownloadSavePath(tc.audioUrl);
                    contentDataList.add(contentData);
                    break;
                case 4:
                    contentData.mediaType = 3;
                    contentData.mediaPath = GlobalSettingManager.GetDownloadSavePath(tc.videoUrl);
                    contentDataList.add(contentData);
                    break;
            }
        }
        weiKeContentView.init(contentDataList);

        contentExpandIV = findViewById(R.id.ahm_expand_icon);
        contentExpandTV = findViewById(R.id.ahm_expand_text);
        contentExpandTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the content list between shown and gone. Stopping audio here keeps
                // content audio from playing on while the list is hidden.
                weiKeContentView.setVisibility(weiKeContentView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                mediaManager.stopPlayAudio();
                updateExpandViews();
            }
        });

        updateExpandViews();
    }

    /**
     * Only applies when status is 1. The submit text's background switches between two drawables
     * depending on whether the answer file exists, which is the same check the submit click makes.
     */
    private void updateHeaderView() {
        if (studentHomework.status == 1) {
            if (FileUtils.isFileExists(answerMediaPath)) {
                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blue);
            } else {
                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blacka);
            }
        }
    }

    /**
     * Picks one of three states. With status 1 and a file present, it shows the local answer with
     * remove buttons. With status 1 and no file, it shows the answer prompt. With any other
     * status, it shows the downloaded answer without remove buttons.
     */
    private void updateAnswerView() {
        if (studentHomework.status == 1) {
            if (FileUtils.isFileExists(answerMediaPath)) {
                updateFinishedAnswerViews(true);
            } else {
                updateUnfinishedAnswerViews();
            }
        } else {
            updateFinishedAnswerViews(false);
        }
    }

    /**
     * Sets the answer button icon and tip from the answer type, so the one button means record,
     * film or pick a photo.
     */
    private void updateUnfinishedAnswerViews() {
        unfinishedAnswerContainer.setVisibility(View.VISIBLE);
        finishedAnswerContainer.setVisibility(View.GONE);
        if (this.questionAnswerType == 1) {
            answerBtn.setImageResource(R.drawable.ic_record);
            answerTip.setText(Utils.getApp().getString(R.string.st_string_id488));
        } else if (this.questionAnswerType == 2) {
            answerBtn.setImageResource(R.drawable.btn_video_190107);
            answerTip.setText(Utils.getApp().getString(R.string.st_string_id489));
        } else if (this.questionAnswerType == 8) {
            answerBtn.setImageResource(R.drawable.btn_photo_190107);
            answerTip.setText(Utils.getApp().getString(R.string.st_string_id490));
        }
    }

    /**
     * playLocalFlag chooses between answerMediaPath and downloadedAnswerMediaPath and also decides
     * whether a remove button shows. For example, with type 2 and the flag true, the cover is the
     * first frame of the local video, and the play and remove buttons are both visible.
     */
    private void updateFinishedAnswerViews(boolean playLocalFlag) {
        unfinishedAnswerContainer.setVisibility(View.GONE);
        finishedAnswerContainer.setVisibility(View.VISIBLE);

        // Audio answers use the audio row; video and picture answers share the media cover
        // container.
        finishedAnswerAudioContainer.setVisibility(this.questionAnswerType == 1 ? View.VISIBLE : View.GONE);
        finishedAnswerMediaContainer.setVisibility(this.questionAnswerType == 1 ? View.GONE : View.VISIBLE);
        if (this.questionAnswerType == 1) {
            // lengthAudioView is re-initialised with the current file on every refresh; the record
            // callback relies on this before it calls playAudio.
            lengthAudioView.init(playLocalFlag ? answerMediaPath : downloadedAnswerMediaPath);
            removeAudioBtn.setVisibility(playLocalFlag ? View.VISIBLE : View.GONE);
        } else if (this.questionAnswerType == 2) {
            finishedAnswerMediaCoverIV.setImageBitmap(MediaManager.getFirstVideoFrame(playLocalFlag ? answerMediaPath : downloadedAnswerMediaPath));
            finishedAnswerMediaPlayBtn.setVisibility(View.VISIBLE);
            removeMediaBtn.setVisibility(playLocalFlag ? View.VISIBLE : View.GONE);
        } else if (this.questionAnswerType == 8) {
            ImageManager.GetInstance().displayGlideImageWithSign(mActivity, playLocalFlag ? answerMediaPath : downloadedAnswerMediaPath, finishedAnswerMediaCoverIV);
            finishedAnswerMediaPlayBtn.setVisibility(View.GONE);
            removeMediaBtn.setVisibility(playLocalFlag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the icon and label to match whether the content list is now visible.
     */
    private void updateExpandViews() {
        if (weiKeContentView.getVisibility() == View.VISIBLE) {
            contentExpandIV.setImageResource(R.drawable.ic_close_190105);
            contentExpandTV.setText(Utils.getApp().getString(R.string.st_string_id491));
        } else {
            contentExpandIV.setImageResource(R.drawable.ic_open_190105);
            contentExpandTV.setText(Utils.getApp().getString(R.string.st_string_id492));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ahm_answer_btn:
                // Any audio that is playing is stopped first, so it does not overlap with the
                // recorder or the capture screens.
                mediaManager.stopPlayAudio();
                if (this.questionAnswerType == 1) {
                    // The dialog records into answerMediaPath. onStop clears the reference,
                    // refreshes the views so lengthAudioView points at the new file, and then
                    // plays it back.
                    recordAudioDialog = RecordAudioDialog.start(mActivity, answerMediaPath);
                    recordAudioDialog.setOnRecordListener(new RecordAudioDialog.OnRecordListener() {
                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onStop(final String filePath) {
                            recordAudioDialog = null;
                            updateHeaderView();
                            updateAnswerView();
                            lengthAudioView.playAudio();
                        }
                    });
                } else if (this.questionAnswerType == 2) {
                    // The video dialog is given answerMediaPath; the screen picks up the result
                    // through the VideoSelectFinishEvent handler.
                    DialogUtils.showVideoDialog(mActivity, studentHomework, homework, answerMediaPath, false);
                } else if (this.questionAnswerType == 8) {
                    // The picked image is saved to answerMediaPath through onActivityResult.
                    AlbumHelper.showImagePickDialog(mActivity, answerMediaPath);
                }
                break;
            case R.id.ahm_finished_audio_remove_btn:
            case R.id.ahm_finished_media_remove_btn:
                // If the file about to be deleted is the one playing, playback stops first.
                if (mediaManager.isAudioPlaying(answerMediaPath)) {
                    mediaManager.stopPlayAudio();
                }
                // Once the file is gone, the refresh sends both the header and the answer area
                // back to the unanswered state.
                FileUtils.delete(answerMediaPath);
                updateHeaderView();
                updateAnswerView();
                break;
            case R.id.ahm_finished_media_container:
                mediaManager.stopPlayAudio();
                // Opens the picture or video from the local file when status is 1 and from the
                // downloaded file otherwise, and does nothing if that file is missing. Audio
                // answers never reach this case because their media container is hidden.
                if (studentHomework.status == 1) {
                    if (FileUtils.isFileExists(answerMediaPath)) {
                        if (this.questionAnswerType == 8) {
                            ImagePreviewDialog.start(mActivity, answerMediaPath);
                        } else if (this.questionAnswerType == 2) {
                            VerticalVideoActivity.Start(mActivity, answerMediaPath, homework.info);
                        }
                    }
                } else {
                    if (FileUtils.isFileExists(downloadedAnswerMediaPath)) {
                        if (this.questionAnswerType == 8) {
                            ImagePreviewDialog.start(mActivity, downloadedAnswerMediaPath);
                        } else if (this.questionAnswerType == 2) {
                            VerticalVideoActivity.Start(mActivity, downloadedAnswerMediaPath, homework.info);
                        }
                    }
                }
                break;
            case R.id.header_leftbtn:
                onBackPressed();
                break;
            case R.id.header_righttextbtn:
                if (studentHomework.status == 1) {
                    if (FileUtils.isFileExists(answerMediaPath)) {
                        // The button is disabled before submitting, so another tap cannot call
                        // finishHomework again while it stays disabled.
                        getRightTextView().setEnabled(false);
                        this.finishHomework(homeworkManager.getStudentHomework().id);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AlbumHelper saves the chosen or captured image to answerMediaPath; the views are
        // refreshed only when it returns 1.
        if (AlbumHelper.handleActivityResult(mActivity, answerMediaPath, requestCode, resultCode, data, null) == 1) {
            updateHeaderView();
            updateAnswerView();
        }
    }
}
