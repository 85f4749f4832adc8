/*
 * Shows a full-screen, bottom-anchored countdown dialog while a question is open, with a circular
 * progress bar, the seconds left and a joined-member counter. The static start method packs the
 * time limit and the member cap into fragment arguments and shows the fragment. onCreateDialog
 * reads them back, builds the window and calls initView, which starts the timer. The dialog ends
 * through finishDialog on one of three paths: the finish button, the timer running out, or
 * updateCurMemberCount reaching the cap. finishDialog stops the timer, notifies the listener once
 * and dismisses.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.circleProgressBar.CircleProgressBar;

public class InitiateQuestionDialog extends DialogFragment {

    /**
     * Argument keys read back in onCreateDialog; the time limit is in milliseconds because it is
     * handed straight to CountDownTimer.
     */
    public static final String INTENT_MAX_LENGTH = "INTENT_MAX_LENGTH";
    public static final String INTENT_MAX_MEMBER_COUNT = "INTENT_MAX_MEMBER_COUNT";

    BaseActivity context;

    CountDownTimer countDownTimer;

    Dialog dialog;

    CircleProgressBar circleProgressBar;
    TextView progressTV;

    TextView memberCountTV;

    InitiateQuestionDialogListener listener;

    int maxLength;
    int maxMemberCount;

    /**
     * Set by the first finishDialog call, so the listener fires and dismiss runs only once across
     * the button, timer and member-count paths.
     */
    boolean hasFinish;

    /**
     * Returns null and shows a toast when context is not a BaseActivity, since the fragment
     * manager comes from that class. show commits a fragment transaction, so the views exist only
     * after onCreateDialog has run.
     */
    public static InitiateQuestionDialog start(Context context, int maxLength, int maxMemberCount) {
        if (context instanceof BaseActivity) {
            InitiateQuestionDialog imDialog = new InitiateQuestionDialog();
            Bundle arguments = new Bundle();
            arguments.putInt(INTENT_MAX_LENGTH, maxLength);
            arguments.putInt(INTENT_MAX_MEMBER_COUNT, maxMemberCount);
            imDialog.setArguments(arguments);
            imDialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return imDialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    public void setListener(InitiateQuestionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws if the host is not a BaseActivity; the stored activity is the Context
        // for the Dialog built in onCreateDialog.
        this.context = (BaseActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        maxLength = getArguments().getInt(INTENT_MAX_LENGTH);
        maxMemberCount = getArguments().getInt(INTENT_MAX_MEMBER_COUNT);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_im_initiate_question);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Not cancelable, and the key listener consumes every back-key event, so the dialog closes
        // only through finishDialog.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        initView();
        return dialog;
    }

    private void initView() {
        circleProgressBar = dialog.findViewById(R.id.diiq_progress_bar);
        progressTV = dialog.findViewById(R.id.diiq_progress_text);
        memberCountTV = dialog.findViewById(R.id.diiq_count_text);
        TextView finishBtn = dialog.findViewById(R.id.diiq_finish_btn);
        finishBtn.setText(
                ViewUtils.getUnderLineString(Utils.getApp().getString(R.string.te_string_id1362))
        );
        finishBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishDialog();
                    }
                }
        );
        // Starts at zero joined members; for example, a cap of 6 shows "0/6".
        memberCountTV.setText("0/" + maxMemberCount);
        startCountDown();
    }

    private void startCountDown() {
        // Cancels any running timer before creating a new one, so two timers never tick into the
        // same views.
        stopCountDown();
        // Ticks every 20 ms for a smooth ring. With maxLength 30000 and 15000 ms left, progress is
        // 100*15000/30000 = 50 and the text is "15s"; at 14999 ms, integer division gives "14s".
        countDownTimer = new CountDownTimer(maxLength, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
                circleProgressBar.setProgress((int) (100.0F * millisUntilFinished / maxLength));
                progressTV.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The last onTick need not report zero, so the end state is set here before
                // closing.
                circleProgressBar.setProgress(0);
                progressTV.setText("0s");
                finishDialog();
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

    @Override
    public void onDestroy() {
        // Cancels the timer so its callbacks do not touch views or call finishDialog after the
        // fragment is destroyed.
        stopCountDown();
        super.onDestroy();
    }

    /**
     * Updates the counter and closes only when count equals maxMemberCount exactly. memberCountTV
     * is assigned in initView, so this needs the dialog to have been created first.
     */
    public void updateCurMemberCount(int count) {
        memberCountTV.setText(count + "/" + maxMemberCount);
        if (count == maxMemberCount) {
            finishDialog();
        }
    }

    private void finishDialog() {
        if (hasFinish) {
            return;
        }
        hasFinish = true;
        // Stops the timer first so onTick no longer updates views once closing has begun.
        stopCountDown();
        if (listener != null) {
            listener.onInitiateQuestionFinish();
        }
        dialog.dismiss();
    }

    public interface InitiateQuestionDialogListener {
        void onInitiateQuestionFinish();
    }
}
