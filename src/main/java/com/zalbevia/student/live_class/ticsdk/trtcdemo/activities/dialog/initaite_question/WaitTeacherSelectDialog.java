/*
 * Shows a full-screen, bottom-anchored waiting notice that the back key cannot close, with a
 * confirm button that dismisses it. start shows the fragment without arguments, and onAttach keeps
 * the host activity. onCreateDialog builds the window, makes the dialog non-cancelable and
 * installs the key listener before initView wires the button.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.utils.ToastUtils;

public class WaitTeacherSelectDialog extends DialogFragment {

    BaseActivity context;
    Dialog dialog;

    /**
     * Returns null after a toast when context is not a BaseActivity; otherwise it returns the
     * fragment already being shown.
     */
    public static WaitTeacherSelectDialog start(Context context) {
        if (context instanceof BaseActivity) {
            WaitTeacherSelectDialog dialog = new WaitTeacherSelectDialog();
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return dialog;
        }
        ToastUtils.showShort("context must instance of BaseActivity!");
        return null;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than a BaseActivity makes this cast throw.
        this.context = ((BaseActivity) context);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_im_wait_select);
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
                // Returning true consumes the back key, so back never dismisses; other keys return
                // false and pass through.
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
        View confirmBtn = dialog.findViewById(R.id.diws_confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses without any callback; no listener is exposed.
                dialog.dismiss();
            }
        });
    }
}
