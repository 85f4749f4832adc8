/*
 * Shows a full-screen, bottom-anchored dialog for recording one audio clip to a path passed in its
 * arguments. start builds and shows the fragment, and onCreateDialog wires the button. The button
 * asks the host BaseActivity for recording permission and then calls startRecord, or calls
 * stopRecord if already recording. While recording, a Timer ticks every 200 ms and posts to the
 * main thread to show elapsed time and to stop at the 30-minute limit. stopRecord lets
 * RecordManager finish the file asynchronously, then dismisses and reports onStop or onError to
 * the listener.
 */
package com.zalbevia.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.listener.RecordListener;
import com.zalbevia.teacher.manager.RecordManager;
import com.zalbevia.teacher.utils.PermissionUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 录音对话框
 */
public class RecordAudioDialog extends DialogFragment {

  /**
   * Set in onAttach by casting the context, so the host must be a BaseActivity; its permission
   * request is used before recording.
   */
  private BaseActivity activity;

  private Dialog dialog;

  private ImageView recordStartStopIv;

  private ImageView dialogLoadingImg;

  private TextView recordInfoTv;

  /**
   * Bound to the main looper because timer ticks run on the Timer's own thread and must hop here
   * before touching views.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private Timer timer;
  /**
   * True from a successful startRecord until stopRecord begins. It decides what the button does,
   * blocks outside-tap dismissal and makes repeat stop calls do nothing.
   */
  private boolean isRecording;
  private long startRecordTime;
  private RecordManager recordManager;
  private String audioPath;
  /**
   * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes. It is passed to RecordManager and also checked
   * by each timer tick.
   */
  private static final Integer MAX_RECORD_TIME = 30 * 60 * 1000;
  private OnRecordListener onRecordListener;

  private static final String PARAMZ_AUDIOPATH = "PARAMZ_AUDIOPATH";

  /**
   * Puts the output path in the fragment arguments, where onCreateDialog reads it, and shows the
   * dialog. The instance is returned so the caller can attach a listener.
   */
  public static RecordAudioDialog start(BaseActivity activity, String audioPath) {
    RecordAudioDialog recordAudioDialog = new RecordAudioDialog();
    Bundle bundel = new Bundle();
    bundel.putString(PARAMZ_AUDIOPATH, audioPath);
    recordAudioDialog.setArguments(bundel);
    recordAudioDialog.show(activity.getSupportFragmentManager(), "");
    return recordAudioDialog;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.activity = (BaseActivity) context;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // Built on the attached activity, so this relies on onAttach having already run.
    dialog = new Dialog(activity, R.style.dialog);
    dialog.setContentView(R.layout.te_dialog_microlesson_record_audio);
    //设置动画效果
    dialog.getWindow().setWindowAnimations(R.style.dialog);
    //设置从何方向出现
    Window dialogWindow = dialog.getWindow();
    dialogWindow.setGravity(Gravity.BOTTOM);
    WindowManager.LayoutParams params = dialogWindow.getAttributes();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    //宽度
    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    //高度
    dialogWindow.setAttributes(params);
    //设置窗口大小
    recordStartStopIv = dialog.findViewById(R.id.record_start_stop_iv);
    recordInfoTv = dialog.findViewById(R.id.record_info_tv);
    dialogLoadingImg = dialog.findViewById(R.id.dialog_loading_img);
    RelativeLayout root = dialog.findViewById(R.id.root);
    recordStartStopIv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Taps within 500 ms of the previous one are dropped, so a double tap cannot start and
        // immediately stop a recording.
        if (ViewUtils.isFastClick(500)) {
          return;
        }
        if (isRecording) {
          stopRecord();
        } else {
          if (activity instanceof BaseActivity) {
            // Recording starts only from the granted callback; a denial leaves the dialog idle.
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
      }
    });

    root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An outside tap closes the dialog only when idle, so a running recording is never
        // abandoned by accident.
        if (!isRecording) {
          dismissAllowingStateLoss();
        }
      }
    });
    // The manager and path are set here; clicks can only arrive after the dialog exists, so
    // startRecord always sees them.
    recordManager = RecordManager.GetInstance(activity);
    audioPath = getArguments().getString(PARAMZ_AUDIOPATH);
    return dialog;
  }

  @Override
  public void onDestroyView() {
    // Stops an active recording before the view goes away; when idle, stopRecord does nothing.
    // Pending main-thread posts are cleared afterwards so no tick touches destroyed views.
    stopRecord();
    handler.removeCallbacksAndMessages(null);
    super.onDestroyView();
  }

  private void startRecord() {
     // With a null or empty path a toast is shown and nothing is recorded.
     if (StringUtils.isEmpty(audioPath)) {
    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1688));
     return;
  }
    // State changes only if the manager reports that recording started; on false the dialog stays
    // idle without a message.
    if (recordManager.startRecord(audioPath, MAX_RECORD_TIME)) {
      startRecordTime = System.currentTimeMillis();
      timer = new Timer();
      isRecording = true;
      recordStartStopIv.setImageResource(R.drawable.btn_record1);
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          handler.post(new Runnable() {
            @Override
            public void run() {
              long recordTime = System.currentTimeMillis() - startRecordTime;
              // Example: 1234 ms elapsed gives 1.234 seconds, shown as "1.23s".
              recordInfoTv.setText(String.format("%.2f", (float) recordTime/1000) + "s");
              // At the limit the user gets a toast, the ticks are cancelled and the normal stop
              // path finishes the file.
              if (recordTime >= MAX_RECORD_TIME) {
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id177));
                timer.cancel();
                stopRecord();
              }
            }
          });
        }
      }, 0, 200);
    }
  }

  public void stopRecord() {
    // Runs only while recording, so a second call or a call when idle does nothing. isRecording is
    // cleared before the asynchronous stop, so later taps or onDestroyView do not stop it again.
    if (recordManager != null && isRecording) {
      if (timer != null) {
        timer.cancel();
        timer = null;
      }
      isRecording = false;
      recordInfoTv.setText(Utils.getApp().getString(R.string.te_string_id178));

      // The loading image's drawable must be an AnimationDrawable. The start/stop button is hidden
      // and this spinner shown until the manager reports back.
      AnimationDrawable animationDrawable = (AnimationDrawable) dialogLoadingImg.getDrawable();
      animationDrawable.start();
      recordStartStopIv.setVisibility(View.GONE);
      dialogLoadingImg.setVisibility(View.VISIBLE);

      // Both outcomes stop the spinner and dismiss the dialog. The listener, if set, gets the path
      // on success or onError on failure.
      recordManager.stopRecord(audioPath, new RecordListener() {
        @Override
        public void onSuccess() {
          animationDrawable.stop();
          dismissAllowingStateLoss();
          if (onRecordListener != null) {
            onRecordListener.onStop(audioPath);
          }
        }

        @Override
        public void onFailure() {
          animationDrawable.stop();
          dismissAllowingStateLoss();
          if (onRecordListener != null) {
            onRecordListener.onError();
          }
        }
      });
    }
  }

  public boolean isRecording() {
    return isRecording;
  }

  public void setOnRecordListener(OnRecordListener onRecordListener) {
    this.onRecordListener = onRecordListener;
  }

  public interface OnRecordListener {
    void onStop(String audioPath);
    void onError();
  }

}
