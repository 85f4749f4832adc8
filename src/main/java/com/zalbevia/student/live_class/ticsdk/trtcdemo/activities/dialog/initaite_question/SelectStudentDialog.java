/*
 * Lets the user pick students from a grid of avatars and hands the picks to a listener. start
 * serialises the user list to a JSON string in the arguments. onCreateDialog parses it back,
 * starts an empty selection and builds the full-screen window. initView then lays out five avatars
 * per row and makes only eligible students tappable. Each tap toggles a student in selectIdList
 * and recolours the avatar border. Confirm passes the list to the listener if it is not empty, and
 * close asks the listener to leave the question scene.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.initaite_question;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ConvertUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.IMUser;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectStudentDialog extends DialogFragment {

    public static final String INTENT_IM_USERS = "INTENT_IM_USERS";

    BaseActivity context;
    Dialog dialog;
    SelectStudentDialogListener listener;

    List<IMUser> imUserList;
    List<IMUser> selectIdList;

    LayoutInflater layoutInflater;

    /**
     * Returns null after a toast when context is not a BaseActivity; the list travels as one JSON
     * string in the arguments.
     */
    public static SelectStudentDialog start(Context context, List<IMUser> imUserList) {
        if (context instanceof BaseActivity) {
            SelectStudentDialog dialog = new SelectStudentDialog();
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_IM_USERS, DataUtils.Obj2JsonStr(imUserList));
            dialog.setArguments(bundle);
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return dialog;
        }
        ToastUtils.showShort("context must instance of BaseActivity!");
        return null;
    }

    public void setListener(SelectStudentDialogListener listener) {
        this.listener = listener;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than a BaseActivity makes this cast throw.
        this.context = ((BaseActivity) context);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        imUserList = DataUtils.Str2ObjList(getArguments().getString(INTENT_IM_USERS), IMUser.class);
        // Starts empty each time the dialog is built. It holds IMUser objects, not ids, and is
        // handed to the listener as is.
        selectIdList = new ArrayList<>();

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_im_select_student);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        layoutInflater = LayoutInflater.from(context);

        initView();
        return dialog;
    }

    private void initView() {

        // Neither close nor confirm dismisses the dialog here; the listener gets the event and
        // nothing else happens.
        dialog.findViewById(R.id.diss_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onExitQuestionScene();
                }
            }
        });

        dialog.findViewById(R.id.diss_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does nothing until at least one student is selected.
                if (DataUtils.isListEmpty(selectIdList)) {
                    return;
                }

                if (listener != null) {
                    listener.onSelectStudent(selectIdList);
                }
            }
        });

        GridLayout gridLayout = dialog.findViewById(R.id.diss_gridlayout);
        gridLayout.setColumnCount(5);
        for (int i = 0; i < imUserList.size(); i++) {
            IMUser item = imUserList.get(i);
            // Items fill rows of five: index 7 sits at row 7 / 5 = 1, column 7 % 5 = 2.
            GridLayout.Spec rowSpec = GridLayout.spec(i / 5);
            GridLayout.Spec colsSpec = GridLayout.spec(i % 5);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(rowSpec, colsSpec);
            layoutParams.height = GridLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewUtils.dp2px(context, 40);

            // Column 4 is the last in a row, so only columns 0 to 3 get the right margin; index 9
            // lands in column 4 and has none.
            if (i % 5 != 4) {
                layoutParams.rightMargin = ConvertUtils.dp2px(24);
            }

            // Each item carries its IMUser as its tag, which the shared click listener reads back.
            View itemLayout = layoutInflater.inflate(R.layout.item_im_select_student, null);
            itemLayout.setTag(item);

            CircleImageView portraitCIV = itemLayout.findViewById(R.id.iiss_circleImageView);
            View cdsLeaveLayout = itemLayout.findViewById(R.id.iiss_leave_layout);
            TextView nameTV = itemLayout.findViewById(R.id.iiss_name_tv);
            // only students in status 3 can be selected; everyone else is shown as away
            if (item.questionSceneStatus != 3) {
                cdsLeaveLayout.setVisibility(View.VISIBLE);
                // Ineligible items get no click listener and no portrait load, only the leave
                // overlay.
                itemLayout.setClickable(false);
            } else {
                ImageManager.GetInstance().displayPortrait(item.portraitUrl, portraitCIV);
                itemLayout.setOnClickListener(onClickListener);
            }
            nameTV.setText(item.name);

            gridLayout.addView(itemLayout, layoutParams);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            IMUser item = (IMUser) view.getTag();
            // The tag is the very object added to the list, so contains finds it and a second tap
            // removes it. The border colour marks selected against unselected.
            if (selectIdList.contains(item)) {
                selectIdList.remove(item);
                CircleImageView portraitCIV = view.findViewById(R.id.iiss_circleImageView);
                portraitCIV.setBorderColor(Color.parseColor("#EFEFEF"));
            } else {
                selectIdList.add(item);
                CircleImageView portraitCIV = view.findViewById(R.id.iiss_circleImageView);
                portraitCIV.setBorderColor(Color.parseColor("#1ABAFF"));
            }
        }
    };

    public interface SelectStudentDialogListener {
        void onSelectStudent(List<IMUser> selectedUserList);
        void onExitQuestionScene();
    }
}
