/*
 * Shows a full-screen dialog anchored to the bottom that records audio through the shared
 * RecordEvalManager into a path supplied by the caller. Tapping the button asks the host
 * BaseActivity for record permission and then starts recording. Once the manager reports onBegin,
 * a Timer ticks every 200 ms and posts the elapsed time to the main thread, stopping on its own at
 * the time limit. Stopping replaces the button with a loading animation, and the manager's success
 * or failure callback dismisses the dialog and notifies OnRecordListener. The isRecording flag is
 * shared by the click handlers, the timer tick, stopRecord and onDestroyView.
 */
package com.zalbevia.student.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.listener.RecordEvalListener;
import com.zalbevia.common.manager.oral_eval.RecordEvalManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.response.vo.RecordEvalError;
import com.zalbevia.student.response.vo.RecordEvalResult;
import com.zalbevia.student.utils.PermissionUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

public class RecordAudioDialog extends DialogFragment {
    private static final String PARAMZ_AUDIOPATH = "PARAMZ_AUDIOPATH";
    /**
     * Recording limit in milliseconds: 1000 * 60 * 5 = 300000, which is five minutes.
     */
    private static final Integer MAX_RECORD_TIME = 1000 * 60 * 5;
    private Dialog dialog;
    private String audioPath;
    private Timer timer;
    private boolean isRecording;
    private ImageView recordStartStopIv, dialogLoadingImg;
    private TextView recordInfoTv;
    private long startRecordTime;
    private BaseActivity activity;
    private OnRecordListener onRecordListener;
    private Handler handler = new Handler(Looper.getMainLooper());
    private RecordEvalManager recordEvalManager;

    /**
     * Puts the path into the fragment arguments and shows the dialog at once with an empty tag.
     * The listener can be set on the returned instance to hear the outcome.
     */
    public static RecordAudioDialog start(BaseActivity activity, String tmpAudioPathName) {
        RecordAudioDialog fragment = new RecordAudioDialog();
        Bundle bundle = new Bundle();
        bundle.putString(PARAMZ_AUDIOPATH, tmpAudioPathName);
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), "");
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity, because any other context makes this cast throw.
        // onCreateDialog and the permission request both rely on this reference.
        activity = (BaseActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_microlession_record_audio);
        Window win = dialog.getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = win.getAttributes();
        // -1 is MATCH_PARENT, so the window fills the screen in both directions while its gravity
        // keeps it at the bottom.
        lp.width = -1;
        lp.height = -1;
        win.setAttributes(lp);
        recordStartStopIv = dialog.findViewById(R.id.record_start_stop_iv);
        recordInfoTv = dialog.findViewById(R.id.record_info_tv);
        RelativeLayout rootView = dialog.findViewById(R.id.root);
        dialogLoadingImg = dialog.findViewById(R.id.dialog_loading_img);
        recordStartStopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when isFastClick(500) reports true.
                if (ViewUtils.isFastClick(500)) return;
                // The same button toggles: while recording it stops; otherwise it requests the
                // record-audio permission and starts recording only once that is granted.
                if (isRecording) stopRecord();
                else {
                    if (activity instanceof BaseActivity)
                        activity.getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
                            @Override
                            public void onPermissionGranted(int requestCode) {
                                startRecord();
                            }

                            @Override
                            public void onPermissionFailed(int requestCode) {
                            }
                        });
                }
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the root layout closes the dialog only when nothing is being recorded.
                if (!isRecording) RecordAudioDialog.this.dismissAllowingStateLoss();
            }
        });
        recordEvalManager = RecordEvalManager.GetInstance(activity);
        // startRecord refuses to run when this value is null or empty.
        audioPath = getArguments().getString(PARAMZ_AUDIOPATH);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops any tick the timer thread has already posted, so it cannot update views after they
        // are destroyed. An ongoing recording is then stopped in the manager without the UI
        // changes that stopRecord makes.
        handler.removeCallbacksAndMessages(null);
        if (isRecording) {
            isRecording = false;
            recordEvalManager.stopEvalRecord();
        }
        super.onDestroyView();
    }

    private void startRecord() {
        // With no path, a toast is shown and the manager is never started.
        if (StringUtils.isEmpty(audioPath)) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1570));
            return;
        }
        recordEvalManager.startEvalRecord((byte) 0, audioPath, null, null, new RecordEvalListener() {
            @Override
            public void onSuccess(RecordEvalResult evalResult) {
                ((AnimationDrawable) dialogLoadingImg.getDrawable()).stop();
                dismissAllowingStateLoss();
                if (onRecordListener != null)
                    onRecordListener.onStop(audioPath);
            }

            @Override
            public void onFailure(RecordEvalError error) {
                ((AnimationDrawable) dialogLoadingImg.getDrawable()).stop();
                dismissAllowingStateLoss();
                if (onRecordListener != null)
                    onRecordListener.onError();
            }

            @Override
            public void onBegin() {
                // The start time, timer and isRecording change only when the manager reports that
                // recording has begun, not when startEvalRecord is called.
                startRecordTime = System.currentTimeMillis();
                timer = new Timer();
                isRecording = true;
                recordStartStopIv.setImageResource(R.drawable.btn_record1);
                // A TimerTask runs on the timer's own thread, so each tick posts to the
                // main-looper handler before touching views. Ticks start at once and repeat every
                // 200 ms; for example, 1500 ms elapsed shows as "1.50s".
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                long time = System.currentTimeMillis() - startRecordTime;
                                recordInfoTv.setText(String.format("%.2f", time / 1000f) + "s");
                                // At 300000 ms the timer is cancelled and stopRecord runs, which
                                // also clears the timer field and switches to the loading state.
                                if (time >= MAX_RECORD_TIME) {
                                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1571));
                                    timer.cancel();
                                    stopRecord();
                                }
                            }
                        });
                    }
                }, 0, 200);
            }

            @Override
            public void onVolumeChange(int volume) {

            }
        });
    }

    public void stopRecord() {
        // Does nothing unless recording, so a second call, such as from the limit tick and a tap
        // together, does not stop the manager twice.
        if (isRecording) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            isRecording = false;
            recordInfoTv.setText(Utils.getApp().getString(R.string.st_string_id1572));
            ((AnimationDrawable) dialogLoadingImg.getDrawable()).start();
            // The loading animation keeps running until onSuccess or onFailure stops it and
            // dismisses the dialog.
            recordStartStopIv.setVisibility(View.GONE);
            dialogLoadingImg.setVisibility(View.VISIBLE);
            recordEvalManager.stopEvalRecord();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setOnRecordListener(OnRecordListener onRecordListener) {
        this.onRecordListener = onRecordListener;
    }

    /**
     * onStop receives the same path the dialog recorded to, while onError carries no details.
     */
    public interface OnRecordListener {
        void onStop(String audioPath);

        void onError();
    }
}
