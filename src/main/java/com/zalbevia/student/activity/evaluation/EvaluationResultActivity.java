/*
 * Fetches one student evaluation by the id passed in the intent and shows its level, its level
 * description and a list of remarks that can be switched between English and Chinese text.
 * onCreate reads the id and calls getData, whose success callback stores the evaluation and only
 * then calls updateView. The remark adapter reads studentEvaluation and isEng directly, so it is
 * created only after the evaluation is stored. The language button flips isEng, and updateLNGViews
 * rebinds every row. A failed request shows a hint view whose click runs getData again.
 */
package com.zalbevia.student.activity.evaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EvalInfoResponse;
import com.zalbevia.student.response.vo.Remark;
import com.zalbevia.student.response.vo.StudentEvaluation;
import com.zalbevia.teacher.utils.ViewUtils;

public class EvaluationResultActivity extends BaseActivity {

    /**
     * Intent extra key written by Start and read back in onCreate.
     */
    static final String INTENT_STUDENT_EVALUATION_ID = "INTENT_STUDENT_EVALUATION_ID";

    int studentEvaluationId;

    ImageView lngSwitchBtn;
    RecyclerView recyclerView;

    RemarkAdapter remarkAdapter;

    /**
     * Starts false, so the remarks are first bound with their Chinese title and content.
     */
    boolean isEng;

    StudentEvaluation studentEvaluation;

    public static void Start(Context context, int studentEvaluationId) {
        Intent intent = new Intent(context, EvaluationResultActivity.class);
        intent.putExtra(INTENT_STUDENT_EVALUATION_ID, studentEvaluationId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_result);
        addBackBtn();

        // A missing extra yields 0, and that 0 is still sent to getEvalInfo.
        studentEvaluationId = getIntent().getIntExtra(INTENT_STUDENT_EVALUATION_ID, 0);

        setTitle(Utils.getApp().getString(R.string.st_string_id348));

        getData();
    }

    private void getData() {
        // Clears any hint view left by an earlier failure, so a retry from that hint starts with a
        // clean screen.
        hideHintView();
        showLoading(null);
        networkManager.getEvalInfo(studentEvaluationId, new RequestListener<EvalInfoResponse>() {
            @Override
            public void onSuccess(EvalInfoResponse data) {
                hideLoading();
                // Must be assigned before updateView, because updateView, the certificate button
                // and the adapter all read this field.
                studentEvaluation = data.studentEvaluation;
                updateView();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(e, t);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getData();
                    }
                });
            }
        });
    }

    private void updateView() {
        TextView evalResultLV = (TextView) findViewById(R.id.evalResult_lv);
        // The level is prefixed with "LV"; for example, level 3 becomes "LV3" before
        // ViewUtils.getSizeString formats it.
        evalResultLV.setText(ViewUtils.getSizeString(this, "LV" + studentEvaluation.level, 20, 0, 2));
        TextView planeTextTV = (TextView) findViewById(R.id.evalResult_planeText);
        planeTextTV.setText(studentEvaluation.descriptions.levelDesc);

        lngSwitchBtn = (ImageView) findViewById(R.id.evalResult_switchLNGBtn);
        lngSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the language, so two taps return to Chinese.
                isEng = !isEng;
                updateLNGViews();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.evalResult_remarkRecyclerView);
        // A new adapter and new listeners are set up on every successful load, replacing any from
        // an earlier load.
        remarkAdapter = new RemarkAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list does not take part in nested scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(remarkAdapter);

        View certificateBtn = findViewById(R.id.evalResult_certificateBtn);
        certificateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the certificate URL and the evaluation id of the loaded evaluation to the
                // certificate screen.
                EvalCertificateActivity.Start(EvaluationResultActivity.this, studentEvaluation.certificateUrl, studentEvaluation.id);
            }
        });
    }

    /**
     * Swaps the button image to match isEng, then rebinds the rows so they show the matching
     * language fields.
     */
    private void updateLNGViews() {
        if (isEng) {
            lngSwitchBtn.setImageResource(R.drawable.btn_switch_2);
        } else {
            lngSwitchBtn.setImageResource(R.drawable.btn_switch_1);
        }
        remarkAdapter.notifyDataSetChanged();
    }

    /**
     * Holds no list of its own: position and count come straight from
     * studentEvaluation.descriptions.remarks on every call.
     */
    class RemarkAdapter extends RecyclerView.Adapter<RemarkAdapter.RemarkViewHolder> {

        @Override
        public RemarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_eval_remark, parent, false);
            return new RemarkViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RemarkViewHolder h, int position) {
            // Picks the English or the Chinese pair of fields by the current isEng value at bind
            // time.
            Remark remark = studentEvaluation.descriptions.remarks.get(position);
            if (isEng) {
                h.titleTV.setText(remark.englishTitle);
                h.contentTV.setText(remark.englishContent);
            } else {
                h.titleTV.setText(remark.chineseTitle);
                h.contentTV.setText(remark.chineseContent);
            }
        }

        @Override
        public int getItemCount() {
            return studentEvaluation.descriptions.remarks.size();
        }

        /**
         * Looks up the title and content views once per inflated row, so binding does not search
         * the layout again.
         */
        class RemarkViewHolder extends RecyclerView.ViewHolder {
            TextView titleTV;
            TextView contentTV;

            public RemarkViewHolder(View itemView) {
                super(itemView);
                titleTV = (TextView) itemView.findViewById(R.id.evalRemark_title);
                contentTV = (TextView) itemView.findViewById(R.id.evalRemark_content);
            }
        }
    }
}
