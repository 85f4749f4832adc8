/*
 * Lists a class's students next to the teacher's remaining credit and lets the teacher give credit
 * to one student or open a batch-give link. The class info arrives as JSON in the launching intent
 * and feeds the header and the student rows. Each row's give button opens GiveCreditDialog for
 * that class student. After a successful reward the dialog posts GiveCreditSuccessEvent, which
 * makes getClassInfo refetch the class and rewrite the header. An RN event named
 * "ttlx::onAppDestroy" triggers the same refetch.
 */
package com.zalbevia.teacher.activity.clazz.credit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.vo.ClassStudent;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;

import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

public class CreditActivity extends BaseActivity {

    /**
     * Key under which Start stores the class info as a JSON string; onCreate reads the same key
     * back.
     */
    public static final String INTENT_CLASSINFO = "INTENT_CLASSINFO";

    private TextView totalTextView, creditNameTV;

    private ClassInfoResponse classInfoResponse;
    TextView rightTextView;

    /**
     * The class info travels as a JSON string in the intent extra and is parsed back into a
     * ClassInfoResponse in onCreate.
     */
    public static void Start(Context context, ClassInfoResponse classInfoResponse) {
        Intent intent = new Intent(context, CreditActivity.class);
        intent.putExtra(INTENT_CLASSINFO, DataUtils.Obj2JsonStr(classInfoResponse));
        context.startActivity(intent);
    }

    /**
     * Posted by GiveCreditDialog after a reward succeeds; the refetch makes the header show the
     * reduced remaining credit.
     */
    @Subscribe
    public void onEvent(GiveCreditSuccessEvent event) {
        getClassInfo();
    }

    @Subscribe
    public void onEvent(EventConsts.RNEvent event) {
        // Only this one event name triggers a refresh; any other RN event is ignored.
        if (event.eventName.equals("ttlx::onAppDestroy")) {
            getClassInfo();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_credit);
        addBackBtn();

        setTitle(Utils.getApp().getString(R.string.te_string_id2202));
        classInfoResponse = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_CLASSINFO), ClassInfoResponse.class);
        // The batch-give action appears only when the server supplied a deep link; otherwise the
        // title bar gets no right-hand action.
        if (classInfoResponse != null) {
            if (!StringUtils.isEmpty(classInfoResponse.batchGiveCreditsDeeplink)) {
                rightTextView = getRightTextView();
                rightTextView.setText("批量赠送");
                rightTextView.setOnClickListener(view -> {
                    GlobalNavigationActivity.routeByLinkUrl(CreditActivity.this, classInfoResponse.batchGiveCreditsDeeplink);
                });
            }
        }

        /** credit header view */
        final View header = LayoutInflater.from(this).inflate(R.layout.te_header_credit, null);
        totalTextView = header.findViewById(R.id.header_credit_total_text);
        creditNameTV = header.findViewById(R.id.thc_credit_name);

        /** recyclerView init*/
        final RecyclerView clazzList = findViewById(R.id.activity_credit_student_list);
        clazzList.setLayoutManager(new LinearLayoutManager(this));
        // The rows bind directly to the classStudents list parsed from the intent; getClassInfo
        // never replaces it, so the rows stay as first loaded.
        BaseQuickAdapter<ClassStudent, BaseViewHolder> adapter = new BaseQuickAdapter<ClassStudent, BaseViewHolder>(R.layout.te_item_credit_studentlist, classInfoResponse.clazz.classStudents) {

            // One listener is shared by every row; the clicked view's tag holds the class-student
            // id set in convert, and that id becomes the studentId passed to the dialog.
            private View.OnClickListener onClickListener = v -> {
                int studentId = (int) v.getTag();
                showGiveCreditDialog(studentId);
            };

            @Override
            protected void convert(BaseViewHolder helper, ClassStudent item) {
                ImageManager.GetInstance().displayStudentPortrait(item.student.portraitUrl, helper.getView(R.id.item_credit_studentlist_portrait));
                // Prefers the organization's student name, then student.name, then an empty
                // string; each map step yields an empty Optional when its link is null, which
                // moves on to the next fallback.
                helper.setText(R.id.item_credit_studentlist_name, Optional.of(item).map(c -> c.student).map(Student::getOrganizationStudent).map(OrganizationStudent::getStudentName)
                        .orElseGet(() -> Optional.of(item).map(c -> c.student).map(c -> c.name).orElse("")));
                if (!StringUtils.isEmpty(item.student.mobile)) {
                    // Keeps the first three characters and everything from index 7, masking
                    // indexes 3 to 6; for example, 13812345678 becomes 138****5678.
                    helper.setText(R.id.item_credit_studentlist_phone, item.student.mobile.substring(0, 3) + "****" + item.student.mobile.substring(7, item.student.mobile.length()));
                } else {
                    helper.setText(R.id.item_credit_studentlist_phone, "");
                }
                View view = helper.getView(R.id.item_credit_studentlist_donate);
                view.setTag(item.id);
                view.setOnClickListener(onClickListener);
                RoundedImageView bg = (RoundedImageView) helper.getView(R.id.item_credit_studentlist_bg);

                // The header takes adapter position 0, so the last student sits at position
                // size(); with 5 students the last row is at 5. That row passes false for the
                // divider and rounds only its bottom corners by 12dp.
                if (helper.getAdapterPosition() == classInfoResponse.clazz.classStudents.size()) {
                    helper.setGone(R.id.item_credit_studentlist_line, false);
                    bg.setCornerRadius(0, 0, ConvertUtils.dp2px(12), ConvertUtils.dp2px(12));
                } else {
                    helper.setGone(R.id.item_credit_studentlist_line, true);
                    bg.setCornerRadius(0);
                }
            }
        };
        adapter.addHeaderView(header);
        // Adds a 30-unit transparent spacer below the last row.
        adapter.addFooterView(CommonUtils.GetListViewDivider(this, 30, R.color.te_full_trans));
        adapter.bindToRecyclerView(clazzList);
        // The header first shows the intent's values; later totals come only from getClassInfo
        // responses.
        updateTotalCreditView(classInfoResponse);
    }

    private void updateTotalCreditView(ClassInfoResponse currentClazz) {
        creditNameTV.setText(currentClazz.creditName);
        this.totalTextView.setText(String.valueOf(currentClazz.teacherRemainingCredit));
    }

    public void showRuleDialog() {
        Dialog mCameraDialog = new Dialog(this, R.style.dialog);
        final View root = getLayoutInflater().inflate(R.layout.te_dialog_credit_rule, null);
        /** click view init*/
        View rule = root.findViewById(R.id.checkin_rule_sure);

        rule.setOnClickListener(v -> {
            mCameraDialog.cancel();
        });
        mCameraDialog.setCanceledOnTouchOutside(true);
        mCameraDialog.setContentView(root);
        mCameraDialog.show();
    }

    /**
     * Shows a transparent loading overlay and refetches by class id. On success only creditName
     * and the total are rewritten; on failure the overlay is hidden and the old values stay.
     */
    private void getClassInfo() {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getClassInfo(classInfoResponse.clazz.id, new RequestListener<ClassInfoResponse>() {
            @Override
            public void onSuccess(ClassInfoResponse response) {
                hideLoading();
                updateTotalCreditView(response);
            }

            @Override
            public void onFailure(BaseException exception, Throwable tr) {
                hideLoading();
            }
        });
    }

    /**
     * The credit-type choices come from the class info first loaded from the intent, not from any
     * later refetch.
     */
    void showGiveCreditDialog(int studentId) {
        GiveCreditDialog.Start(this, studentId, classInfoResponse.availableCreditTypeMap);
    }

    /**
     * Carries no data; its arrival alone signals that a reward went through.
     */
    static class GiveCreditSuccessEvent extends EventConsts.BaseEvent {
    }
}
