/*
 * Shows a timed full-screen prompt in which the user can raise a hand once in reply to a question,
 * or close the prompt. start passes the time limit as an argument. onCreateDialog resets both
 * flags, builds the window and calls initView, which wires the two buttons and starts the
 * countdown. Raising a hand changes the tip text and calls the listener, but the dialog stays
 * open. Closing, or the timer ending, stops the timer and dismisses, guarded so this happens only
 * once.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.student.view.circleProgressBar.CircleProgressBar;

public class RespondQuestionDialog extends DialogFragment {


    public static final String INTENT_MAX_LENGTH = "INTENT_MAX_LENGTH";

    BaseActivity context;

    Dialog dialog;

    TextView progressTV;
    TextView tipTV;
    CircleProgressBar circleProgressBar;

    CountDownTimer countDownTimer;

    RespondQuestionDialogListener listener;

    /**
     * hasRespond limits the raise-hand callback to one call; hasFinish limits the
     * close-and-dismiss path to one run, shared by the close button and the timer.
     */
    boolean hasRespond;
    boolean hasFinish;

    int maxLength;

    /**
     * maxLength is in milliseconds and goes straight to CountDownTimer. Returns null with a toast
     * when context is not a BaseActivity.
     */
    public static RespondQuestionDialog start(Context context, int maxLength) {
        if (context instanceof BaseActivity) {
            RespondQuestionDialog imDialog = new RespondQuestionDialog();
            Bundle arguments = new Bundle();
            arguments.putInt(INTENT_MAX_LENGTH, maxLength);
            imDialog.setArguments(arguments);
            imDialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return imDialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    public void setListener(RespondQuestionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = (BaseActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        maxLength = getArguments().getInt(INTENT_MAX_LENGTH);

        // Both flags are cleared here so a recreated dialog starts from a fresh state.
        hasRespond = false;
        hasFinish = false;

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_im_respond_question);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        initView();
        return dialog;
    }

    private void initView() {
        circleProgressBar = dialog.findViewById(R.id.dirq_progress_bar);
        progressTV = dialog.findViewById(R.id.dirq_count_time_tv);
        tipTV = dialog.findViewById(R.id.dirq_count_tip_tv);
        TextView closeBtn = dialog.findViewById(R.id.dirq_close_btn);
        dialog.findViewById(R.id.dirq_raisehand_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A second tap is ignored, so onRespondQuestionRespond fires at most once
                        // per dialog.
                        if (hasRespond) {
                            return;
                        }
                        hasRespond = true;
                        tipTV.setText(Utils.getApp().getString(R.string.te_string_id1363));
                        if (listener != null) {
                            listener.onRespondQuestionRespond();
                        }
                    }
                }
        );
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares hasFinish with the timer's onFinish, so dismissal runs once whichever
                // comes first.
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
        // Ticks every 20 ms. For example, maxLength 10000 with 2500 ms left gives progress
        // 100*2500/10000 = 25 and the text "2s".
        countDownTimer = new CountDownTimer(maxLength, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
                circleProgressBar.setProgress((int) (100.0F * millisUntilFinished / maxLength));
                progressTV.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The display is zeroed before the hasFinish check; after that, the same once-only
                // dismissal as the close button runs.
                circleProgressBar.setProgress(0);
                progressTV.setText("0s");
                if (hasFinish) {
                    return;
                }
                hasFinish = true;
                // Clears the field of the finished timer, matching the close path, so a later
                // stopCountDown finds nothing to cancel.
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
