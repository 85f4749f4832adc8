/*
 * Shows the evaluation home page: it loads index data from the network, then fills the title, tips
 * and the latest-result card, and wires buttons that start an evaluation, open the history or open
 * the last result. A header text button opens an about page in a web view. A
 * RefreshEvaluationEvent, posted when an evaluation finishes, only sets needRefresh; onResume does
 * the reload, so data refreshes when the page is shown again.
 */
package com.zalbevia.student.activity.evaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EvalIndexResponse;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import org.greenrobot.eventbus.Subscribe;

public class EvaluationHPActivity extends BaseActivity {
    public static void Start(Context context) {
        Intent intent = new Intent(context, EvaluationHPActivity.class);
        context.startActivity(intent);
    }

    boolean needRefresh;
    /**
     * Kept after loading because the click listeners read it when clicked, not when they are set.
     */
    EvalIndexResponse evalIndexResponse;

    /**
     * Page opened in the web view by the header text button.
     */
    String ABOUT_NELTS_URL = "https://about-page.example/25/88/p53446096590821?from=groupmessage&isappinstalled=0";

    @Subscribe
    public void refreshEvaluation(EventConsts.RefreshEvaluationEvent event) {
        needRefresh = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_hp);
        addBackBtn();
        // Falls back to the fixed name when the inherited title is empty.
        setTitle(StringUtils.isEmpty(title) ? "NELTS" : title);
        TextView rightTV = getRightTextView();
        rightTV.setText(Utils.getApp().getString(R.string.st_string_id344));
        rightTV.setTextSize(12);
        rightTV.getPaint().setFakeBoldText(true);
        rightTV.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_signrule), null, null, null);
        rightTV.setCompoundDrawablePadding(ViewUtils.dp2px(this, 5));
        rightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LexueWebViewActivity.Start(EvaluationHPActivity.this, ABOUT_NELTS_URL, Utils.getApp().getString(R.string.st_string_id344));
            }
        });

        loadData();
        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("EvaluationHPActivity"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            // Cleared before loading, so one refresh event causes exactly one reload.
            needRefresh = false;
            loadData();
        }
    }

    private void loadData() {
        showLoading(null);
        // Clears a retry view left from an earlier failed load.
        hideHintView();
        networkManager.getIndexEvaluation(new RequestListener<EvalIndexResponse>() {
            @Override
            public void onSuccess(EvalIndexResponse data) {
                hideLoading();
                evalIndexResponse = data;
                updateView();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                // The failure handler runs before the retry view is shown, and loading is
                // hidden here, as on success.
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
    }

    private void updateView() {
        ((TextView) findViewById(R.id.evaluation_hp_title)).setText(Utils.getApp().getString(R.string.st_string_id346) + evalIndexResponse.evaluation.title);
        ((TextView) findViewById(R.id.evaluation_hp_tips)).setText(evalIndexResponse.evaluation.info);
        View historyLayout = findViewById(R.id.evaluation_hp_historyLayout);
        // The history card is shown only when a previous result exists; otherwise it is removed
        // from layout with GONE.
        if (evalIndexResponse.lastStudentEvaluation != null) {
            historyLayout.setVisibility(View.VISIBLE);

            findViewById(R.id.evaluation_hp_historyMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EvalHistoryActivity.Start(EvaluationHPActivity.this, evalIndexResponse.evaluation.id);
                }
            });

            findViewById(R.id.item_evalHistory_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EvaluationResultActivity.Start(EvaluationHPActivity.this, evalIndexResponse.lastStudentEvaluation.id);
                }
            });
            ((TextView) findViewById(R.id.item_evalHistory_lv)).setText(ViewUtils.getSizeString(this, "LV" + evalIndexResponse.lastStudentEvaluation.level, 20, 0, 2));
            TextView tip = findViewById(R.id.item_evalHistory_tip);
            // Cleared first, so a level description from an earlier load is not left behind when
            // descriptions is null.
            tip.setText("");
            if (evalIndexResponse.lastStudentEvaluation.descriptions != null) {
                tip.setText(Utils.getApp().getString(R.string.st_string_id338) + evalIndexResponse.lastStudentEvaluation.descriptions.levelDesc);
            }
            ((TextView) findViewById(R.id.item_evalHistory_time)).setText(CommonUtils.GetDateString(evalIndexResponse.lastStudentEvaluation.createTime));
        } else {
            historyLayout.setVisibility(View.GONE);
        }

        // Each load replaces this listener rather than adding another; the evaluation's id is what
        // EvaluationActivity receives as its int extra.
        findViewById(R.id.evaluation_hp_startEval).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluationActivity.Start(EvaluationHPActivity.this, evalIndexResponse.evaluation.id);
            }
        });
    }
}
