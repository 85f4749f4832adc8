/*
 * Lets the teacher build a multiple-choice quiz: choose how many lettered options there are (2 to
 * 6, starting at A), mark one or more as correct, then post them with NetworkManager.createQuiz
 * for the classroom id taken from the fragment arguments. chooseItem backs the GridView and holds
 * the option letters followed by the "+" and "-" controls. seleted holds the marked letters and is
 * read by both the click handler and the adapter when it draws each cell. Every tap ends with
 * notifyDataSetChanged, so all cells are redrawn from these two lists. On success the listener
 * receives the options, the sorted correct answers and the new quiz id, and the dialog closes.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.answer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.IdResponse;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateAnswerBoardDialog extends DialogFragment {

    private static final String CLASSROOM_ID="CLASSROOM_ID";
    private long classroomId;
    BaseActivity context;
    ArrayList<String> chooseItem;
    AnswerBoardAdapter answerBoardAdapter;
    GridView gridView;
    TERoundTextView confirmBtn;
    AnswerBoardDialogListener listener;
    private ArrayList<String> seleted;
    Dialog dialog;
    /**
     * The number of lettered options. The + and - handlers keep it between 2 and 6, so chooseItem
     * holds count+2 entries, from 4 to 8.
     */
    int count=4;
    NetworkManager networkManager;

    /**
     * Returns null and shows a toast when the context is not a BaseActivity. The classroom id
     * travels in the arguments Bundle rather than a field, so it survives fragment recreation.
     */
    public static CreateAnswerBoardDialog Start(Context context,long classroomId){
        if(context instanceof BaseActivity) {
            CreateAnswerBoardDialog dialog=new CreateAnswerBoardDialog();
            Bundle args=new Bundle();
            args.putLong(CLASSROOM_ID,classroomId);
            dialog.setArguments(args);
            dialog.show(((BaseActivity) context).getSupportFragmentManager(),"");
            return dialog;
        }else{
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_answer_board);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // initData must run first, because initView builds the adapter on chooseItem.
        initData();
        initView();
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=(BaseActivity)context;
    }

    public void setListener(AnswerBoardDialogListener listener) {
        this.listener = listener;
    }

    private void initData(){
        seleted=new ArrayList<>();
        chooseItem=new ArrayList<>();
        updataData();
        // Missing arguments give a classroom id of 0.
        classroomId = getArguments().getLong(CLASSROOM_ID, 0);
        networkManager=NetworkManager.getInstance();
    }

    /**
     * Rebuilds the list in place from count. For example, count 4 gives A, B, C, D, +, -, because
     * 65 is 'A' and each following code gives the next letter.
     */
    private void updataData() {
        chooseItem.clear();
        for(int i=0;i<count;i++){
            chooseItem.add(String.valueOf((char)(i+65)));
        }
        chooseItem.add("+");
        chooseItem.add("-");
    }

    /**
     * Confirm is enabled only while at least one answer is marked. This is not called in initView,
     * so the first look comes from the layout; the confirm handler therefore checks for an empty
     * selection itself.
     */
    private void updataBtn(){
        if(seleted.size()>0) {
            confirmBtn.setSolidColor(context.getResources().getColor(R.color.te_blue_c));
            confirmBtn.setEnabled(true);
        }else {
            confirmBtn.setSolidColor(context.getResources().getColor(R.color.te_blue_j));
            confirmBtn.setEnabled(false);
        }
    }
    private void initView(){
        dialog.findViewById(R.id.dih_close_btn).setOnClickListener((View v)->{ dialog.dismiss();  });
        confirmBtn =(TERoundTextView)dialog.findViewById(R.id.diws_confirm_btn);
        gridView=(GridView)dialog.findViewById(R.id.choose_list);
        answerBoardAdapter=new AnswerBoardAdapter(context, R.layout.te_item_answer,chooseItem);
        gridView.setOnItemClickListener((parent, itemView, position, id) -> {
            if(chooseItem.get(position).equals("+")){
                // Presses at the 6-option maximum are ignored.
                if(count>=6)return;
                count++;
                updataData();
            }else if(chooseItem.get(position).equals("-")){
                // Presses at the 2-option minimum are ignored. Otherwise, for example, count 4
                // becomes 3 and the letter for index 3, D, is cleared from the selection before
                // the list is rebuilt without it.
                if(count<=2)return;
                count--;
                // the removed option can no longer be a correct answer
                removeSelect(String.valueOf((char)(count+65)));
                // Dropping that letter may leave nothing marked, so the confirm button state is
                // refreshed before the list is rebuilt.
                updataBtn();
                updataData();
            }else{
                // Tapping a letter toggles it. The direct text-colour change is followed by
                // notifyDataSetChanged, which redraws every cell from seleted anyway.
                if(IsChecked(chooseItem.get(position))){
                    ((TextView)itemView.findViewById(R.id.answer_text)).setTextColor(context.getResources().getColor(R.color.te_black_d));
                    removeSelect(chooseItem.get(position));
                }else{
                    ((TextView)itemView.findViewById(R.id.answer_text)).setTextColor(context.getResources().getColor(R.color.te_white));
                    seleted.add(chooseItem.get(position));
                }
                updataBtn();
            }
            answerBoardAdapter.notifyDataSetChanged();
        });
        gridView.setAdapter(answerBoardAdapter);
        confirmBtn.setOnClickListener((View v)-> {
            if (seleted.isEmpty()) {
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1359));
                return;
            }

            // Taps that ViewUtils.isFastClick flags within 1000 ms are dropped before any request
            // is sent.
            if(ViewUtils.isFastClick(v,1000L)){ return; }

            // The copy without its last two entries leaves only the letters; for example, A, B, C,
            // D, +, - becomes A, B, C, D.
            ArrayList<String> submitItems=new ArrayList<>(chooseItem);
            submitItems.remove(submitItems.size()-1);
            submitItems.remove(submitItems.size()-1);
            // Sorted in place, so tapping C and then A sends A, C. The same sorted list is also
            // passed to the listener.
            Collections.sort(seleted);
            networkManager.createQuiz(classroomId, submitItems, seleted, new RequestListener<IdResponse>() {
                @Override
                public void onSuccess(IdResponse data) {
                    if (listener != null) {
                        listener.onFinishCreateAnswerer(submitItems,seleted,data.id);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onFailure(BaseException e, Throwable error) {
                    // On failure the dialog stays open with its choices intact, so confirm can be
                    // pressed again.
                    networkManager.handleNetworkFailure(e,error);
                }
            });
        });
    }

    /**
     * A linear search over the marked letters. Duplicates cannot arise, because a letter is added
     * only when this returns false.
     */
    public boolean IsChecked(String selected){
        for (int i=0;i<seleted.size();i++){
            if(seleted.get(i).equals(selected))return true;
        }
        return false;
    }

    /**
     * Removes only the first match, and does nothing when the letter is not marked.
     */
    public void removeSelect(String select){
        for (int i=0;i<seleted.size();i++){
            if(seleted.get(i).equals(select)){
                seleted.remove(i);
                return;
            }
        }
    }

    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    class AnswerBoardAdapter extends ArrayAdapter<String> {

        Context context;

        public AnswerBoardAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.context=context;
            // This replaces seleted with a new empty list, so building the adapter starts with
            // nothing marked and drops the list created in initData.
            seleted=new ArrayList<>();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position);
            ViewHolder holder;
            // The ViewHolder kept in the view's tag lets recycled cells skip repeated findViewById
            // calls.
            if(convertView==null) {
                convertView= LayoutInflater.from(this.context).inflate(
                        R.layout.te_item_answer, parent, false);
                holder=new ViewHolder();
                convertView.setTag(holder);
                holder.textView=(TextView)convertView.findViewById(R.id.answer_text);
                holder.imageView=(ImageView)convertView.findViewById(R.id.answer_background);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }


            holder.textView.setText(item);
            // A size of 8 means count is at its maximum of 6, and a size of 4 means it is at its
            // minimum of 2. The control that can no longer act is then drawn in te_black_a.
            if (chooseItem.size() == 8 && item.equals("+")) {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.te_black_a));
            } else if (chooseItem.size() == 4 && item.equals("-")) {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.te_black_a));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.te_black_d));
            }
            // A marked letter overrides the colour chosen above with white text on the te_green_a
            // background.
            if (IsChecked(item)) {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.te_white));
                holder.imageView.setImageResource(R.color.te_green_a);
            } else {
                holder.imageView.setImageResource(R.color.te_gray_a);
            }
            return  convertView;
        }
    }

    public interface AnswerBoardDialogListener {
        void onFinishCreateAnswerer(ArrayList<String> totalItemList,ArrayList<String> selectedItemList,long quizId);
    }
}
