/*
 * Lets the user pick one or more students from a five-column grid of portraits, then waits in an
 * interactive state. start serialises the user list to JSON in the arguments. onCreateDialog
 * parses it back and keeps only users whose questionSceneStatus is 3, and initView inflates one
 * tile for each kept user. Tapping a tile toggles it in selectIdList and recolours its border and
 * the confirm button. The first confirm with a non-empty selection hands the list to the listener
 * and sets isInteractive, which freezes tile taps and turns confirm into an exit action. The
 * dialog never dismisses itself; the listener decides.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.IMUser;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectStudentDialog extends DialogFragment {

    public static final String INTENT_IM_USERS = "INTENT_IM_USERS";

    BaseActivity context;

    Dialog dialog;

    SelectStudentDialogListener listener;

    /**
     * imUserList holds everything passed in, filterUserList the subset shown in the grid, and
     * selectIdList the IMUser objects currently picked, in tap order.
     */
    List<IMUser> imUserList;
    List<IMUser> filterUserList;
    List<IMUser> selectIdList;

    LayoutInflater layoutInflater;

    TERoundTextView confirmTV;

    /**
     * Becomes true after a successful confirm and is never reset, so from then on tiles ignore
     * taps and confirm means exit.
     */
    boolean isInteractive;

    /**
     * Shared by every tile. The tile's tag is its IMUser, and List.contains and remove match it
     * through IMUser.equals. The confirm button takes one colour while nothing is picked and
     * another once anything is.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isInteractive) {
                return;
            }
            IMUser tag = (IMUser) view.getTag();
            if (selectIdList.contains(tag)) {
                selectIdList.remove(tag);
                CircleImageView circleImageView = view.findViewById(R.id.iiss_circleImageView);
                circleImageView.setBorderColor(ContextCompat.getColor(context, R.color.te_msg_bg_color));
            } else {
                selectIdList.add(tag);
                CircleImageView circleImageView = view.findViewById(R.id.iiss_circleImageView);
                circleImageView.setBorderColor(Color.parseColor("#1ABAFF"));
            }
            confirmTV.setSolidColor(
                    DataUtils.isListEmpty(selectIdList) ? Color.parseColor("#B3E6F9") : Color.parseColor("#12B7F5"));
        }
    };

    /**
     * The list travels as a JSON string in the arguments, so onCreateDialog works on objects
     * parsed from that string. Returns null with a toast when context is not a BaseActivity.
     */
    public static SelectStudentDialog start(Context context, List<IMUser> imUserList) {
        if (context instanceof BaseActivity) {
            SelectStudentDialog imDialog = new SelectStudentDialog();
            Bundle arguments = new Bundle();
            arguments.putString(INTENT_IM_USERS, DataUtils.Obj2JsonStr(imUserList));
            imDialog.setArguments(arguments);
            imDialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return imDialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    public void setListener(SelectStudentDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = (BaseActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Only users with questionSceneStatus 3 reach the grid, so an input with none leaves the
        // grid empty and confirm can never succeed.
        imUserList = DataUtils.Str2ObjList(getArguments().getString(INTENT_IM_USERS), IMUser.class);
        filterUserList = new ArrayList<>();
        for (IMUser imUser : imUserList) {
            if (imUser.questionSceneStatus == 3) {
                filterUserList.add(imUser);
            }
        }
        selectIdList = new ArrayList<>();

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_im_select_student);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        params.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Not cancelable, and back-key events are consumed, so the dialog closes only through
        // whatever the listener does.
        dialog.setCancelable(false);
        dialog.setOnKeyListener((dialogInterface, i, keyEvent) -> i == KeyEvent.KEYCODE_BACK);
        layoutInflater = LayoutInflater.from(context);
        initView();
        return dialog;
    }

    private void initView() {
        // Close only notifies the listener; dismissing is left to it.
        dialog.findViewById(R.id.diss_close_btn).setOnClickListener(
                (view) -> {
                    if (listener != null) {
                        listener.onExitQuestionScene();
                    }
                }
        );
        confirmTV = dialog.findViewById(R.id.diss_confirm_btn);
        dialog.findViewById(R.id.diss_confirm_btn).setOnClickListener(
                (view) -> {
                    // Ignores a repeat tap within 1000 ms, so a double tap cannot both submit the
                    // selection and then trigger exit.
                    if (ViewUtils.isFastClick(view, 1000)) {
                        return;
                    }
                    if (isInteractive) {
                        if (listener != null) {
                            listener.onExitQuestionScene();
                        }
                        return;
                    }
                    // An empty selection does nothing, leaving the dialog in choose mode.
                    if (DataUtils.isListEmpty(selectIdList)) {
                        return;
                    }
                    if (listener != null) {
                        // Passes selectIdList itself, not a copy; later tile taps are blocked by
                        // isInteractive, so the list no longer changes.
                        listener.onSelectStudent(selectIdList);
                    }
                    // Switches to the waiting state: close is hidden and the confirm and title
                    // texts change, so confirm becomes the only way out.
                    isInteractive = true;
                    dialog.findViewById(R.id.diss_close_btn).setVisibility(View.GONE);
                    ((TextView) dialog.findViewById(R.id.diss_confirm_btn)).setText(
                            Utils.getApp().getString(R.string.te_string_id1364));
                    ((TextView) dialog.findViewById(R.id.diss_title)).setText(
                            Utils.getApp().getString(R.string.te_string_id1365));
                }
        );
        GridLayout gridLayout = dialog.findViewById(R.id.diss_gridlayout);
        gridLayout.setColumnCount(5);
        for (int i = 0; i < filterUserList.size(); i++) {
            final IMUser user = filterUserList.get(i);
            // Fills rows left to right; index 7 goes to row 7/5 = 1 and column 7%5 = 2.
            GridLayout.Spec rowSpec = GridLayout.spec(i / 5);
            GridLayout.Spec columnSpec = GridLayout.spec(i % 5);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams(rowSpec, columnSpec);
            lp.height = GridLayout.LayoutParams.WRAP_CONTENT;
            lp.width = ViewUtils.dp2px(context, 40);
            // Adds a 24 dp gap after every tile except those in the fifth column (i%5 == 4), so
            // rows end flush at the right.
            if (i % 5 != 4) {
                lp.rightMargin = ConvertUtils.dp2px(24F);
            }
            View itemView = layoutInflater.inflate(R.layout.te_item_im_select_student, null);
            // The tag carries the IMUser to the shared click listener.
            itemView.setTag(user);
            CircleImageView circleImageView = itemView.findViewById(R.id.iiss_circleImageView);
            TextView nameTV = itemView.findViewById(R.id.iiss_name_tv);
            ImageManager.GetInstance(context).displayStudentPortrait(user.portraitUrl, circleImageView);
            itemView.setOnClickListener(onClickListener);
            nameTV.setText(user.name);
            gridLayout.addView(itemView, lp);
        }
    }

    public interface SelectStudentDialogListener {
        void onExitQuestionScene();
        void onSelectStudent(List<IMUser> selectStudent);
    }
}
