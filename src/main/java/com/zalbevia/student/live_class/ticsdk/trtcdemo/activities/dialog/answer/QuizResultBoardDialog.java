/*
 * Shows a full-screen quiz result board that neither the back key nor an outside tap can close, so
 * only the close button dismisses it. The static Start method packs the correct answers and the
 * user's picks into fragment arguments as JSON and shows the fragment on a BaseActivity. When the
 * dialog is built, initData decodes both lists, joins the correct answers into one string, and
 * sorts each pick into right or wrong by matching it against the correct list, which removes each
 * matched entry. initView then adds one letter view per pick, green for right and red for wrong,
 * followed by grey boxed views for the correct answers nobody picked.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.answer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ConvertUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.view.RoundTextView;

import java.util.ArrayList;
import java.util.List;

public class QuizResultBoardDialog extends DialogFragment {

    private static final String ALL_ANSWER = "ALL_ANSWER";
    private static final String MY_ANSWER = "MY_ANSWER";

    BaseActivity context;
    Dialog dialog;
    NetworkManager networkManager;
    TextView answer;
    RoundTextView closeBtn;
    LinearLayout theLayout;

    private List<String> seleted;
    /**
     * Starts empty so that initData's concatenation yields just the joined answers, e.g. ["A","C"]
     * becomes "AC".
     */
    private String quizAnswer="";
    private List<String> wrongAnswer;
    private List<String> rightAnswer;
    /**
     * Holds the decoded correct answers, then shrinks as isRightAnswer removes matched picks, so
     * by initView it holds only the unpicked ones.
     */
    private List<String> answerList;
    /**
     * Returns null and shows a toast when the context is not a BaseActivity; the lists travel as
     * JSON strings and are rebuilt in initData.
     */
    public static QuizResultBoardDialog Start(Context context,List<String> allAnswerList,List<String> myAnswer){
        if(context instanceof BaseActivity){

            QuizResultBoardDialog d  = new QuizResultBoardDialog();
            Bundle arg = new Bundle();
            arg.putString(ALL_ANSWER, DataUtils.Obj2JsonStr(allAnswerList));
            arg.putString(MY_ANSWER, DataUtils.Obj2JsonStr(myAnswer));

            d.setArguments(arg);
            d.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return d;

        }else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // context was set in onAttach, which the fragment lifecycle runs before onCreateDialog.
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_result_board);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        dialog.setCancelable(false);
        // Returning true for the back key consumes it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // initData must run first, because initView reads the right, wrong and leftover lists that
        // initData produces.
        initData();
        initView();

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (BaseActivity) context;
    }

    private void initData(){

        wrongAnswer=new ArrayList<>();
        rightAnswer=new ArrayList<>();
        seleted= DataUtils.Str2ObjList(getArguments().getString(MY_ANSWER),String.class);
        answerList=DataUtils.Str2ObjList(getArguments().getString(ALL_ANSWER),String.class);
        networkManager=NetworkManager.getInstance();

        // The answer text is joined before the pick loop, because isRightAnswer removes entries
        // from answerList.
        for (String an:answerList)
        {
            quizAnswer+=an;
        }
        // With answers [A, C] and picks [A, B, A], right becomes [A] and wrong becomes [B, A],
        // since the second A finds no A left; the leftover list is [C].
        for(String str:seleted)
        {
            if(isRightAnswer(str))
                rightAnswer.add(str);
            else
                wrongAnswer.add(str);
        }

    }
    private void initView(){

        closeBtn=(RoundTextView) dialog.findViewById(R.id.close_dialog);
        answer=(TextView)dialog.findViewById(R.id.quiz_answer);
        answer.setText(quizAnswer);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
        theLayout=(LinearLayout)dialog.findViewById(R.id.my_quiz_result);
        // A single params object is shared by every letter view: a 24dp square with a 2dp right
        // margin.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ConvertUtils.dp2px(24),ConvertUtils.dp2px(24));
        params.gravity= Gravity.CENTER;
        params.rightMargin= ConvertUtils.dp2px(2);
        for(int i=0;i<rightAnswer.size();i++)
        {
            TextView oneAnswer=new TextView(context);
            oneAnswer.setLayoutParams(params);
            oneAnswer.setText(rightAnswer.get(i));
            oneAnswer.setTextSize(20);
            oneAnswer.setTextColor(getResources().getColor(R.color.green_a));
            oneAnswer.setGravity(Gravity.CENTER);
            oneAnswer.setIncludeFontPadding(false);
            theLayout.addView(oneAnswer);
        }
        for(int i=0;i<wrongAnswer.size();i++)
        {
            TextView oneAnswer=new TextView(context);
            oneAnswer.setLayoutParams(params);
            oneAnswer.setText(wrongAnswer.get(i));
            oneAnswer.setTextSize(20);
            oneAnswer.setTextColor(getResources().getColor(R.color.red_g));
            oneAnswer.setGravity(Gravity.CENTER);
            oneAnswer.setIncludeFontPadding(false);
            theLayout.addView(oneAnswer);
        }
        // answers left over in answerList were not picked
        for(int i=0;i<answerList.size();i++)
        {
            TextView oneAnswer=new TextView(context);
            oneAnswer.setLayoutParams(params);
            oneAnswer.setText(answerList.get(i));
            oneAnswer.setTextSize(20);
            oneAnswer.setTextColor(getResources().getColor(R.color.gray_f));
            // The stroke background sets unpicked answers apart from the user's own coloured
            // picks.
            oneAnswer.setBackgroundResource(R.drawable.shape_rectangle_stroke);
            oneAnswer.setGravity(Gravity.CENTER);
            oneAnswer.setIncludeFontPadding(false);
            theLayout.addView(oneAnswer);
        }


    }
    // removes a matching answer from answerList so it is counted only once
    private boolean isRightAnswer(String who)
    {
        // The scan stops at the first match, so only one copy is removed; the break straight after
        // remove means the shifted indices are never read.
        boolean found=false;
        for(int i=0;i<answerList.size();i++)
        {
            if(answerList.get(i).equals(who))
            {
                found=true;
                answerList.remove(i);
                break;
            }
        }
        return found;
    }


}
