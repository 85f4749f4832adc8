/*
 * Shows one event step's homework: its cover and titles, its completion state, a score or teacher
 * review, and actions to do the work, view it, or share a generated day-sign picture. onCreate
 * calls loadData, which fetches the step, downloads any existing share picture, builds the
 * homework and student homework in HomeworkManager, downloads the homework files, and only then
 * calls initView. The fields step, task, homework and studentHomework are filled along that chain,
 * and every init method and click handler reads them, so none may run before the chain succeeds.
 * The day-sign picture is rendered off screen from step.sharePictureData, saved to a cache file,
 * uploaded, registered with the step, and downloaded back before it can be displayed or shared.
 */
package com.zalbevia.student.activity.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.NetworkManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.manager.UploadFileManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.DownloadListener;
import com.zalbevia.student.network.ProgressRequestListener;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EventStepDetailResponse;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.UploadResultResponse;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.MediaData;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.student.response.vo.SharePictureData;
import com.zalbevia.student.response.vo.Step;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Task;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DensityUtils;
import com.zalbevia.student.utils.QRCodeUtil;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.utils.ViewToImageUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.utils.WxUtils;
import com.zalbevia.student.view.CommonSlideDialog;
import com.zalbevia.student.view.SimpleAudioView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class StepDetailActivity extends BaseActivity {

    /**
     * Extra key for the step id; Start writes it and onCreate reads it as a long, so both sides
     * must use the same type.
     */
    public final static String INTENT_STEP_ID = "INTENT_STEP_ID";
    /**
     * Prefix of the cached share-picture file name; downloadHwFiles appends the step id, so step
     * 42 uses the cache name "share_picture42" and each step gets its own file.
     */
    private static final String SHARE_PICTURE_NAME = "share_picture";

    private static final String TAG = "StepDetailActivity";

    //网络请求数据
    Step step;
    /**
     * The single task taken from step.taskList in checkAndDownloadHw; it is null until that method
     * passes its checks.
     */
    Task task;
    Homework homework;
    StudentHomework studentHomework;
    /**
     * Step to display, read from the intent; a missing extra leaves it 0, which is still sent to
     * getStepDetail.
     */
    long stepId;

    HomeworkManager homeworkManager;

    /**
     * Cache path of the rendered share picture, set in downloadHwFiles; createUploadDaySignImage
     * writes it and uploadDaySignImage reads and deletes it.
     */
    String localImagePath;
    //打卡分享图片容器
    RatioRelativeLayout pictureContainer;

    /**
     * Finishes every StepDetailActivity in the activity list before starting a new one, so at most
     * one such page stays open; the new page loads the given step id from scratch.
     */
    public static void Start(Context context, long stepId) {
        //业务逻辑确保这里无论如何都只弹出一个做练习/查看练习的页面
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity instanceof StepDetailActivity) {
                activity.finish();
            }
        }
        Intent intent = new Intent(context, StepDetailActivity.class);
        intent.putExtra(INTENT_STEP_ID, stepId);
        context.startActivity(intent);
    }

    /**
     * Reacts to a share-success event by confirming the share for the current student homework
     * with the server; it reads studentHomework.id, so it relies on downloadHwFiles having already
     * set that field. Success is only logged, and failures go to the shared network error handler.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.ShareSuccess event) {
        if (event == null) return;
        long studentHwId = studentHomework.id;
        Log.i(TAG, "onEventMainThread -> studentHwId: " + studentHwId + ", event: " + event);
        NetworkManager.getInstance().getHwShareConfirm(studentHwId, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onSuccess(ShareInfoResponse response) {
                Log.i(TAG, "onSuccess -> Thread: " + Thread.currentThread() + ", response: " + response);
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                NetworkManager.getInstance().handleNetworkFailure(e, t);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        // The default of 0 applies when the intent lacks the extra.
        stepId = getIntent().getLongExtra(INTENT_STEP_ID, 0);
        homeworkManager = HomeworkManager.GetInstance(mActivity);

        findViewById(R.id.atd_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All views are filled later by initView, once the network chain in loadData has finished.
        loadData();
    }

    /**
     * Clears any error view, shows loading, and requests the step; every failure path shows a
     * no-network hint whose click calls loadData again, so a retry restarts the whole chain from
     * the step request.
     */
    private void loadData() {
        hideHintView();
        showLoading(null);
        networkManager.getStepDetail(stepId, new RequestListener<EventStepDetailResponse>() {
            @Override
            public void onSuccess(EventStepDetailResponse response) {
                // Stored first because checkAndDownloadHw and every init method read the step
                // field rather than the response.
                step = response.step;
                Log.i(TAG, "onSuccess -> sharePictureUrl: " + response.step.sharePictureUrl);
                // Walks step.event.formConfig.isSharePictureEnabled and falls back to true when
                // any link is null, so a step with no event or no form config is treated as
                // allowing share pictures; Optional.of still needs a non-null response.
                boolean isSharePictureEnabled = (boolean) Optional.of(response)
                        .map(r -> r.step)
                        .map(s -> s.event)
                        .map(e -> e.formConfig)
                        .map(conf -> conf.isSharePictureEnabled)
                        .orElse(true);
                Log.i(TAG, String.format(Locale.getDefault(), "isSharePictureEnabled: %b, sharePictureUrl: %s", isSharePictureEnabled, step.sharePictureUrl));
                // When the server already has a share picture, it is downloaded to
                // GetDownloadSavePath first so that showDaySignImage and shareDaySignPicture can
                // later read it from that local path.
                if (StringUtils.isNotEmpty(step.sharePictureUrl)) {
                    //已生成打卡图片
                    //需要先下载打卡图片
                    networkManager.downloadFile(step.sharePictureUrl, GlobalSettingManager.GetDownloadSavePath(step.sharePictureUrl), false, new DownloadListener() {
                        @Override
                        public void onSuccess(File file) {
                            checkAndDownloadHw(isSharePictureEnabled);
                        }

                        @Override
                        public void onProgress(float fraction) {
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable t) {
                            networkManager.handleNetworkFailure(e, t);
                            showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadData();
                                }
                            });
                        }
                    });
                } else {
                    checkAndDownloadHw(isSharePictureEnabled);
                }
            }

            // Picks the step's only task, turns its finish config into the manager's current
            // homework, and builds or reuses the student homework that the rest of the page reads.
            // The order matters: setHomework must run before a new StudentHomework copies type and
            // mode from homeworkManager.getHomework().
            private void checkAndDownloadHw(boolean isSharePictureEnabled) {
                task = step.taskList.isEmpty() ? null : step.taskList.get(0);
                // Only a step with exactly one task whose finishConfig.type is 1 can be shown; any
                // other step shows a message and stops before the homework is set up. An empty
                // taskList shows the same message.
                if (task == null || step.taskList.size() >= 2 || 1 != task.finishConfig.type) {
                    //Step里包含了多个Task或者非普通作业类型，无法展示
                    showText(Utils.getApp().getString(R.string.st_string_id354));
                    showHintView(R.drawable.bg_nonenet, null);
                    return;
                }

                // Must come before the else branch below, which reads type and mode back from the
                // manager.
                homeworkManager.setHomework(task.finishConfig.homework);

                //如果已经有做练习的记录，则学生信息以及学生做完练习的信息用现成的
                //否则，则手动构造studentHomework
                StudentHomework newHw;
                // Reuses the server's record when the task already has related work; otherwise it
                // builds a record with status 1, which initTaskInfoView and initBottomView treat
                // as the not-yet-done state.
                if (task.relatedWork != null && task.relatedWork.studentHomework != null) {
                    newHw = task.relatedWork.studentHomework;
                } else {
                    newHw = new StudentHomework();
                    newHw.status = 1;
                    newHw.type = homeworkManager.getHomework().type;
                    newHw.mode = homeworkManager.getHomework().mode;
                    newHw.eventTaskId = task.id;
                    newHw.eventStepId = step.id;
                }
                //没有id时以学生账号id填充
                if (newHw.id == 0)
                    newHw.id = StudentManager.GetInstance().getStudentInfoResponse().student.id;
                // Set on both the reused and the built record just before it is handed to the
                // manager.
                newHw.localFromType = (byte) 3;
                homeworkManager.setStudentHomework(newHw);
                //下载作业所需文件
                downloadHwFiles(isSharePictureEnabled);
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                networkManager.handleNetworkFailure(e, t);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
    }

    /**
     * Swaps the loading spinner for a progress bar and downloads the files the homework needs,
     * passing download fractions through to the bar. Only on success are the homework and student
     * homework copied out of the manager into fields, the share-picture cache path fixed, the
     * picture generation started if enabled, and the views built. On failure the collected
     * exceptions are reported and a retry hint is shown.
     */
    private void downloadHwFiles(boolean isSharePictureEnabled) {
        hideLoading();
        showProgressView();
        updateProgressView(0);
        homeworkManager.downloadHwFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean isSuccess, List<BaseException> exceptions) {
                hideProgressView();
                if (isSuccess) {
                    homework = homeworkManager.getHomework();
                    studentHomework = homeworkManager.getStudentHomework();
                    // Must be set before createUploadDaySignImage, which checks and writes this
                    // path.
                    localImagePath = ViewToImageUtils.getCacheImagePath(SHARE_PICTURE_NAME + step.id);

                    if (isSharePictureEnabled)
                        createUploadDaySignImage();
                    initView();
                } else {
                    networkManager.handleNetworkFailureList(exceptions);
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                }
            }

            @Override
            public void onProgress(float fraction) {
                updateProgressView(fraction);
            }
        });
    }

    /**
     * Each init method reads step, task, homework or studentHomework, so this must only run after
     * downloadHwFiles succeeds.
     */
    private void initView() {
        initStepTitleView();
        initTaskTitleView();
        initTaskInfoView();
        initShareView();
        initBottomView();
    }

    private void initStepTitleView() {
        ImageManager.GetInstance().displayGlideImage(mActivity, step.coverImageUrl, (ImageView) findViewById(R.id.atd_cover_image), R.drawable.img_noneevent_g);
        ((TextView) findViewById(R.id.atd_event_title)).setText(step.eventTitle);

        // The formatted resource text contains step.idx; the first occurrence of those digits is
        // enlarged to size 26. For example, idx 7 styles the first "7" found in the formatted
        // string.
        String dayCountResStr = String.format(Utils.getApp().getString(R.string.st_string_id2381), step.idx);
        String dayCount = "" + step.idx;
        SpannableString dayCountString = ViewUtils.getSizeString(mActivity, dayCountResStr, 26,
                dayCountResStr.indexOf(dayCount), dayCountResStr.indexOf(dayCount) + dayCount.length());
        ((TextView) findViewById(R.id.atd_days_count)).setText(dayCountString);

        ImageView stepStatusIcon = findViewById(R.id.atd_status_image);
        TextView stepStatusText = findViewById(R.id.atd_status_text);
        //step是否完成显示
        if (step.studentStepStatus != null && step.studentStepStatus == 3) {
            stepStatusIcon.setImageResource(R.drawable.ic_activitiedown);
            stepStatusText.setTextColor(ContextCompat.getColor(mActivity, R.color.green_a));
            stepStatusText.setText(Utils.getApp().getString(R.string.st_string_id406));
        } else {
            stepStatusIcon.setImageResource(R.drawable.ic_activitiewait);
            stepStatusText.setTextColor(ContextCompat.getColor(mActivity, R.color.blue_c));
            stepStatusText.setText(Utils.getApp().getString(R.string.st_string_id407));
        }
    }

    private void initTaskTitleView() {
        ((ImageView) findViewById(R.id.atd_hw_typeIcon)).setImageResource(homeworkManager.getHwTypeIconRes());
        ((TextView) findViewById(R.id.atd_task_title)).setText(task.title);
    }

    /**
     * Chooses the info block by studentHomework.status: 1 shows the publish info, 2 shows either a
     * comment image or the suggested score, and 3 shows the review. Any other status leaves all
     * three layouts at their layout-file visibility.
     */
    private void initTaskInfoView() {
        View publishedLayout = findViewById(R.id.atd_hw_publishedLayout);
        View finishedLayout = findViewById(R.id.atd_hw_finishedLayout);
        View judgedLayout = findViewById(R.id.atd_hw_judgedLayout);

        ImageView finishedCommentImage = findViewById(R.id.atd_hw_finished_score_comment_img);

        if (1 == studentHomework.status) {
//            待做/做练习/补做
            publishedLayout.setVisibility(View.VISIBLE);
            initHwUnfinishedLayout();
        } else if (2 == studentHomework.status) {
            // The comment-image style needs both show type 2 and a suggested score; otherwise the
            // numeric suggested-score layout is used, which also handles a null score.
            if (homework.studentScoreShowType == 2 && studentHomework.suggestScore != null) {
                finishedLayout.setVisibility(View.GONE);
                finishedCommentImage.setVisibility(View.VISIBLE);
                List<Integer> studentScoreCommentThresholds = homework.studentScoreCommentThresholds;
                // Picks the first threshold the score is below. With thresholds [60, 70, 80, 90]
                // and a score of 75, 75 is not below 60 or 70 but is below 80, so img_excellent is
                // shown; a score of 90 or more gets img_perfect. Up to four entries are read, so a
                // score that passes the first three checks needs a fourth entry.
                if (studentHomework.suggestScore < studentScoreCommentThresholds.get(0)) {
                    finishedCommentImage.setImageResource(R.drawable.img_good);
                } else if (studentHomework.suggestScore < studentScoreCommentThresholds.get(1)) {
                    finishedCommentImage.setImageResource(R.drawable.img_great);
                } else if (studentHomework.suggestScore < studentScoreCommentThresholds.get(2)) {
                    finishedCommentImage.setImageResource(R.drawable.img_excellent);
                } else if (studentHomework.suggestScore < studentScoreCommentThresholds.get(3)) {
                    finishedCommentImage.setImageResource(R.drawable.img_amazing);
                } else {
                    finishedCommentImage.setImageResource(R.drawable.img_perfect);
                }
            } else {
                finishedCommentImage.setVisibility(View.GONE);
                finishedLayout.setVisibility(View.VISIBLE);
                initHwFinishedLayout();
            }
        } else if (3 == studentHomework.status) {
//            已评阅：显示老师评分
            judgedLayout.setVisibility(View.VISIBLE);
            initHwJudgedLayout();
        }
    }

    private void initHwUnfinishedLayout() {
        //普通作业，需要显示作业title+截止时间+描述
        ((TextView) findViewById(R.id.atd_task_description)).setText(task.finishConfig.typeStr);
        TextView startTime = findViewById(R.id.atd_task_startTime);
        TextView endTime = findViewById(R.id.atd_task_endTime);
        startTime.setText(Utils.getApp().getString(R.string.st_string_id408) + CommonUtils.GetChineseDateString(task.startTime));
        endTime.setText(Utils.getApp().getString(R.string.st_string_id409) + CommonUtils.GetChineseDateString(task.endTime));
    }

    private void initHwFinishedLayout() {
        View suggestScoreLayout = findViewById(R.id.atd_hw_suggestScoreLayout);
        TextView suggestScoreText = findViewById(R.id.atd_hw_suggestScoreText);
        TextView suggestScoreTip = findViewById(R.id.atd_hw_suggestScoreTip);
        TextView noSuggestScoreText = findViewById(R.id.atd_hw_noSuggestScoreText);
        // A null suggested score shows the no-score text; the score views are only made visible
        // when a value exists.
        if (studentHomework.suggestScore != null) {
            suggestScoreLayout.setVisibility(View.VISIBLE);
            suggestScoreTip.setVisibility(View.VISIBLE);
            suggestScoreText.setText("" + studentHomework.suggestScore);
        } else {
            noSuggestScoreText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the reviewed state: a medal badge when medalType is 1, the teacher score as a comment
     * image or as stars, the written comment with the reviewer's name, and a row of audio
     * comments. The comment divider is hidden when either the written comment or the audio row is
     * absent.
     */
    private void initHwJudgedLayout() {
        ImageView goodImage = findViewById(R.id.atd_hw_goodImg);
        if (studentHomework.medalType != null && studentHomework.medalType == 1) {
            //优秀作业
            goodImage.setVisibility(View.VISIBLE);
        } else {
            goodImage.setVisibility(View.GONE);
        }
        //设置老师评阅分数
        LinearLayout teacherScoreLayout = findViewById(R.id.atd_hw_teacherScore_layout);
        ImageView judgedCommentImage = findViewById(R.id.atd_hw_judged_score_comment_img);
        TextView teacherScoreText = (TextView) findViewById(R.id.atd_hw_teacherScoreText);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.atd_hw_teacherScoreRatingBar);
        if (homework.studentScoreShowType == 2) {
            teacherScoreLayout.setVisibility(View.GONE);
            judgedCommentImage.setVisibility(View.VISIBLE);
            List<Integer> studentScoreCommentThresholds = homework.studentScoreCommentThresholds;
            // Same threshold ladder as the suggested score, applied to the teacher's score; for
            // example, with thresholds [60, 70, 80, 90], a score of 59 shows img_good.
            if (studentHomework.score < studentScoreCommentThresholds.get(0)) {
                judgedCommentImage.setImageResource(R.drawable.img_good);
            } else if (studentHomework.score < studentScoreCommentThresholds.get(1)) {
                judgedCommentImage.setImageResource(R.drawable.img_great);
            } else if (studentHomework.score < studentScoreCommentThresholds.get(2)) {
                judgedCommentImage.setImageResource(R.drawable.img_excellent);
            } else if (studentHomework.score < studentScoreCommentThresholds.get(3)) {
                judgedCommentImage.setImageResource(R.drawable.img_amazing);
            } else {
                judgedCommentImage.setImageResource(R.drawable.img_perfect);
            }
        } else {
            teacherScoreLayout.setVisibility(View.VISIBLE);
            judgedCommentImage.setVisibility(View.GONE);
            //设置学生个人数据
            teacherScoreText.setText("" + studentHomework.score);
            ratingBar.setIsIndicator(true);
            // Each star stands for 20 points: fullScore 100 gives 5 stars, and a score of 85 gives
            // a rating of 4.25. The integer cast drops any remainder, so fullScore 90 gives 4
            // stars.
            ratingBar.setNumStars((int) (studentHomework.fullScore / 20));
            ratingBar.setRating(studentHomework.score / 20f);
        }
        TextView teacherComment = (TextView) findViewById(R.id.atd_hw_teacherComment);
        View commentDivider = findViewById(R.id.atd_hw_commentDivider);
        GridLayout teacherAudioLayout = (GridLayout) findViewById(R.id.atd_hw_teacherAudio);
        //老师评阅
        if (StringUtils.isNotEmpty(studentHomework.comment)) {
            SpannableStringBuilder name = new SpannableStringBuilder();
            String orgName = GlobalSettingManager.getOrgName();
            // The name shown in bold is the reviewing teacher's if present, otherwise the
            // organization name from the global settings, followed by a full-width colon and then
            // the comment.
            name.append(Html.fromHtml("<b>" + (studentHomework.judgedTeacher != null ? studentHomework.judgedTeacher.name : orgName) + "：</b>"));
            name.append(studentHomework.comment);
            teacherComment.setText(name);
        } else {
            teacherComment.setVisibility(View.GONE);
            commentDivider.setVisibility(View.GONE);
        }
        if (studentHomework.audioCmtDataList != null && studentHomework.audioCmtDataList.size() > 0) {
            //老师语音评阅
            List<String> audioCommentList = new ArrayList<>();
            // Entries with an empty URL are skipped, so the number of columns counts only the
            // playable audio items, each mapped to its local download path.
            for (MediaData mediaData : studentHomework.audioCmtDataList) {
                if (StringUtils.isNotEmpty(mediaData.mediaUrl))
                    audioCommentList.add(homeworkManager.getDownloadSavePath(mediaData.mediaUrl));
            }
            teacherAudioLayout.setColumnCount(audioCommentList.size());
            for (int i = 0; i < audioCommentList.size(); i++) {
                GridLayout.Spec rowSpec = GridLayout.spec(0);
                // i is always less than the list size, so the modulo leaves the column equal to i
                // and every clip sits in row 0 in its own column.
                GridLayout.Spec colSpec = GridLayout.spec(i % audioCommentList.size());
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, colSpec);
                params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                params.width = GridLayout.LayoutParams.WRAP_CONTENT;
                // The 12dp right margin goes on every clip except the last, giving spacing only
                // between items.
                if (i < audioCommentList.size() - 1)
                    params.rightMargin = ConvertUtils.dp2px(12);
                SimpleAudioView audioView = new SimpleAudioView(mActivity);
                audioView.setAudioPath(audioCommentList.get(i));
                teacherAudioLayout.addView(audioView, params);
            }
        } else {
            teacherAudioLayout.setVisibility(View.GONE);
            commentDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a 20dp share icon on the button and, for status 2 or 3, shows the button with a dialog
     * offering two share targets that both call shareHwTo with the student homework id. For other
     * statuses the button's visibility is left as the layout defines it.
     */
    private void initShareView() {
        TextView shareButton = findViewById(R.id.atd_hwcover_share_btn);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_share);
        if (drawable != null) {
            // setCompoundDrawablesRelative draws using the drawable's own bounds, so they are set
            // here first; a null drawable passes through as no icon.
            drawable.setBounds(0, 0, DensityUtils.dip2px(this, 20), DensityUtils.dip2px(this, 20));
        }
        shareButton.setCompoundDrawablesRelative(drawable, null, null, null);

        if (studentHomework.status == 3 || studentHomework.status == 2) {
//                作业已批改/作业已完成，可以分享
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击分享给微信好友
                            Log.i(TAG, "onClick WxFriends studentHwId: " + studentHomework.id);
                            shareHwTo(studentHomework.id, ShareUtils.ShareType.WxFriends);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击分享到朋友圈
                            Log.i(TAG, "onClick WxTimeline studentHwId: " + studentHomework.id);
                            shareHwTo(studentHomework.id, ShareUtils.ShareType.WxTimeline);
                        }
                    });
                }
            });
        }
    }

    /**
     * Status 1 shows the do-homework bar; any other status shows the view-homework bar plus a
     * day-sign button. Both buttons hand this activity to homeworkManager.doOrSeeHw.
     */
    private void initBottomView() {
        View bottomLayout = findViewById(R.id.atd_bottom_layout);
        View finishLayout = findViewById(R.id.atd_bottom_finishLayout);
        if (studentHomework.status == 1) {
            bottomLayout.setVisibility(View.VISIBLE);
            finishLayout.setVisibility(View.GONE);
            findViewById(R.id.atd_doTask_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeworkManager.doOrSeeHw(StepDetailActivity.this);
                }
            });
        } else {
            bottomLayout.setVisibility(View.GONE);
            finishLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.atd_seeHw_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeworkManager.doOrSeeHw(StepDetailActivity.this);
                }
            });
            // Recomputes the share-picture flag from the stored step with the same null-to-true
            // fallback used in loadData, so the button hides only when the config explicitly sets
            // the flag false.
            final boolean isSharePictureEnabled = Optional.of(step)
                    .map(s -> s.event)
                    .map(e -> e.formConfig)
                    .map(conf -> conf.isSharePictureEnabled)
                    .orElse(true);
            View daysignBtn = findViewById(R.id.atd_seeDaySign_btn);
            daysignBtn.setVisibility(isSharePictureEnabled ? View.VISIBLE : View.GONE);
            daysignBtn.setOnClickListener(view -> {
                showDaySignImage();
            });
        }
    }

    /**
     * Renders the day-sign picture off screen and then uploads it. It returns early when the
     * activity is destroyed, when the server already has a picture, or when there is no data to
     * draw. If a cached file from an earlier attempt exists, it goes straight to upload. Otherwise
     * it inflates the layout into a 9:16 container, fills in text and images, loads the
     * background, draws the QR code on a worker thread, and captures the view 500 ms later. The
     * loading dialog is hidden on each failure path or by the upload chain.
     */
    private void createUploadDaySignImage() {
        //所有的特殊情况都放一起判断了
        if (isDestroyed() || StringUtils.isNotEmpty(step.sharePictureUrl) || step.sharePictureData == null)
            return;
        showLoading(Utils.getApp().getString(R.string.st_string_id411), STYLE_TRANSPARENT);
        // The cached file survives a failed upload because uploadDaySignImage deletes it only
        // after the server accepts it, so a retry skips re-rendering.
        if (FileUtils.isFileExists(localImagePath)) {
            uploadDaySignImage();
            return;
        }
        View mRootView = findViewById(R.id.root);
        pictureContainer = findViewById(R.id.atd_sharePicture_container);
        int rootH = mRootView.getHeight();
        int rootW = mRootView.getWidth();
        // Compares the root's height-to-width ratio with 16:9. For example, 1080x2340 gives about
        // 2.17, above 1.78, so the ratio is keyed on width; a 1080x1920 screen gives exactly 1.78
        // and is keyed on height.
        if (rootH * 1.0f / rootW > 16 * 1.0f / 9) {//超长，适配宽度
            pictureContainer.setRatio(RatioDatumMode.DATUM_WIDTH, 9, 16);
        } else {
            pictureContainer.setRatio(RatioDatumMode.DATUM_HEIGHT, 9, 16);
        }
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // The content view is passed only for layout parameters (attach is false); the view is
        // then added to the container with match-parent size.
        View inflateView = inflater.inflate(R.layout.inflate_event_daysignimg, (ViewGroup) findViewById(android.R.id.content), false);
        pictureContainer.addView(inflateView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ((TextView) inflateView.findViewById(R.id.ied_date_day)).setText(CommonUtils.GetSingleTypeString(step.sharePictureData.date, 3));
        ((TextView) inflateView.findViewById(R.id.ied_date_month)).setText(convertMonthStr(CommonUtils.GetSingleTypeString(step.sharePictureData.date, 2)));
        ((TextView) inflateView.findViewById(R.id.ied_date_year)).setText(CommonUtils.GetSingleTypeString(step.sharePictureData.date, 1));
        ((TextView) inflateView.findViewById(R.id.ied_event_name)).setText(step.sharePictureData.eventName);
        ImageView studentPortrait = inflateView.findViewById(R.id.ied_student_portrait);
        // The Optional chains tolerate missing fields; the student name prefers the
        // organization-student record and falls back to the plain studentName, then to an empty
        // string.
        String studentPortraitUrl = Optional.ofNullable(step)
                .map(st -> st.sharePictureData)
                .map(data -> data.studentPortraitUrl)
                .orElse("");
        Glide.with(this).load(studentPortraitUrl).into(studentPortrait);
        String studentName = Optional.ofNullable(step)
                .map(st -> st.sharePictureData)
                .map(SharePictureData::getOrganizationStudent)
                .map(OrganizationStudent::getStudentName)
                .orElseGet(() -> Optional.ofNullable(step)
                        .map(st -> st.sharePictureData)
                        .map(data -> data.studentName)
                        .orElse(""));
        ((TextView) inflateView.findViewById(R.id.ied_student_name)).setText(studentName);
        String finishCount = String.valueOf(step.sharePictureData.finishCount);
        ((TextView) inflateView.findViewById(R.id.ied_event_days)).setText(finishCount);
        ImageView org_logo = (ImageView) inflateView.findViewById(R.id.iv_org_logo);
        Glide.with(this).load(step.sharePictureData.orgLogoUrl).into(org_logo);
        ((TextView) inflateView.findViewById(R.id.ied_org_name)).setText(step.sharePictureData.orgName);
        ((TextView) inflateView.findViewById(R.id.ied_org_address)).setText(step.sharePictureData.orgAddress);
        // 技术支持描述
        TextView support = inflateView.findViewById(R.id.ied_support_text);
        // An empty tech-support text leaves the layout's default text in place.
        if (StringUtils.isNotEmpty(step.sharePictureData.techSupportText)) {
            support.setText(step.sharePictureData.techSupportText);
        }
        // Capture waits for the background bitmap; if it fails to load, a message is shown and no
        // picture is produced or uploaded.
        ImageManager.GetInstance().setImgLoadListener(mActivity, step.sharePictureData.backgroundImageUrl, new CustomTarget<Bitmap>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                showText(Utils.getApp().getString(R.string.st_string_id413));
                hideLoading();
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                ((ImageView) inflateView.findViewById(R.id.ied_bg_image)).setImageBitmap(resource);
                //绘制二维码放在子线程
                ThreadUtils.getSinglePool().execute(() -> {
                    Bitmap qrCodeBitmap = QRCodeUtil.createQRCodeBitmap(step.sharePictureData.qrCodeUrl,
                            ConvertUtils.dp2px(72), ConvertUtils.dp2px(72),
                            "UTF-8", "L", "6",
                            Color.BLACK, ContextCompat.getColor(mActivity, R.color.gray_a));
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // Both runnables go to the same main handler, so the QR image is set before
                    // the delayed capture runs.
                    mainHandler.post(() -> {
                        ((ImageView) inflateView.findViewById(R.id.ied_qrCode_image)).setImageBitmap(qrCodeBitmap);
                    });
                    // The 500 ms delay gives the inflated view time to be measured and drawn; a
                    // zero width or height at that point means nothing can be captured, so it
                    // reports failure instead.
                    mainHandler.postDelayed(() -> {
                        if (inflateView.getWidth() <= 0 || inflateView.getHeight() <= 0) {
                            hideLoading();
                            showText(Utils.getApp().getString(R.string.st_string_id414));
                        } else {
                            Bitmap bitmap = ConvertUtils.view2Bitmap(inflateView);
                            // The bitmap is written as PNG to localImagePath, and the final true
                            // argument lets ImageUtils recycle it after saving; a null bitmap or a
                            // failed save is reported as a failure.
                            boolean success = bitmap != null && ImageUtils.save(bitmap, localImagePath, Bitmap.CompressFormat.PNG, true);
                            if (success) {
                                uploadDaySignImage();
                            } else {
                                hideLoading();
                                showText(Utils.getApp().getString(R.string.st_string_id414));
                            }
                        }
                    }, 500);
                });
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Fits a box of width-to-height ratio scale inside the screen. With 1080x2340 and scale
     * 0.5625, 1080/0.5625 = 1920 fits the height, so the result is 1080x1920; 2340*0.5625 ≈ 1316
     * exceeds the width, so the second branch is skipped. At least one branch always applies, and
     * when both do, as at 1080x1920, the second overwrites the first with the same values.
     */
    private RelativeLayout.LayoutParams getAdapterWidthHeight(int screenWidth, int screenHeight, float scale) {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

//按照图片的比例（截图后的高宽值）来，这里是宽取屏幕宽，高等比例增减
        if (screenWidth / scale <= screenHeight) {
            params.width = screenWidth;
            params.height = (int) (screenWidth / scale);
        }

        if (screenHeight * scale <= screenWidth) {
            params.width = (int) (screenHeight * scale);
            params.height = screenHeight;
        }
        return params;
    }

    /**
     * Three chained requests: upload the cached file, register the returned file name with the
     * step to get its share-picture URL, then download that URL to the shared save path and show
     * it. Each failure reports the error and hides loading, leaving the remaining steps undone.
     */
    private void uploadDaySignImage() {
        UploadFileManager.getInstance().uploadFile(localImagePath, new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onProgress(float fraction) {

            }

            @Override
            public void onSuccess(UploadResultResponse response) {
                networkManager.uploadSharePicture(stepId, response.fileName, new RequestListener<EventStepDetailResponse>() {
                    @Override
                    public void onSuccess(EventStepDetailResponse response) {
                        // Updating the field makes later showDaySignImage calls display the
                        // picture instead of generating a new one.
                        step.sharePictureUrl = response.step.sharePictureUrl;
                        // The local render is deleted only after registration succeeds, so a
                        // failed upload or registration keeps it for the cached-file shortcut in
                        // createUploadDaySignImage.
                        FileUtils.delete(localImagePath); //删除成功的图片
                        networkManager.downloadFile(step.sharePictureUrl, GlobalSettingManager.GetDownloadSavePath(step.sharePictureUrl), false, new DownloadListener() {
                            @Override
                            public void onSuccess(File file) {
                                hideLoading();
                                showDaySignImage();
                            }

                            @Override
                            public void onProgress(float fraction) {

                            }

                            @Override
                            public void onFailure(BaseException e, Throwable t) {
                                networkManager.handleNetworkFailure(e, t);
                                hideLoading();
                            }
                        });
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable t) {
                        networkManager.handleNetworkFailure(e, t);
                        hideLoading();
                    }
                });
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                networkManager.handleNetworkFailure(e, t);
                hideLoading();
            }
        });
    }

    /**
     * Shows the downloaded day-sign picture in a non-cancelable dialog with a close button and a
     * share button, reading the image from the same save path that loadData and uploadDaySignImage
     * download to. With no picture URL it starts generation instead, which calls back here after
     * the upload chain finishes.
     */
    private void showDaySignImage() {
        if (StringUtils.isNotEmpty(step.sharePictureUrl)) {
            CommonSlideDialog commonSlideDialog = new CommonSlideDialog();

            View inflateView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_daysign, null);
            inflateView.findViewById(R.id.dd_closeBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonSlideDialog.dissmissDialog();
                }
            });
            ImageManager.GetInstance().displayLocalImage(mActivity,
                    GlobalSettingManager.GetDownloadSavePath(step.sharePictureUrl),
                    (ImageView) inflateView.findViewById(R.id.dd_image));
            inflateView.findViewById(R.id.dd_share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDaySignPicture(true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDaySignPicture(false);
                        }
                    });
                }
            });
            commonSlideDialog.setContentView(inflateView);
            commonSlideDialog.setCancelable(false);
            // The dialog is shown only while activityState is RUN and the fragment is not already
            // added; otherwise the call does nothing.
            if (!commonSlideDialog.isAdded() && activityState == ActivityState.RUN)
                commonSlideDialog.show(getSupportFragmentManager(), "");
        } else {
            createUploadDaySignImage();
        }
    }

    /**
     * Loads the saved picture and, if sharing is enabled and the bitmap exists, registers an
     * IWXAPI client with the configured app id, hands over the image, and then notifies the server
     * with no listener. The first button of the share dialog passes true and the second passes
     * false.
     */
    private void shareDaySignPicture(boolean isWechat) {
        String filePath = GlobalSettingManager.GetDownloadSavePath(step.sharePictureUrl);
        Bitmap bitmap = ImageUtils.getBitmap(filePath);
        if (!WxUtils.isShareEnable) {
            // The bitmap is already loaded at this point, but sharing stops here with a fixed
            // toast when sharing is switched off.
            ToastUtils.showShort("学校分享功能服务暂未开启");
            return;
        }
        if (bitmap != null) {
            IWXAPI weChatAPI = WXAPIFactory.createWXAPI(mActivity, GlobalSettingManager.GetWxAppId(mActivity)); //微信分享
            weChatAPI.registerApp(GlobalSettingManager.GetWxAppId(mActivity));
            WxUtils.shareImgByPath(weChatAPI, bitmap, filePath, isWechat);
            networkManager.notifySharePictureShare(step.id, null);
        } else {
            showText(Utils.getApp().getString(R.string.st_string_id416));
        }
    }

    /**
     * Maps a two-digit month string to an English label; "03" gives "Mar". A value outside "01" to
     * "12", such as "3", returns an empty string, and a null value throws when the switch runs.
     */
    private String convertMonthStr(String monthStr) {
        String res = "";
        switch (monthStr) {
            case "01":
                res = "Jan";
                break;
            case "02":
                res = "Feb";
                break;
            case "03":
                res = "Mar";
                break;
            case "04":
                res = "Apr";
                break;
            case "05":
                res = "May";
                break;
            case "06":
                res = "June";
                break;
            case "07":
                res = "July";
                break;
            case "08":
                res = "Aug";
                break;
            case "09":
                res = "Sept";
                break;
            case "10":
                res = "Oct";
                break;
            case "11":
                res = "Nov";
                break;
            case "12":
                res = "Dec";
                break;
        }
        return res;
    }

    /**
     * 显示自定义进度
     */
    private void showProgressView() {
        // Removes any existing progress view first, so repeated calls keep only one.
        hideProgressView();
        progressView = showCustomProgressView(Utils.getApp().getString(R.string.st_string_id417));
    }
}
