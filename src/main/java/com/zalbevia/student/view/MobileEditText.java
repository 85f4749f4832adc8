/*
 * Wraps an inflated EditText, bottom line view and clear button into one phone or account input
 * field. It reports to a MobileEditListener whether the trimmed input counts as complete, and
 * calls onConfirm when the user presses a keyboard action on complete input. The text watcher and
 * the editor-action listener both read the shared type and maxLength fields. In TYPE_MOBILE the
 * input is complete only at maxLength characters or more, while TYPE_ACCOUNT_MOBILE accepts any
 * non-empty text. setType rewrites the hint and the length filter, so a custom limit has to be set
 * with setMaxLength after setType.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.TextUtils;

public class MobileEditText extends FrameLayout{
    public static final byte TYPE_MOBILE = 1;
    public static final byte TYPE_ACCOUNT_MOBILE = 2;
    EditText mobileEditText;
    ImageView clearBtn;
    View bottomLine, rootView;
    MobileEditListener mobileEditListener;
    boolean needClearBtn = true;
    /**
     * This is only a completeness threshold until setMaxLength or setType installs a LengthFilter,
     * because the constructor adds no filter of its own.
     */
    private int maxLength = 11;
    /**
     * Only TYPE_MOBILE applies the length check; the account type needs just non-empty text.
     */
    private byte type=TYPE_MOBILE;
    Context context;

    public MobileEditText(Context context) {
        this(context,null);
    }

    public MobileEditText(Context context,AttributeSet attrs) {
        super(context,attrs);
        this.context=context;
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the layout under this FrameLayout, and inflate then
        // returns this view itself.
        rootView= LayoutInflater.from(context).inflate(R.layout.view_mobile_edittext,this);
        mobileEditText=rootView.findViewById(R.id.vme_edittext);
        bottomLine=rootView.findViewById(R.id.vme_editBottomLine);
        clearBtn=rootView.findViewById(R.id.vme_clearMobileBtn);


        // 添加EditText的Hint样式
        TextUtils.setHintSize(mobileEditText,Utils.getApp().getString(R.string.st_string_id1568),14);

        // 输入长度改变监听器
        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed, so whitespace-only input counts as empty and hides the
                // clear button.
                String mobile=s.toString().trim();
                if(mobile.length()>0){  // 输入内容长度大于0
                    // needClearBtn only controls showing the button; the empty branch hides it
                    // either way.
                    if(needClearBtn)
                        clearBtn.setVisibility(View.VISIBLE);

                    if(mobileEditListener !=null){
                        // With maxLength 11 in TYPE_MOBILE, 7 characters report false and 11
                        // report true; in TYPE_ACCOUNT_MOBILE one character already reports true.
                        // The listener fires on every change, not only when the state flips.
                        if(mobile.length()<maxLength&& type==TYPE_MOBILE){
                            mobileEditListener.onMobileCompleteStatusChange(false);
                        }else {
                            mobileEditListener.onMobileCompleteStatusChange(true);

                        }
                    }

                }else { // 空
                    clearBtn.setVisibility(View.GONE);
                    if(mobileEditListener !=null)
                        mobileEditListener.onMobileCompleteStatusChange(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // 点击软键盘右下角“完成”或“下一步”按钮的监听器
        mobileEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the two keyboard actions named above are handled; any other action id falls
                // through untouched.
                if (actionId==6||actionId==5){
                    String mobile= mobileEditText.getText().toString().trim();
                    // These are the same completeness rules as in onTextChanged, so onConfirm
                    // never fires for input that was reported incomplete.
                    if((mobile.length()>=maxLength&&type==TYPE_MOBILE)||(type==TYPE_ACCOUNT_MOBILE&&mobile.length()>0)){
                        if(mobileEditListener!=null)
                            mobileEditListener.onConfirm();
                    }
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs.
                return false;
            }
        });

        // 清空按钮点击监听器
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs onTextChanged, which hides this button and reports the
                // input as incomplete.
                mobileEditText.setText("");
            }
        });

    }

    /**
     * Keeps the threshold field and the input limit in sync; this replaces any filters already on
     * the EditText with a single LengthFilter.
     */
    public void setMaxLength(int maxLength){
        this.maxLength=maxLength;
        InputFilter[] filters =new InputFilter[1];
        filters[0]=new InputFilter.LengthFilter(maxLength);
        mobileEditText.setFilters(filters);
    }

    public void setHintStr(String hint){
        // 添加EditText的Hint样式
        TextUtils.setHintSize(mobileEditText,hint,14);
    }

    /**
     * The flag is read on the next text change and does not hide a button that is already visible.
     */
    public void setClearBtnNeedAble(boolean needAble){
        this.needClearBtn =needAble;
    }

    public void setImeOptions(int options){
        mobileEditText.setImeOptions(options);
    }

    public String getMobile(){
        return mobileEditText.getText().toString().trim();
    }

    public void setMobileEditListener(MobileEditListener mobileEditListener){
        this.mobileEditListener=mobileEditListener;
    }

    /**
     * TYPE_MOBILE resets the limit to 11 and discards an earlier setMaxLength. Any other type
     * removes all filters, so length becomes unlimited, while the maxLength field keeps its old
     * value.
     */
    public void setType(byte type){
        this.type=type;
        if(type==TYPE_MOBILE){
            setMaxLength(11);
            // 添加EditText的Hint样式
            TextUtils.setHintSize(mobileEditText,Utils.getApp().getString(R.string.st_string_id1568),14);
        }else {
            // 添加EditText的Hint样式
            TextUtils.setHintSize(mobileEditText,Utils.getApp().getString(R.string.st_string_mobile_hint),14);
            InputFilter[] filters =new InputFilter[0];
            mobileEditText.setFilters(filters);
        }
    }

    public void setInputType(int type){
        mobileEditText.setInputType(type);
    }

    public interface MobileEditListener{
        void onMobileCompleteStatusChange(boolean isComplete);
        void onConfirm();
    }
}
