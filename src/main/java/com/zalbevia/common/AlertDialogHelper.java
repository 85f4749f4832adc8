/*
 * Builds two-button AlertDialogs. show and showConfirmDialog fill in the app's OK and Cancel words
 * and pass on to showDialog, which builds, shows and returns the dialog. Each button forwards to
 * its View.OnClickListener and passes the dialog's own button view as the clicked view.
 */
package com.zalbevia.common;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;

/**
 * Plain system alert dialogs with a message and two buttons. Each listener may be null; either
 * button closes the dialog.
 */
public class AlertDialogHelper {

    /**
     * "OK" runs confirmListener, "Cancel" runs cancelListener.
     */
    public static AlertDialog show(Context context, String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        return showDialog(context, message, null, confirmListener, cancelListener,
                Utils.getApp().getString(R.string.dialog_ok), Utils.getApp().getString(R.string.dialog_cancel));
    }

    public static AlertDialog showConfirmDialog(Context context, String message, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        return show(context, message, confirmListener, cancelListener);
    }

    /**
     * A title, an optional detail, and two buttons with the given words: the first runs
     * firstListener, the second secondListener.
     */
    public static AlertDialog showDialog(Context context, String title, String detail,
                                         final View.OnClickListener firstListener, final View.OnClickListener secondListener,
                                         String firstText, String secondText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty or null detail leaves the title alone; otherwise title and detail go on
        // separate lines of one message.
        builder.setMessage(TextUtils.isEmpty(detail) ? title : title + "\n" + detail);
        // Back presses and outside taps do not close it, so only the two buttons end the dialog.
        builder.setCancelable(false);
        // The click lambdas are set before the dialog exists, and this one-slot array lets them
        // reach the dialog created below to look up the clicked button.
        final AlertDialog[] holder = new AlertDialog[1];
        builder.setPositiveButton(firstText, (dialog, which) -> {
            if (firstListener != null) {
                firstListener.onClick(holder[0].getButton(AlertDialog.BUTTON_POSITIVE));
            }
        });
        builder.setNegativeButton(secondText, (dialog, which) -> {
            if (secondListener != null) {
                secondListener.onClick(holder[0].getButton(AlertDialog.BUTTON_NEGATIVE));
            }
        });
        // The slot is filled before show(), so no click can find it empty.
        holder[0] = builder.create();
        holder[0].show();
        return holder[0];
    }
}
