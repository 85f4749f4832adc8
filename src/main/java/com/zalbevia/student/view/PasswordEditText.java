/*
 * Wraps an inflated EditText as a password field and reports to a PasswordEditListener whether the
 * trimmed input has at least 6 characters. onConfirm is called when the user presses one of the
 * two handled keyboard actions on such input. The listener is called on every text change, not
 * only when the complete state flips, so callers get repeated true or false values.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.TextUtils;

public class PasswordEditText extends FrameLayout {
    EditText passwordEditText;
    View rootView;
    PasswordEditListener passwordEditListener;
    Context context;

    public PasswordEditText(Context context) {
        this(context,null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }

    private void initView(){
        // Passing this as the root attaches the layout under this FrameLayout, and rootView is
        // then this view.
        rootView= LayoutInflater.from(context).inflate(R.layout.view_password_edittext,this);
        passwordEditText=rootView.findViewById(R.id.vpe_edittext);

        // 添加EditText的Hint样式
        TextUtils.setHintSize(passwordEditText,Utils.getApp().getString(R.string.st_string_id1569),14);

        // 输入长度改变监听器
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Five characters report false and six report true; surrounding spaces are
                // trimmed, so a five-character password padded with spaces still reports false.
                if(s.toString().trim().length()>=6){
                    if(passwordEditListener !=null)
                        passwordEditListener.onPasswordCompleteStatusChange(true);
                }else {
                    if(passwordEditListener !=null)
                        passwordEditListener.onPasswordCompleteStatusChange(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 点击软键盘右下角“完成”或“下一步”按钮的监听器
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the two keyboard actions named above are handled; any other action id is
                // ignored.
                if (actionId==6||actionId==5){
                    String password= passwordEditText.getText().toString().trim();
                    // This is the same 6-character threshold as the text watcher, so confirm never
                    // follows an incomplete report.
                    if(password.length()>=6){
                        if(passwordEditListener !=null)
                            passwordEditListener.onConfirm();
                    }
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });
    }

    public void setPasswordEditListener(PasswordEditListener passwordEditListener){
        this.passwordEditListener=passwordEditListener;
    }

    /**
     * The value is trimmed, so leading and trailing spaces the user typed are not part of the
     * returned password.
     */
    public String getPassword(){
        return passwordEditText.getText().toString().trim();
    }

    public void setImeOptions(int options){
        passwordEditText.setImeOptions(options);
    }

    public void setHintStr(String hint){
        // Uses the same 14 hint size as the default hint set in initView.
        TextUtils.setHintSize(passwordEditText,hint,14);
    }

    public interface PasswordEditListener{
        void onPasswordCompleteStatusChange(boolean isComplete);
        void onConfirm();
    }
}
