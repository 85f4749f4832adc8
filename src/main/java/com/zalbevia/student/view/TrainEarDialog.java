/*
 * Bottom-anchored full-screen dialog for an ear-training round, driven entirely by fragment
 * arguments. onCreateDialog reads a status, a threshold count and an autoplay flag, then hands the
 * looked-up views to playAuto or playManual. In auto mode a one-second countdown ends by calling
 * the listener's onClickAgain and dismissing. In manual mode buttons trigger the same callback. In
 * the complete state a submit button calls onClickSubmit instead. The fields countDown, status and
 * runnable are shared between these methods and the anonymous callbacks they post.
 */
package com.zalbevia.student.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalbevia.student.R;
import com.zalbevia.teacher.utils.ViewUtils;

public class TrainEarDialog extends DialogFragment {

    /**
     * Set in onAttach and used by onCreateDialog and both play methods, so the fragment must be
     * attached before its dialog is built, which the fragment lifecycle provides.
     */
    Context context;

    /**
     * Kept as a field so the posted countdown runnables and click handlers can dismiss it.
     */
    Dialog dialog;

    /**
     * Optional: every callback checks for null, so an unset listener just means the dialog
     * dismisses silently.
     */
    EarDialogListener earDialogListener;
    /**
     * Holds only the text countdown from the auto COMPLETE branch, so the submit handler can
     * cancel it before it fires onClickAgain.
     */
    Runnable runnable;

    /**
     * Seconds left in the current countdown. Each auto branch resets it to 3, and the posted
     * runnable decrements it once per second.
     */
    int countDown = 3;

    int status;

    /**
     * Status values select which section is visible. STATUS_FINISHED has empty branches in both
     * play methods, so the layout stays as inflated.
     */
    public static final int STATUS_START = 0;

    public static final int STATUS_MORE = 1;

    public static final int STATUS_COMPLETE = 2;

    public static final int STATUS_FINISHED = 3;

    /**
     * Argument keys read in onCreateDialog. INTENT_ISAUTOPLAY defaults to 1, so leaving it out
     * selects auto mode.
     */
    public static final String INTENT_STATUS = "INTENT_STATUS";
    public static final String INTENT_COUNT = "INTENT_COUNT";
    public static final String INTENT_ISAUTOPLAY = "INTENT_ISAUTOPLAY";


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * input travels through the arguments bundle instead.
     */
    public TrainEarDialog() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_trainear);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The attributes are edited and written back with setAttributes so MATCH_PARENT on both
        // axes takes effect on the window.
        WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowLayoutParams);


        View moreLayout = dialog.findViewById(R.id.dialog_ear_moreLayout);
        final TextView moreBtn = (TextView) dialog.findViewById(R.id.dialog_ear_moreBtn);
        final TextView moreText = (TextView) dialog.findViewById(R.id.dialog_ear_moreText);

        View finishLayout = dialog.findViewById(R.id.dialog_ear_finishLayout);
        final TextView finishText = (TextView) dialog.findViewById(R.id.dialog_ear_finishText);
        final View extraBtn = dialog.findViewById(R.id.dialog_ear_extraBtn);
        final TextView submitBtn = (TextView) dialog.findViewById(R.id.dialog_ear_submitBtn);


        final ImageView countDownImg = (ImageView) dialog.findViewById(R.id.dialog_countDownImg);
        final TextView countDownText = (TextView) dialog.findViewById(R.id.dialog_countDownText);

        // Arguments must be set before showing; with none, data is null and the first getInt
        // throws.
        Bundle data = getArguments();
        status = data.getInt(INTENT_STATUS);
        // The count is turned into text so it can be found inside the formatted message and
        // highlighted. A count of 5, for example, becomes "5".
        String thresholdCount = "" + data.getInt(INTENT_COUNT);

        if (data.getInt(INTENT_ISAUTOPLAY, 1) == 1) {
            playAuto(moreLayout, finishLayout, moreBtn, moreText, countDownText, finishText, extraBtn, submitBtn, countDownImg, thresholdCount);
        } else {
            playManual(moreLayout, finishLayout, moreBtn, moreText, countDownText, finishText, extraBtn, submitBtn, countDownImg, thresholdCount);
        }

        return dialog;
    }

    public void setEarDialogListener(EarDialogListener earDialogListener) {
        this.earDialogListener = earDialogListener;
    }

    /**
     * START and MORE behave identically here. Each hides the button and plays an image countdown
     * 3, 2, 1, then calls onClickAgain and dismisses. COMPLETE runs a text countdown alongside a
     * submit button, and whichever comes first wins.
     */
    public void playAuto(View moreLayout, View finishLayout, final TextView moreBtn, final TextView moreText, final TextView countDownText, final TextView finishText, final View extraBtn, final TextView submitBtn, final ImageView countDownImg, String thresholdCount) {

        final int yellow = ContextCompat.getColor(context, R.color.yellow_d);

        switch (status) {
            case STATUS_START:
                moreLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                countDown = 3;
                moreBtn.setVisibility(View.GONE);
                countDownImg.setVisibility(View.VISIBLE);

                // The first frame shows 3. The zoom animation is posted so it runs from the view's
                // message queue rather than during dialog creation.
                countDownImg.setImageResource(getImageByName(countDown));
                countDownImg.post(new Runnable() {
                    @Override
                    public void run() {
                        YoYo.with(Techniques.ZoomIn).duration(300).playOn(countDownImg);
                    }
                });

                // Trace: after 1 s countDown becomes 2 and the task reposts itself. After 2 s it
                // becomes 1. After 3 s it reaches 0, and the task notifies the listener and
                // dismisses without reposting, which ends the chain.
                countDownImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        countDown--;
                        if (countDown == 0) {
                            countDownImg.removeCallbacks(this);
                            if (earDialogListener != null) {
                                earDialogListener.onClickAgain();
                            }
                            dialog.dismiss();
                        } else {
                            countDownImg.postDelayed(this, 1000 * 1);
                        }
                        // This still runs on the final tick. getImageByName(0) falls back to the
                        // "1" image, so that frame is what animates as the dialog closes.
                        countDownImg.setImageResource(getImageByName(countDown));
                        YoYo.with(Techniques.ZoomIn).duration(300).playOn(countDownImg);


                    }
                }, 1000 * 1);

                // Colors the first occurrence of the count text in yellow. If the formatted
                // message has "12" starting at index 7, the span is 7 to 9.
                String start = String.format(Utils.getApp().getString(R.string.st_string_id1574), thresholdCount);
                moreText.setText(ViewUtils.getColorStringWithIndex(start, yellow, start.indexOf(thresholdCount), start.indexOf(thresholdCount) + thresholdCount.length()));
                break;
            case STATUS_MORE:
                moreLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                countDown = 3;
                moreBtn.setVisibility(View.GONE);
                countDownImg.setVisibility(View.VISIBLE);
                countDownImg.setImageResource(getImageByName(countDown));
                countDownImg.post(new Runnable() {
                    @Override
                    public void run() {
                        YoYo.with(Techniques.ZoomIn).duration(300).playOn(countDownImg);
                    }
                });
                countDownImg.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        countDown--;
                        if (countDown == 0) {
                            countDownImg.removeCallbacks(this);
                            if (earDialogListener != null) {
                                earDialogListener.onClickAgain();
                            }
                            dialog.dismiss();
                        } else {
                            countDownImg.postDelayed(this, 1000 * 1);
                        }
                        countDownImg.setImageResource(getImageByName(countDown));
                        YoYo.with(Techniques.ZoomIn).duration(300).playOn(countDownImg);
                    }
                }, 1000 * 1);
                String more = String.format(Utils.getApp().getString(R.string.st_string_id1574), thresholdCount);
                moreText.setText(ViewUtils.getColorStringWithIndex(more, yellow, more.indexOf(thresholdCount), more.indexOf(thresholdCount) + thresholdCount.length()));
                break;
            case STATUS_COMPLETE:
                moreLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);

                countDown = 3;
                extraBtn.setVisibility(View.GONE);
                countDownText.setVisibility(View.VISIBLE);
                // Shows the prefix string followed by the seconds left, starting at 3.
                countDownText.setText(Utils.getApp().getString(R.string.st_string_id1577) + countDown);
                // The runnable is assigned to the field in the same expression, so the submit
                // click can remove it. It counts 3, 2, 1 and at 0 calls onClickAgain, not
                // onClickSubmit, before dismissing.
                countDownText.postDelayed(runnable = new Runnable() {
                    @Override
                    public void run() {

                        countDown--;
                        if (countDown == 0) {
                            countDownText.removeCallbacks(this);
                            if (earDialogListener != null) {
                                earDialogListener.onClickAgain();
                            }

                            dialog.dismiss();

                        } else {
                            countDownText.postDelayed(this, 1000 * 1);
                        }
                        countDownText.setText(Utils.getApp().getString(R.string.st_string_id1577) + countDown);

                    }
                }, 1000 * 1);
                String finish = String.format(Utils.getApp().getString(R.string.st_string_id1579), thresholdCount);
                finishText.setText(ViewUtils.getColorStringWithIndex(finish, yellow, finish.indexOf(thresholdCount), finish.indexOf(thresholdCount) + thresholdCount.length()));

                submitBtn.setText(Utils.getApp().getString(R.string.st_string_id220));
                // Submit notifies the listener first and then cancels the pending countdown.
                // Without the removal, the countdown could still fire onClickAgain after a submit.
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (earDialogListener != null) {
                            earDialogListener.onClickSubmit();
                        }
                        if (runnable != null) {
                            countDownText.removeCallbacks(runnable);
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case STATUS_FINISHED:
                break;
        }

    }

    /**
     * No timers run here. The more button or the extra button calls onClickAgain, and the submit
     * button calls onClickSubmit, each followed by dismiss.
     */
    public void playManual(View moreLayout, View finishLayout, final TextView moreBtn, final TextView moreText, final TextView countDownText, final TextView finishText, final View extraBtn, final TextView submitBtn, final ImageView countDownImg, String thresholdCount) {

        final int yellow = ContextCompat.getColor(context, R.color.yellow_d);

        switch (status) {
            case STATUS_START:
                moreLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                countDownImg.setVisibility(View.GONE);

                // Only START sets this label; MORE leaves the button with whatever text the layout
                // gives it.
                moreBtn.setText(Utils.getApp().getString(R.string.st_string_id464));

                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (earDialogListener != null) {
                            earDialogListener.onClickAgain();
                        }

                        dialog.dismiss();
                    }
                });

                String startManual = String.format(Utils.getApp().getString(R.string.st_string_id1574), thresholdCount);
                moreText.setText(ViewUtils.getColorStringWithIndex(startManual, yellow, startManual.indexOf(thresholdCount), startManual.indexOf(thresholdCount) + thresholdCount.length()));
                break;
            case STATUS_MORE:
                moreLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                countDownImg.setVisibility(View.GONE);
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (earDialogListener != null) {
                            earDialogListener.onClickAgain();
                        }

                        dialog.dismiss();
                    }
                });
                String moreManual = String.format(Utils.getApp().getString(R.string.st_string_id1574), thresholdCount);
                moreText.setText(ViewUtils.getColorStringWithIndex(moreManual, yellow, moreManual.indexOf(thresholdCount), moreManual.indexOf(thresholdCount) + thresholdCount.length()));
                break;
            case STATUS_COMPLETE:
                moreLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                // The extra button is only shown in manual COMPLETE, offering another round as an
                // alternative to submitting.
                extraBtn.setVisibility(View.VISIBLE);
                countDownText.setVisibility(View.GONE);

                extraBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (earDialogListener != null) {
                            earDialogListener.onClickAgain();
                        }
                        dialog.dismiss();
                    }
                });

                String finish = String.format(Utils.getApp().getString(R.string.st_string_id1579), thresholdCount);
                finishText.setText(ViewUtils.getColorStringWithIndex(finish, yellow, finish.indexOf(thresholdCount), finish.indexOf(thresholdCount) + thresholdCount.length()));

                submitBtn.setText(Utils.getApp().getString(R.string.st_string_id220));
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (earDialogListener != null) {
                            earDialogListener.onClickSubmit();
                        }
                        // Only the auto COMPLETE branch assigns runnable; here the check keeps
                        // removeCallbacks from receiving null.
                        if (runnable != null) {
                            countDownText.removeCallbacks(runnable);
                        }
                        dialog.dismiss();
                    }
                });
                break;
            case STATUS_FINISHED:
                break;
        }
    }

    /**
     * Maps 1 to 3 onto the matching countdown drawables. Any other value, including the 0 reached
     * on the final tick, returns the "1" image.
     */
    public int getImageByName(int countDown) {
        int result = R.drawable.img_countdown_1;
        switch (countDown) {
            case 1:
                result = R.drawable.img_countdown_1;
                break;
            case 2:
                result = R.drawable.img_countdown_2;
                break;
            case 3:
                result = R.drawable.img_countdown_3;
                break;
        }
        return result;
    }

    /**
     * onClickAgain comes from a finished countdown or from the more and extra buttons;
     * onClickSubmit comes only from the submit button.
     */
    public interface EarDialogListener {

        public abstract void onClickAgain();

        public abstract void onClickSubmit();

    }
}
