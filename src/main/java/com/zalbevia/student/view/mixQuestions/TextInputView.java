/*
 * Builds the answer area of a fill-in-the-blank question: TopicUtils splits the question into
 * pieces, and the adapter turns each piece into a TextView for shown text or an EditText for a
 * blank, laid out in a TagFlowLayout so they wrap like a sentence. initByQuestion must run before
 * anything shows, because it prepares the pieces, sets the fields the adapter reads and only then
 * installs the adapter. In finished mode the blanks are read-only and get a green or red border by
 * comparing the stored answer with the piece's text. Otherwise every edit is written back through
 * TopicUtils.doTextInput and a QuestionOperatedEvent is posted.
 */
package com.zalbevia.student.view.mixQuestions;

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
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.SplitResult;
import com.zalbevia.student.utils.TopicUtils;
import com.zalbevia.teacher.manager.EventManager;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 填空题视图: 文本与输入框按拆分结果排列在流式布局中
 */
public class TextInputView extends FrameLayout {

    /**
     * When true the adapter builds read-only, marked blanks and attaches no listeners; set on each
     * initByQuestion call.
     */
    private boolean isFinished;
    private View rootView;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds one child view per split piece; its adapter is replaced on every initByQuestion call.
     */
    private TagFlowLayout flowLayout;
    private Question question;
    /**
     * Computed in initByQuestion before the adapter is created, since getView reads it; an empty
     * split list leaves it false.
     */
    private boolean editFullLayout;

    public TextInputView(Context context) {
        this(context, null);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(R.layout.view_text_input, this);
        this.flowLayout = (TagFlowLayout) this.rootView.findViewById(R.id.textInput_flowLayout);
    }

    public void initByQuestion(Question question, boolean isFinished) {
        // The split results and the blank-to-slot map must exist before they are read below.
        TopicUtils.initTextInput(question);

        this.isFinished = isFinished;
        this.question = question;
        // 只有一个输入框时让输入框占满整行
        editFullLayout = this.question.textInputData.splitResults.size() == 1
                && this.question.textInputData.splitResults.get(0).type == SplitResult.TYPE_BLANK;

        // The adapter is installed last so that isFinished, question and editFullLayout are
        // already set when getView runs.
        this.flowLayout.setAdapter(new FlowLayoutAdapter(this.question.textInputData.splitResults));
    }

    /**
     * Called once per split piece; position is the piece's index in splitResults, counting text
     * pieces too, not the blank number.
     */
    class FlowLayoutAdapter extends TagAdapter<SplitResult> {

        private FlowLayoutAdapter(List<SplitResult> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, final int position, SplitResult splitResult) {
            if (splitResult.type == SplitResult.TYPE_SHOW) {
                TextView textView = (TextView) inflater.inflate(R.layout.item_textinput_textview, parent, false);
                textView.setText(splitResult.str);
                return textView;
            }

            // Every piece that is not TYPE_SHOW is rendered as an editable blank.
            final EditText editText = (EditText) inflater.inflate(R.layout.item_textinput_edittext, parent, false);
            // The cursor shows only while the user edits the field.
            editText.setCursorVisible(false);
            // Stays null when no answers are stored, so in finished mode the blank is empty and
            // takes the red border.
            String answerStr = null;
            if (question.answer.textInputStrs != null) {
                // position 是 splitResults 中的下标, 需映射为填空序号
                answerStr = question.answer.textInputStrs.get(question.textInputData.blankPositionMap.get(position));
                editText.setText(answerStr);
            }

            // The params come from inflating against the parent; if there are none, new
            // MATCH_PARENT params are made so the lone blank still fills the row.
            if (editFullLayout) {
                ViewGroup.LayoutParams lp = editText.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                editText.setLayoutParams(lp);
            }

            if (isFinished) {
                //题目做完了状态, 用来显示结果
                editText.setTextColor(ContextCompat.getColor(context, R.color.black_d));
                editText.setEnabled(false);
                editText.setFocusable(false);
                editText.clearFocus();
                // Only a full-row blank may wrap to several lines, so a long answer stays readable
                // in the result view.
                if (editFullLayout) editText.setSingleLine(false);
                // The answer is right when it equals the blank's text, ignoring case.
                if (StringUtils.isNotEmpty(answerStr) && answerStr.equalsIgnoreCase(splitResult.str)) {
                    editText.setBackgroundResource(R.drawable.bg_greenborder_8);
                } else {
                    editText.setBackgroundResource(R.drawable.bg_redborder_8);
                }
                return editText;
            }

            // Done on the keyboard, or an Enter key event, hides the keyboard and the cursor and
            // drops focus; returning true consumes the action so no other handling runs.
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        KeyboardUtils.hideSoftInput(editText);
                        editText.setCursorVisible(false);
                        editText.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
            // Returns false, so the EditText still takes focus and opens the keyboard as usual
            // after the cursor is made visible.
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        editText.setCursorVisible(true);
                    return false;
                }
            });
            // Added after setText, so restoring a saved answer above neither records it again nor
            // posts an event; only the user's edits do.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit records the answer, then tells listeners the question changed.
                    TopicUtils.doTextInput(question, position, s.toString());
                    EventManager.GetInstance().post(new EventConsts.QuestionOperatedEvent(question));
                }
            });
            return editText;
        }
    }
}
