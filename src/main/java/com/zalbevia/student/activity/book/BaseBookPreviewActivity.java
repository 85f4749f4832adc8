/*
 * Fetches a practice version of the current homework for a chosen type and mode, downloads its
 * files, then opens the exercise screen that matches the homework type and mode.
 * gotoSelectTypeMode starts the chain. Its network callback hands the stored homework to
 * downloadLessonDetailData, and that method's success callback calls gotoExerciseActivity. The
 * homework held by homeworkManager is read at the start and replaced before the download. After a
 * screen is launched, onJumpMode closes this activity unless a subclass overrides it.
 */
package com.zalbevia.student.activity.book;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.VideoWebViewActivity;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.activity.hw.HwCommonActivity;
import com.zalbevia.student.activity.hw.HwContentActivity;
import com.zalbevia.student.activity.hw.HwVerticalReadActivity;
import com.zalbevia.student.activity.hw.NewClickReadActivity;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.HwDetailResponse;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.HwTypeAndMode;

import java.util.List;

public class BaseBookPreviewActivity extends HwBaseActivity {

    /**
     * 前往练习
     */
    protected void gotoSelectTypeMode(final HwTypeAndMode value) {
        // Hidden at the start of either network callback and again once the download finishes,
        // whether it succeeds or fails.
        showLoading(Utils.getApp().getString(R.string.st_string_id302), STYLE_TRANSPARENT);
        Homework curHomework = homeworkManager.getHomework();
        // The ids are captured before the request because the manager's homework is replaced in
        // onSuccess. Copying them onto the returned homework keeps the same book, lesson and
        // topic.
        final int bookId = curHomework.bookId;
        final int lessonId = curHomework.lessonId;
        final int topicId = curHomework.topicId;

        networkManager.getHomeworkPreview(lessonId, topicId, value.type, value.mode, new RequestListener<HwDetailResponse>() {
            @Override
            public void onSuccess(HwDetailResponse response) {
                hideLoading();
                response.homework.bookId = bookId;
                response.homework.lessonId = lessonId;
                response.homework.topicId = topicId;
                homeworkManager.setHomework(response.homework);
                // If the stored homework fails the compatibility check, a message is shown and
                // nothing is downloaded or opened.
                if (!homeworkManager.checkCompatibility()) {
                    showText(Utils.getApp().getString(R.string.st_string_id303));
                    return;
                }

                downloadLessonDetailData(homeworkManager.getHomework(), value);
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(e, throwable);
            }
        });

    }

    /**
     * 下载作业课详细
     */
    private void downloadLessonDetailData(final Homework homework, final HwTypeAndMode hwTypeAndMode) {
        showProgressView();
        updateProgressView(0f);
        // Progress callbacks move the bar up from 0. On finish, the bar and the loading indicator
        // are hidden on both paths.
        homeworkManager.downloadHwFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean success, List<BaseException> exceptions) {
                if (success) {
                    hideProgressView();
                    hideLoading();
                    gotoExerciseActivity(homework, hwTypeAndMode); //下载全部完成，进入答题界面
                } else {
                    // Only the first exception is reported. With a null or empty list, the generic
                    // download message is shown instead.
                    if (exceptions != null && exceptions.size() > 0)
                        networkManager.handleNetworkFailure(exceptions.get(0), null);
                    else
                        showText(Utils.getApp().getString(R.string.st_string_id304));

                    hideProgressView();
                    hideLoading();
                }
            }

            @Override
            public void onProgress(float progress) {
                updateProgressView(progress);
            }
        });
    }

    /**
     * 进入习题页面
     */
    private void gotoExerciseActivity(Homework homework, HwTypeAndMode curTypeAndMode) {
        boolean needJump = true;
        byte mode = curTypeAndMode.mode;
        // Records the chosen type and mode on the homework and clears gotoModeTypeAndMode before
        // the homework is handed to the next screen.
        homework.curTypeAndMode = curTypeAndMode;
        homework.gotoModeTypeAndMode = null;
        // For example, type 4, 7 or 8 with mode 1 opens SongActivity, and with mode 2 it opens
        // HwContentActivity. Every listed type leaves needJump true, so onJumpMode runs even when
        // the mode matches no branch and nothing is opened.
        switch (homework.type) {
            case 1:
                if (mode == 1)
                    HorizontalReadActivity.Start(mActivity, homework);
                else if (mode == 2)
                    HwContentActivity.StartExercise(mActivity, homework);
                break;
            case 4:
            case 7:
            case 8:
                if (mode == 1)
                    SongActivity.StartExercise(mActivity, homework);
                else if (mode == 2)
                    HwContentActivity.StartExercise(mActivity, homework);
                break;
            case 6:
                if (mode == 1)
                    ClickReadPreviewActivity.StartExercise(mActivity, homework);
                else if (mode == 2)
                    NewClickReadActivity.StartExercise(mActivity, homework);
                break;
            case 9:
                if (mode == 1)
                    TextReadActivity.StartExercise(mActivity, homework);
                else if (mode == 2)
                    HwContentActivity.StartExercise(mActivity, homework);
                break;
            case 10:
                if (mode == 1)
                    VerticalReadActivity.Start(mActivity, homework);
                else if (mode == 2)
                    HwVerticalReadActivity.Start(mActivity, homework);
                break;
            case 11:
                if (mode == 1)
                    showText(Utils.getApp().getString(R.string.st_string_id305));
                else if (mode == 2)
                    HwContentActivity.StartExercise(mActivity, homework);
                else if (mode == 3)
                    HwCommonActivity.StartExercise(mActivity, homework);
                else if (mode == 4)
                    HwCommonActivity.StartExercise(mActivity, homework);
                break;
            case 12:
                // Requires at least one topic. It opens the first topic's web URL whatever the
                // mode is.
                VideoWebViewActivity.Start(mActivity, homework.topics.get(0).customWebUrl);
                break;
            // Unknown types show a message and keep this activity open.
            default:
                showText(Utils.getApp().getString(R.string.st_string_id306));
                needJump = false;
                break;
        }
        if (needJump) {
            onJumpMode();
        }
    }

    /**
     * Runs after a listed type is handled. By default it finishes this activity, and subclasses
     * can override it to stay.
     */
    protected void onJumpMode() {
        finish();
    }

    private void showProgressView() {
        // Hides any existing progress view first, so only one is shown at a time.
        hideProgressView();

        progressView = showCustomProgressView(Utils.getApp().getString(R.string.st_string_id302), STYLE_TRANSPARENT);
    }

}
