/*
 * Bottom-anchored dialog that rewards one student with a chosen credit type and amount. Start
 * packs the student id and the credit-type map, serialized as JSON, into the fragment arguments.
 * onCreateDialog reads them back and builds one radio button per map entry, then checks the first
 * one. Choosing type 1 fixes the amount at 50; choosing type 2 lets the teacher type an amount.
 * confirm validates the amount, calls rewardStudent, and on success posts
 * CreditActivity.GiveCreditSuccessEvent so the host refetches its totals.
 */
package com.zalbevia.teacher.activity.clazz.credit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class GiveCreditDialog extends DialogFragment {

    /**
     * Set in onAttach, before onCreateDialog uses it to build the dialog and the radio buttons;
     * the host must be a BaseActivity or the cast throws.
     */
    BaseActivity context;

    int studentId;

    static final String PARAM_STUDENT_ID = "PARAM_STUDENT_ID";
    static final String PARAM_CREDIT_MAP = "PARAM_CREDIT_MAP";

    RadioGroup radioGroup;

    EditText editText;

    /**
     * Maps each credit type number to its display label; initData replaces the empty initial map
     * with the parsed arguments.
     */
    Map<Integer, String> creditMap = new HashMap<>();

    /**
     * Stays 0 until a radio button is checked; confirm sends whatever value is current.
     */
    int selectedType;

    Dialog dialog;

    /**
     * Shows the dialog at once on the activity's fragment manager with an empty tag; the returned
     * instance is already showing.
     */
    public static GiveCreditDialog Start(BaseActivity activity, int studentId, Map<Byte, String> availableCreditTypeMap) {
        GiveCreditDialog giveCreditDialog = new GiveCreditDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(PARAM_STUDENT_ID, studentId);
        bundle.putString(PARAM_CREDIT_MAP, DataUtils.Obj2JsonStr(availableCreditTypeMap));
        giveCreditDialog.setArguments(bundle);
        giveCreditDialog.show(activity.getSupportFragmentManager(), "");
        return giveCreditDialog;
    }

    @Override
    public void onAttach(Context context) {
        this.context = (BaseActivity) context;
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_give_credit);

        Window win = dialog.getWindow();
        // Anchors the window at the bottom and stretches it to fill the screen in both directions.
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(params);

        // initData must run before initView, because initView builds the radio buttons from
        // creditMap; in the reverse order the loop would see only the empty initial map.
        initData();
        initView();

        return dialog;
    }

    private void initData() {
        studentId = getArguments().getInt(PARAM_STUDENT_ID);
        creditMap = DataUtils.JsonStr2Obj(getArguments().getString(PARAM_CREDIT_MAP), Map.class);
    }

    private void initView() {
        dialog.findViewById(R.id.dgc_close_btn).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.dgc_confirm_btn).setOnClickListener(v -> confirm());
        radioGroup = dialog.findViewById(R.id.dgc_radioGroup);
        editText = dialog.findViewById(R.id.dgc_editText);
        // Type 1 sets the amount to 50 and locks the field; type 2 clears and unlocks it; any
        // other type leaves the text and enabled state unchanged.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton radioButton = group.findViewById(checkedId);
            selectedType = Integer.parseInt(String.valueOf(radioButton.getTag()));
            if (selectedType == 1) {
                editText.setText("50");
                editText.setEnabled(false);
            } else if (selectedType == 2) {
                editText.setText("");
                editText.setEnabled(true);
            }
        });
        // The keyboard's Done or Next action submits just like the confirm button; returning false
        // lets the default handling continue.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                confirm();
            }
            return false;
        });
        // j counts the buttons added so far, so only the second and later buttons get a 20dp left
        // margin.
        int j = 0;
        for (Map.Entry<Integer, String> item : creditMap.entrySet()) {
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (j != 0) {
                layoutParams.leftMargin = ConvertUtils.dp2px(20);
            }
            j++;
            RadioButton radioButton = new RadioButton(context);
            radioButton.setTextSize(14);
            radioButton.setTextColor(Color.parseColor("#717171"));
            radioButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.te_selector_white_blue_rope), null, null, null);
            radioButton.setCompoundDrawablePadding(5);
            radioButton.setText(item.getValue());
            // The map key stored as the tag is what the checked-change listener parses into
            // selectedType.
            radioButton.setTag(item.getKey());
            // A generated id lets the RadioGroup track and check this button.
            radioButton.setId(View.generateViewId());
            radioButton.setButtonDrawable(null);
            radioButton.setBackgroundResource(R.color.te_full_trans);
            radioGroup.addView(radioButton, layoutParams);
        }
        // Only the first child is checked, which fires the listener and sets selectedType and the
        // amount field. With an empty map nothing is checked and selectedType stays 0.
        boolean flag = false;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View view = radioGroup.getChildAt(i);
            if (!flag) {
                radioGroup.check(view.getId());
                flag = true;
            }
        }
    }

    private void confirm() {
        // Blank input returns silently. For example, " 30 " trims to 30 and is sent, "abc" shows
        // the format toast, and "0" or "-5" shows the non-positive toast.
        String val = editText.getText().toString().trim();
        if (StringUtils.isEmpty(val)) {
            return;
        }
        int count;
        try {
            count = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.te_1_string_id3));
            return;
        }
        if (count <= 0) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.te_1_string_id4));
            return;
        }
        // The overlay covers the dialog root while the request runs; both callbacks remove it.
        ViewUtils.showLoading(dialog.findViewById(R.id.dcg_root), "", ViewUtils.STYLE_TRANSPARENT);
        context.getNetworkManager().rewardStudent(studentId, selectedType, count, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                ViewUtils.hideLoading(dialog.findViewById(R.id.dcg_root));
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id784));
                dialog.dismiss();
                // Posted after dismiss so CreditActivity refetches its remaining credit.
                EventManager.GetInstance().post(new CreditActivity.GiveCreditSuccessEvent());
            }

            @Override
            public void onFailure(BaseException exception, Throwable tr) {
                ViewUtils.hideLoading(dialog.findViewById(R.id.dcg_root));
                // The dialog stays open with the entered amount so the teacher can retry;
                // reporting the error is left to the network manager.
                context.getNetworkManager().handleNetworkFailure(exception, tr);
            }
        });
    }
}
