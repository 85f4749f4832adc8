/*
 * A Dialog that builds its content view and wires every listener in the constructor, before it is
 * shown. The owner sets an OnTextSendListener to get the sent text, moves of the input bar and the
 * close. Every close goes through the overridden dismiss, which hides the keyboard first, and then
 * through the dismiss listener that reports onDismiss. This holds whether the close comes from a
 * send, a tap above the bar or the owner.
 */
package com.zalbevia.student.live.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbevia.student.R;

/**
 * Bottom input dialog of the live player: the user types a chat message and sends it with the
 * send button or the keyboard's send action. Empty text is not sent.
 */
public class TCInputTextMsgDialog extends Dialog {

    /**
     * onLayoutTopChange gets the input bar's top edge in window coordinates each time the bar
     * moves (the keyboard pushes it up); onDismiss comes when the dialog closes.
     */
    public interface OnTextSendListener {
        void onTextSend(String msg, boolean tanmuOpen);

        void onDismiss();

        void onLayoutTopChange(int visibleBottom);
    }

    private EditText mMessageEditText;
    private OnTextSendListener mOnTextSendListener;
    // Bullet comments are not offered here, so messages go to the chat list only.
    private boolean mDanmuOpen = false;

    public TCInputTextMsgDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_input_text_msg);
        mMessageEditText = findViewById(R.id.et_input_message);
        View inputBar = findViewById(R.id.rl_inputdlg_view);
        inputBar.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only a change of the top edge is reported, so a layout pass that keeps the top sends
            // nothing. The position is measured in the window because top is relative to the
            // parent.
            if (top != oldTop && mOnTextSendListener != null) {
                int[] location = new int[2];
                v.getLocationInWindow(location);
                mOnTextSendListener.onLayoutTopChange(location[1]);
            }
        });
        // A tap above the input bar closes the dialog
        findViewById(R.id.rl_outside_view).setOnClickListener(v -> dismiss());
        // Runs for every dismissal, including a cancel, so the owner also learns of closes it did
        // not start.
        setOnDismissListener(dialog -> {
            if (mOnTextSendListener != null) {
                mOnTextSendListener.onDismiss();
            }
        });
        TextView sendView = findViewById(R.id.confirm_btn);
        sendView.setOnClickListener(v -> sendMessage());
        mMessageEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts either the IME send action or the release of an Enter key. A hardware Enter
            // therefore sends once, on the up event and not also on the down.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)) {
                sendMessage();
                return true;
            }
            return false;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets a touch outside the window cancel the dialog, in addition to the click handler on
        // the outside view.
        setCanceledOnTouchOutside(true);
    }

    public void setmOnTextSendListener(OnTextSendListener onTextSendListener) {
        this.mOnTextSendListener = onTextSendListener;
    }

    private void sendMessage() {
        // Trimmed before the check, so input made only of whitespace counts as empty and the
        // dialog stays open.
        String msg = mMessageEditText.getText().toString().trim();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (mOnTextSendListener != null) {
            mOnTextSendListener.onTextSend(msg, mDanmuOpen);
        }
        // Cleared before closing, so the dialog starts empty the next time it is shown.
        mMessageEditText.setText("");
        dismiss();
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mMessageEditText.getWindowToken(), 0);
        }
        super.dismiss();
    }
}
