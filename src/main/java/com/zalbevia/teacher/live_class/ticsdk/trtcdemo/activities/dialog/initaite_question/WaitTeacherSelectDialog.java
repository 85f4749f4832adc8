/*
 * Shows a full-screen, bottom-anchored waiting notice with one confirm button that dismisses it.
 * start shows it from a BaseActivity, and onCreateDialog builds the window and wires the button.
 * It has no listener, timer or arguments, and stays cancelable by the back key.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.utils.ToastUtils;

public class WaitTeacherSelectDialog extends DialogFragment {

    BaseActivity context;

    Dialog dialog;

    /**
     * Returns null and shows a toast when context is not a BaseActivity, because that class
     * supplies the fragment manager.
     */
    public static WaitTeacherSelectDialog start(Context context) {
        if (context instanceof BaseActivity) {
            WaitTeacherSelectDialog imDialog = new WaitTeacherSelectDialog();
            imDialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return imDialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws for any other host; the activity is the Context for the Dialog.
        this.context = (BaseActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_im_wait_select);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // initView must follow setContentView, because findViewById searches the content view just
        // set.
        initView();
        return dialog;
    }

    private void initView() {
        dialog.findViewById(R.id.diws_confirm_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // No callback reaches the caller; confirming only closes the notice.
                        dialog.dismiss();
                    }
                }
        );
    }
}
