/*
 * Shows a quiz answer board: a grid of option cells from which the student picks one or more
 * answers and submits them for a quiz id. start packs the quiz id and the option list (as JSON)
 * into the arguments. onCreateDialog builds a full-screen window that cannot be cancelled;
 * initData then restores the fields and initView inflates one cell per option. The board moves
 * between STATE_CHOOSE, where taps add or remove entries in seleted, and STATE_CONFIRM, entered
 * after a successful submitQuiz, where taps are ignored; pressing confirm again returns to
 * choosing. updateBtn and updateItemView redraw the button and the cells from seleted and state
 * after each change.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.answer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.RoundTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateAnswerBoardDialog extends DialogFragment {
    Dialog dialog;
    /**
     * Host activity from onAttach; the Dialog, inflation and colours all use it, and the fragment
     * lifecycle calls onAttach before onCreateDialog.
     */
    BaseActivity context;
    NetworkManager networkManager;
    private static final String QUIZ_ID = "QUIZ_ID";
    private static final String QUIZ_CHOOSE = "QUIZ_CHOOSE";

    private static final int STATE_CHOOSE = 0;
    private static final int STATE_CONFIRM = 1;

    /**
     * Chosen option texts in tap order until a submit sorts them; each text is held at most once,
     * because a tap on an already checked text removes it instead of adding it.
     */
    private List<String> seleted;
    private long quizId;
    List<String> chooseItem;
    RoundTextView confirmBtn;
    GridLayout gridLayout;
    List<View> itemView;
    /**
     * STATE_CHOOSE while picking, STATE_CONFIRM after a successful submit; only the confirm button
     * and the submit callback change it.
     */
    int state = STATE_CHOOSE;
    AnswerBoardDialogListener listener;

    /**
     * Returns the shown fragment, or null after a toast when context is not a BaseActivity; the
     * options go through JSON so the list fits in the Bundle.
     */
    public static CreateAnswerBoardDialog Start(Context context, long quizId, List<String> chooseItem) {
        if (context instanceof BaseActivity) {
            CreateAnswerBoardDialog dialog = new CreateAnswerBoardDialog();
            Bundle bundle = new Bundle();
            bundle.putLong(QUIZ_ID, quizId);
            bundle.putString(QUIZ_CHOOSE, DataUtils.Obj2JsonStr(chooseItem));
            dialog.setArguments(bundle);
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return dialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(this.context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_answer_board);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Together with the key listener this keeps the board open on the back key and on outside
        // taps, so only the close button dismisses it.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                return false;
            }
        });
        // initData must run first, because initView reads chooseItem, seleted and itemView, which
        // initData creates.
        initData();
        initView();

        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        // With the listener cleared, a submit that completes after detach skips both the callback
        // and the redraw guarded by it.
        listener = null;
        super.onDetach();
    }

    public void setListener(AnswerBoardDialogListener listener) {
        this.listener = listener;
    }

    private void initData() {
        seleted = new ArrayList<>();
        // A missing quiz id reads as 0.
        quizId = getArguments().getLong(QUIZ_ID, 0);
        chooseItem = DataUtils.Str2ObjList(getArguments().getString(QUIZ_CHOOSE), String.class);
        itemView = new ArrayList<>();
        networkManager = NetworkManager.getInstance();
    }

    /**
     * While at least one option is selected the button uses red_g and is enabled; with an empty
     * selection it uses orange_a and is disabled.
     */
    private void updateBtn() {
        if (seleted.size() > 0) {
            confirmBtn.setSolidColor(context.getResources().getColor(R.color.red_g));
            confirmBtn.setEnabled(true);
        } else {
            confirmBtn.setSolidColor(context.getResources().getColor(R.color.orange_a));
            confirmBtn.setEnabled(false);
        }
    }

    private void initView() {
        confirmBtn = dialog.findViewById(R.id.diws_confirm_btn);
        gridLayout = dialog.findViewById(R.id.choose_list);
        // Caps the grid at four columns: 3 options give 3 columns, and 6 options give 4 columns
        // with the last two wrapping to a second row.
        if (chooseItem.size() >= 4) {
            gridLayout.setColumnCount(4);
        } else {
            gridLayout.setColumnCount(chooseItem.size());
        }

        //点击关闭
        dialog.findViewById(R.id.dih_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        for (int i = 0; i < chooseItem.size(); i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_answer, null);
            GridLayout.Spec row;
            // Index i maps to row i/4 and column i%4. For example i=5 lands in row 1, column 1,
            // and gets both the 30dp left margin and the 20dp top margin, since it is in neither
            // the first column nor the first row.
            row = GridLayout.spec(i / 4);
            GridLayout.Spec columnSpec = GridLayout.spec(i % 4);
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(row,
                    columnSpec);
            // Every cell is a fixed 40dp square.
            layoutParams.height = ViewUtils.dp2px(context, 40);
            int size = ViewUtils.dp2px(context, 40);
            layoutParams.width = size;
            if (i % 4 != 0) {
                layoutParams.leftMargin = ViewUtils.dp2px(context, 30);
            }
            if (i / 4 != 0) {
                layoutParams.topMargin = ViewUtils.dp2px(context, 20);
            }
            view.setLayoutParams(layoutParams);

            TextView textView = view.findViewById(R.id.answer_text);
            ImageView imageView = view.findViewById(R.id.answer_background);
            textView.setText(chooseItem.get(i));
            // On the first build seleted is empty, so every cell starts in the light, unselected
            // look; this branch matches updateItemView.
            if (IsChecked(chooseItem.get(i))) {
                imageView.setImageResource(R.drawable.shape_oral_deepblue);
                textView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                imageView.setImageResource(R.drawable.shape_oral_lightblue);
                if(state==STATE_CHOOSE)
                textView.setTextColor(context.getResources().getColor(R.color.black_d));
                else textView.setTextColor(context.getResources().getColor(R.color.black_a));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selections are frozen after a successful submit until the confirm button
                    // switches back to choosing.
                    if (state == STATE_CONFIRM) return;
                    // The cell's own text is the key, so cells with identical text toggle
                    // together.
                    if (IsChecked(textView.getText().toString())) {
                        removeSelect(textView.getText().toString());
                    } else {
                        seleted.add(textView.getText().toString());
                    }
                    updateBtn();
                    updateItemView();
                }
            });
            gridLayout.addView(view);
            itemView.add(view);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_CHOOSE) {
                    //首先检查是否有选择
                    if (DataUtils.isListEmpty(seleted)) {
                        return;
                    }
                    //排序
                    Collections.sort(seleted);
                    networkManager.submitQuiz(quizId, seleted, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse result) {
                            // State changes only on success; on failure the board stays in
                            // STATE_CHOOSE, so the student can submit again.
                            confirmBtn.setText(Utils.getApp().getString( R.string.st_string_id1060));
                            state = STATE_CONFIRM;
                            if (listener != null) {
                                listener.onFinishSubmitAnswer(seleted);
                                //更新数据
                                updateItemView();
                            }
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable throwable) {
                            networkManager.handleNetworkFailure(e, throwable);
                        }
                    });

                } else {
                    // Going back to choosing keeps the previous selection, so a resubmit starts
                    // from it.
                    confirmBtn.setText(Utils.getApp().getString( R.string.st_string_id1061));
                    state = STATE_CHOOSE;
                    //更新数据
                    updateItemView();
                }
            }
        });

    }

    /**
     * Linear scan that compares each stored entry with equals.
     */
    public boolean IsChecked(String text) {
        for (int i = 0; i < seleted.size(); i++) {
            if (seleted.get(i).equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Redraws every cell from seleted and state: selected cells get the deep background with white
     * text; the others get the light background with black_d while choosing or black_a after
     * confirming.
     */
    public void updateItemView() {
        for (int i = 0; i < itemView.size(); i++) {
            View view = itemView.get(i);
            TextView textView = view.findViewById(R.id.answer_text);
            ImageView imageView = view.findViewById(R.id.answer_background);
            if (IsChecked(textView.getText().toString())) {
                imageView.setImageResource(R.drawable.shape_oral_deepblue);
                textView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                imageView.setImageResource(R.drawable.shape_oral_lightblue);
                if(state==STATE_CHOOSE)
                    textView.setTextColor(context.getResources().getColor(R.color.black_d));
                else textView.setTextColor(context.getResources().getColor(R.color.black_a));
            }

        }
    }


    /**
     * Removes only the first matching entry; with no match the list is left unchanged.
     */
    public void removeSelect(String text) {
        for (int i = 0; i < seleted.size(); i++) {
            if (seleted.get(i).equals(text)) {
                seleted.remove(i);
                break;
            }
        }
    }

    public interface AnswerBoardDialogListener {

        /**
         * Receives the sorted list that was submitted, the same list object the dialog keeps using
         * afterwards.
         */
        void onFinishSubmitAnswer(List<String> stringList);

    }

}
