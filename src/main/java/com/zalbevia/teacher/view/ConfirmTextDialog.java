/*
 * Shows a bottom-anchored dialog with a title and one text field that the back key cannot close.
 * It works in one of two modes, chosen by whether a confirm text was passed. In confirm mode the
 * user must type exactly that text, and the field is capped at its length. In input mode any
 * non-blank text is accepted and a clear button appears. The confirm button and the keyboard's
 * done or enter key both call checkConfirm, which notifies the listener and decides whether the
 * dialog closes. Without a listener, confirming never closes it.
 */
package com.zalbevia.teacher.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;

import org.apache.commons.lang.StringUtils;

public class ConfirmTextDialog extends DialogFragment {
    /**
     * Argument keys read in onCreateDialog. The two string overloads never write ARG_HINT_TEXT, so
     * a hint can only arrive through the Bundle overload.
     */
    public static final String ARG_REQUEST_CODE = "ARG_REQUEST_CODE";
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_CONFIRM_TEXT = "ARG_CONFIRM_TEXT";
    public static final String ARG_HINT_TEXT = "ARG_HINT_TEXT";
    public static final String ARG_MAX_LENGTH = "ARG_MAX_LENGTH";
    private static final byte MODE_CONFIRM = 1;
    private static final byte MODE_INPUT = 2;
    public static final String INIT_EDITCON="INIT_EDITCON";
    /**
     * MODE_CONFIRM when the confirm text is non-empty, otherwise MODE_INPUT.
     */
    byte mode;
    String confirmText;
    String hintText;
    String initContent;

    BaseActivity activity;
    Dialog dialog;

    ImageView clearText;
    //widgets
    EditText editText;
    TERoundTextView confirmBtn;

    //for request
    int requestCode;

    /**
     * When this is null, checkConfirm returns false, so neither the button nor the keyboard closes
     * the dialog.
     */
    OnConfirmListener onConfirmListener;

    /**
     * The length limit is set to the confirm text's length. For example, "DELETE" gives a limit of
     * 6. A null or empty confirm text puts the dialog in input mode with no limit.
     */
    public static ConfirmTextDialog showDialog(FragmentManager fragmentManager, String title, String confirmText, int requestCode) {
        ConfirmTextDialog result = new ConfirmTextDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_CONFIRM_TEXT, confirmText);
        bundle.putInt(ARG_REQUEST_CODE, requestCode);
        if (StringUtils.isNotEmpty(confirmText)) {
            bundle.putInt(ARG_MAX_LENGTH, confirmText.length());
        }
        result.setArguments(bundle);
        // Not cancelable, so the back key and taps outside leave it open. Only the exit button or
        // a successful confirm closes it.
        result.setCancelable(false);
        result.show(fragmentManager, "");

        return result;
    }
    /**
     * 输入框设置默认值
     */
    public static ConfirmTextDialog showDialog (FragmentManager fragmentManager, String title, String confirmText, int requestCode, String initContent) {
        ConfirmTextDialog result = new ConfirmTextDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_CONFIRM_TEXT, confirmText);
        // The initial content is applied only in input mode; in confirm mode the field starts
        // empty.
        bundle.putString(INIT_EDITCON, initContent);
        bundle.putInt(ARG_REQUEST_CODE, requestCode);
        if (StringUtils.isNotEmpty(confirmText)) {
            bundle.putInt(ARG_MAX_LENGTH, confirmText.length());
        }
        result.setArguments(bundle);
        result.setCancelable(false);
        result.show(fragmentManager, "");

        return result;
    }

    /**
     * The caller's bundle is used as given, so the caller picks every key, including ARG_HINT_TEXT
     * and ARG_MAX_LENGTH. Only non-cancelable is forced.
     */
    public static ConfirmTextDialog showDialog(FragmentManager fragmentManager, Bundle bundle) {
        ConfirmTextDialog result = new ConfirmTextDialog();
        result.setArguments(bundle);
        result.setCancelable(false);
        result.show(fragmentManager, "");
        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (BaseActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Uses the activity stored in onAttach, which runs before onCreateDialog.
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_confirm_text);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        //弹出软键盘
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        //params
        Bundle arguments = getArguments();
        requestCode = arguments.getInt(ARG_REQUEST_CODE);
        confirmText = arguments.getString(ARG_CONFIRM_TEXT);
        hintText = arguments.getString(ARG_HINT_TEXT);
        initContent=arguments.getString(INIT_EDITCON);
        // An empty or null confirm text means free input; otherwise the user must retype the
        // confirm text.
        mode = StringUtils.isEmpty(confirmText) ? MODE_INPUT : MODE_CONFIRM;

        //init dialog

        TextView titleText = dialog.findViewById(R.id.dct_title_text);
        titleText.setText(arguments.getString(ARG_TITLE));

        dialog.findViewById(R.id.dct_exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button closes the dialog without calling the listener.
                dialog.dismiss();
            }
        });

        editText = dialog.findViewById(R.id.dct_editText);
        confirmBtn = dialog.findViewById(R.id.dct_confirm_btn);
        clearText = dialog.findViewById(R.id.clear_edit);
        Bundle args = getArguments();
        // The default of 0 means no filter when the key is absent.
        int maxLength = args.getInt(ARG_MAX_LENGTH, 0);
        if (maxLength > 0) {
            InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
            editText.setFilters(filters);
        }
        //init textView
        if (mode == MODE_CONFIRM) {
            // The hint is a resource prefix followed by the confirm text in double quotes.
            editText.setHint(Utils.getApp().getString(R.string.te_string_id1670) + "\"" + this.confirmText + "\"");
        } else {
            editText.setHint(StringUtils.isEmpty(hintText) ? "" : hintText);
        }
        if(mode==MODE_INPUT){
            if(initContent!=null || initContent!=""){
                editText.setText(initContent);
            }
            // The colour shows whether confirming would succeed right now. The button stays
            // clickable, and a blank confirm just makes checkConfirm return false.
            confirmBtn.setSolidColor(StringUtils.isNotBlank(editText.getText().toString()) ?
                    ContextCompat.getColor(activity, R.color.te_blue_c) : ContextCompat.getColor(activity, R.color.te_blue_f));
            // The clear button is visible only while the text is non-blank. bringToFront keeps it
            // drawn above the field.
            clearText.setVisibility(StringUtils.isNotBlank(editText.getText().toString()) ? View.VISIBLE : View.GONE);
            clearText.bringToFront();
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String contents = s.toString();
                if (mode == MODE_CONFIRM) {
                    // The match is exact and case-sensitive, so "delete" does not light the button
                    // when the confirm text is "DELETE".
                    confirmBtn.setSolidColor(confirmText.equals(contents) ? ContextCompat.getColor(activity, R.color.te_blue_c) : ContextCompat.getColor(activity, R.color.te_blue_f));
                } else if (mode == MODE_INPUT) {
                    confirmBtn.setSolidColor(StringUtils.isNotBlank(contents) ? ContextCompat.getColor(activity, R.color.te_blue_c) : ContextCompat.getColor(activity, R.color.te_blue_f));
                    clearText.setVisibility(StringUtils.isNotBlank(contents) ? View.VISIBLE : View.GONE);
                    clearText.bringToFront();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires the watcher, which hides this button and dims the
                // confirm button.
                editText.setText("");
            }
        });


        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME done action and a hardware enter key. It returns true even
                // when the check fails, so the key is still consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (checkConfirm()) {
                        dialog.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkConfirm()) {
                    dialog.dismiss();
                }
            }
        });

        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    /**
     * Returns true only after the listener has been called. The callers close the dialog on true.
     */
    private boolean checkConfirm() {
        if (onConfirmListener == null) {
            return false;
        }
        String texts = editText.getText().toString();
        if (mode == MODE_CONFIRM) {
            // The confirm mode comparison is untrimmed, so trailing spaces make it fail.
            if (confirmText.equals(texts)) {
                onConfirmListener.onConfirm(requestCode);
                return true;
            } else {
                return false;
            }
        } else if (mode == MODE_INPUT) {
            // The input is trimmed before it is passed on. For example, "  abc " is delivered as
            // onInput("abc").
            if (StringUtils.isBlank(texts.trim())) {
                return false;
            }
            onConfirmListener.onInput(texts.trim());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exactly one of these runs per successful confirm, chosen by the mode.
     */
    public interface OnConfirmListener {
        /**
         * call when mode = confirm
         *
         * @param requestCode param pass in show
         */
        void onConfirm(int requestCode);

        /**
         * call when mode = input
         *
         * @param input
         */
        void onInput(String input);
    }
}
