/*
 * Lets the user hold a button to record audio into a caller-given file, then shows, plays or
 * deletes that file. In normal mode the recording goes through RecordManager; in recognize mode
 * the path and a caller-supplied listener go to a SpeechRecognizeUtil instead. setRecordPath must
 * run before any touch, because updateView and the record paths read recordPath. While recording,
 * a microphone overlay is added to the window's root RelativeLayout and refreshed every 200 ms by
 * a Timer, which also enforces the time limits. isRecording is set by updateViewToRecording and
 * cleared by updateView or stopRecord, and it guards stopRecord.
 */
package com.zalbevia.teacher.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.FileUtils;
import com.zalbevia.common.utils.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.listener.RecordListener;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.manager.RecordManager;
import com.zalbevia.teacher.utils.PermissionUtils;
import com.zalbevia.teacher.utils.SpeechRecognizeUtil;
import com.zalbevia.teacher.utils.ToastUtils;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RecordView extends FrameLayout {

    private static final String TAG = "RecordView";

    /**
     * Kept as passed in; stopRecord and its callbacks cast it to BaseActivity for the loading
     * dialog, so normal-mode stopping needs the view to live directly in a BaseActivity.
     */
    private final Context context;

    private final View rootView;

    private TextView noAudioTV;

    private TESimpleAudioView audioView;

    private TextView audioLengthView;

    private GestureTextView recordBtn;

    private View resetBtn;

    /**
     * Target file for recording and playback; whether it exists decides which state updateView
     * shows.
     */
    private String recordPath;

    private boolean isRecording;

    /**
     * Public and also overwritten by setRecordPath; every touch, stop and timer branch reads it.
     */
    public byte mode = MODE_NORMAL;
    public static final byte MODE_NORMAL = 0;

    public static final byte MODE_RECONIZE = 1;

    /**
     * Overlay and timer exist only between showMicView and hideMicView; both are nulled there.
     */
    private View micView;
    private Timer micTimer;
    private TimerTask micTimerTask;
    private MediaManager mediaManager;

    /**
     * 1000 * 60 * 5 = 300000 ms for plain recording; the recognize limit below is 60000 ms.
     */
    private final static Integer MAX_RECORD_TIME = 1000 * 60 * 5;
    private final static Integer MAX_RECOGNIZE_TIME = 1000 * 60 * 1;

    /**
     * May stay null; each use below checks for null first.
     */
    private SpeechRecognizeUtil speechRecognizeUtil;

    /**
     * Only assigned when setRecordPath is called in recognize mode.
     */
    private SpeechRecognizeUtil.SpeechRecognizeListener speechRecognizeListener;


    public void setSpeechRecognizeUtil(SpeechRecognizeUtil speechRecognizeUtil) {
        this.speechRecognizeUtil = speechRecognizeUtil;
    }

    public RecordView(Context context) {
        this(context, null);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // With a non-null parent, inflate attaches the layout and returns that parent, so rootView
        // is this view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.te_view_record, this);
        initView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Stops an active recording when the window is hidden; in recognize mode it calls the
        // utility's stop directly.
        if (visibility != VISIBLE) {
            if (this.isRecording) {
                if (mode == MODE_NORMAL) {
                    stopRecord();

                } else {
                    if (speechRecognizeUtil != null) {
                        speechRecognizeUtil.stopSpeechRecognize();
                    }
                }
            }
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the timer and removes the overlay so the timer task stops posting updates once
        // the view leaves the window.
        hideMicView();
    }

    /**
     * True only if RECORD_AUDIO and storage access are both granted; a null activity gives false.
     */
    private boolean checkPermission(Activity activity) {
        if (activity == null) {
            return false;
        }

        // 检查录音权限
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        // 检查存储权限（兼容不同 API 版本）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33
            return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED;
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private void initView() {
        noAudioTV = rootView.findViewById(R.id.recordView_noAudioText);
        audioView = rootView.findViewById(R.id.recordView_audioView);
        audioLengthView = rootView.findViewById(R.id.recordView_audioTime);
        recordBtn = rootView.findViewById(R.id.recordView_recordBtn);
        resetBtn = rootView.findViewById(R.id.recordView_resetBtn);

        noAudioTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                audioView.playAudio();
            }
        });

        // Press-and-hold control: touch down starts recording or recognition, touch up stops it.
        recordBtn.setGestureListener(new GestureTextView.GestureListener() {
            @Override
            public void onTouchDown() {
                if (getContext() == null || getContext() instanceof BaseActivity) {
                    // This event is posted on every press before the permission check; a
                    // successful startRecord posts a second one.
                    EventManager.GetInstance().post(new EventConsts.RecordStartEvent());
                    BaseActivity activity = (BaseActivity)getContext();
                    if (checkPermission(activity)) {
                        if (mode == MODE_NORMAL) {
                            startRecord();
                        } else {
                            // 判断文件路径是否存在，如果存在不用新建，直接使用
                            if (FileUtils.isFileExists(recordPath)) {
                                speechRecognizeListener.onRestartRecognize();
                            } else {
                                startSpeechRecognize();
                            }
                        }
                    } else {
                        // Without permission it asks for it; on grant, normal mode starts
                        // recording, while recognize mode only restarts when the file already
                        // exists.
                        activity.getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
                                @Override
                                public void onPermissionGranted(int requestCode) {
                                    if (mode == MODE_NORMAL) {
                                        startRecord();
                                    } else {
                                        if (FileUtils.isFileExists(recordPath)) {
                                            speechRecognizeListener.onRestartRecognize();
                                        }
                                    }
                                }

                                @Override
                                public void onPermissionFailed(int requestCode) {
                                }
                            });
                    }
                }
            }

            @Override
            public void onTouchUp() {
                if (mode == MODE_NORMAL) {
                    stopRecord();
                } else {
                    // Recognition is stopped 500 ms after release rather than at once.
                    postDelayed(() -> {
                        stopSpeechRecognize();
                    }, 500);
                }
            }
        });

        resetBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRecord();
            }
        });
    }

    public void setRecordPath(String recordPath) {
        // Shortcut for normal mode (byte 0) with no listener.
        setRecordPath(recordPath, (byte)0, null);
    }

    public void setRecordPath(String recordPath, byte mode, SpeechRecognizeUtil.SpeechRecognizeListener speechRecognizeListener) {
        // mode is set before updateView because updateView branches on it; the listener is
        // replaced only in recognize mode, so a normal-mode call keeps any earlier one.
        this.mode = mode;
        this.recordPath = recordPath;
        audioView.setAudioPath(recordPath);
        updateView();

        if (mode == MODE_RECONIZE) {
            this.speechRecognizeListener = speechRecognizeListener;
        }
    }

    public void startSpeechRecognize() {
        // Stops any playback before recognition starts.
        MediaManager.GetInstance(context).stopPlayAudio();
        if (speechRecognizeUtil != null) {
            speechRecognizeUtil.startSpeechRecognize(recordPath, speechRecognizeListener);
        }
    }

    /**
     * Uses the given path for this session only; the recordPath field is left unchanged.
     */
    public void restartSpeechRecognize(String recordPath) {
        MediaManager.GetInstance(context).stopPlayAudio();
        if (speechRecognizeUtil != null) {
            speechRecognizeUtil.startSpeechRecognize(recordPath, speechRecognizeListener);
        }
    }

    public void stopSpeechRecognize() {
        hideMicView();
        if (speechRecognizeUtil != null) {
            speechRecognizeUtil.stopSpeechRecognize();
        }
    }

    /**
     * Takes the path of a finished recognition, refreshes the UI (which also clears isRecording
     * and the overlay) and plays the result.
     */
    public void stopSpeechRecognize(String recordPath) {
        this.recordPath = recordPath;
        audioView.setAudioPath(recordPath);
        updateView();
        playRecord();
    }

    private void resetRecord() {
        // Playback is stopped before the file is deleted; updateView then finds no file and shows
        // the empty state.
        MediaManager.GetInstance(context).stopPlayAudio();
        FileUtils.delete(recordPath);
        updateView();
    }

    private void startRecord() {
        MediaManager.GetInstance(context).stopPlayAudio();
        // Overlay and isRecording are set only if the recorder reports a start; on false the UI
        // stays as it was.
        boolean res = RecordManager.GetInstance(context).startRecord(recordPath);
        if (res) {
            updateViewToRecording();
            EventManager.GetInstance().post(new EventConsts.RecordStartEvent());
        }
    }

    private void stopRecord() {
        // Hiding first cancels the timer, so its time-limit check cannot call stopRecord again.
        hideMicView();
        // Release, window hide and the time limit all call here; the flag, cleared before the
        // async stop, makes every call after the first do nothing.
        if(isRecording) {
            isRecording = false;
            ((BaseActivity) context).showLoading(context.getString(R.string.te_string_id178), BaseActivity.STYLE_TRANSPARENT);
            // Both callbacks hide the loading dialog and refresh the UI; only success plays the
            // new recording.
            RecordManager.GetInstance(context).stopRecord(recordPath, new RecordListener() {
                @Override
                public void onSuccess() {
                    ((BaseActivity)context).hideLoading();
                    updateView();
                    playRecord();
                    EventManager.GetInstance().post(new EventConsts.RecordStopEvent());
                }

                @Override
                public void onFailure() {
                    ((BaseActivity)context).hideLoading();
                    updateView();

                    EventManager.GetInstance().post(new EventConsts.RecordStopEvent());
                }
            });
        }
    }

    public void playRecord() {
        audioView.playAudio();
    }

    private void updateView() {
        // Each refresh leaves the view in the not-recording state with no overlay.
        isRecording = false;
        hideMicView();
        File audioFile = new File(recordPath);
        // Normal mode swaps the record button for the reset button once the file exists; recognize
        // mode keeps the record button and only changes its text, leaving the reset button
        // untouched.
        if (mode == MODE_NORMAL) {
            if (audioFile.exists()) {
                noAudioTV.setText("");
                audioView.setVisibility(View.VISIBLE);
                audioLengthView.setVisibility(View.VISIBLE);
                audioLengthView.setText(String.format(Locale.getDefault(), "%.2fs", Utils.calculateAacAdtsDuration(recordPath)));
                recordBtn.setVisibility(View.GONE);
                resetBtn.setVisibility(View.VISIBLE);
            } else {
                noAudioTV.setText(context.getString(R.string.te_string_id175));
                audioView.setVisibility(View.GONE);
                audioLengthView.setVisibility(View.GONE);
                recordBtn.setVisibility(View.VISIBLE);
                resetBtn.setVisibility(View.GONE);
            }
        } else {
            if(FileUtils.isFileExists(recordPath)) {
                noAudioTV.setText("");
                audioView.setVisibility(View.VISIBLE);
                audioLengthView.setVisibility(View.VISIBLE);
                // getAudioDuration is in milliseconds, so 2345 is shown as "2.35 s".
                audioLengthView.setText(String.format("%.2f s", (MediaManager.getAudioDuration(recordPath) / (double) 1000)));
                recordBtn.setText(context.getString(R.string.te_string_id1693));
            } else {
                noAudioTV.setText(context.getString(R.string.te_string_id175));
                audioView.setVisibility(View.GONE);
                audioLengthView.setVisibility(View.GONE);
                recordBtn.setText(context.getString(R.string.te_string_id176));
            }
        }
    }

    public void updateViewToRecording() {
        isRecording = true;
        showMicView();
    }

    private void showMicView() {
        mediaManager = MediaManager.GetInstance(context);
        // Each call inflates a fresh overlay and starts its own timer; ctime marks the start of
        // elapsed time.
        micView = LayoutInflater.from(context).inflate(R.layout.te_recordview, null);
        long ctime = System.currentTimeMillis();
        TextView textView = micView.findViewById(R.id.recordview_time);
        ImageView imageView = micView.findViewById(R.id.recordview_img);
        // Needs a RelativeLayout with id root somewhere in the window's view tree.
        RelativeLayout rootView = getRootView().findViewById(R.id.root);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(micView, params);
        // Timer runs its task on a background thread; this Handler, bound to the thread that calls
        // showMicView, carries each tick's UI work back to it.
        Handler handler =  new Handler();
        micTimerTask = new TimerTask() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                handler.post(() -> {
                    // Once elapsed time reaches the mode's limit, a toast is shown and recording
                    // stops; return skips the display update for that tick.
                    long period = System.currentTimeMillis() - ctime;
                    if (mode == MODE_NORMAL) {
                        if(period >= MAX_RECORD_TIME) {
                            ToastUtils.showShort(context.getString(R.string.te_string_id1696));
                            stopRecord();
                            return;
                        }
                    } else if (mode == MODE_RECONIZE) {
                        if(period >= MAX_RECOGNIZE_TIME) {
                            ToastUtils.showShort(context.getString(R.string.te_string_id1697));
                            stopSpeechRecognize();
                            return;
                        }
                    }
                    // Whole seconds, e.g. 12345 ms shows "12s".
                    textView.setText(String.format(Locale.getDefault(),"%ds", period / 1000));
                    int level = 0;
                    if (mode == MODE_NORMAL) {
                        int maxV = 0;
                        if(mediaManager.getMediaRecorder() != null) {
                            try {
                                final int ratio = 1000;
                                // Amplitude is scaled down by 1000; e.g. 10000 gives maxV 10, 20 *
                                // log10(10) = 20, and 20 / 4 = 5.
                                maxV = mediaManager.getMediaRecorder().getMaxAmplitude() / ratio;
                            } catch (Exception e) {
                                // getMaxAmplitude can throw when the recorder is in an invalid state
                                Log.e(TAG, "run -> error: ", e);
                            }
                            // maxV of 0 or 1 leaves level at 0, so the log is never taken of zero.
                            if (maxV > 1) {
                                level = (int) (20 * Math.log10(maxV));
                            }
                            level = level / 4;
                        }
                    } else {
                        if (speechRecognizeUtil != null) {
                            // Recognizer volume is divided by 20, e.g. 65 gives level 3.
                            level = speechRecognizeUtil.getVolume() / 20;
                        }
                    }

                    // Levels 1–3 get their own images and 4–5 share one; 0 and any other value,
                    // such as 7 from a maximum amplitude of 32767, fall to the silent image.
                    switch (level) {
                        case 1:
                            imageView.setImageResource(R.drawable.img_mic_1);
                            break;
                        case 2:
                            imageView.setImageResource(R.drawable.img_mic_2);
                            break;
                        case 3:
                            imageView.setImageResource(R.drawable.img_mic_3);
                            break;
                        case 4:
                        case 5:
                            imageView.setImageResource(R.drawable.img_mic_4);
                            break;
                        default:
                            imageView.setImageResource(R.drawable.img_mic_0);
                    }
                });
            }
        };
        micTimer = new Timer();
        // First tick runs immediately, then every 200 ms.
        micTimer.scheduleAtFixedRate(micTimerTask,0, 200);
    }

    private void hideMicView() {
        // Timer is cancelled before the overlay goes, so no queued tick redraws it; a failed
        // removal is only logged and leaves micView set.
        stopMicTimerTask();
        if(micView != null) {
            try {
                RelativeLayout rootView = getRootView().findViewById(R.id.root);
                rootView.removeView(micView);
                micView = null;
            } catch (Exception e) {
                Log.e(TAG, "hideMicView -> error: ", e);
            }

        }
    }

    /**
     * Both references are cancelled and nulled, so a second call does nothing.
     */
    public void stopMicTimerTask() {
        if(micTimer != null) {
            micTimer.cancel();
            micTimer = null;
        }
        if(micTimerTask != null) {
            micTimerTask.cancel();
            micTimerTask = null;
        }
    }

}
