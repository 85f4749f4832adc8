/*
 * Counts down a question's answer window, full-screen and bottom-anchored, with a raise-hand
 * button and a close button. start stores the duration in the arguments. onCreateDialog reads it,
 * resets both flags, blocks the back key and calls initView, which wires the buttons and starts
 * the timer. Raising a hand notifies the listener once and swaps the tip text but leaves the timer
 * running. Closing, or the timer's end, stops the timer and dismisses without notifying anyone,
 * and hasFinish keeps that to a single time.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.view.circleProgressBar.CircleProgressBar;

public class RespondQuestionDialog extends DialogFragment {

    public static final String INTENT_MAX_LENGTH = "INTENT_MAX_LENGTH";

    BaseActivity context;
    Dialog dialog;
    RespondQuestionDialogListener listener;

    CircleProgressBar circleProgressBar;
    TextView progressTV;
    TextView tipTV;
    int maxLength;
    CountDownTimer countDownTimer;
    boolean hasRespond;
    boolean hasFinish;

    /**
     * Returns null after a toast when context is not a BaseActivity, so check the result before
     * calling setListener.
     */
    public static RespondQuestionDialog start(Context context, int maxLength) {
        if (context instanceof BaseActivity) {
            RespondQuestionDialog dialog = new RespondQuestionDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(INTENT_MAX_LENGTH, maxLength);
            dialog.setArguments(bundle);
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return dialog;
        }
        ToastUtils.showShort("context must instance of BaseActivity!");
        return null;
    }

    public void setListener(RespondQuestionDialogListener listener) {
        this.listener = listener;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than a BaseActivity makes this cast throw.
        this.context = ((BaseActivity) context);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        maxLength = getArguments().getInt(INTENT_MAX_LENGTH);
        // Both flags are reset each time the dialog is built, so a new dialog accepts one
        // raise-hand and one close again.
        hasRespond = false;
        hasFinish = false;

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_im_respond_question);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        dialog.setCancelable(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Returning true consumes the back key, so back never closes the dialog; every
                // other key returns false and is handled normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        initView();
        return dialog;
    }

    private void initView() {
        circleProgressBar = dialog.findViewById(R.id.dirq_progress_bar);
        progressTV = dialog.findViewById(R.id.dirq_count_time_tv);
        tipTV = dialog.findViewById(R.id.dirq_count_tip_tv);

        View raiseHandBtn = dialog.findViewById(R.id.dirq_raisehand_btn);
        raiseHandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasRespond makes the listener fire at most once; later taps do nothing.
                if (hasRespond) {
                    return;
                }

                hasRespond = true;
                tipTV.setText(Utils.getApp().getString(R.string.st_string_id1066));
                if (listener != null) {
                    listener.onRespondQuestionRespond();
                }
            }
        });

        TextView closeBtn = dialog.findViewById(R.id.dirq_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares hasFinish with the timer's onFinish, so stopping and dismissing happen
                // once.
                if (hasFinish) {
                    return;
                }
                hasFinish = true;
                stopCountDown();
                dialog.dismiss();
            }
        });
        startCountDown();
    }

    private void startCountDown() {
        stopCountDown();
        // maxLength is in milliseconds, ticking every 20 ms.
        countDownTimer = new CountDownTimer(maxLength, 20) {
            @Override
            public void onTick(long l) {
                // Remaining percent: maxLength 20000 and l 5000 give 5000 * 100 / 20000 = 25. The
                // label divides by 1000 as integers, so 5000 shows "5s".
                circleProgressBar.setProgress((int) (l * 100.0F / (maxLength)));
                progressTV.setText(l / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Zeroed here because the last tick need not report 0.
                circleProgressBar.setProgress(0);
                progressTV.setText("0s");

                // Time running out dismisses without notifying the listener; only raising a hand
                // calls it.
                if (hasFinish) {
                    return;
                }
                hasFinish = true;
                stopCountDown();
                dialog.dismiss();
            }
        };
        countDownTimer.start();
    }

    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public interface RespondQuestionDialogListener {
        void onRespondQuestionRespond();
    }
}
