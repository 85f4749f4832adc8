/*
 * Runs one homework question whose answer is a recorded audio clip, a video or images, depending
 * on the question's answer type. At creation it reads the current question and topic from the
 * homework manager, fills the lesson content view, then builds answer rows. When the student
 * homework status is 1, answers come from local files whose paths are kept in preferences per
 * homework id. Each add or remove rewrites that list. Otherwise the question's uploaded answers
 * are shown read-only from their download paths. The add paths (recording, video event, album
 * result) all end in updateAnswerView, which appends a row and records the answer.
 */
package com.zalbevia.student.activity.hw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.VerticalVideoActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.TopicContent;
import com.zalbevia.student.utils.AlbumHelper;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.teacher.utils.ViewUtils;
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
 * Fields are bound in initView and initContentView, so click handlers and update methods rely on
 * onCreate having reached initView first.
 */
public class HwMicroLessonV2Activity extends HwBaseActivity implements View.OnClickListener {
    View unfinishedAnswerContainer;
    ImageView answerBtn;
    TextView answerTip;
    LinearLayout finishedAnswerContainer;
    WeiKeContentView weiKeContentView;
    ImageView contentExpandIV;
    TextView contentExpandTV;
    private ScrollView scrollView;
    private Question question;
    private String answerMediaPath;
    /**
     * Set when a video selection event arrives; onResume consumes it once to scroll the answer
     * list into view after returning.
     */
    private boolean chooseVideoSuccess;
    /**
     * Held only while a recording dialog is open; it is cleared in the stop callback and checked
     * in onPause.
     */
    RecordAudioDialog recordAudioDialog;
    // 1: audio recording, 2: video, 8: image
    byte questionAnswerType;
    /**
     * Upper bound on locally kept answers, checked before starting any new capture: with 10
     * answers already in the list, a tap only shows a toast.
     */
    private static final int MAX_ANSWER_COUNT = 10;

    public static void Start(Context ctx, StudentHomework studentHomework, Homework homework) {
        Intent intent = GetHomeworkIntent(ctx, HwMicroLessonV2Activity.class, studentHomework, homework);
        ctx.startActivity(intent);
    }

    /**
     * Delivered on the main thread, so it may touch views directly; it builds an answer from the
     * path that was chosen before the video dialog opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectVideoFinish(EventConsts.VideoSelectFinishEvent event) {
        Answer answer = new Answer();
        answer.mediaPath = answerMediaPath;
        updateAnswerView(answer);
        updateHeaderView();
        chooseVideoSuccess = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports a tab redirect, setup stops here and no layout or data is
        // loaded.
        if (checkGotoTabFlag()) return;

        // Keeps the screen on while recording, playing or watching lesson media.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_hw_microlesson_vtwo);
        // initData must run before initView, because initView reads question and
        // questionAnswerType.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (chooseVideoSuccess) {
            chooseVideoSuccess = false;
            scrollToBottom();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recording is stopped when the activity leaves the foreground, and any playing audio is
        // stopped too.
        if (recordAudioDialog != null && recordAudioDialog.isRecording()) {
            recordAudioDialog.stopRecord();
        }
        mediaManager.stopPlayAudio();
    }

    @Override
    public void onBackPressed() {
        // Only status 1 asks for confirmation before leaving; any other status leaves at once
        // through handleFinish.
        if (studentHomework.status == 1) {
            DialogUtils.showConfirmCancelDialog(mActivity, Utils.getApp().getString(R.string.st_string_id325), new View.OnClickListener() {
                public void onClick(View v) {
                    handleFinish();
                }
            }, null);
        } else {
            handleFinish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the album helper means a picture was written to answerMediaPath; any
        // other result changes nothing here.
        int handleResult = AlbumHelper.handleActivityResult(mActivity, answerMediaPath, requestCode, resultCode, data, null);
        if (handleResult == 1) {
            Answer answer = new Answer();
            answer.mediaPath = answerMediaPath;
            updateAnswerView(answer);
            updateHeaderView();
            scrollToBottom();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.ahm_answer_btn) {
            // Maximum number of answers reached
            if (!DataUtils.isListEmpty(question.localAnswerList) && question.localAnswerList.size() >= MAX_ANSWER_COUNT) {
                String toastStr = "";
                if (questionAnswerType == 1) {
                    toastStr = Utils.getApp().getString(R.string.st_string_id494);
                } else if (questionAnswerType == 2) {
                    toastStr = Utils.getApp().getString(R.string.st_string_id495);
                } else {
                    toastStr = Utils.getApp().getString(R.string.st_string_id496);
                }
                showText(toastStr);
                return;
            }
            // Playback is stopped before a new capture so audio does not overlap recording or the
            // picker.
            mediaManager.stopPlayAudio();

            if (questionAnswerType == 1) {
                // A fresh target path is taken for every capture, and the listener below receives
                // the path the dialog actually wrote.
                answerMediaPath = homeworkManager.getAnswerAudioRecordPath();

                recordAudioDialog = RecordAudioDialog.start(mActivity, answerMediaPath);
                recordAudioDialog.setOnRecordListener(new RecordAudioDialog.OnRecordListener() {
                    @Override
                    public void onStop(final String mediaPath) {
                        // The finished clip is played back at once, and the dialog reference is
                        // dropped so onPause will not try to stop it again.
                        mediaManager.startPlayAudio(mediaPath);
                        recordAudioDialog = null;
                        Answer answer = new Answer();
                        answer.mediaPath = mediaPath;
                        updateAnswerView(answer);
                        updateHeaderView();
                        scrollToBottom();
                    }

                    @Override
                    public void onError() {

                    }
                });

            } else if (questionAnswerType == 2) {
                answerMediaPath = homeworkManager.getAnswerVideoRecordPath();
                // The result comes back through onSelectVideoFinish rather than onActivityResult,
                // using the answerMediaPath set here.
                DialogUtils.showVideoDialog(mActivity, studentHomework, homework, answerMediaPath, false);

            } else if (questionAnswerType == 8) {
                answerMediaPath = homeworkManager.getAnswerImagePath();
                // The picked or taken picture returns through onActivityResult, which checks the
                // result against this same path.
                AlbumHelper.showImagePickDialog(mActivity, answerMediaPath);

            }
        } else if (id == R.id.header_righttextbtn) {
            // Submitting needs status 1 and at least one local answer; otherwise the tap is
            // ignored.
            if (studentHomework.status != 1 || DataUtils.isListEmpty(question.localAnswerList)) {
                return;
            }
            // The button is disabled before the request so repeated taps cannot submit twice.
            getRightTextView().setEnabled(false);
            finishHomework(homeworkManager.getStudentHomework().id);

        } else if (id == R.id.header_left_btn) {
            onBackPressed();
        }
    }

    private void initData() {
        question = homeworkManager.getCurrentQuestion();
        questionAnswerType = question.answerType;

        // Answer types other than 1, 2 and 8 are not supported here: a message is shown and the
        // activity is asked to finish.
        if (question.answerType != 1 && question.answerType != 2 &&
                question.answerType != 8) {
            showText(Utils.getApp().getString(R.string.st_string_id485));
            finish();
        }
    }

    private void initView() {

        addBackBtn().setOnClickListener(this);
        setTitle(Utils.getApp().getString(R.string.st_string_id476));
        // The right header button is set up as a submit action only for status 1; for other
        // statuses it gets no click listener.
        if (studentHomework.status == 1) {
            getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id220));
            getRightTextView().setTextSize(14);
            getRightTextView().setTextColor(getResources().getColor(R.color.white));
            getRightTextView().setOnClickListener(this);
        }
        initContentView();
        unfinishedAnswerContainer = findViewById(R.id.ahm_unfinished_answer_container);
        answerBtn = (ImageView) findViewById(R.id.ahm_answer_btn);
        answerTip = (TextView) findViewById(R.id.ahm_answer_tip);
        finishedAnswerContainer = (LinearLayout) findViewById(R.id.ahm_finished_answer_container);
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        answerBtn.setOnClickListener(this);

        initAnswerView();
        updateHeaderView();
    }

    private void initAnswerView() {
        if (studentHomework.status == 1) {
            unfinishedAnswerContainer.setVisibility(View.VISIBLE);
            if (questionAnswerType == 1) {
                answerBtn.setImageResource(R.drawable.ic_record);
                answerTip.setText(Utils.getApp().getString(R.string.st_string_id488));
            } else if (questionAnswerType == 2) {
                answerBtn.setImageResource(R.drawable.btn_video_190107);
                answerTip.setText(Utils.getApp().getString(R.string.st_string_id489));
            } else if (questionAnswerType == 8) {
                answerBtn.setImageResource(R.drawable.btn_photo_190107);
                answerTip.setText(Utils.getApp().getString(R.string.st_string_id490));
            }

            // Saved paths are keyed by homework id, so each homework restores its own list.
            List<String> mediaPathList = DataUtils.GetPreferenceList(mActivity, "com_tiantian_student", "MICRO_LESSON_MEDIA_PATH_LIST" + homework.id, String.class);
            // The list is rebuilt from scratch, because updateAnswerView appends to it. A saved
            // path whose file no longer exists is skipped, and it drops out of the preferences the
            // next time saveData runs.
            question.localAnswerList = new ArrayList<>();
            if (!DataUtils.isListEmpty(mediaPathList)) {
                for (int i = 0; i < mediaPathList.size(); i++) {
                    Answer answer = new Answer();
                    answer.mediaPath = mediaPathList.get(i);
                    updateAnswerView(answer);
                }
            }
        } else {
            unfinishedAnswerContainer.setVisibility(View.GONE);
            // For non-editable work the rows show server answers; updateAnswerView then routes
            // them through the download path without the file check.
            List<Answer> questionAnswerList = homeworkManager.getCurrentQuestion().answerList;
            for (int i = 0; i < questionAnswerList.size(); i++) {
                updateAnswerView(questionAnswerList.get(i));
            }
        }
    }

    private void initContentView() {
        weiKeContentView = (WeiKeContentView) findViewById(R.id.ahm_content_view);
        Topic topic = homeworkManager.getCurrentTopic();
        List<WeiKeContentData> contentDataList = new ArrayList<>();
        // Content types are mapped to view media types: 1 becomes 1 (text), 3 becomes 2 (audio
        // path), 2 becomes 4 (image path), 4 becomes 3 (video path). Any other type is left out.
        for (TopicContent aContent : topic.topicContents.contents) {
            WeiKeContentData data = new WeiKeContentData();
            switch (aContent.type) {
                case 1:
                    data.mediaType = 1;
                    data.text = aContent.text;
                    contentDataList.add(data);
                    break;
                case 3:
                    data.mediaType = 2;
                    data.mediaPath = GlobalSettingManager.GetDownloadSavePath(aContent.audioUrl);
                    contentDataList.add(data);
                    break;
                case 2:
                    data.mediaType = 4;
                    data.mediaPath = GlobalSettingManager.GetDownloadSavePath(aContent.imageUrl);
                    contentDataList.add(data);
                    break;
                case 4:
                    data.mediaType = 3;
                    data.mediaPath = GlobalSettingManager.GetDownloadSavePath(aContent.videoUrl);
                    contentDataList.add(data);
                    break;
            }
        }
        weiKeContentView.init(contentDataList);

        contentExpandIV = (ImageView) findViewById(R.id.ahm_expand_icon);
        contentExpandTV = (TextView) findViewById(R.id.ahm_expand_text);
        contentExpandTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing or expanding the content also stops audio, so lesson audio does not
                // keep playing while hidden; the label and icon are then refreshed.
                weiKeContentView.setVisibility(weiKeContentView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                mediaManager.stopPlayAudio();
                updateExpandViews();
            }
        });
        // Called once here so the label matches the content view's starting visibility.
        updateExpandViews();
    }

    private void updateHeaderView() {
        // Only status 1 has a submit button, and its background shows whether at least one local
        // answer exists.
        if (studentHomework.status == 1) {
            if (!DataUtils.isListEmpty(homeworkManager.getCurrentQuestion().localAnswerList)) {
                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blue);
            } else {
                getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blacka);
            }
        }
    }

    private void updateAnswerView(Answer answer) {

        if (studentHomework.status == 1) {
            // Local answers whose file is missing are ignored, so no row or list entry is created
            // for them.
            if (FileUtils.isFileExists(answer.mediaPath)) {
                updateFinishedAnswerViews(answer, true);
            }
        } else {
            updateFinishedAnswerViews(answer, false);
        }
    }

    private void updateFinishedAnswerViews(final Answer answer, final boolean local) {
        String mediaPath = "";
        if (local) {
            mediaPath = answer.mediaPath;
        } else {
            // Server answers are shown from the path that the homework manager maps their URL to,
            // not from mediaPath.
            mediaPath = homeworkManager.getDownloadSavePath(answer.mediaUrl);
        }

        final View itemView;
        if (questionAnswerType == 1) {
            itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_microlesson_answer_audio, null);
            LengthAudioView audioView = (LengthAudioView) itemView.findViewById(R.id.ahm_finished_audio_view);
            audioView.init(mediaPath);

        }else if(questionAnswerType == 2){
            itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_microlesson_answer_video, null);
            RoundedImageView videoImg = (RoundedImageView) itemView.findViewById(R.id.ahm_finished_media_cover_img);
            // The cover is the first frame taken from the video file, and a tap opens it in the
            // vertical video screen.
            videoImg.setImageBitmap(MediaManager.getFirstVideoFrame(mediaPath));
            final String mediaPath_ = mediaPath;
            videoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VerticalVideoActivity.Start(mActivity, mediaPath_, homework.info);
                }
            });

        }else{
            itemView = LayoutInflater.from(mActivity).inflate(R.layout.item_microlesson_answer_image, null);
            RoundedImageView imageView = (RoundedImageView) itemView.findViewById(R.id.ahm_finished_media_image);
            ImageManager.GetInstance().displayGlideImageWithSign(mActivity, mediaPath, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview gets every answer image of the same origin, local or server, and
                    // opens at this answer's position. For example, tapping the second of three
                    // local images opens index 1 of three paths.
                    List<String> allLocalImagePathList = new ArrayList<>();
                    int initShowIndex = 0;
                    if (local) {
                        initShowIndex = question.localAnswerList.indexOf(answer);
                        for (int i = 0; i < question.localAnswerList.size(); i++) {
                            allLocalImagePathList.add(question.localAnswerList.get(i).mediaPath);
                        }
                    } else {
                        initShowIndex = question.answerList.indexOf(answer);
                        for (int i = 0; i < question.answerList.size(); i++) {
                            allLocalImagePathList.add(homeworkManager.getDownloadSavePath(question.answerList.get(i).mediaUrl));
                        }
                    }

                    ImagePreviewDialog.start(mActivity, allLocalImagePathList, initShowIndex);
                }
            });
        }

        ImageView removeBtn = (ImageView) itemView.findViewById(R.id.ahm_finished_media_remove_btn);
        if (local) {
            // Adding to localAnswerList and saving here makes every displayed local row a
            // persisted answer, including rows rebuilt at startup.
            question.localAnswerList.add(answer);
            saveData();
            final String mediaPath_ = mediaPath;
            removeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is deleted after its playback stops; then the row, the list entry
                    // and the saved path are removed, and the header is refreshed to reflect the
                    // new count.
                    if (mediaManager.isAudioPlaying(mediaPath_)) {
                        mediaManager.stopPlayAudio();
                    }
                    FileUtils.delete(mediaPath_);
                    finishedAnswerContainer.removeView(itemView);
                    question.localAnswerList.remove(answer);
                    saveData();
                    updateHeaderView();
                }
            });

        } else {
            // Server answers cannot be removed from this screen.
            removeBtn.setVisibility(View.GONE);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each row is full width with a 22dp top gap, appended below the earlier answers, so rows
        // stay in insertion order.
        params.topMargin = ViewUtils.dp2px(mActivity, 22);
        finishedAnswerContainer.addView(itemView, params);

    }

    /**
     * Rewrites the whole saved path list from localAnswerList, in list order, under the same
     * per-homework key that initAnswerView reads.
     */
    private void saveData() {
        List<String> mediaPathList = new ArrayList<>();
        for (int i = 0; i < question.localAnswerList.size(); i++) {
            mediaPathList.add(question.localAnswerList.get(i).mediaPath);
        }

        DataUtils.SetPreferenceList(mActivity, "com_tiantian_student", "MICRO_LESSON_MEDIA_PATH_LIST" + homework.id, mediaPathList);
    }

    /**
     * The icon and label always follow the current visibility of the content view, with one pair
     * for shown and one for hidden.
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

    private void scrollToBottom() {
        // The scroll is posted so it runs after the newly added row has been laid out; scrolling
        // at once could stop short of it.
        finishedAnswerContainer.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

}
