/*
 * Shows a full-screen, bottom-anchored notice whose confirm button dismisses it. start creates and
 * shows the fragment without arguments, and onAttach keeps the host activity. onCreateDialog
 * builds the window before initView wires the button, because the lookup needs the content view to
 * be set.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.utils.ToastUtils;

public class NoStudentResponseDialog extends DialogFragment {

    BaseActivity context;
    Dialog dialog;

    /**
     * Returns null after a toast when context is not a BaseActivity; otherwise it returns the
     * fragment already being shown, with nothing further to configure.
     */
    public static NoStudentResponseDialog start(Context context) {
        if (context instanceof BaseActivity) {
            NoStudentResponseDialog dialog = new NoStudentResponseDialog();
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
        dialog.setContentView(R.layout.dialog_im_no_student);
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
        // No listener is exposed; confirming only dismisses.
        View confirmBtn = dialog.findViewById(R.id.dins_confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
