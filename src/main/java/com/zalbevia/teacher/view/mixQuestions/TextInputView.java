/*
 * Shows a fill-in-the-blank question as a TagFlowLayout of pieces from
 * question.textInputData.splitResults: type 1 pieces become plain text and all others become
 * EditTexts. initByQuestion first runs TopicUtils.initTextInput on the question, then builds the
 * adapter, which fills each blank from the saved answers. In the finished state, blanks are
 * disabled and bordered green or red by a case-insensitive match with the piece's string.
 * Otherwise each edit is written back through TopicUtils.doTextInput and announced with a
 * QuestionOperatedEvent.
 */
package com.zalbevia.teacher.view.mixQuestions;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.SplitResult;
import com.zalbevia.teacher.utils.TopicUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 填空题视图: 文本与输入框按拆分结果排列在流式布局中
 */
public class TextInputView extends FrameLayout {


    private boolean isFinished;

    private View rootView;

    private Context context;
    private LayoutInflater inflater;

    private TagFlowLayout flowLayout;
    private Question question;


    public TextInputView(Context context) {
        this(context, null);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.te_view_text_input, this);

        this.flowLayout = (TagFlowLayout) this.rootView.findViewById(R.id.textInput_flowLayout);

    }


    public void initByQuestion(Question question, boolean isFinished) {

        // Runs before textInputData is read below.
        TopicUtils.initTextInput(question);

        this.isFinished = isFinished;
        this.question = question;
        // 只有一个输入框时让输入框占满整行
        if (this.question.textInputData.splitResults.size() == 1 && this.question.textInputData.splitResults.get(0).type == 2) {
            editFullLayout = true;
        }

        this.flowLayout.setAdapter(new FlowLayoutAdapter(this.question.textInputData.splitResults));


    }

    /**
     * Read by the adapter in getView, so it has to be set in initByQuestion before the adapter is
     * created.
     */
    private boolean editFullLayout;

    class FlowLayoutAdapter extends TagAdapter<SplitResult> {

        private FlowLayoutAdapter(List<SplitResult> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout flowLayout, int position, SplitResult splitResult) {

            View view;

            if (splitResult.type == 1) {
                view = inflater.inflate(R.layout.te_item_textinput_textview, flowLayout, false);
                ((TextView) view).setText(splitResult.str);

            } else {
                view = inflater.inflate(R.layout.te_item_textinput_edittext, flowLayout, false);

                final EditText editText = (EditText) view;
                // The cursor starts hidden, is shown on touch down and is hidden again on Done or
                // Enter.
                editText.setCursorVisible(false);
                String answerStr = null;
                if (TextInputView.this.question.answer.textInputStrs != null) {
                    //  note : position 是 splitResults 中的下标, 需映射为填空序号
                    answerStr = TextInputView.this.question.answer.textInputStrs.get(TextInputView.this.question.textInputData.blankPositionMap.get(position));
                    editText.setText(answerStr);
                }

                // A lone blank takes the full width; new params are created when the inflated view
                // has none.
                if (editFullLayout) {
                    ViewGroup.LayoutParams lp = editText.getLayoutParams();
                    if (lp == null) {
                        lp = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    editText.setLayoutParams(lp);

                }

                if (isFinished) {
                    //题目做完了状态, 用来显示结果
                    editText.setTextColor(ContextCompat.getColor(TextInputView.this.context, R.color.te_black_d));
                    editText.setEnabled(false);
                    editText.setFocusable(false);
                    editText.clearFocus();
                    if (editFullLayout) editText.setSingleLine(false);
                    // A blank with no answer, or with an answer that differs by more than letter
                    // case, gets the red border; for example, "Apple" against "apple" is green.
                    if (StringUtils.isNotEmpty(answerStr) && answerStr.equalsIgnoreCase(splitResult.str)) {
                        //正确答案
                        editText.setBackgroundResource(R.drawable.te_bg_greenborder_8);
                    } else {
                        editText.setBackgroundResource(R.drawable.te_bg_redborder_8);
                    }
                } else {

                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                            // Done from the keyboard, or an Enter key event, closes the keyboard
                            // and drops focus; returning true consumes the action.
                            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                KeyboardUtils.hideSoftInput(editText);
                                editText.setCursorVisible(false);
                                editText.clearFocus();

                                return true;
                            }
                            return false;
                        }
                    });

                    editText.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN)
                                editText.setCursorVisible(true);

                            // Returning false lets the EditText still handle the touch itself, so
                            // it gains focus as usual.
                            return false;
                        }
                    });


                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            String content = s.toString();
                            // Every change, including deleting down to empty, is stored under the
                            // split-result position and followed by a QuestionOperatedEvent.
                            TopicUtils.doTextInput(TextInputView.this.question, position, content);

                            EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));

                        }
                    });
                }

            }


            return view;
        }

    }


}
