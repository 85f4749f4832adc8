/*
 * Shows one student's AI exercise detail for a time window: the student's portrait and name, plus
 * the knowledge tags they got wrong. start packs the student id, organization id and window bounds
 * into the intent. onCreate reads them, binds the views, then requests the detail from the
 * network. Only a successful response sets studentStat, after which updateStudentInfo and
 * updateErrorKnowledgeInfo render it. A failure shows a retry hint that repeats the request.
 */
package com.zalbevia.teacher.activity.aiexercise;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AiExerciseClassStudentStatDetailResponse;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.aiexercise.StudentStat;
import com.zalbevia.teacher.response.vo.aiexercise.Tag;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Optional;

public class AIExerciseStatDetailActivity extends BaseActivity {
    public static final String INTENT_STUDENT_ID = "INTENT_STUDENT_ID";
    public static final String INTENT_ORG_ID = "INTENT_ORG_ID";
    public static final String INTENT_FROM_TIME = "INTENT_FROM_TIME";
    public static final String INTENT_TO_TIME = "INTENT_TO_TIME";
    /**
     * Filled from the intent in initData; this field and the two times fall back to -1 when their
     * extra is absent, and are sent to the server as they are.
     */
    private int studentId;
    private long fromTime;
    private long toTime;
    private RoundedImageView itemStudentPortraitRiv;
    private TextView itemStudentNameTv;
    private TextView itemErrorKnowledgeCountTv;
    private TextView errorKnowledgeCountTv;
    private TagFlowLayout errorTagTfl;
    /**
     * Response payload. It is null until the first successful request, which is why both update
     * methods are called only from onSuccess.
     */
    private StudentStat studentStat;

    public static void start(Context context, int studentId, int orgId, long fromTime, long toTime) {
        Intent intent = new Intent(context, AIExerciseStatDetailActivity.class);
        intent.putExtra(INTENT_STUDENT_ID, studentId);
        intent.putExtra(INTENT_ORG_ID, orgId);
        intent.putExtra(INTENT_FROM_TIME, fromTime);
        intent.putExtra(INTENT_TO_TIME, toTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_ai_exercise_stat_detail);
        // The views must be bound before the request is sent, because the success callback writes
        // into them.
        initData();
        initView();
        getAIClassStudentStatDetail();
    }

    private void initData() {
        Intent intent = getIntent();
        studentId = intent.getIntExtra(INTENT_STUDENT_ID, -1);
        fromTime = intent.getLongExtra(INTENT_FROM_TIME, -1);
        toTime = intent.getLongExtra(INTENT_TO_TIME, -1);
    }

    private void initView() {
        setTitle(Utils.getApp().getString(R.string.te_ai_entrance));
        addBackBtn();
        itemStudentPortraitRiv = findViewById(R.id.item_student_portrait_riv);
        itemStudentNameTv = findViewById(R.id.item_student_name_tv);
        itemErrorKnowledgeCountTv = findViewById(R.id.item_error_knowledge_count_tv);
        errorKnowledgeCountTv = findViewById(R.id.error_knowledge_count_tv);
        errorTagTfl = findViewById(R.id.error_tag_tfl);
    }

    private void updateStudentInfo() {
        // The total wrong-knowledge count is shown in errorKnowledgeCountTv, so this row's own
        // count view is hidden. INVISIBLE keeps its space in the layout.
        itemErrorKnowledgeCountTv.setVisibility(View.INVISIBLE);
        // Any sex value other than SEX_MALE gets the girl placeholder image.
        int defaultImg = studentStat.student.sex == Student.SEX_MALE ? R.drawable.img_boy : R.drawable.img_girl;
        ImageManager.GetInstance().displayLocalImage(mActivity, studentStat.student.portraitUrl, itemStudentPortraitRiv, defaultImg);
        // The name from the student's organization record wins. When that record or its name is
        // null, the student's own name is used, and an empty string if that is null too.
        String studentName = Optional.ofNullable(studentStat).map(e -> e.student).map(Student::getOrganizationStudent).map(OrganizationStudent::getStudentName).orElseGet(() -> Optional.ofNullable(studentStat).map(e -> e.student).map(e -> e.name).orElse(""));
        itemStudentNameTv.setText(studentName);
    }

    private void updateErrorKnowledgeInfo() {
        // A null tag list counts as 0; for example, three tags put 3 into the
        // te_error_knowledge_count1 text.
        int count = (studentStat.stat.wrongKnowledgeTagList == null) ? 0 : studentStat.stat.wrongKnowledgeTagList.size();
        errorKnowledgeCountTv.setText(String.format(Utils.getApp().getString(R.string.te_error_knowledge_count1), count));
        // Each tag becomes a rounded light-blue chip. The chip sits inside its own LinearLayout,
        // which applies the chip's MarginLayoutParams: 7dp on the right and 10dp on top, as
        // spacing between chips.
        errorTagTfl.setAdapter(new TagAdapter<Tag>(studentStat.stat.wrongKnowledgeTagList) {

            @Override
            public View getView(FlowLayout parent, int position, Tag tag) {
                LinearLayout layout = new LinearLayout(mActivity);
                TERoundTextView textView = new TERoundTextView(mActivity);
                textView.setText(tag.name);
                textView.setTextColor(ContextCompat.getColor(mActivity, R.color.te_blue_c));
                textView.setTextSize(12);
                textView.setIncludeFontPadding(false);
                textView.setSingleLine();
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setSolidColor(Color.parseColor("#EFFBFF"));
                textView.setCornerRadius(ViewUtils.dp2px(mActivity, 6));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                // Fixed 28dp height with vertically centred text and 12dp side padding.
                // Single-line text ellipsized at the end keeps long tag names on one line.
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewUtils.dp2px(mActivity, 28));
                marginLayoutParams.leftMargin = ViewUtils.dp2px(mActivity, 0);
                marginLayoutParams.rightMargin = ViewUtils.dp2px(mActivity, 7);
                marginLayoutParams.topMargin = ViewUtils.dp2px(mActivity, 10);
                marginLayoutParams.bottomMargin = ViewUtils.dp2px(mActivity, 0);
                textView.setLayoutParams(marginLayoutParams);
                textView.setPadding(ViewUtils.dp2px(mActivity, 12), 0, ViewUtils.dp2px(mActivity, 12), 0);
                layout.addView(textView);
                layout.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return layout;
            }
        });
    }

    public void getAIClassStudentStatDetail() {
        showLoading("");
        // The org id is read from the intent on every request rather than stored in a field. It
        // falls back to -1 when the intent or the extra is missing.
        int orgId = Optional.ofNullable(getIntent()).map(intent -> intent.getIntExtra(INTENT_ORG_ID, -1)).orElse(-1);
        networkManager.getAIClassStudentStatDetail(studentId, orgId, fromTime, toTime, new RequestListener<AiExerciseClassStudentStatDetailResponse>() {
            @Override
            public void onSuccess(final AiExerciseClassStudentStatDetailResponse response) {
                hideLoading();
                // studentStat is replaced before rendering because both update methods read it.
                studentStat = response.studentStat;
                updateStudentInfo();
                updateErrorKnowledgeInfo();
            }

            @Override
            public void onFailure(final BaseException error, final Throwable ex) {
                hideLoading();
                // The retry hides the hint first; the repeated call then shows the loading
                // indicator again.
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideHintView();
                        getAIClassStudentStatDetail();
                    }
                });
            }
        });
    }
}
