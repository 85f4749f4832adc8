/*
 * Shows a full-screen dialog with a given title and a confirm button tinted in a given color, and
 * pressing the button only dismisses it. start packs the title and color into the fragment
 * arguments and shows the dialog on the host's fragment manager. onAttach keeps the host activity,
 * and onCreateDialog reads the arguments back, builds the window and wires the views through
 * initView.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.view.TERoundTextView;

public class ClassLiveConfirmDialog extends DialogFragment {

    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_COLOR = "INTENT_COLOR";
    String title;
    String color;
    BaseActivity context;
    Dialog dialog;

    /**
     * Returns null after a toast when context is not a BaseActivity, so callers must check the
     * result. Otherwise the dialog is already shown, with an empty tag.
     */
    public static ClassLiveConfirmDialog start(final Context context, String title, String color) {
        if (context instanceof BaseActivity) {
            ClassLiveConfirmDialog f = new ClassLiveConfirmDialog();
            Bundle args = new Bundle();
            args.putString(INTENT_TITLE, title);
            args.putString(INTENT_COLOR, color);
            f.setArguments(args);
            f.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return f;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException for any host that is not a BaseActivity. The field becomes the
        // Dialog's context.
        this.context = (BaseActivity) context;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Relies on the arguments set in start; getArguments() is read without a null check.
        title = getArguments().getString(INTENT_TITLE);
        color = getArguments().getString(INTENT_COLOR);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_classlive_confirm);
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
        ((TextView) dialog.findViewById(R.id.dcc_title_tv)).setText(title);
        TERoundTextView confirmBtn = dialog.findViewById(R.id.dcc_confirm_btn);
        // color must be a string Color.parseColor accepts, such as "#FF6600"; anything else throws
        // IllegalArgumentException while the dialog is built.
        confirmBtn.setSolidColor(Color.parseColor(color));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
