/*
 * Runs a multi-step publish flow for an event template. The launch extras give the org, template
 * id and template type, and the type picks which edit fragment shares one container with the task
 * list fragment. The fetched template detail decides whether there are two steps or three. curStep
 * is the shared state: nextStep and preStep keep it within 1..STEP_COUNT, and updateByCurStep
 * redraws the progress bar and step icons and shows the fragment for that step. Template data
 * reaches the fragments through a TemplateInitEvent on EventManager and through a fragment result,
 * and each step move posts PublishStepChange.
 */
package com.zalbevia.teacher.activity.event.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.EventTemplateDetailResponse;
import com.zalbevia.teacher.response.vo.publish_event.EventContent;
import com.zalbevia.teacher.response.vo.publish_event.EventTemplate;
import com.zalbevia.teacher.response.vo.publish_event.FormConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class EventPublishActivity extends BaseActivity {
    /**
     * Posted by nextStep and preStep only after curStep actually changes; it adds nothing to its
     * base class, so listeners learn only that the step moved.
     */
    public static class PublishStepChange extends EventConsts.BaseEvent<Object> {

    }

    /**
     * The three extras are read back in onCreate; a template type of 1 creates the step-based edit
     * fragment and 2 creates the competition one.
     */
    public static void Start(Context activity, int orgId, long eventTemplateId, byte eventTemplateType) {
        Intent intent = new Intent(activity, EventPublishActivity.class);
        intent.putExtra(INTENT_ORG_ID, orgId);
        intent.putExtra(INTENT_TEMPLATE_ID, eventTemplateId);
        intent.putExtra(INTENT_TEMPLATE_TYPE, eventTemplateType);
        activity.startActivity(intent);
    }

    private static final String INTENT_ORG_ID = "INTENT_ORG_ID";
    private static final String INTENT_TEMPLATE_ID = "INTENT_TEMPLATE_ID";
    private static final String INTENT_TEMPLATE_TYPE = "INTENT_TEMPLATE_TYPE";

    long eventTemplateId;
    int orgId;
    byte eventTemplateType;
    /**
     * 1-based step index; handleBack finishes the activity at step 1 and otherwise goes back one
     * step.
     */
    public int curStep = 1;// 当前步骤
    String tag_frag_edit = "tag_frag_edit";
    String tag_frag_task = "tag_frag_task";
    /**
     * Stays 0 until the template loads, so nextStep does nothing before then because curStep 1 is
     * already >= 0.
     */
    int STEP_COUNT;  // 步骤数（竞赛录制视频时步骤为2）
    ImageView progressView;  // 进度条
    /**
     * Step icons in display order, replaced in updateSecondStepVisible; while it is empty,
     * updateByCurStep sets no icons.
     */
    List<ImageView> stepIVList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_event_publish);

        orgId = getIntent().getIntExtra(INTENT_ORG_ID, 0);
        eventTemplateId = getIntent().getLongExtra(INTENT_TEMPLATE_ID, 0);
        // A missing type extra falls back to 1, which selects the step-based edit fragment.
        eventTemplateType = getIntent().getByteExtra(INTENT_TEMPLATE_TYPE, (byte) 1);
        addBackBtn().setOnClickListener(v -> handleBack());
        setTitle(Utils.getApp().getString(R.string.te_publish_activity));

        // Only on a fresh start, because after recreation the fragment manager restores the tagged
        // fragments itself and adding them again would duplicate them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.aep_frag_container, new EventTaskBriefListFragment(), tag_frag_task).commit();
            if (eventTemplateType == 1) {
                getSupportFragmentManager().beginTransaction().add(R.id.aep_frag_container, new StepEventEditFragment(), tag_frag_edit).commit();
            } else if (eventTemplateType == 2) {
                getSupportFragmentManager().beginTransaction().add(R.id.aep_frag_container, new CompetitionEventEditFragment(), tag_frag_edit).commit();
            }
        }

        progressView = findViewById(R.id.aep_progress_view);
        getTemplateInfo();
    }

    /*
     *  获取活动模版详情
     * */
    private void getTemplateInfo() {
        showLoading(null);
        hideHintView();
        networkManager.getEventTemplateDetail(eventTemplateId, new RequestListener<EventTemplateDetailResponse>() {
            @Override
            public void onSuccess(EventTemplateDetailResponse result) {
                hideLoading();
                // Fragments subscribed on EventManager receive the template and the OSS base url
                // only through this event.
                EventManager.GetInstance().post(new TemplateInitEvent(result.eventTemplate, result.ossBaseUrl));

                eventTemplate = result.eventTemplate;
                // Order matters: STEP_COUNT and stepIVList must be set before updateByCurStep
                // draws the icons and picks a fragment.
                updateSecondStepVisible();
                updateByCurStep();

                // Each Optional step treats a null template, content or form config as absent,
                // which yields false and an empty url list.
                Bundle fragmentResult = new Bundle();
                fragmentResult.putBoolean("isSharePictureEnabled", Optional.ofNullable(eventTemplate)
                    .map(e -> e.eventContent)
                    .map(c -> c.formConfig)
                    .map(FormConfig::isSharePictureEnabled).orElse(false));
                fragmentResult.putStringArrayList("selectServerImage",
                        (ArrayList<String>) Optional.ofNullable(eventTemplate)
                    .map(e -> e.eventContent).map(EventContent::getSharePictureUrls)
                    .orElse(new ArrayList<>()));
                getSupportFragmentManager().setFragmentResult("isSharePictureEnabled", fragmentResult);


            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                // Tapping the hint view reruns the whole request.
                showHintView(R.drawable.bg_nonenet, v -> getTemplateInfo());
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    /**
     * 打卡详情接口返回的的活动模版
     */
    private EventTemplate eventTemplate;

    public static class TemplateInitEvent extends EventConsts.BaseEvent<EventTemplate> {
        public String ossBaseUrl;

        public TemplateInitEvent(EventTemplate data, String ossBaseUrl) {
            super(data);
            this.ossBaseUrl = ossBaseUrl;
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to the fragment tagged as the edit fragment; the task list fragment does
        // not receive them.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag_frag_edit);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleBack() {
        // The toolbar back button and system back both come here, so both leave at step 1 and step
        // back otherwise.
        if (curStep <= 1) {
            finish();
        } else {
            preStep();
        }
    }

    public void nextStep() {
        if (curStep >= STEP_COUNT) {
            return;
        }
        curStep++;
        updateByCurStep();

        EventManager.GetInstance().post(new PublishStepChange());
    }

    public void preStep() {
        if (curStep <= 1) {
            return;
        }
        curStep--;
        updateByCurStep();

        EventManager.GetInstance().post(new PublishStepChange());
    }

    /*
     * 根据当前步骤改变界面：包括进度条展示，以及切换到对应的步骤
     */
    private void updateByCurStep() {
        PercentRelativeLayout.LayoutParams layoutParams =
                (PercentRelativeLayout.LayoutParams) progressView.getLayoutParams();
        // For three steps, curStep 1, 2 and 3 give 0.25, 0.75 and 1.25, capped to 1. For the
        // two-step competition video flow, they give 0.5 and 1.0.
        layoutParams.getPercentLayoutInfo().widthPercent = Math.min(1, curStep * 0.5f - (isCompetitionRecordVideo() ? 0 : 0.25f));
        progressView.setLayoutParams(layoutParams);

        // 改变步骤上面的图标
        for (int i = 0; i < stepIVList.size(); i++) {
            ImageView iv = stepIVList.get(i);
            // Icon i stands for step i+1; with curStep 2 of 3, the icons read done, current,
            // locked.
            if (i < curStep - 1) {// 已完成
                iv.setImageResource(R.drawable.ic_wancheng);
            } else if (i == curStep - 1) {// 进行中
                iv.setImageResource(R.drawable.ic_daiwancheng);
            } else {// 未开始
                iv.setImageResource(R.drawable.ic_suo);
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // In the competition video flow only the edit fragment is shown and the task list is not
        // hidden; requireNonNull throws if a tag finds no fragment.
        if (isCompetitionRecordVideo()) {
            fragmentManager.beginTransaction().show(Objects.requireNonNull(fragmentManager.findFragmentByTag(tag_frag_edit))).commitAllowingStateLoss();
        } else {
            // In the three-step flow, step 2 shows the task list and hides the edit fragment, and
            // steps 1 and 3 do the reverse. commitAllowingStateLoss lets this run from the network
            // callback even after state has been saved.
            fragmentManager.beginTransaction().hide(Objects.requireNonNull(fragmentManager.findFragmentByTag(curStep == 2 ? tag_frag_edit : tag_frag_task))).commitAllowingStateLoss();
            fragmentManager.beginTransaction().show(Objects.requireNonNull(fragmentManager.findFragmentByTag(curStep == 2 ? tag_frag_task : tag_frag_edit))).commitAllowingStateLoss();
        }
    }

    /*
     * 根据活动类型改变进度条各个节点显示。
     * 当不是竞赛视频时候：显示为3步
     * 当为竞赛视频时候：显示为2步
     */
    private void updateSecondStepVisible() {
        if (isCompetitionRecordVideo()) {
            findViewById(R.id.aep_step2_iv).setVisibility(View.GONE);
            findViewById(R.id.aep_step2_text_tv).setVisibility(View.GONE);
            // The step 2 icon and label are hidden and left out, so the two steps map to the step
            // 1 and step 3 icons.
            stepIVList = Arrays.asList((ImageView) findViewById(R.id.aep_step1_iv), (ImageView) findViewById(R.id.aep_step3_iv));
            STEP_COUNT = 2;
        } else {// 三步骤
            STEP_COUNT = 3;
            stepIVList = Arrays.asList((ImageView) findViewById(R.id.aep_step1_iv), (ImageView) findViewById(R.id.aep_step2_iv), (ImageView) findViewById(R.id.aep_step3_iv));
        }
    }

    /*
     * 判断活动是竞赛视频
     * @return true 是竞赛视频；false 不是竞赛视频
     */
    private boolean isCompetitionRecordVideo(){
        // Needs eventTemplate to be loaded; a competition video is ruleType 2 with a competition
        // stepType of 1.
        if (eventTemplate.ruleType != 2) return  false;
        return eventTemplate.eventContent.formConfig.formCompetitionConfig.stepType == 1;
    }

}
