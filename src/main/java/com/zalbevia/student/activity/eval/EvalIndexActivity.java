/*
 * Landing screen for an evaluation, built entirely from an EvalIndexResponse passed as a JSON
 * string extra, with no network call of its own. It fills the title, description and participant
 * count. If there is a previous attempt, it shows that attempt's date, level and comment;
 * otherwise it shows a placeholder image. A start button slides up a notice dialog whose own start
 * button launches EvalActivity. The dialog is hidden again by its close button, by back, or on
 * resume.
 */
package com.zalbevia.student.activity.eval;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.response.EvalIndexResponse;
import com.zalbevia.student.utils.DataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EvalIndexActivity extends BaseActivity {

    private EvalIndexResponse indexResponse;

    private View loadingView;
    private View historyContainer;
    private View dialogContainer;

    private TextView titleView, descView, numView;
    private TextView viewHistoryView, timeView, levelView, suggestView;
    private TextView dialogNoticeView, dialogStartView;
    private TextView startEvalView, detailView;
    private ImageView noEvalImage;
    private ImageView dialogCloseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_evalindex);

        // Everything shown comes from this object, and fillData reads indexResponse.evaluation
        // without null checks, so the extra must be present and carry an evaluation.
        indexResponse = DataUtils.JsonStr2Obj(getIntent().getStringExtra("INTENT_EVAL_INDEX"), EvalIndexResponse.class);

        initViews();
        fillData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hiding here means the notice dialog is closed when the user returns from EvalActivity.
        dialogContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // While the dialog is showing, back closes only the dialog. The superclass is skipped,
            // so the activity is not finished by that press.
            if ((dialogContainer != null) && (dialogContainer.isShown())) {
                YoYo.with(Techniques.SlideOutDown).duration(300).playOn(dialogContainer);
                dialogContainer.setVisibility(View.GONE);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        loadingView = findViewById(R.id.loadingview);
        initActionBar();
        initHeaderViews();
        initInfoViews();
        initDialogViews();
    }

    private void initActionBar() {
        addBackBtn();
        setTitle("评测");
    }

    private void initHeaderViews() {
        titleView = (TextView) findViewById(R.id.evalindex_title_textview);
        descView = (TextView) findViewById(R.id.evalindex_desc_textview);
        numView = (TextView) findViewById(R.id.evalindex_num_textview);
        startEvalView = (TextView) findViewById(R.id.evalindex_start_eval);

        startEvalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog slides in over 300ms and is made clickable so touches on it do not
                // reach the screen underneath.
                YoYo.with(Techniques.SlideInUp).duration(300).playOn(dialogContainer);
                dialogContainer.setVisibility(View.VISIBLE);
                dialogContainer.setClickable(true);
            }
        });
    }

    private void initInfoViews() {
        historyContainer = findViewById(R.id.evalindex_history_container);
        viewHistoryView = (TextView) findViewById(R.id.evalindex_view_history);
        timeView = (TextView) findViewById(R.id.evalindex_time_textview);
        levelView = (TextView) findViewById(R.id.evalindex_level_textview);
        suggestView = (TextView) findViewById(R.id.evalindex_suggest_textview);
        detailView = (TextView) findViewById(R.id.evalindex_view_textview);
        noEvalImage = (ImageView) findViewById(R.id.evalindex_noeval_img);
    }

    private void initDialogViews() {
        dialogContainer = findViewById(R.id.evalindex_dialog_container);
        dialogCloseButton = (ImageView) findViewById(R.id.evalindex_dialog_close);
        dialogNoticeView = (TextView) findViewById(R.id.evalindex_dialog_notice);
        dialogStartView = (TextView) findViewById(R.id.evalindex_dialog_start);
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoYo.with(Techniques.SlideOutDown).duration(300).playOn(dialogContainer);
                dialogContainer.setVisibility(View.GONE);
            }
        });
        dialogStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the evaluation with the same evaluation id that this index screen shows.
                EvalActivity.start(EvalIndexActivity.this, indexResponse.evaluation.id);
            }
        });
    }

    private void fillData() {
        fillBasicInfo();
        fillLastEvaluation();
        fillNotice();
    }

    private void fillBasicInfo() {
        titleView.setText(indexResponse.evaluation.title);
        descView.setText(indexResponse.evaluation.info);
        // Shows the participant count after a fixed "参与人数: " label.
        numView.setText("参与人数: " + indexResponse.evaluation.studentEvaluationCount);
    }

    private void fillLastEvaluation() {
        // A null last attempt means none exists: the history block is hidden and the no-evaluation
        // image takes its place.
        if (indexResponse.lastStudentEvaluation == null) {
            historyContainer.setVisibility(View.GONE);
            noEvalImage.setVisibility(View.VISIBLE);
        } else {
            historyContainer.setVisibility(View.VISIBLE);
            noEvalImage.setVisibility(View.GONE);
            viewHistoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EvalHistoryActivity.start(EvalIndexActivity.this, indexResponse.evaluation.id);
                }
            });

            // createTime is read as epoch milliseconds and shown as year, month and day separated
            // by " - ".
            SimpleDateFormat sf = new SimpleDateFormat("yyyy - MM - dd");
            timeView.setText(sf.format(new Date(indexResponse.lastStudentEvaluation.createTime)));

            // The prefix "你的等级：" is five characters long, so passing the range 5 to the string's
            // length styles only the level value that follows it.
            String levelTemp = "你的等级：" + indexResponse.lastStudentEvaluation.level;
            SpannableString desp = ViewUtils.getColorSizeString(levelTemp,
                    getResources().getColor(R.color.blue_g), getApplicationContext(),
                    20, 5, levelTemp.length());
            levelView.setText(desp);

            suggestView.setText(indexResponse.lastStudentEvaluation.comment);
            historyContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the history block opens the last attempt directly, while the "view
                    // history" text opens the full list.
                    EvalHistoryDetailActivity.start(v.getContext(), indexResponse.lastStudentEvaluation);
                }
            });
        }
    }

    private void fillNotice() {
        // Lets a long notice scroll inside its TextView instead of being cut off.
        dialogNoticeView.setMovementMethod(ScrollingMovementMethod.getInstance());
        dialogNoticeView.setText(indexResponse.evaluation.notice);
    }

}
