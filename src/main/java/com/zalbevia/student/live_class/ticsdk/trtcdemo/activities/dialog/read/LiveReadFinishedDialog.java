/*
 * Shows a full-screen, bottom-anchored dialog on a translucent background with a single confirm
 * button that dismisses it. It needs no arguments and keeps no state other than its host activity.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.read;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.view.RoundTextView;

public class LiveReadFinishedDialog extends DialogFragment {

    BaseActivity activity;
    Dialog dialog;
    private View view;

    /**
     * Shows the dialog immediately with an empty tag. Unlike LiveReadDialog.start, it makes no
     * destroyed-activity check and catches no exception from show.
     */
    public static LiveReadFinishedDialog start(BaseActivity activity) {
        LiveReadFinishedDialog dialog = new LiveReadFinishedDialog();
        dialog.show(activity.getSupportFragmentManager(), "");
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BaseActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_live_read_finish);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Replaces the window background with the three_trans color so that the screen behind
        // shows through.
        window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.three_trans)));
        RoundTextView confirmRtv = dialog.findViewById(R.id.confirm_rtv);
        confirmRtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
}
