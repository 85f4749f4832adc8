/*
 * Opens question-bank homework for preview or publishing. preview fetches homework for the given
 * question ids and rejects it if it has no configured questions. It then fills in book, lesson and
 * title details when both are given and stores the homework in the HomeworkManager singleton.
 * After a compatibility check it either opens publishing or calls getHomeworkFiles. That method
 * downloads the stored homework's files behind a progress view and opens QBHwCommonActivity with
 * it, so setHomework must come before it.
 */
package com.zalbevia.teacher.activity.questionBank;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.publishhw.MixPublishActivity;
import com.zalbevia.teacher.activity.questionBank.hw.QBHwCommonActivity;
import com.zalbevia.teacher.consts.HwTypeConsts;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.vo.BookSelectResult;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.HwDetailResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Lesson;
import com.zalbevia.student.utils.DataUtils;

import java.util.List;

public class QBPreviewManager {

    //注意, 应该只用于获取已配题的作业
    public static void preview(BaseActivity activity, List<Integer> qids, List<Lesson> lessons, Book book,boolean purePublish) {
        // The loading view shown here is hidden in both the success and the failure callback.
        activity.showLoading("", BaseActivity.STYLE_TRANSPARENT);
        activity.getNetworkManager().getHomeworkPreview((byte) 16, (byte) 4, Utils.getApp().getString(R.string.te_string_id391), null, qids, null, new RequestListener<HwDetailResponse>() {
            @Override
            public void onSuccess(HwDetailResponse object) {
                activity.hideLoading();
                Homework h = object.homework;
                // Homework with no question package or an empty configured list is reported and
                // never stored in the manager.
                if (h.qbQuestionPackage == null || DataUtils.isListEmpty(h.qbQuestionPackage.configuredQuestions)) {
                    activity.showText(Utils.getApp().getString(R.string.te_string_id511));
                } else {
                    // Book details and a generated title are applied only when both lessons and
                    // book are given; otherwise the homework is stored as the server sent it.
                    if (lessons != null && book != null) {
                        // 为作业填充属性
                        BookSelectResult bookSelectResult = new BookSelectResult();
                        bookSelectResult.bookName = book.info;
                        bookSelectResult.bookLessons = lessons;
                        h.bookId = book.id;
                        h.nativeBookSelectResult = bookSelectResult;
                        h.info = getDefaultTitle(lessons);
                    }
                    HomeworkManager h_manager = HomeworkManager.GetInstance();
                    h_manager.setHomework(h);
                    // Runs after setHomework because it checks the homework just stored in the
                    // singleton.
                    if (!h_manager.checkCompatibility()) {
                        activity.showText(Utils.getApp().getString(R.string.te_string_id510));
                    } else if(purePublish){
                        MixPublishActivity.Start(activity, 7);
                    } else {
                        // Mode 1 is passed through unchanged to QBHwCommonActivity once the
                        // download succeeds.
                        getHomeworkFiles(activity, (byte) 1); //下载作业
                    }
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                activity.getNetworkManager().handleNetworkFailure(exception, throwable);
                activity.hideLoading();
            }
        });
    }

    //下载作业文件
    public static void getHomeworkFiles(BaseActivity activity,byte mode) {
        // Progress starts at zero and then follows the manager's onProgress percentages until
        // onFinish hides it.
        activity.showProgressView();
        activity.updateProgressView(0);
        HomeworkManager.GetInstance().downloadHwFiles(activity.getNetworkManager(), false, new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean success, List<BaseException> exceptionList) {
                activity.hideProgressView();
                if (success) {
                    Homework homework = HomeworkManager.GetInstance().getHomework();
                    // Reads the homework back from the singleton, which is the one set by preview
                    // or by an earlier caller.
                    QBHwCommonActivity.Start(activity, homework,mode);
                } else {
                    if (exceptionList != null && exceptionList.size() > 0) {
                        // Only the first collected exception is reported; a failure with no
                        // exceptions shows a generic message.
                        activity.getNetworkManager().handleNetworkFailure(exceptionList.get(0), null);
                    } else {
                        activity.showText(Utils.getApp().getString(R.string.te_string_id422));
                    }
                }
            }

            @Override
            public void onProgress(float percent) {
                activity.updateProgressView(percent);
            }
        });
    }

    /**
     * Builds the QB_EXERCISE prefix plus a colon, followed by the info of the first lesson whose
     * info is non-null; for lesson infos null, "Unit 2", "Unit 3", the result is the prefix, a
     * colon and "Unit 2".
     */
    private static String getDefaultTitle(List<Lesson> lessons) {
        StringBuilder sb = new StringBuilder();
        sb.append(HwTypeConsts.QB_EXERCISE + ":");
        boolean flag = true;
        for (Lesson lesson : lessons) {
            if (lesson.info != null) {
                flag = false;
                sb.append(lesson.info);
                break;
            }
        }
        // When no lesson has info, including an empty list, the trailing colon is dropped, but
        // only if it is the first colon in the text, leaving just the prefix.
        if (flag && sb.length() > 0 && sb.indexOf(":") == sb.length() - 1) {
            sb.deleteCharAt(sb.lastIndexOf(":"));
        }
        return sb.toString();
    }
}
