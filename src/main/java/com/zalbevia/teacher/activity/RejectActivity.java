/*
 * Lets a teacher attach a typed note and an optional voice recording, then send a student's
 * homework back through the homework manager. onCreate derives one audio path from the student
 * homework id and deletes any file left there. Every later step works on that single file:
 * press-and-hold recording writes it, playback and the duration label read it, reset deletes it,
 * and submit passes its path along. updateView rebuilds the audio area from whether that file
 * exists. The flags isRecordBtnTouching and recordStarted link the asynchronous permission grant,
 * the max-duration callback and finger-up so that recording starts and stops once. A successful
 * submit posts HwUpdateEvent, deletes local per-question comment audio and closes the screen.
 */
package com.zalbevia.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.listener.RecordListener;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.manager.RecordManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.utils.PermissionUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class RejectActivity extends BaseActivity{

    /**
     * Read from the intent with 0L as the default; it names the audio file and is passed to the
     * reject call.
     */
    private Long studentHwId;
    private int clazzHwId;
    /**
     * The one file that recording, playback, reset and submit all share; whether it exists on disk
     * is the only state updateView consults.
     */
    private String audioFilePath;

    private EditText editText;

    private TextView audioTextView;
    private ImageView audioPlayingImageView;
    private TextView audioTimeTextView;

    private TextView recordBtn;
    private TextView resetBtn;
    private View submitBtn;

    MediaManager mediaManager;
    private UploadFileManager uploadFileManager;

    public static final String INTENT_STUDENTHWID = "INTENT_STUDENTHWID";
    public static final String INTENT_CLAZZHWID = "INTENT_CLAZZHWID";

    /**
     * Both ids travel as intent extras; onCreate reads them back with the same keys.
     */
    public static void Start(Activity activity, Long studentHwId, int clazzHwId){
        Intent intent=new Intent(activity, RejectActivity.class);
        intent.putExtra(INTENT_STUDENTHWID,studentHwId);
        intent.putExtra(INTENT_CLAZZHWID,clazzHwId);
        activity.startActivity(intent);
    }

    /**
     * True only between ACTION_DOWN and ACTION_UP/CANCEL, so a permission grant that arrives after
     * the finger lifts does not start a recording.
     */
    private boolean isRecordBtnTouching;
    /**
     * Set only when RecordManager reports a started recording, and cleared first thing in
     * stopRecord, so the max-duration stop and the later finger-up stop finish a recording only
     * once.
     */
    private boolean recordStarted;
    private View recordView;

    /**
     * updateView runs first, and its setImageResource call makes the view hold a fresh play
     * drawable; that drawable is cast to AnimationDrawable and started in a runnable posted to the
     * image view.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent event){
        updateView();
        final AnimationDrawable animationDrawable = (AnimationDrawable)audioPlayingImageView.getDrawable();
        if (null != animationDrawable){
            audioPlayingImageView.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });
        }
    }

    /**
     * The null check covers the case where onCreate returned early without calling initView;
     * stopping and selecting frame 0 returns the icon to its still first frame.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event){
        if (null != audioPlayingImageView){
            AnimationDrawable animationDrawable = (AnimationDrawable)audioPlayingImageView.getDrawable();
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Without a current homework the screen cannot submit, because the submit path reads its
        // type and clearQuestionsComment reads its topics, so control goes to TabActivity and
        // layout setup is skipped.
        if(null == homeworkManager.getHomework()){
            TabActivity.Start(this);
            finish();
            return;
        }
        setContentView(R.layout.te_activity_reject);
        uploadFileManager = UploadFileManager.getInstance();
        mediaManager = MediaManager.GetInstance(getApplicationContext());

        // Missing extras fall back to 0, which gives a path ending in "hw_rej_0.aac".
        studentHwId = getIntent().getLongExtra(INTENT_STUDENTHWID,0L);
        clazzHwId = getIntent().getIntExtra(INTENT_CLAZZHWID,0);
        audioFilePath = getRejAudioPath(studentHwId);
        // Runs before initView, so the first updateView, in onResume, finds no file and shows the
        // record state.
        clearTempFile();

        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id171));

        initView();

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Re-syncs the audio area with the file on disk each time the screen returns to the
        // foreground.
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback is stopped whenever the screen is no longer visible.
        mediaManager.stopPlayAudio();
    }

    private void initView(){

        editText = (EditText)findViewById(R.id.reject_edittext);
        audioTextView = (TextView)findViewById(R.id.reject_audio_textview);
        audioPlayingImageView = (ImageView) findViewById(R.id.reject_playing_img);
        audioTimeTextView = (TextView) findViewById(R.id.reject_audio_time);
        recordBtn = (TextView) findViewById(R.id.reject_record_btn);
        resetBtn = (TextView) findViewById(R.id.reject_reset_btn);

        submitBtn = findViewById(R.id.reject_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The reject request is built only in the dialog's confirm listener; the submit
                // button itself only opens the dialog.
                showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id172), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The trimmed text may be empty, and audioFilePath is passed whether or
                        // not a recording exists.
                        final String content = editText.getText().toString().trim();
                        showProgressView(Utils.getApp().getString(R.string.te_string_id173));
                        // The bar starts at 0, and the listener's onProgress moves it as the batch
                        // request advances.
                        updateProgressView(0f);
                        HomeworkManager.BatchRequestListener listener = new HomeworkManager.BatchRequestListener() {
                            @Override
                            public void onFinish(boolean success, List<BaseException> errors) {
                                // On failure only the first reported error is passed to
                                // handleNetworkFailure, and the screen stays open so the teacher
                                // can submit again.
                                if (!success) {
                                    if (errors != null && errors.size() > 0) {
                                        networkManager.handleNetworkFailure(errors.get(0), null);
                                    }
                                    hideProgressView();
                                } else {
                                    showText(Utils.getApp().getString(R.string.te_string_id174));
                                    // Carries clazzHwId so subscribers can reload;
                                    // SearchCourseActivity, for one, refreshes its list on this
                                    // event.
                                    EventManager.GetInstance().post(new EventConsts.HwUpdateEvent(clazzHwId));
                                    hideProgressView();
                                    clearQuestionsComment();
                                    finish();
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                                updateProgressView(progress);
                            }
                        };
                        // 作业类型 16 交给 QbHwDelegate 打回
                        if (homeworkManager.getHomework().type == 16) {
                            homeworkManager.getQbHwDelegate().rejectHomework(studentHwId, audioFilePath, content, networkManager, uploadFileManager, listener);
                        }
                        else {
                            homeworkManager.rejectHomework(studentHwId, audioFilePath, content, networkManager, uploadFileManager, listener);
                        }
                    }
                }, null);

            }
        });

        editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME Done, or an Enter key event, only hides the keyboard, and returning true
                // consumes the action.
                if(actionId == EditorInfo.IME_ACTION_DONE
                        || ( event!= null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER )){
                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });


        // Returning true for every action, ACTION_DOWN included, keeps the button receiving the
        // rest of the gesture, so ACTION_UP or ACTION_CANCEL reaches stopRecord.
        recordBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        isRecordBtnTouching = true;
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isRecordBtnTouching = false;
                        stopRecord();
                        break;
                }
                return true;
            }
        });

        // Playback stops before the file is deleted; updateView then sees no file and restores the
        // record button.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaManager.stopPlayAudio();

                File fi = new File(audioFilePath);
                if (fi.exists()){
                    fi.delete();
                }
                updateView();
            }
        });

        recordView = findViewById(R.id.recordview);

    }

    /**
     * The file's existence picks the layout: with a file, the bubble plays it on tap, the duration
     * and play icon appear, and reset replaces record; without one, the bubble shows prompt text
     * with no click handler, and record replaces reset.
     */
    private void updateView(){

        if (new File(audioFilePath).exists()) {
            audioTextView.setText("");
            audioTextView.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_recordrec_d));
            audioTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio();
                }
            });

            int duration = MediaManager.getAudioDuration(audioFilePath);
            // Milliseconds become seconds with two decimals, e.g. 3456 ms gives 3.456 and displays
            // as "3.46 s".
            audioTimeTextView.setText(String.format("%.2f s",(double) duration / 1000));
            audioPlayingImageView.setVisibility(View.VISIBLE);
            audioPlayingImageView.setImageResource(R.drawable.te_cmt_audio_play);
            audioTimeTextView.setVisibility(View.VISIBLE);

            recordBtn.setVisibility(View.GONE);
            resetBtn.setVisibility(View.VISIBLE);

        }else{

            audioTextView.setTextColor(ContextCompat.getColor(this, R.color.te_black_a));
            audioTextView.setText(Utils.getApp().getString(R.string.te_string_id175));
            audioTextView.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_recordrec_d));
            // Removing the listener keeps a tap from trying to play a file that is not there.
            audioTextView.setOnClickListener(null);

            audioPlayingImageView.setVisibility(View.GONE);
            audioPlayingImageView.setImageResource(R.drawable.te_cmt_audio_play);
            audioTimeTextView.setVisibility(View.GONE);

            recordBtn.setVisibility(View.VISIBLE);
            recordBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.te_bg_blue_border));
            recordBtn.setText(Utils.getApp().getString(R.string.te_string_id176));
            recordBtn.setTextColor(ContextCompat.getColor(this, R.color.te_blue_c));

            resetBtn.setVisibility(View.GONE);
        }

    }

    private boolean playAudio() {
        // The boolean says whether playback started; the click handler in updateView ignores it.
        return MediaManager.GetInstance(this).startPlayAudio(audioFilePath);
    }

    public String getRejAudioPath(Long studentHwId){
        // The cache directory path is joined directly with the file name, e.g. id 42 gives that
        // path followed by "hw_rej_42.aac".
        return GlobalSettingManager.GetHwUploadCachePath() + "hw_rej_" + studentHwId + ".aac";
    }

    /**
     * The permission grant is asynchronous, so recording begins only if the finger is still down
     * when it arrives; the mic overlay appears only when RecordManager confirms the start.
     */
    private void startRecord(){
        getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
            @Override
            public void onPermissionGranted(int requestCode) {
                if (isRecordBtnTouching) {
                    recordStarted = RecordManager.GetInstance(RejectActivity.this).startRecord(audioFilePath);

                    if (recordStarted) {
                        recordView.setVisibility(View.VISIBLE);
                        showMicView(recordView, mediaManager, new RecordTimeListener() {
                            @Override
                            public void onMaxDuration() {
                                // The hint and stopRecord are posted to recordView because
                                // onMaxDuration may be called off the main thread, and
                                // recordStarted keeps the later finger-up from stopping twice.
                                recordView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 录音时间到上限，对用户进行提示
                                        showText(Utils.getApp().getString(R.string.te_string_id177));
                                        stopRecord();
                                    }
                                });
                            }
                        });
                    }
                }
            }

            // On refusal nothing is recorded and recordStarted stays false, so the finger-up call
            // to stopRecord returns at once.
            @Override
            public void onPermissionFailed(int requestCode) {
            }
        });
    }

    /**
     * Clearing recordStarted before any other work means a second caller, max-duration or
     * finger-up, returns at the guard; the overlay and mic timer are torn down before
     * RecordManager finalises the file.
     */
    private void stopRecord(){

        if (!recordStarted) {
            return;
        }
        recordStarted = false;
        showLoading(Utils.getApp().getString(R.string.te_string_id178), STYLE_TRANSPARENT.intValue());
        stopMicTimerTask();
        recordView.setVisibility(View.GONE);
        EventManager.GetInstance().post(new EventConsts.RecordStopEvent());

        RecordManager.GetInstance(RejectActivity.this).stopRecord(audioFilePath, new RecordListener() {
            @Override
            public void onSuccess() {
                hideLoading();
                // A successful stop plays the new recording back immediately.
                mediaManager.startPlayAudio(audioFilePath);
            }

            @Override
            public void onFailure() {
                hideLoading();
                // On failure the view is rebuilt from whatever file the failed stop left behind.
                updateView();
            }
        });

    }

    private void clearTempFile(){
        FileUtils.delete(audioFilePath);
    }

    /**
     * Deletes the local comment audio file of every question in the current homework after a
     * successful submit; a homework with null topics is skipped entirely.
     */
    private void clearQuestionsComment(){
        Homework homework = homeworkManager.getHomework();

        if (null == homework.topics){
            return;
        }

        for (Topic topic: homework.topics){

            List<Question> questionList = topic.questions;

            for (Question question: questionList){

                String path = homeworkManager.getLocalAnswerAudioCmtPath(question);
                File file = new File(path);

                if (file.exists()){
                    file.delete();
                }

            }

        }

    }
}
