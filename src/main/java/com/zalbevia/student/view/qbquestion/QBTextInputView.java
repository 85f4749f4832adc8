/*
 * Lays out a text-input question as a flow of pieces wrapped by a TagFlowLayout. The pieces come
 * from QBQuestionUtils.getQBSplitResult: text pieces become labels and input pieces become
 * EditTexts. updateQBQuestion stores the question and mode that the adapter reads as it builds
 * each piece. In MODE_EDIT each change to an input is written back, trimmed, into the question and
 * announced with a QuestionOperatedEvent on EventManager. In any other mode the inputs are
 * read-only and get a green or red border by correctness. When the whole question is a single
 * input, that input is stretched across the full row.
 */
package com.zalbevia.student.view.qbquestion;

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

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.qb.QBHwCommonActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.response.vo.qb_question.vo.QBSplitResult;
import com.zalbevia.student.utils.QBQuestionUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class QBTextInputView extends FrameLayout {
    private Context context;
    private TagFlowLayout flowLayout;
    private View rootView;
    private QBQuestion qbQuestion;
    private byte mode;
    private List<QBSplitResult> qBSplitResults;
    private LayoutInflater inflater;
    private boolean editFullLayout; //编辑整行一个输入的情况
    public QBTextInputView(Context context) {
        this(context,null);
    }

    public QBTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.view_text_input,this);
        flowLayout = (TagFlowLayout) rootView.findViewById(R.id.textInput_flowLayout);
    }

    /**
     * Must run before the flow layout shows anything; a later call replaces the adapter and
     * re-reads the question and mode.
     */
    public void updateQBQuestion(QBQuestion qbQuestion,byte mode) {
        this.qbQuestion=qbQuestion;
        this.mode=mode;
        qBSplitResults=QBQuestionUtils.getQBSplitResult(qbQuestion);
        // type 2: 输入框
        if (qBSplitResults.size()==1&&qBSplitResults.get(0).type== 2){
            // For example, a question that splits into one type-2 piece gets a single input
            // spanning the row, while text plus an input stays inline.
            this.editFullLayout = true;
        }
        // Setting the adapter makes TagFlowLayout call getView for each piece, which reads
        // qbQuestion, mode and editFullLayout as set just above.
        flowLayout.setAdapter(new FlowLayoutAdapter(qBSplitResults));
    }


    class FlowLayoutAdapter extends TagAdapter<QBSplitResult>{

        private FlowLayoutAdapter(List<QBSplitResult> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, QBSplitResult qBSplitResult) {
            View view;
            // type 1: 文本
            if(qBSplitResult.type==1){
                // Type 1 pieces become labels and every other type falls to the input branch.
                // Inflating with the parent but without attaching gives the view the parent's
                // layout params, which the newline case below edits.
                view = inflater.inflate(R.layout.item_textinput_textview, parent, false);
                TextView textView = (TextView) view;
                int leftPadding = ConvertUtils.dp2px(2);
                int verticalPadding = ConvertUtils.dp2px(6);
                textView.setPadding(leftPadding,verticalPadding,leftPadding,verticalPadding);
                //题目中的"\n"相当于一个空间换行
                if(qBSplitResult.str.contains("\n")){
                    // A piece containing a newline gets no text and becomes a full-width,
                    // zero-height view, which pushes the following pieces onto a new row.
                    ViewGroup.MarginLayoutParams layoutParams =(ViewGroup.MarginLayoutParams) textView.getLayoutParams();
                    layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height=0;
                    layoutParams.setMargins(0,0,0,0);
                    textView.requestLayout();
                }else{
                    textView.setText(qBSplitResult.str);
                }
            }else {
                view = inflater.inflate(R.layout.item_textinput_edittext, parent, false);
                EditText editText = (EditText) view;
                // The cursor stays hidden until the field is touched in edit mode and hides again
                // on Done or Enter.
                editText.setCursorVisible(false);

                String answer = QBQuestionUtils.getAnswerOfTextInput(qbQuestion, qBSplitResult);
                // The stored answer is set before the text watcher is attached below, so filling
                // it in neither writes back nor posts an event.
                if (StringUtils.isNotEmpty(answer)){
                    editText.setText(answer);
                }
                if (editFullLayout){
                    ViewGroup.LayoutParams layoutParams = editText.getLayoutParams();
                    // Falls back to new params when the inflated view carries none, then widens
                    // the input to the full row.
                    if (layoutParams==null){
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    }else {
                        layoutParams.width= ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    editText.setLayoutParams(layoutParams);
                }

                if(mode==QBQuestionView.MODE_EDIT){
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                            // event is null when the call comes from an IME action such as Done,
                            // so it is checked before reading the key code; returning true
                            // consumes the action after the keyboard is hidden and focus is
                            // cleared.
                            if(actionId==EditorInfo.IME_ACTION_DONE||(event!=null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                            {
                                KeyboardUtils.hideSoftInput(editText);
                                editText.setCursorVisible(false);
                                editText.clearFocus();
                                return true;
                            }

                            return false;
                        }
                    });

                    editText.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    editText.setCursorVisible(true);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    break;
                            }
                            // Returning false lets the EditText still handle the touch, so it
                            // gains focus and opens the keyboard.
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
                            String temp = s.toString();
                            // Saves the trimmed text for this piece on every change, so " 12 " is
                            // stored as "12", and then tells listeners the question was operated
                            // on.
                            QBQuestionUtils.setAnswerOfTextInput(qbQuestion,qBSplitResult,temp.trim());
                            QBHwCommonActivity.QuestionOperatedEvent questionOperatedEvent = new QBHwCommonActivity.QuestionOperatedEvent();
                            questionOperatedEvent.qbQuestion=qbQuestion;
                            EventManager.GetInstance().post(questionOperatedEvent);
                        }
                    });
                }else {
                    //不可编辑
                    editText.setTextColor(ContextCompat.getColor(context, R.color.black_d));
                    // Covers both MODE_JUDGED and MODE_VIEW: the answer is shown but cannot be
                    // focused or edited.
                    editText.setEnabled(false);
                    editText.setFocusable(false);
                    editText.clearFocus();
                    if(editFullLayout){
                        // A full-row answer may wrap onto several lines when shown read-only.
                        editText.setSingleLine(false);
                    }


                    // The border reflects this piece's stored answer as judged by QBQuestionUtils.
                    if(QBQuestionUtils.isCorrectOfTextInput(qbQuestion,qBSplitResult)) {
                        editText.setBackgroundResource(R.drawable.bg_greenborder_8);
                    }else{
                        editText.setBackgroundResource(R.drawable.bg_redborder_8);
                    }
                }
            }
            return view;
        }
    }
}
