/*
 * Shows a full-screen, bottom-anchored countdown while a question is open, with a ring and a
 * seconds label that drain from maxLength milliseconds to zero, and a current-out-of-maximum
 * member counter. start packs the duration and the maximum count into the arguments.
 * onCreateDialog reads them back and builds the window, then initView wires the finish button and
 * starts the timer. The finish button and the timer's end share the hasFinish flag, so whichever
 * comes first stops the timer, notifies the listener once and dismisses.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.circleProgressBar.CircleProgressBar;

public class InitiateQuestionDialog extends DialogFragment {

    public static final String INTENT_MAX_LENGTH = "INTENT_MAX_LENGTH";
    public static final String INTENT_MAX_MEMBER_COUNT = "INTENT_MAX_MEMBER_COUNT";

    BaseActivity context;
    Dialog dialog;
    InitiateQuestionDialogListener listener;

    CircleProgressBar circleProgressBar;
    TextView progressTV;
    TextView memberCountTV;
    int maxLength;
    int maxMemberCount;
    CountDownTimer countDownTimer;
    boolean hasFinish;

    /**
     * Returns null after a toast when context is not a BaseActivity, so callers must check the
     * result before calling setListener or updateCurMemberCount.
     */
    public static InitiateQuestionDialog start(Context context, int maxLength, int maxMemberCount) {
        if (context instanceof BaseActivity) {
            InitiateQuestionDialog dialog = new InitiateQuestionDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(INTENT_MAX_LENGTH, maxLength);
            bundle.putInt(INTENT_MAX_MEMBER_COUNT, maxMemberCount);
            dialog.setArguments(bundle);
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return dialog;
        }
        ToastUtils.showShort("context must instance of BaseActivity!");
        return null;
    }

    public void setListener(InitiateQuestionDialogListener listener) {
        this.listener = listener;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        this.context = ((BaseActivity) context);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Both values come from the arguments bundle set in start; a missing key reads as 0.
        maxLength = getArguments().getInt(INTENT_MAX_LENGTH);
        maxMemberCount = getArguments().getInt(INTENT_MAX_MEMBER_COUNT);

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_im_initiate_question);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        initView();
        return dialog;
    }

    private void initView() {
        circleProgressBar = dialog.findViewById(R.id.diiq_progress_bar);
        progressTV = dialog.findViewById(R.id.diiq_progress_text);
        memberCountTV = dialog.findViewById(R.id.diiq_count_text);

        TextView finishBtn = dialog.findViewById(R.id.diiq_finish_btn);
        finishBtn.setText(ViewUtils.getUnderLineString(Utils.getApp().getString(R.string.st_string_id1065)));
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasFinish is shared with the timer's onFinish, so the listener fires at most
                // once however often the button is tapped.
                if (hasFinish) {
                    return;
                }
                hasFinish = true;
                stopCountDown();
                if (listener != null) {
                    listener.onInitiateQuestionFinish();
                }
                dialog.dismiss();
            }
        });

        // Starts at 0 until updateCurMemberCount supplies a count.
        memberCountTV.setText("0/" + maxMemberCount);

        startCountDown();
    }

    private void startCountDown() {
        stopCountDown();
        // maxLength is used as a duration in milliseconds, with a tick every 20 ms.
        countDownTimer = new CountDownTimer(maxLength, 20) {
            @Override
            public void onTick(long l) {
                // Progress is the remaining share as a percent: with maxLength 30000 and l 15000,
                // 15000 * 100 / 30000 gives 50. The label uses integer division, so 15000 shows
                // "15s" and 999 shows "0s".
                circleProgressBar.setProgress((int) (l * 100.0F / (maxLength)));
                progressTV.setText(l / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // The last tick need not report 0, so onFinish sets the ring and label to zero
                // itself.
                circleProgressBar.setProgress(0);
                progressTV.setText("0s");

                if (hasFinish) {
                    return;
                }
                hasFinish = true;
                // Also clears the countDownTimer field, so a later stopCountDown finds nothing to
                // cancel.
                stopCountDown();
                if (listener != null) {
                    listener.onInitiateQuestionFinish();
                }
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

    @Override
    public void onDestroyView() {
        // Cancels the timer before the views go away, so no tick writes to a destroyed view.
        stopCountDown();
        super.onDestroyView();
    }

    /**
     * memberCountTV is assigned in initView, so this works only after onCreateDialog has run. show
     * commits its transaction later, so a call straight after start may find a null view.
     */
    public void updateCurMemberCount(int curCount) {
        memberCountTV.setText(curCount + "/" + maxMemberCount);
    }

    public interface InitiateQuestionDialogListener {
        void onInitiateQuestionFinish();
    }
}
