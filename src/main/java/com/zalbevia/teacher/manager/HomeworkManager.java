/*
 * Holds the homework a teacher is viewing, judging or publishing as shared state, keeps a cursor
 * over its topics and questions, and runs batches of file transfers that end in one server
 * request. setHomework, setStudentHomework and setHwInfoResponse fill the model and reset batch
 * state. The navigation methods move curTopicIndex and curQuestionIndex across each topic's
 * question list. The publish, judge, reject and topic flows start uploads through
 * uploadSequenceMedia, uploadAnswerAudio or uploadVideoCover, and each upload releases one
 * Semaphore permit when it finishes. A background thread then acquires one permit per file and
 * posts to the caller's Handler, which either reports hasFailure or sends the request. isLoading,
 * hasFailure, progressList and exceptionList are shared by every batch, including those started by
 * the inner QBHwDelegate for type 16 homework, so most flows refuse to start while another one is
 * loading.
 */
package com.zalbevia.teacher.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.publishhw.customListen.EditCustomListenReadActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.BatchDownloadRequestListener;
import com.zalbevia.teacher.network.ProgressRequestListener;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.HwInfoResponse;
import com.zalbevia.teacher.response.SubmitJudgeResponse;
import com.zalbevia.teacher.response.TopicDetailResponse;
import com.zalbevia.teacher.response.UploadResultResponse;
import com.zalbevia.teacher.response.vo.Answer;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.HwConfig;
import com.zalbevia.teacher.response.vo.JudgeAnswer;
import com.zalbevia.teacher.response.vo.MediaData;
import com.zalbevia.teacher.response.vo.MediaFileData;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.QuestionSelection;
import com.zalbevia.teacher.response.vo.RejectAnswer;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.response.vo.TopicContent;
import com.zalbevia.teacher.response.vo.TopicContents;
import com.zalbevia.teacher.response.vo.qb_question.structures.ConfiguredQuestion;
import com.zalbevia.teacher.response.vo.qb_question.structures.MediaItem;
import com.zalbevia.teacher.response.vo.qb_question.structures.QBQuestionSelection;
import com.zalbevia.teacher.response.vo.qb_question.structures.QBStudentAnswer;
import com.zalbevia.teacher.response.vo.qb_question.structures.QuestionSelectionItem;
import com.zalbevia.teacher.response.vo.qb_question.structures.QuestionStem;
import com.zalbevia.teacher.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.teacher.utils.BezierUtils;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.TopicUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Used as a lazily created singleton. The Context given to the constructor is not kept, so only
 * the first GetInstance(Context) call creates anything, and later contexts are ignored.
 */
public class HomeworkManager {

    public final static double RIGHT_SCORE = 80.0;

    /**
     * Created once by GetInstance(Context) and then returned to every caller of either GetInstance
     * overload.
     */
    private static HomeworkManager instance;

    /**
     * Double-checked locking. The outer null test avoids taking the lock on later calls. The inner
     * test, made while holding the class lock, stops two threads that both saw null from each
     * building a manager.
     */
    public static HomeworkManager GetInstance(Context context) {
        if (instance == null) {
            synchronized (HomeworkManager.class) {
                if (instance == null) {
                    instance = new HomeworkManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns null until GetInstance(Context) has run at least once, so code that may run first
     * must use the other overload.
     */
    public static HomeworkManager GetInstance() {
        return instance;
    }


    /**
     * Built by setHomework only when the homework type is 16. For other types the field keeps
     * whatever delegate was set before, or null.
     */
    private QBHwDelegate qbHwDelegate;

    public QBHwDelegate getQbHwDelegate() {
        return qbHwDelegate;
    }

    private StudentHomework studentHomework;

    public StudentHomework getStudentHomework() {
        return studentHomework;
    }

    /**
     * Reads studentHomework.id straight away, so the argument must not be null. It also replaces
     * the progress and exception lists and clears isLoading and hasFailure, which lets a new batch
     * start after the student homework changes.
     */
    public void setStudentHomework(StudentHomework studentHomework) {
        this.studentHomework = studentHomework;
        this.fileHwId = studentHomework.id;

        exceptionList = Collections.synchronizedList(new ArrayList<>());
        progressList = Collections.synchronizedList(new ArrayList<>());
        isLoading = false;
        hasFailure = false;
    }


    /**
     * 作业实体
     */
    private Homework homework;
    /**
     * Used by getAnswerAudioRecordPath to keep recording file names apart for each student
     * homework. getFileHwId unboxes it, so it must be set through setStudentHomework before being
     * read.
     */
    private Long fileHwId;//初始化自studentHomework id

    public Homework getHomework() {
        return homework;
    }

    /**
     * Accepts null. In that case only the batch-state reset at the end runs. When the homework has
     * topics, the cursor moves to the first question and every question gets an Answer and default
     * texts, so later code can rely on them.
     */
    public void setHomework(Homework homework) {
        this.homework = homework;


        // QBHwDelegate's constructor reads homework.qbQuestionPackage, so homework of this type
        // must carry a package.
        if (homework != null && homework.type == 16) {
            qbHwDelegate = new QBHwDelegate(homework);
        }

        if (homework != null && homework.topics != null && homework.topics.size() > 0) {

            // Puts the cursor on global question 0. gotoQuestion clamps against getQuestionCount,
            // which reads every topic's question list. If the first topic is empty, the cursor
            // keeps its previous values.
            if (homework.topics.get(0) != null && homework.topics.get(0).questions.size() > 0) {
                gotoQuestion(0);
            }


            //补全题目回答、外语和中文数据
            for (Topic topic : homework.topics) {
                // A topic without a question list has nothing to fill in, so it is skipped before
                // the shared-content and answer steps.
                if (topic.questions == null) continue;

                /*重建圈选单词等交互数据*/
                if (topic.questionSharedContents != null && topic.questionSharedContents.size() > 0) {
                    TopicUtils.initArrangeData(topic);
                }

                for (Question question : topic.questions) {
                    // getJudgeAnswer and getLocalAnswerAudioCmtPath(Question) read answer.id
                    // without a null check. Placing an empty Answer here gives them an object to
                    // read instead of null.
                    if (question.answer == null) {
                        question.answer = new Answer();
                    }
                    // A null or empty text is replaced by an app string resource, so each question
                    // has both a foreign and a native text to show.
                    if (StringUtils.isEmpty(question.foreignText))
                        question.foreignText = Utils.getApp().getString(R.string.te_string_id1400);
                    if (StringUtils.isEmpty(question.nativeText))
                        question.nativeText = Utils.getApp().getString(R.string.te_string_id1401);
                }
            }

        }
        // New list instances and cleared flags, the same reset as setStudentHomework, so loading a
        // homework also ends any earlier batch's claim on isLoading.
        progressList = Collections.synchronizedList(new ArrayList<>());
        exceptionList = Collections.synchronizedList(new ArrayList<>());
        isLoading = false;
        hasFailure = false;

    }

    /**
     * setHomework runs before setStudentHomework, and shareEntranceTypeList is then written onto
     * the homework just set. So response.homework and response.studentHomework must both be
     * non-null when the response is.
     */
    public void setHwInfoResponse(HwInfoResponse response) {
        if (response != null) {
            setHomework(response.homework);
            setStudentHomework(response.studentHomework);
            homework.shareEntranceTypeList = response.shareEntranceTypeList;
        }
    }

    /**
     * The context is ignored. String resources are read through Utils.getApp(), and files through
     * GlobalSettingManager.
     */
    public HomeworkManager(Context context) {
    }

    public long getFileHwId() {
        return fileHwId;
    }

    /**
     * One slot per file in the running batch, each holding that file's last reported progress. A
     * slot is appended before each upload starts and is addressed by that upload's position
     * argument. updateBatchRequestProgress averages the slots.
     */
    private List<Float> progressList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Collects errors from every upload and from the final request of the running batch. The same
     * list object is handed to listener.onFinish, so a caller holding on to it will see it cleared
     * when the next batch starts.
     */
    private List<BaseException> exceptionList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set by any upload failure callback. The waiting thread reads it after the last permit to
     * choose between onFinish(false) and sending the request.
     */
    private boolean hasFailure;
    /**
     * Blocks a second batch while one runs. It is set true when a batch starts and back to false
     * in that batch's final success, failure or early-abort branch.
     */
    private boolean isLoading;

    /**
     * Gathers every media URL that the homework and the student homework refer to, on a background
     * thread, and passes them to networkManager.downloadFilesAsync. The listener's onFinish
     * receives the downloader's own success flag and exceptions. If a batch is already loading,
     * onFinish(false) is posted instead.
     */
    public void downloadHwFiles(NetworkManager networkManager, boolean credential, BatchRequestListener listener) {

        // Bound to the main looper because the isLoading check and the early onFinish happen on
        // the worker thread, while the caller expects callbacks on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());


        new Thread(() -> {
            if (isLoading) {
                handler.post(() -> {
                    if (null != listener) listener.onFinish(false, exceptionList);
                });
                return;
            }
            Semaphore semaphore = new Semaphore(0);

            // Cleared again only in the downloader's onFinish below, which also resets the cursor.
            isLoading = true;
            hasFailure = false;
            progressList.clear();
            exceptionList.clear();

            // A set, so a URL that several places refer to is downloaded once. Example: if a cover
            // and a question both point to the same URL u, u is listed once.
            Set<String> fileSet = new HashSet<>();

            if (homework == null) return;


            //音频评论
            if (studentHomework != null && studentHomework.audioCmtDataList != null && studentHomework.audioCmtDataList.size() > 0) {
                for (MediaData audioCmt : studentHomework.audioCmtDataList) {
                    if (StringUtils.isNotEmpty(audioCmt.mediaUrl)) {
                        fileSet.add(audioCmt.mediaUrl);
                    }
                }
            }

            //封面
            if (StringUtils.isNotEmpty(homework.coverUrl)) {
                fileSet.add(homework.coverUrl);
            }
            //音频介绍
            if (homework.audioDescData != null && StringUtils.isNotEmpty(homework.audioDescData.mediaUrl)) {
                fileSet.add(homework.audioDescData.mediaUrl);
            }
            //音频详情列表
            if (homework.audioDescDataList != null && homework.audioDescDataList.size() > 0) {
                for (MediaData f : homework.audioDescDataList) {
                    if (StringUtils.isNotEmpty(f.mediaUrl)) {
                        fileSet.add(f.mediaUrl);
                    }
                }
            }

            if (null != homework.topics) {
                for (Topic topic : homework.topics) {
                    if (StringUtils.isNotEmpty(topic.mediaUrl)) {
                        //大题描述音频
                        fileSet.add(topic.mediaUrl);
                    }
                    if (StringUtils.isNotEmpty(topic.imgUrl)) {
                        //大题描述
                        fileSet.add(topic.imgUrl);
                    }
                    //大题微课内容数据
                    if (topic.topicContents != null && topic.topicContents.contents != null && topic.topicContents.contents.size() > 0) {
                        for (TopicContent topicContent : topic.topicContents.contents) {
                            if (StringUtils.isNotEmpty(topicContent.audioUrl)) {
                                fileSet.add(topicContent.audioUrl);
                            }
                            if (StringUtils.isNotEmpty(topicContent.imageUrl)) {
                                fileSet.add(topicContent.imageUrl);
                            }
                            if (StringUtils.isNotEmpty(topicContent.videoUrl)) {
                                fileSet.add(topicContent.videoUrl);
                            }
                        }
                    }

                    // topic.questions is iterated without a null check, so each topic that reaches
                    // this point must carry a question list.
                    for (Question question : topic.questions) {
                        if (StringUtils.isNotEmpty(question.audioUrl)) {
                            //问题录音语音
                            fileSet.add(question.audioUrl);
                        }
                        if (question.answer != null) {
                            //回答
                            if (StringUtils.isNotEmpty(question.answer.mediaUrl)) {
                                fileSet.add(question.answer.mediaUrl);
                            }
                            //回答评论
                            if (StringUtils.isNotEmpty(question.answer.commentUrl)) {
                                fileSet.add(question.answer.commentUrl);
                            }
                        }
                        //1:n
                        if (!DataUtils.isListEmpty(question.answerList)) {
                            for (int j = 0; j < question.answerList.size(); j++) {
                                Answer answer = question.answerList.get(j);
                                if (StringUtils.isNotEmpty(answer.mediaUrl)) {
                                    fileSet.add(answer.mediaUrl);
                                }
                                if (StringUtils.isNotEmpty(answer.commentUrl)) {
                                    fileSet.add(answer.commentUrl);
                                }
                            }
                        }

                        //题目选项
                        if (question.questionSelections != null && question.questionSelections.selections != null && question.questionSelections.selections.size() > 0) {
                            for (QuestionSelection selection : question.questionSelections.selections) {
                                if (StringUtils.isNotEmpty(selection.audioUrl)) {
                                    fileSet.add(selection.audioUrl);
                                }
                                if (StringUtils.isNotEmpty(selection.imageUrl)) {
                                    fileSet.add(selection.imageUrl);
                                }
                            }
                        }
                    }
                }
            }


            //自由格式
            if (null != homework.qbQuestionPackage) {
                // Each configured question adds its own media, and sub-questions are walked only
                // one level down, through the top question's getSubQuestions.
                for (ConfiguredQuestion configuredQuestion : homework.qbQuestionPackage.configuredQuestions) {
                    QBQuestion question = configuredQuestion.getQuestion();

                    addQBQuestionDownloadSet(fileSet, question);
                    //子题
                    if (!DataUtils.isListEmpty(question.getSubQuestions())) {
                        for (QBQuestion subQuestion : question.getSubQuestions()) {
                            addQBQuestionDownloadSet(fileSet, subQuestion);
                        }
                    }

                }
            }

            // The raw ArrayList copy follows the HashSet's iteration order, so files are requested
            // in no particular order relative to the homework.
            networkManager.downloadFilesAsync(new ArrayList(fileSet), credential, new BatchDownloadRequestListener() {
                @Override
                public void onFinish(boolean success, List<BaseException> exceptions) {

                    // The cursor is moved back to the first topic and question after every
                    // download, whatever it pointed at before.
                    curQuestionIndex = 0;
                    curTopicIndex = 0;
                    isLoading = false;

                    if (null != listener) {
                        listener.onFinish(success, exceptions);
                    }
                }

                @Override
                public void onProgress(float percentage) {
                    listener.onProgress(percentage);
                }
            });
        }).start();


    }

    /**
     * 添加自有格式题目的文件到下载列表
     */
    private void addQBQuestionDownloadSet(Set<String> fileSet, QBQuestion question) {
        // Adds URLs from the student's answers first, then from stem items and selection items.
        // Only media items of types 4 and 5 add a URL, and every other item type in the stem or
        // selection adds nothing.
        if (!DataUtils.isListEmpty(question.getStudentAnswers())) {
            for (QBStudentAnswer answer : question.getStudentAnswers()) {
                //回答媒体
                if (StringUtils.isNotEmpty(answer.mediaUrl))
                    fileSet.add(answer.mediaUrl);
                //回答评论
                if (StringUtils.isNotEmpty(answer.commentUrl)) {
                    fileSet.add(answer.commentUrl);
                }
            }
        }


        //题干和选项中的媒体
        List<MediaItem> list = new ArrayList<>();
        // getContent() is used twice without a check, so each question passed in must have
        // content. The stem and the selection themselves may be null.
        QuestionStem stem = question.getContent().getStem();
        QBQuestionSelection selection = question.getContent().getSelection();
        if (stem != null) {
            list.addAll(stem.getItems());
        }
        if (selection != null) {
            // Each selection item adds exactly one media item to the list, and that item is then
            // filtered by type in the loop below.
            for (QuestionSelectionItem selectionItem : selection.getItems()) {
                list.add(selectionItem.getMediaItem());
            }
        }

        for (MediaItem item : list) {
            //音频
            if (item.getType() == 4) {
                if (StringUtils.isNotEmpty(item.getAudioUrl()))
                    fileSet.add(item.getAudioUrl());
            }
            //视频
            if (item.getType() == 5) {
                if (StringUtils.isNotEmpty(item.getVideoUrl()))
                    fileSet.add(item.getVideoUrl());
            }
        }
    }

    /**
     * Reads the topic at curTopicIndex, then the question at curQuestionIndex. It returns null
     * only when that topic has no questions, and an out-of-range index throws from List.get.
     */
    public Question getCurrentQuestion() {
        Topic topic = getCurrentTopic();
        if (topic.questions != null && topic.questions.size() > 0) {
            return topic.questions.get(curQuestionIndex);
        }
        return null;
    }

    /**
     * Matches by id across all topics without stopping, so if an id occurs twice the last match
     * wins. If nothing matches, the cursor is left unchanged. gotoQuestion(Question) stops at the
     * first match instead.
     */
    public void setCurrentQuestion(Question question) {
        List<Topic> topics = homework.topics;
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.questions != null && topic.questions.size() > 0) {
                for (int j = 0; j < topic.questions.size(); j++) {
                    if (topic.questions.get(j).id == question.id) {
                        curTopicIndex = i;
                        curQuestionIndex = j;
                    }
                }
            }
        }
    }

    /**
     * Turns the current answer's remote mediaUrl into its local download path through
     * GlobalSettingManager. It does not check that the file exists there.
     */
    public String getDownloadedAnswerPath() {
        Question curQuestion = getCurrentQuestion();
        if (curQuestion != null && curQuestion.answer != null) {
            return getDownloadSavePath(curQuestion.answer.mediaUrl);
        }
        return null;
    }


    /**
     * Cursor position: an index into homework.topics and an index into that topic's questions. The
     * navigation methods change these without bounds checks, so callers test isFirst and isLast
     * before moving; getCurTopicIndex is the only reader that clamps.
     */
    private int curTopicIndex;
    private int curQuestionIndex;

    /**
     * Returns null when there is no homework or no topics, but an out-of-range topicPos still
     * throws from List.get.
     */
    public Topic getTopic(int topicPos) {
        if (homework == null
                || homework.topics == null
                || homework.topics.size() == 0) {
            return null;
        }
        return homework.topics.get(topicPos);
    }

    /**
     * Decides whether this client can show the homework by checking numeric type codes against
     * fixed allow-lists. It checks the homework type first, then each topic through either the
     * arrange rules or the topic, question and answer type lists. It returns false at the first
     * mismatch and logs the value that failed.
     */
    public boolean checkCompatibility() {
        //支持的话返回true,否则返回false
        HashSet<Integer> hwTypes = new HashSet<>(); //允许的作业类型
        hwTypes.add(1);
        hwTypes.add(3);
        hwTypes.add(4);
        hwTypes.add(5);
        hwTypes.add(6);
        hwTypes.add(9);
        hwTypes.add(10);
        hwTypes.add(11);
        hwTypes.add(8);
        hwTypes.add(7);
        hwTypes.add(13);
        hwTypes.add(16);
        hwTypes.add(19);


        HashSet<Integer> topicTypes = new HashSet<>(); //允许的大题类型
        topicTypes.add(1);
        topicTypes.add(2);
        topicTypes.add(3);
        topicTypes.add(4);
        topicTypes.add(5);
        topicTypes.add(6);
        topicTypes.add(7);
        topicTypes.add(8);
        topicTypes.add(9);
        topicTypes.add(10);
        topicTypes.add(11);
        topicTypes.add(12);
        topicTypes.add(13);
        topicTypes.add(14);

        HashSet<Integer> qTypes = new HashSet<>(); //允许的小题类型
        qTypes.add(1);
        qTypes.add(2);
        qTypes.add(3);
        qTypes.add(4);
        qTypes.add(5);
        qTypes.add(6);
        qTypes.add(7);
        qTypes.add(8);
        qTypes.add(9);
        qTypes.add(11);
        qTypes.add(12);

        HashSet<Integer> aTypes = new HashSet<>(); //允许的问题录音类型
        aTypes.add(1);
        aTypes.add(2);
        aTypes.add(3);
        aTypes.add(4);
        aTypes.add(5);
        aTypes.add(6);
        aTypes.add(7);
        aTypes.add(8);

        if (null == homework) {
            Log.d("HomeworkManager", "homework null");
            return false;
        }
        if (!hwTypes.contains(new Integer(homework.type))) {
            Log.d("HomeworkManager", "homework type: " + homework.type);
            return false;
        }
        // homework.topics is iterated without a null check, so a homework that passes the type
        // test must have a topic list.
        for (Topic topic : homework.topics) {

            // A topic with shared content passes only if it has exactly one shared content and
            // every question is TYPE_ARRANGE_SINGLE_QUESTION. Its topic type and answer types are
            // not checked against the lists above.
            if (topic.questionSharedContents != null && topic.questionSharedContents.size() > 0) {
                if (topic.questionSharedContents.size() > 1) {
                    Log.d("HomeworkManager", "arrange topic size: " + topic.questionSharedContents.size());
                    return false;
                }

                for (Question question : topic.questions) {
                    if (question.type != Question.TYPE_ARRANGE_SINGLE_QUESTION) {
                        Log.d("HomeworkManager", "arrange question: " + question.type);
                        return false;
                    }
                }

            } else {
                if (!topicTypes.contains(new Integer(topic.type))) {
                    Log.d("HomeworkManager", "topic type: " + topic.type);
                    return false;
                }
                for (Question question : topic.questions) {
                    if (!qTypes.contains(new Integer(question.type))) {
                        Log.d("HomeworkManager", "question type: " + question.type);
                        return false;
                    }
                    if (!aTypes.contains(new Integer(question.answerType))) {
                        Log.d("HomeworkManager", "answer type: " + question.answerType);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Adds up the sizes of every topic's question list. Example: topics with 3, 0 and 2 questions
     * give 5. Each topic must carry a list, because a null one throws here.
     */
    public int getQuestionCount() {
        if (homework == null) return 0;
        int questionSizes = 0;
        if (homework.topics != null) {
            for (Topic topic : homework.topics) {
                questionSizes += topic.questions.size();
            }
        }
        return questionSizes;
    }

    /**
     * Reads without checks, so curTopicIndex must be in range. nextTopic, prevTopic, nextQuestion
     * and prevQuestion can move it past either end.
     */
    public Topic getCurrentTopic() {
        return homework.topics.get(curTopicIndex);
    }


    /**
     * 获取作业所有topic的question
     */
    public List<Question> getQuestionList() {
        // Lists the questions in topic order, so position i here is the same global index that
        // getQuestionByIndex, gotoQuestion(int) and getCurrentQuestionIndex use.
        List<Question> questionList = new ArrayList();
        if (homework == null || homework.topics == null) return questionList;
        List<Topic> topics = homework.topics;
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.questions != null && topic.questions.size() > 0) {
                questionList.addAll(topic.questions);
            }
        }

        return questionList;
    }

    /**
     * 根据题目index获取题目实体
     */
    public Question getQuestionByIndex(int index) {
        // Clamps index into the range 0 to count-1, then walks the topics while indexStart tracks
        // the global index of each topic's first question. Example: sizes 3 and 2, index 4. The
        // first topic ends at 3, which is not above 4, so indexStart becomes 3. The second ends at
        // 5, so it returns questions.get(1). With no questions at all, the index becomes -1 and
        // the result is null.
        if (homework == null) return null;

        if (index < 0) {
            index = 0;
        }
        if (index > (getQuestionCount() - 1)) {
            index = getQuestionCount() - 1;
        }

        List<Topic> topics = homework.topics;
        int indexStart = 0, indexEnd = 0;
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.questions != null && topic.questions.size() > 0) {
                indexEnd = indexStart + topic.questions.size();
                if (indexEnd <= index) {
                    indexStart = indexStart + topic.questions.size();
                    continue;
                }

                if (topic.questions != null && topic.questions.size() != 0) {
                    return topic.questions.get(index - indexStart);
                }
            }
        }
        return null;
    }

    /**
     * 根据题目id获取实体
     */
    public Question getQuestionById(int id) {
        // Linear search that returns the first question with this id, or null.
        if (homework == null) return null;
        if (homework.topics != null && homework.topics.size() > 0) {
            for (Topic topic : homework.topics) {
                if (topic.questions != null && topic.questions.size() > 0) {
                    for (Question q : topic.questions) {
                        if (id == q.id)
                            return q;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取作业所有topic id
     */
    public ArrayList<Integer> getHwTopicIds() {
        // Returns null without a homework. With one, topics must be non-null, and the ids come in
        // topic order.
        if (homework == null) return null;
        ArrayList<Integer> topicIds = new ArrayList<>();

        List<Topic> topics = homework.topics;
        for (Topic topic : topics) {
            topicIds.add(topic.id);
        }

        return topicIds;
    }

    /**
     * 获取作业所有题目id,不包括未选中的
     */
    public ArrayList<Integer> getHwQuestionIdList() {
        // Keeps the global order from getQuestionList and leaves out questions flagged
        // isUnSelected.
        if (homework == null) return null;
        ArrayList<Integer> questionIds = new ArrayList<>();

        List<Question> questions = getQuestionList();
        for (Question q : questions) {
            if (!q.isUnSelected) questionIds.add(q.id);
        }

        return questionIds;
    }

    /**
     * Clamps curTopicIndex into range and writes the clamped value back. With an empty topic list,
     * size-1 is -1, so the index ends up -1: a negative index is first raised to 0, then lowered
     * to -1.
     */
    public Integer getCurTopicIndex() {
        if (homework == null) {
            return null;
        }
        if (curTopicIndex < 0) {
            curTopicIndex = 0;
        }
        if (curTopicIndex > (homework.topics.size() - 1)) {
            curTopicIndex = homework.topics.size() - 1;
        }
        return curTopicIndex;
    }

    /**
     * 根据问题返回所在topic
     */
    public Topic getTopicByQuestion(Question question) {
        // Compares ids rather than references, so a copy of a question still finds its topic.
        if (homework == null) return null;

        List<Topic> topics = homework.topics;
        for (Topic topic : topics) {
            if (topic.questions != null && topic.questions.size() > 0) {
                for (Question q : topic.questions) {
                    if (q.id == question.id) {
                        return topic;
                    }

                }
            }
        }
        return null;
    }

    /**
     * The boxed score is null until a score is set, and checkHomeworkJudge uses that null to tell
     * judged homework from unjudged homework.
     */
    public Integer getTotalScore() {
        return getStudentHomework().score;
    }

    public void setTotalScore(int score) {
        getStudentHomework().score = score;
    }

    /**
     * Stores the comment on the current answer in memory only. getJudgeAnswer and getRejectAnswer
     * later copy it into the payload that is sent.
     */
    public void setCurrentAnswerComment(String comment) {
        Question curQuestion = getCurrentQuestion();
        if (curQuestion != null && curQuestion.answer != null) {
            curQuestion.answer.comment = comment;
        }
    }

    /**
     * With isFirstQuestion false, the cursor moves to the topic's last question. If that topic has
     * no questions, curQuestionIndex keeps its previous value.
     */
    public void gotoTopic(int topicIndex, boolean isFirstQuestion) {
        curTopicIndex = topicIndex;
        Topic topic = homework.topics.get(topicIndex);
        if (isFirstQuestion) {
            curQuestionIndex = 0;
        } else if (topic.questions != null && topic.questions.size() > 0) {
            curQuestionIndex = topic.questions.size() - 1;
        }
    }

    /**
     * Matches by id and moves only the topic index. curQuestionIndex is left as it was and may be
     * past the end of the new topic's list.
     */
    public void gotoTopic(Topic topic) {
        if (homework == null) return;
        for (int i = 0; i < homework.topics.size(); i++) {
            Topic t = homework.topics.get(i);
            if (topic.id == t.id) {
                curTopicIndex = i;
                break;
            }
        }
    }

    public boolean isFirstTopic() {
        return curTopicIndex == 0;
    }

    /**
     * Uses >= so that an index already past the end also counts as the last topic.
     */
    public boolean isLastTopic() {
        return curTopicIndex >= (homework.topics.size() - 1);
    }

    /**
     * No bounds check, so call it only when isLastTopic is false. The question index restarts at
     * 0.
     */
    public void nextTopic() {
        curTopicIndex++;
        curQuestionIndex = 0;
    }

    /**
     * No bounds check, so call it only when isFirstTopic is false.
     */
    public void prevTopic() {
        curTopicIndex--;
        curQuestionIndex = 0;
    }

    /**
     * Returns false if any later topic has questions, so trailing empty topics are ignored.
     * Otherwise the cursor is last when curQuestionIndex reaches the current topic's final index.
     * Example: topics sized 2 and 0 with the cursor at (0,1). Topic 1 is empty, and 1 < 1 fails,
     * so the result is true.
     */
    public boolean isLastQuestion() {
        if (curTopicIndex < (homework.topics.size() - 1)) {
            // 看后续大题是否有题目
            for (int i = curTopicIndex + 1; i < homework.topics.size(); i++) {
                if (homework.topics.get(i).questions != null && homework.topics.get(i).questions.size() > 0) {
                    return false;
                }
            }
        }

        Topic topic = getCurrentTopic();
        if (topic.questions != null && curQuestionIndex < (topic.questions.size() - 1)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only position (0,0) counts as first, even when topic 0 is empty and the first real question
     * sits in a later topic.
     */
    public boolean isFirstQuestion() {
        return curTopicIndex == 0 && curQuestionIndex == 0;
    }

    /**
     * At a topic's last question, or in an empty topic where size-1 is -1, it moves to question 0
     * of the next topic. That topic may also be empty, because empty topics are not skipped here.
     */
    public void nextQuestion() {
        Topic topic = getCurrentTopic();
        if (curQuestionIndex >= (topic.questions.size() - 1)) {
            curTopicIndex++;
            curQuestionIndex = 0;
        } else {
            curQuestionIndex++;
        }
    }

    /**
     * At question 0 it steps back one topic and lands on that topic's last question, or on 0 if
     * the topic is empty. Calling it at topic 0 makes curTopicIndex -1, and getCurrentTopic then
     * throws.
     */
    public void prevQuestion() {
        if (curQuestionIndex == 0) {
            curTopicIndex--;
            Topic topic = getCurrentTopic();
            if (topic.questions.size() > 0) {
                curQuestionIndex = topic.questions.size() - 1;
            } else {
                curQuestionIndex = 0;
            }
        } else {
            curQuestionIndex--;
        }
    }

    public int getCurQuestionIndex() {
        return curQuestionIndex;
    }

    public void setCurQuestionIndex(int curQuestionIndex) {
        this.curQuestionIndex = curQuestionIndex;
    }


    /**
     * The global index is the sum of the question counts of all topics before curTopicIndex, plus
     * curQuestionIndex. Example: sizes 3 and 2 with cursor (1,1) give 3+1 = 4, which matches
     * getQuestionByIndex(4).
     */
    public int getCurrentQuestionIndex() {
        if (homework == null) return 0;
        List<Topic> topics = homework.topics;
        int questionIndex = 0;
        for (int i = 0; i < curTopicIndex; i++) {
            Topic topic = topics.get(i);
            questionIndex += topic.questions.size();
        }
        questionIndex += curQuestionIndex;
        return questionIndex;
    }


    /**
     * The inverse of getCurrentQuestionIndex. It clamps the index, then finds the topic whose
     * range from indexStart up to, but not including, indexEnd holds it. Example: sizes 3, 0 and 2
     * with index 3. Topics 0 and 1 both end at 3, so the cursor lands on (2,0). Every topic's
     * question list is read without a null check.
     */
    public void gotoQuestion(int questionIndex) {
        if (questionIndex < 0) {
            questionIndex = 0;
        }
        if (questionIndex > (getQuestionCount() - 1)) {
            questionIndex = getQuestionCount() - 1;
        }

        int indexStart = 0;
        int indexEnd = 0;
        for (int i = 0; i < homework.topics.size(); i++) {
            Topic topic = homework.topics.get(i);
            indexEnd = indexStart + topic.questions.size();
            if (indexEnd <= questionIndex) {
                indexStart += topic.questions.size();
                continue;
            }

            curTopicIndex = i;
            curQuestionIndex = questionIndex - indexStart;
            break;
        }

    }

    /**
     * Stops at the first question with a matching id. If nothing matches, the cursor stays where
     * it was.
     */
    public void gotoQuestion(Question question) {
        if (homework == null) return;
        for (int i = 0; i < homework.topics.size(); i++) {
            Topic topic = homework.topics.get(i);
            for (int j = 0; j < topic.questions.size(); j++) {
                if (topic.questions.get(j).id == question.id) {
                    curTopicIndex = i;
                    curQuestionIndex = j;
                    return;
                }
            }
        }
    }


    /**
     * Mode 1 wins over the homework type. Types that are not listed, or missing data, return -1,
     * which is not a drawable id, so callers must test for it before using the result.
     */
    public int getTypeImgResByHw() {
        if (homework == null || studentHomework == null) return -1;

        if (studentHomework.mode == 1) {
            return R.drawable.ic_trainear;
        }

        switch (homework.type) {
            case 3:
            case 5:
                return R.drawable.ic_video_record;
            case 1:
            case 9:
            case 10:
                return R.drawable.ic_gendu;
            case 4:
                return R.drawable.ic_peiyin;
            case 13:
            case 19:
                return R.drawable.ic_miniclass;
            case 6:
                return R.drawable.ic_clickread;
            case 16:
                return R.drawable.icon_culling_b;
            case 11:
                return R.drawable.ic_choice;
        }
        return -1;
    }

    /**
     * Needs studentHomework to be set. A non-null score is taken to mean that judging has already
     * happened.
     */
    public boolean checkHomeworkJudge() {
        return studentHomework.score != null;
    }

    /**
     * Uploads each attachment that exists, waits for every upload, sorts the results, then sends
     * the publish request with the hwConfig settings. Attachments missing on disk are skipped
     * without any error. Sorting uses MediaFileData's natural ordering, because uploads can finish
     * in any order.
     */
    public void publishBookHomework(Homework hw, Byte publishType,
                                    List<Integer> classIds, List<Integer> groupIds, String coverName, String title, List<String> attaches,
                                    Integer level, boolean shieldEvaluation, HwConfig hwConfig, List<Integer> studentIds, Long timeout,
                                    NetworkManager networkManager, UploadFileManager uploadFileManager, BatchRequestListener listener) {
        if (isLoading) return;

        progressList.clear();
        exceptionList.clear();
        isLoading = true;
        hasFailure = false;
        // Starts with no permits. Each upload callback releases one, and the waiter acquires
        // fileCount of them, so it wakes only after every upload it started has succeeded or
        // failed.
        Semaphore semaphore = new Semaphore(0);

        int size = 0; //需要上传的附件个数
        List<MediaFileData> atts = new ArrayList<>();
        if (attaches != null && attaches.size() > 0) {
            for (int i = 0; i < attaches.size(); i++) {
                String path = attaches.get(i);
                final MediaFileData att;
                if (!new File(path).exists()) continue;
                att = new MediaFileData();
                size++;
                // The slot must exist before the upload starts, because that upload's progress
                // callback writes slot size-1 through List.set.
                progressList.add(0f);
                // seq is i, the attachment's index in the caller's list, so skipped files leave
                // gaps in it, while the position size-1 counts only uploads actually started.
                // Example: for attaches a, missing, c, a gets seq 0 at position 0 and c gets seq 2
                // at position 1.
                uploadSequenceMedia(uploadFileManager, semaphore, path, i, att, listener, size - 1);

                atts.add(att);
            }
        }
        final int fileCount = size;
        // new Handler() binds to the calling thread's Looper and throws on a thread without one.
        // So this method must be called from a Looper thread, and the final request and callbacks
        // run on that thread.
        Handler handler = new Handler();
        //等待所有文件上传完成
        new Thread(() -> {
            // With no files the loop does nothing, and the publish request goes out straight away.
            for (int i = 0; i < fileCount; i++) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(() -> {
                // hasFailure is read only after every permit is in, so one failed upload still
                // waits for all the others before the failure is reported.
                if (hasFailure) {
                    isLoading = false;
                    if (null != listener) listener.onFinish(false, exceptionList);
                    return;
                }
                Collections.sort(atts);
                // Passes 1 as the final progress value. publishCustomHomework,
                // publishMicroLessonHomework, updateTopic and createTopic pass 100 at the same
                // point.
                listener.onProgress(1);
                networkManager.publishBookHomework(hw.type, publishType, hw.bookId, classIds, groupIds, coverName, title, atts, level,
                        shieldEvaluation, hwConfig.nativePlayCount, hwConfig.play, hwConfig.translate, hwConfig.showOther, hw.gradeId, studentIds, hwConfig.publishTime, timeout,
                        hwConfig.repeatPublish, hwConfig.commitAfterDeadline, hwConfig.repeatPublishConfig, hwConfig.enableContinuesClickReading,
                        new RequestListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                isLoading = false;

                                if (null != listener) listener.onFinish(true, exceptionList);
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable t) {
                                exceptionList.add(e);
                                isLoading = false;

                                if (null != listener) listener.onFinish(false, exceptionList);
                            }
                        });
            });
        }).start();
    }

    /**
     * Stamps lessonId on every topic and collects upload paths as keys of filePathMap: existing
     * attachments, each topic's localImagePath and each question's localAudioPath. A path used
     * twice is uploaded once and shares one MediaFileData. Once the uploads finish, the filled map
     * is passed to the request along with the raw attachment paths.
     */
    public void publishCustomReadHomework(Homework homework, Byte wayType, String coverName, Integer lessonId, String bookName, List<String> attaches,
                                          Integer level, boolean shieldEvaluation, HwConfig hwConfig, List<Integer> studentIds, Long timeout,
                                          NetworkManager networkManager, UploadFileManager uploadFileManager, BatchRequestListener listener) {

        if (isLoading) return;

        progressList.clear();
        exceptionList.clear();
        isLoading = true;
        hasFailure = false;
        Semaphore semaphore = new Semaphore(0);

        Map<String, MediaFileData> filePathMap = new HashMap<>();

        int size = 0;//需要上传的文件个数
        if (null != attaches && attaches.size() > 0) {
            for (int i = 0; i < attaches.size(); i++) {
                String path = attaches.get(i);
                // Only attachments are checked for existence here. A topic image or question audio
                // is queued whenever its path is non-empty.
                if ((new File(path).exists())) {
                    filePathMap.put(path, new MediaFileData());
                }
            }
        }
        List<Topic> topics = homework.topics;
        Topic topic;
        for (int i = 0; i < topics.size(); i++) { //遍历大题
            topic = topics.get(i);
            topic.lessonId = lessonId;
            if (StringUtils.isNotEmpty(topic.localImagePath)) {
                MediaFileData mediaFileData = new MediaFileData();
                filePathMap.put(topic.localImagePath, mediaFileData);
            }

            ArrayList<Question> questions = topic.questions;
            if (questions != null && questions.size() > 0) {
                for (int j = 0; j < questions.size(); j++) { //遍历小题
                    Question q = questions.get(j);
                    if (StringUtils.isNotEmpty(q.localAudioPath)) {
                        filePathMap.put(q.localAudioPath, new MediaFileData());
                    }
                }
            }

        }

        // seq counts entries in HashMap iteration order, so the nativeSequence given to each
        // result does not follow the order of attaches or topics.
        int seq = 0;
        for (Map.Entry<String, MediaFileData> entry : filePathMap.entrySet()) {
            size++;
            progressList.add(0f);
            uploadSequenceMedia(uploadFileManager, semaphore, entry.getKey(), seq, entry.getValue(), listener, size - 1);
            seq++;
        }

        final int fileCount = size;
        Handler handler = new Handler();
        new Thread(() -> {
            for (int i = 0; i < fileCount; i++) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(() -> {
                if (hasFailure) {
                    isLoading = false;
                    if (null != listener) listener.onFinish(false, exceptionList);
                    return;
                }
                listener.onProgress(1);

                networkManager.publishCustomReadHomework(homework.type, wayType, homework.bookId, topics, coverName, bookName, attaches, filePathMap, level, shieldEvaluation, hwConfig,
                        timeout, studentIds, hwConfig.repeatPublishConfig, new RequestListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                isLoading = false;
                                if (null != listener) listener.onFinish(true, exceptionList);
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable t) {
                                exceptionList.add(e);
                                isLoading = false;

                                if (null != listener) listener.onFinish(false, exceptionList);
                            }
                        });
            });
        }).start();
    }


    /**
     * Uploads the images that exist, the audio only when topicType is 5, and the videos that
     * exist, each into its own MediaFileData. Once all are done it sends the sorted image file
     * names, the audio file name and the sorted video data. When no audio is uploaded,
     * audioMedia.fileName keeps MediaFileData's default.
     */
    public void publishCustomHomework(Byte topicType, Byte publishType,
                                      String coverName, String title, List<String> images,
                                      String audio, List<String> videos,
                                      Integer level, HwConfig hwConfig, List<Integer> studentIds, Long timeout,
                                      NetworkManager networkManager, UploadFileManager uploadFileManager, BatchRequestListener listener) {
        if (isLoading) return;

        progressList.clear();
        exceptionList.clear();
        isLoading = true;
        hasFailure = false;
        Semaphore semaphore = new Semaphore(0);

        int size = 0; //需要上传的附件个数
        final List<MediaFileData> videoMedias = new ArrayList<>(), photoMedias = new ArrayList<>();
        final MediaFileData audioMedia = new MediaFileData();
        MediaFileData m;
        if (images != null && images.size() > 0) {

            for (int i = 0; i < images.size(); i++) {
                final String path = images.get(i);
                if (!new File(path).exists()) continue;
                m = new MediaFileData();
                size++;
                progressList.add(0f);
                uploadSequenceMedia(uploadFileManager, semaphore, path, i, m, listener, size - 1);
                photoMedias.add(m);
            }
        }
        // The type test comes first, so new File(audio) is built only for type 5, and for that
        // type the audio path must not be null.
        if (topicType == 5 && new File(audio).exists()) { //如果是其他类型，可以跳过，不上传音频
            size++;
            progressList.add(0f);
            // seq is 0 because there is only one audio file. Its progress slot is still size-1 in
            // the shared list, after any images.
            uploadSequenceMedia(uploadFileManager, semaphore, audio, 0, audioMedia, listener, size - 1);
        }
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                String path = videos.get(i);
                if (!new File(path).exists()) continue;
                m = new MediaFileData();
                size++;
                progressList.add(0f);
                uploadSequenceMedia(uploadFileManager, semaphore, path, i, m, listener, size - 1);
                videoMedias.add(m);
            }
        }
        final int fileCount = size;

        Handler handler = new Handler();
        //等待所有文件上传完成
        new Thread(() -> {
            for (int i = 0; i < fileCount; i++) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(() -> {
                if (hasFailure) {
                    isLoading = false;
                    if (null != listener) listener.onFinish(false, exceptionList);
                    return;
                }
                List<String> imageNames = new ArrayList<>();
                Collections.sort(photoMedias);
                if (photoMedias.size() > 0) {
                    for (MediaFileData f : photoMedias) {
                        imageNames.add(f.fileName);
                    }
                }
                Collections.sort(videoMedias);

                listener.onProgress(100);

                networkManager.publishCustomHomework(topicType, publishType, coverName, title, (byte) 2, imageNames, audioMedia.fileName, videoMedias,
                        level, hwConfig.nativePlayCount, hwConfig.play, hwConfig.translate, hwConfig.showOther, studentIds, hwConfig.publishTime, timeout,
                        hwConfig.repeatPublish, hwConfig.commitAfterDeadline, hwConfig.repeatPublishConfig, new RequestListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                isLoading = false;

                                if (null != listener) listener.onFinish(true, exceptionList);
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable t) {
                                exceptionList.add(e);
                                isLoading = false;

                                if (null != listener) listener.onFinish(false, exceptionList);
                            }
                        });
            });
        }).start();
    }

    /**
     * Uploads the audio files, collected in photoMedias and later sent as audio names, the video
     * files, and each non-text topic content item. Text items are only copied. A missing audio or
     * video file records an exception and sets hasFailure, but the other uploads still run, and
     * failure is reported once they have all released their permits.
     */
    public void publishMicroLessonHomework(Byte topicType, Byte publishType, String coverName, String title,
                                           byte imageType, List<String> images, List<String> audios, TopicContents topicContents,
                                           List<String> videos,
                                           Integer level, HwConfig hwConfig, List<Integer> studentIds, Long timeout,
                                           NetworkManager networkManager, UploadFileManager uploadFileManager, BatchRequestListener listener) {
        if (isLoading) return;

        progressList.clear();
        exceptionList.clear();
        isLoading = true;
        hasFailure = false;
        Semaphore semaphore = new Semaphore(0);

        int size = 0; //需要上传的附件个数
        final List<MediaFileData> videoMedias = new ArrayList<>(), photoMedias = new ArrayList<>(), topicContentMedias = new ArrayList<>();
        MediaFileData m;
        if (audios != null && audios.size() > 0) {

            for (int i = 0; i < audios.size(); i++) {
                final String path = audios.get(i);
                // A missing file fails the batch instead of being skipped as in
                // publishBookHomework. No permit is counted for it, so the waiter does not wait on
                // it.
                if (!new File(path).exists()) {
                    exceptionList.add(new BaseException(3456, Utils.getApp().getString(R.string.te_string_id1402)));
                    hasFailure = true;
                    continue;
                }
                m = new MediaFileData();
                size++;
                progressList.add(0f);
                uploadSequenceMedia(uploadFileManager, semaphore, path, i, m, listener, size - 1);
                photoMedias.add(m);
            }
        }

        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                String path = videos.get(i);
                if (!new File(path).exists()) {
                    exceptionList.add(new BaseException(3456, Utils.getApp().getString(R.string.te_string_id1402)));
                    hasFailure = true;
                    continue;
                }
                m = new MediaFileData();
                size++;

                progressList.add(0f);
                uploadSequenceMedia(uploadFileManager, semaphore, path, i, m, listener, size - 1);
                videoMedias.add(m);
            }
        }
        List<TopicContent> topicContentList = topicContents.contents;
        if (!DataUtils.isListEmpty(topicContentList)) {
            for (int i = 0; i < topicContentList.size(); i++) {
                TopicContent topicContent = topicContentList.get(i);
                // Text content needs no upload. nativeSequence is set to i, the same value
                // uploadSequenceMedia gives uploaded items, so every content entry carries its
                // index in contents.
                if (topicContent.type == 1) {
                    MediaFileData mediaFileData = new MediaFileData();
                    mediaFileData.mediaType = topicContent.type;
                    mediaFileData.text = topicContent.text;
                    mediaFileData.nativeSequence = i;
                    topicContentMedias.add(mediaFileData);
                } else {
                    try {
                        String path;
                        switch (topicContent.type) {
                            case 2:
                                //image
                                path = topicContent.imageUrl;
                                break;
                            case 3:
                                //audio
                                path = topicContent.audioUrl;
                                break;
                            case 4:
                                //video
                                path = topicContent.videoUrl;
                                break;
                            default:
                                path = "";
                                break;
                        }
                        MediaFileData mediaFileData = new MediaFileData();
                        mediaFileData.mediaType = topicContent.type;
                        size++;
                        progressList.add(0f);
                        // size is raised and the upload started before cover extraction. So if
                        // extraction later throws, this upload still releases the permit it was
                        // counted for, and the waiter's count stays right.
                        uploadSequenceMedia(uploadFileManager, semaphore, path, i, mediaFileData, listener, size - 1);
                        topicContentMedias.add(mediaFileData);

                        if (topicContent.type == 4) {
                            //视频获取第一帧当做封面图片上传
                            String extraVideoImagePath = path.endsWith(".mp4") ? path.replace(".mp4", "cover.jpg") : path + "cover.jpg";
                            Bitmap bitmap = MediaManager.getFirstVideoFrame(path);
                            // Only a cover that was saved adds a second upload, whose name goes
                            // into videoCoverName of the same MediaFileData. A failed save throws
                            // into the catch below and fails the batch.
                            if (ImageUtils.save(bitmap, extraVideoImagePath, Bitmap.CompressFormat.JPEG)) {
                                size++;
                                progressList.add(0f);
                                uploadVideoCover(uploadFileManager, semaphore, extraVideoImagePath, mediaFileData, listener, size - 1);
                            } else {
                                throw new Exception(Utils.getApp().getString(R.string.te_string_id1404));
                            }
                        }
                    } catch (Exception e) {
                        // Any exception for this item, including a failed cover save, becomes the
                        // same BaseException with code 3456 that a missing file produces, and the
                        // original message is dropped.
                        exceptionList.add(new BaseException(3456, Utils.getApp().getString(R.string.te_string_id1402)));
                        hasFailure = true;
                    }
                }
            }
        }
        final int fileCount = size;

        Handler handler = new Handler();
        //等待所有文件上传完成
        new Thread(() -> {
            for (int i = 0; i < fileCount; i++) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(() -> {
                if (hasFailure) {
                    isLoading = false;
                    if (null != listener) listener.onFinish(false, exceptionList);
                    return;
                }
                List<String> audioMedias = new ArrayList<>();
                // Sorting happens before the names are taken, so the audio names follow
                // MediaFileData ordering rather than upload completion order.
                Collections.sort(photoMedias);
                if (photoMedias.size() > 0) {
                    for (MediaFileData f : photoMedias) {
                        audioMedias.add(f.fileName);
                    }
                }
                Collections.sort(videoMedias);
                Collections.sort(topicContentMedias);
                listener.onProgress(100);

                networkManager.publishMicroLessonHomework(topicType, publishType, coverName, title,
                        imageType, images, audioMedias, videoMedias, topicContentMedias,
                        level, hwConfig.play, hwConfig.translate, hwConfig.showOther, studentIds, hwConfig.publishTime, timeout,
                        hwConfig.repeatPublish, hwConfig.commitAfterDeadline, hwConfig.repeatPublishConfig, new RequestListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                isLoading = false;

                                if (null != listener) listener.onFinish(true, exceptionList);
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable t) {
                                exceptionList.add(e);
                                isLoading = false;

                                if (null != listener) listener.onFinish(false, exceptionList);
                            }
                        });
            });
        }).start();
    }

    /**
     * Compares newTopic with oldTopic by question id. Ids only in the new topic are added, and
     * their localAudioPath is queued. Ids in both are updated when the audio path or either text
     * changed, and the audio is queued only if its path changed. Ids only in the old topic are
     * removed. A changed topic image is uploaded as well.
     */
    public void updateTopic(String title,
                            Topic oldTopic, Topic newTopic,
                            NetworkManager networkManager,
                            UploadFileManager uploadFileManager,
                            BatchRequestListener listener) {
        if (isLoading) return;

        progressList.clear();
        exceptionList.clear();
        isLoading = true;
        hasFailure = false;
        Semaphore semaphore = new Semaphore(0);

        ArrayList<Question> oldQuestions = oldTopic.questions;
        ArrayList<Question> newQuestions = newTopic.questions;
        ArrayList<Question> addQuestionList = new ArrayList<>();
        ArrayList<Question> removeQuestionList = new ArrayList<>();
        ArrayList<Question> updatedQuestionList = new ArrayList<>();
        HashMap<String, MediaFileData> fileMap = new HashMap<>();

        // A change to foreignTitle alone queues no upload. The title reaches the server through
        // the two topics passed to updateTopic.
        if (!StringUtils.equals(oldTopic.localImagePath, newTopic.localImagePath)
                || !StringUtils.equals(oldTopic.foreignTitle, newTopic.foreignTitle)) {
            if (!StringUtils.equals(oldTopic.localImagePath, newTopic.localImagePath)) {
                MediaFileData mediaFileData = new MediaFileData();
                fileMap.put(newTopic.localImagePath, mediaFileData);
            }
        }

        for (int i = 0; i < newQuestions.size(); i++) {
            Question newQuestion = newQuestions.get(i);
            Question oldQuestion = null;
            // Example: old ids 1 and 2, new ids 2 and 3. 3 is added; 2 is updated only if its
            // audio path, foreignText or nativeText differs; 1 is removed by the loop below.
            for (int j = 0; j < oldQuestions.size(); j++) {
                if (newQuestion.id == oldQuestions.get(j).id) {
                    oldQuestion = oldQuestions.get(j);
                    break;
                }
            }
            if (oldQuestion == null) {
                fileMap.put(newQuestion.localAudioPath, new MediaFileData());
                addQuestionList.add(newQuestion);
            } else if (!StringUtils.equals(oldQuestion.localAudioPath, newQuestion.localAudioPath)
                    || !StringUtils.equals(oldQuestion.foreignText, newQuestion.foreignText)
                    || !StringUtils.equals(oldQuestion.nativeText, newQuestion.nativeText)) {
                if (!StringUtils.equals(oldQuestion.localAudioPath, newQuestion.localAudioPath)) {
                    fileMap.put(newQuestion.localAudioPath, new MediaFileData());
                }
                updatedQuestionList.add(newQuestion);
            }
        }
        for (int i = 0; i < oldQuestions.size(); i++) {
            Question oldQuestion = oldQuestions.get(i);
            boolean exists = false;
            for (int j = 0; j < newQuestions.size(); j++) {
                if (newQuestions.get(j).id == oldQuestion.id) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                removeQuestionList.add(oldQuestion);
            }
        }

        int seq = 0;
        int size = 0; // 需要上传的文件个数
        for (Map.Entry<String, MediaFileData> entry : fileMap.entrySet()) {
            size++;
            progressList.add(0f);
            uploadSequenceMedia(uploadFileManager, semaphore, entry.getKey(), seq, entry.getValue(), listener, size - 1);
            seq++;
        }
        final int fileCount = size;
        Handler handler = new Handler();
        //等待所有文件上传完成
        new Thread(() -> {
            for (int i = 0; i < fileCount; i++) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(() -> {
                if (hasFailure) {
                    isLoading = false;
                    if (null != listener) listener.onFinish(false, exceptionList);
                    return;
                }
                listener.onProgress(100);

                networkManager.updateTopic(title, oldTopic, newTopic, addQuestionList, updatedQuestionList, removeQuestionList, fileMap,
                        new RequestListener<TopicDetailResponse>() {
                            @Override
                            public void onSuccess(TopicDetailResponse result) {
                                isLoading = false;

                                // Posts a TopicUpdateEvent carrying the server's returned topic
                                // before onFinish, but only when a listener was given.
                                if (null != listener) {
                                    EditCustomListenReadActivity.TopicUpdateEvent updateEvent = new EditCustomListenReadActivity.TopicUpdateEvent();
                                    updateEvent.topic = result.topic;
                                    EventManager.GetInstance().post(updateEvent);
                                    listener.onFinish(true, exceptionList);
                                }

                            }

                            @Override
                            public void onFailure(BaseException e, Throwable t) {
                                exceptionList.add(e);
                                isLoading = false;

                                if (null != listener) listener.onFinish(false, exceptionList);
                            }
                        });
            });
        }).start();
    }

    public void createTopic(String title,
                            List<Topic> topics,
                            NetworkManager networkManager,
                            UploadFileManager uploadFileManager,
                            BatchRequestListener listener) {
        // Follows the same pattern as publishCustomReadHomework without attachments. Topic images
        // and question audio paths become keys of fileMap, so duplicates are uploaded once, and
        // the filled map goes to networkManager.createTopic with the topics.
        if (isLoading) return;

        progressList.clear();
        exceptionList.clear();
        isLoading = true;
        hasFailure = false;
        Semaphore semaphore = new Semaphore(0);

        HashMap<String, MediaFileData> fileMap = new HashMap<>();

        for (int i = 0; i < topics.size(); i++) { //遍历大题
            Topic topic = topics.get(i);

            if (StringUtils.isNotEmpty(topic.localImagePath)) {
                MediaFileData mediaFileData = new MediaFileData();
                fileMap.put(topic.localImagePath, mediaFileData);
            }

            ArrayList<Question> questions = topic.questions;
            if (questions != null && !questions.isEmpty()) {
                for (int j = 0; j < questions.size(); j++) { //遍历小题
                    Question q = questions.get(j);
                    if (StringUtils.isNotEmpty(q.localAudioPath)) {
                        fileMap.put(q.localAudioPath, new MediaFileData());
                    }
                }
            }

        }

        int size = 0; // 需要上传的文件个数
        int seq = 0;
        for (Map.Entry<String, MediaFileData> entry : fileMap.entrySet()) {
            size++;
            progressList.add(0f);
            uploadSequenceMedia(uploadFileManager, semaphore, entry.getKey(), seq, entry.getValue(), listener, size - 1);
            seq++;
        }

        final int fileCount = size;
        Handler handler = new Handler();
        //等待所有文件上传完成
        new Thread(() -> {
            for (int i = 0; i < fileCount; i++) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(() -> {
                if (hasFailure) {
                    isLoading = false;
                    if (null != listener) listener.onFinish(false, exceptionList);
                    return;
                }
                listener.onProgress(100);

                networkManager.createTopic(title, topics, fileMap,
                        new RequestListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse result) {
                                isLoading = false;

                                if (null != listener) listener.onFinish(true, exceptionList);
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable t) {
                                exceptionList.add(e);
                                isLoading = false;

                                if (null != listener) listener.onFinish(false, exceptionList);
                            }
                        });
            });
        }).start();
    }

    /**
     * Changes the comments of an already judged homework. Only audio that is new or whose content
     * changed is uploaded; unchanged audio keeps its server URL. Unlike the other batches, this
     * flow does not check or set isLoading; it resets hasFailure and the exception list before
     * its uploads start.
     */
    public void submitChangeComment(
            NetworkManager networkManager,
            UploadFileManager uploadFileManager,
            String comment,
            List<String> audioFilePaths,
            BatchRequestListenerWithResponse<BaseResponse> listener) {
        //构造批阅评论本地数据
        List<JudgeAnswer> judgeAnswers = new ArrayList<>();
        //自有
        if (homework.type == 16) {
            // For type 16 the answers come from the delegate, which marks each one deleteAudio
            // true and sets no audio name. The comparison loop below recomputes deleteAudio for
            // every entry.
            judgeAnswers = getQbHwDelegate().getJudgeAnswers();
        } else {
            //非自有
            List<Question> questionList;
            for (Topic topic : homework.topics) {
                questionList = topic.questions;
                for (Question question : questionList) {
                    if (question.type == Question.TYPE_MULTI_ANSWER) {
                        if (!DataUtils.isListEmpty(question.answerList)) {
                            for (Answer answer : question.answerList) {
                                JudgeAnswer judgeAnswer = getJudgeAnswer(answer, question);
                                //绑定提交数据
                                judgeAnswer.audioName = answer.commentUrl;
                                judgeAnswers.add(judgeAnswer);
                            }
                        }
                    } else {
                        JudgeAnswer judgeAnswer = getJudgeAnswer(question.answer, question);
                        //绑定提交数据
                        judgeAnswer.audioName = question.answer.commentUrl;
                        judgeAnswers.add(judgeAnswer);
                    }
                }
            }
        }

        // The copies are sent and the originals keep the old audioName for comparison. Index i
        // refers to the same answer in both lists.
        List<JudgeAnswer> judgeAnswerCopy = judgeAnswers.stream().map(JudgeAnswer::cloneSelf).collect(Collectors.toList());

        List<String> changedAudioPaths = new ArrayList<>();
        Map<String, String> uploadedFilePathAndUrl = new HashMap<>();
        // Local download paths of the existing homework-level audio comments, plus a map from each
        // path back to its server URL. These tell which entries of audioFilePaths are already on
        // the server.
        List<String> localOriginAudioPaths = studentHomework.audioCmtDataList.stream().map(x -> getDownloadSavePath(x.mediaUrl)).collect(Collectors.toList());
        Map<String, String> localOriginPathMapUrl = studentHomework.audioCmtDataList.stream().collect(Collectors.toMap(x -> getDownloadSavePath(x.mediaUrl), x -> x.mediaUrl));

        //更新本地音频路径
        for (String filePath : audioFilePaths) {
            // A path that is not a downloaded original is a new recording and must be uploaded. A
            // downloaded original is later sent as its URL.
            if (!localOriginAudioPaths.contains(filePath)) {
                //原路径中没有存，则需要上传
                changedAudioPaths.add(filePath);
            }
        }

        //对录音进行对比，是否需要上传
        for (int i = 0; i < judgeAnswers.size(); i++) {
            JudgeAnswer judgeAnswer = judgeAnswers.get(i);
            JudgeAnswer judgeAnswerChange = judgeAnswerCopy.get(i);

            //本地上一个版本
            File localOriginPathFile = StringUtils.isEmpty(judgeAnswer.audioName) ? null : new File(getDownloadSavePath(judgeAnswer.audioName));
            boolean localOriginFileExists = localOriginPathFile != null && localOriginPathFile.exists();

            String answerAudioCmtPath = getLocalAnswerAudioCmtPath(judgeAnswer.studentAnswerId);

            File answerAudioCmtFile = new File(answerAudioCmtPath);
            boolean answerAudioCmtExists = answerAudioCmtFile.exists();

            //之前有录音评论，现在没有，需要删除
            if (localOriginFileExists && !answerAudioCmtExists) {
                judgeAnswerChange.deleteAudio = true;
            }
            //之前有录音评论，与现在不一样
            if (localOriginFileExists && answerAudioCmtExists) {
                // Compares the MD5 of the downloaded old comment with the local recording. When
                // they match, nothing is uploaded, audioName keeps the old server URL, and only
                // length is refreshed.
                if (!StringUtils.equals(FileUtils.getFileMD5ToString(localOriginPathFile), FileUtils.getFileMD5ToString(answerAudioCmtFile))) {
                    //需要上传新的录音评论
                    judgeAnswerChange.deleteAudio = false;
                    judgeAnswerChange.length = MediaManager.getDuration(answerAudioCmtPath);
                    changedAudioPaths.add(answerAudioCmtPath);
                } else {
                    judgeAnswerChange.deleteAudio = false;
                    judgeAnswerChange.length = MediaManager.getDuration(answerAudioCmtPath);
                }
            }
            //之前没有录音评论，现在新录制
            if (!localOriginFileExists && answerAudioCmtExists) {
                judgeAnswerChange.deleteAudio = false;
                judgeAnswerChange.length = MediaManager.getDuration(answerAudioCmtPath);
                changedAudioPaths.add(answerAudioCmtPath);
            }
            if (!localOriginFileExists && !answerAudioCmtExists) {
                judgeAnswerChange.deleteAudio = true;
            }

        }

        // Progress here does not use progressList. It is the number of finished uploads divided by
        // changedAudioPaths.size().
        hasFailure = false;
        exceptionList.clear();
        Semaphore semaphore = new Semaphore(0);
        // Counts uploads that succeeded, for the progress fraction. The atomic increment keeps the
        // count right when success callbacks come in from more than one thread.
        AtomicLong finish = new AtomicLong(0);
        //上传所有改动音频
        for (String filePath : changedAudioPaths) {
            // A missing file sets hasFailure and releases its permit straight away, so the
            // waiter's one acquire per changed path still completes.
            if (new File(filePath).exists()) {
                uploadFileManager.uploadFile(filePath, new ProgressRequestListener<UploadResultResponse>() {
                    @Override
                    public void onProgress(float percentage) {

                    }

                    @Override
                    public void onSuccess(UploadResultResponse response) {
                        // Maps the local path to the server's file name, which is read after all
                        // permits to swap local paths for server names.
                        uploadedFilePathAndUrl.put(filePath, response.fileName);
                        semaphore.release();
                        // Example: with 4 changed files, the third success reports 3/4 = 0.75.
                        listener.onProgress((float) finish.addAndGet(1) / changedAudioPaths.size());
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable t) {
                        hasFailure = true;
                        exceptionList.add(e);
                        semaphore.release();
                    }
                });
            } else {
                hasFailure = true;
                ToastUtils.showShort("文件不存在：" + filePath);
                semaphore.release();
            }
        }

        final Handler handler = new Handler();
        // Waits on a pooled thread, acquiring one permit per changed path to match the single
        // release that each path produces.
        ThreadUtils.getSinglePool().execute(() -> {
            for (String filePath : changedAudioPaths) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (hasFailure) {
                handler.post(() -> {
                    ToastUtils.showLong("文件上传有失败，请检查网络后重试");
                    if (listener != null) listener.onFinish(false, exceptionList);
                });
                return;
            }

            //音频评论要去上传后的地址
            List<String> audioCmts = audioFilePaths.stream().map(s -> uploadedFilePathAndUrl.containsKey(s) ? uploadedFilePathAndUrl.get(s) : localOriginPathMapUrl.getOrDefault(s, s)).collect(Collectors.toList());
            // Durations are read from the local files, in the same order as audioCmts, so the two
            // lists line up by index.
            List<Integer> lengthList = audioFilePaths.stream().map(MediaManager::getDuration).collect(Collectors.toList());
            // Only answers whose local recording was uploaded get a new audioName. Every other
            // copy keeps the old server URL, or null if there was none.
            for (JudgeAnswer judgeAnswerChange : judgeAnswerCopy) {
                String localOldPath = getLocalAnswerAudioCmtPath(judgeAnswerChange.studentAnswerId);
                if (uploadedFilePathAndUrl.containsKey(localOldPath)) {
                    judgeAnswerChange.audioName = uploadedFilePathAndUrl.get(localOldPath);
                }
            }

            // The request is posted to the handler's thread and sends the comment, audio names and
            // lengths, and the adjusted copies in one call.
            handler.post(() -> networkManager.changeJudgeComment(studentHomework.id, comment, audioCmts, lengthList, judgeAnswerCopy, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse result) {
                    if (listener != null) listener.onFinish(true, exceptionList, result);
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    exceptionList.add(e);

                    if (listener != null) listener.onFinish(false, exceptionList);
                }
            }));

        });


    }

    public void finishHomeworkJudgeV3(NetworkManager networkManager, UploadFileManager uploadFileManager, BatchRequestListenerWithResponse<SubmitJudgeResponse> listener) {
        // Builds one JudgeAnswer per answer, covering every answer of a multi-answer question. It
        // uploads each question's local comment recording if there is one, then the homework-level
        // recordings in nativeAudioNameList. Finally it sends score, medal type, comment, audio
        // names and lengths, and the judge answers together.
        if (isLoading) return;
        if (studentHomework == null) return;

        progressList.clear();
        exceptionList.clear();
        isLoading = true;
        hasFailure = false;
        Semaphore semaphore = new Semaphore(0);

        List<JudgeAnswer> judgeAnswers = new ArrayList<>();
        List<MediaFileData> audioMedias = new ArrayList<>();

        ArrayList<String> audioNames = new ArrayList<>();
        ArrayList<Integer> lengthList = new ArrayList<>();

        int size = 0; // 需要上传的文件个数
        List<Question> questionList;
        for (Topic topic : homework.topics) {
            questionList = topic.questions;
            for (Question question : questionList) {
                if (question.type == Question.TYPE_MULTI_ANSWER) {
                    if (!DataUtils.isListEmpty(question.answerList)) {
                        List<JudgeAnswer> judgeAnswersSub = new ArrayList<>();
                        for (Answer answer : question.answerList) {
                            JudgeAnswer judgeAnswer = getJudgeAnswer(answer, question);
                            judgeAnswersSub.add(judgeAnswer);
                        }
                        // The path comes from question.answer.id, so a multi-answer question has
                        // one shared recording whose upload is applied to the whole sub-list.
                        String localPath = getLocalAnswerAudioCmtPath(question);
                        if (new File(localPath).exists()) {
                            size++;
                            progressList.add(0f);
                            uploadAnswerAudio(uploadFileManager, semaphore, judgeAnswersSub, "audioName", localPath, listener, size - 1);
                            // length and deleteAudio are set as soon as the upload starts, because
                            // neither depends on the server's reply. Only audioName waits for the
                            // uploaded file name.
                            CommonUtils.setFieldValue(judgeAnswersSub, "length", MediaManager.getDuration(localPath));
                            CommonUtils.setFieldValue(judgeAnswersSub, "deleteAudio", false);
                        } else {
                            CommonUtils.setFieldValue(judgeAnswersSub, "deleteAudio", true);
                        }
                        judgeAnswers.addAll(judgeAnswersSub);
                    }
                } else {
                    JudgeAnswer judgeAnswer = getJudgeAnswer(question.answer, question);
                    String localPath = getLocalAnswerAudioCmtPath(question);
                    if (new File(localPath).exists()) {
                        size++;
                        progressList.add(0f);
                        uploadAnswerAudio(uploadFileManager, semaphore, judgeAnswer, "audioName", localPath, listener, size - 1);
                        judgeAnswer.length = MediaManager.getDuration(localPath);
                        judgeAnswer.deleteAudio = false;
                    } else {
                        judgeAnswer.deleteAudio = true;
                    }
                    judgeAnswers.add(judgeAnswer);
                }
            }
        }

        //如果有语音评语，会覆盖所有老的列表
        if (studentHomework.nativeAudioNameList != null && studentHomework.nativeAudioNameList.size() > 0) {
            studentHomework.audioNameList = new ArrayList<>();
            studentHomework.lengthList = new ArrayList<>();
            for (int k = 0; k < studentHomework.nativeAudioNameList.size(); k++) {
                String path = studentHomework.nativeAudioNameList.get(k);
                if (!new File(path).exists()) continue;
                MediaFileData m = new MediaFileData();
                size++;
                progressList.add(0f);
                uploadSequenceMedia(uploadFileManager, semaphore, path, k, m, listener, size - 1);
                audioMedias.add(m);
            }
        }

        final int fileCount = size;

        Handler handler = new Handler();
        //等待所有文件上传完成
        new Thread(() -> {
            for (int i = 0; i < fileCount; i++) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(() -> {
                // Names are gathered in nativeAudioNameList order, as added and not sorted, before
                // the failure check. On failure they are collected but not sent.
                if (null != audioMedias && audioMedias.size() > 0) {
                    for (MediaFileData f : audioMedias) {
                        audioNames.add(f.fileName);
                        lengthList.add(f.mediaLength);
                    }
                }
                if (hasFailure) {
                    isLoading = false;
                    if (null != listener) listener.onFinish(false, exceptionList);
                    return;
                }

                networkManager.judgeStudentHomeworkV3(studentHomework.id, studentHomework.score, studentHomework.medalType, studentHomework.comment
                        , audioNames, lengthList, judgeAnswers, new RequestListener<SubmitJudgeResponse>() {
                            @Override
                            public void onSuccess(SubmitJudgeResponse result) {
                                isLoading = false;

                                if (null != listener) listener.onFinish(true, exceptionList, result);
                            }

                            @Override
                            public void onFailure(BaseException e, Throwable t) {
                                exceptionList.add(e);
                                isLoading = false;

                                if (null != listener) listener.onFinish(false, exceptionList);
                            }
                        });
            });
        }).start();
    }

    /**
     * Falls back to suggestScore when the teacher set no score. If both are null, the JudgeAnswer
     * keeps its default score. Example: score null and suggestScore 85 means 85 is submitted.
     */
    private JudgeAnswer getJudgeAnswer(Answer answer, Question question) {
        JudgeAnswer judgeAnswer = new JudgeAnswer();
        judgeAnswer.studentAnswerId = answer.id;
        if (null != answer.score) {
            judgeAnswer.score = answer.score;
        } else if (null != answer.suggestScore) {
            //如果没有设置分数，使用建议分数
            judgeAnswer.score = answer.suggestScore;
        }
        judgeAnswer.comment = answer.comment; //answer中记录了老师对当前问题的评论
        // Mark types are taken from the question, so every answer of a multi-answer question
        // carries the same ones.
        judgeAnswer.markTypes = question.markTypes;
        return judgeAnswer;
    }

    public void rejectHomework(long studentHwId, String audioCmtPath, String comment, NetworkManager networkManager, UploadFileManager uploadFileManager,
                               BatchRequestListener listener) {
        // Builds a RejectAnswer per answer like the judge flow, except that single-answer
        // questions without an answer are skipped. It uploads per-question comment recordings and
        // the overall recording at audioCmtPath, then sends the comment, that recording's name and
        // length, and the reject answers. The student homework id comes from the argument.
        if (isLoading) return;
        if (studentHomework == null) return;
        if (homework == null) return;

        progressList.clear();
        exceptionList.clear();
        isLoading = true;
        hasFailure = false;
        Semaphore semaphore = new Semaphore(0);

        List<RejectAnswer> rejectAnswers = new ArrayList<>();
        MediaFileData audioCmt = new MediaFileData();
        int size = 0;
        List<Question> questionList;
        if (homework.topics != null) {
            for (Topic topic : homework.topics) {
                questionList = topic.questions;
                for (Question question : questionList) {
                    if (question.type == Question.TYPE_MULTI_ANSWER) {
                        if (!DataUtils.isListEmpty(question.answerList)) {
                            List<RejectAnswer> rejectAnswersSub = new ArrayList<>();
                            for (Answer answer : question.answerList) {
                                RejectAnswer rejectAnswer = getRejectAnswer(answer, question);
                                rejectAnswersSub.add(rejectAnswer);
                            }

                            String path = getLocalAnswerAudioCmtPath(question);
                            if (new File(path).exists()) {
                                size++;
                                progressList.add(0f);
                                uploadAnswerAudio(uploadFileManager, semaphore, rejectAnswersSub, "audioName", path, listener, size - 1);

                                CommonUtils.setFieldValue(rejectAnswersSub, "length", MediaManager.getDuration(path));
                                CommonUtils.setFieldValue(rejectAnswersSub, "deleteAudio", false);
                            } else {
                                CommonUtils.setFieldValue(rejectAnswersSub, "deleteAudio", true);
                            }

                            rejectAnswers.addAll(rejectAnswersSub);
                        }

                    } else {
                        if (question.answer == null) {
                            continue;
                        }
                        RejectAnswer rejectAnswer = getRejectAnswer(question.answer, question);
                        String path = getLocalAnswerAudioCmtPath(question);
                        if (new File(path).exists()) {
                            size++;
                            progressList.add(0f);
                            uploadAnswerAudio(uploadFileManager, semaphore, rejectAnswer, "audioName", path, listener, size - 1);
                            rejectAnswer.length = MediaManager.getDuration(path);
                            rejectAnswer.deleteAudio = false;
                        } else {
                            rejectAnswer.deleteAudio = true;
                        }
                        rejectAnswers.add(rejectAnswer);
                    }
                }
            }
        }
        // audioCmtPath must not be null. When the file is absent, audioCmt keeps its default
        // fileName and mediaLength, and those defaults are sent.
        if (new File(audioCmtPath).exists()) {
            size++;
            progressList.add(0f);
            uploadSequenceMedia(uploadFileManager, semaphore, audioCmtPath, 0, audioCmt, listener, size - 1);
        }

        final int fileCount = size;
        Handler handler = new Handler();
        //等待所有文件上传完成
        new Thread(() -> {
            for (int i = 0; i < fileCount; i++) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(() -> {
                if (hasFailure) {
                    isLoading = false;
                    if (null != listener) listener.onFinish(false, exceptionList);
                    return;
                }

                networkManager.rejectStudentHw(studentHwId, comment, audioCmt.fileName, audioCmt.mediaLength, rejectAnswers, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        isLoading = false;
                        if (null != listener) listener.onFinish(true, exceptionList);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable t) {
                        exceptionList.add(e);
                        isLoading = false;

                        if (null != listener) listener.onFinish(false, exceptionList);
                    }
                });
            });
        }).start();
    }

    /**
     * Unlike getJudgeAnswer, no score is copied, so a rejection carries only comments and mark
     * types.
     */
    private RejectAnswer getRejectAnswer(Answer answer, Question question) {
        RejectAnswer rejectAnswer = new RejectAnswer();
        rejectAnswer.studentAnswerId = answer.id;
        rejectAnswer.comment = answer.comment;
        rejectAnswer.markTypes = question.markTypes;
        return rejectAnswer;
    }

    /**
     * object is either a single answer object or a list of them, and on success the server file
     * name is handed to CommonUtils.setFieldValue with the field name fileFiledName. Success and
     * failure each release exactly one permit, which keeps the waiter's count balanced.
     */
    private void uploadAnswerAudio(UploadFileManager uploadFileManager, Semaphore semaphore,
                                   Object object, String fileFiledName, String path, BatchRequestListener listener, int position) {
        uploadFileManager.uploadFile(path, new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onProgress(float percentage) {
                updateBatchRequestProgress(position, percentage, listener);
            }

            @Override
            public void onSuccess(UploadResultResponse response) {
                CommonUtils.setFieldValue(object, fileFiledName, response.fileName);
                semaphore.release();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                // A null BaseException is not recorded, so exceptionList can hold fewer entries
                // than there were failures while hasFailure is still true.
                hasFailure = true;
                if (null != e) {
                    exceptionList.add(e);
                }

                semaphore.release();
            }
        });
    }

    /**
     * 上传文件，成功后将文件名、时长和序号写入resultMedia，完成后释放semaphore
     */
    private void uploadSequenceMedia(UploadFileManager uploadFileManager, Semaphore semaphore, String audioPath, int seq, MediaFileData resultMedia, BatchRequestListener listener, int position) {
        // mediaLength is read from the local file by MediaManager.getDuration, and only after the
        // upload succeeds. On failure resultMedia is left as created, but the permit is still
        // released.
        uploadFileManager.uploadFile(audioPath, new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onProgress(float percentage) {
                updateBatchRequestProgress(position, percentage, listener);
            }

            @Override
            public void onSuccess(UploadResultResponse response) {

                resultMedia.fileName = response.fileName;
                resultMedia.mediaLength = MediaManager.getDuration(audioPath);
                resultMedia.nativeSequence = seq;
                semaphore.release();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hasFailure = true;
                if (null != e) {
                    exceptionList.add(e);
                }

                semaphore.release();
            }
        });
    }

    /**
     * Deletes the temporary cover JPEG only after a successful upload, so a failed upload leaves
     * the file on disk. The name goes into videoCoverName of the video's own MediaFileData, which
     * pairs the video and its cover whichever upload finishes first.
     */
    private void uploadVideoCover(UploadFileManager uploadFileManager, Semaphore semaphore, String filePath, MediaFileData resultMedia, BatchRequestListener listener, int position) {
        uploadFileManager.uploadFile(filePath, new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onProgress(float percentage) {
                updateBatchRequestProgress(position, percentage, listener);
            }

            @Override
            public void onSuccess(UploadResultResponse response) {
                FileUtils.delete(filePath);
                resultMedia.videoCoverName = response.fileName;
                semaphore.release();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hasFailure = true;
                if (null != e) {
                    exceptionList.add(e);
                }

                semaphore.release();
            }
        });
    }


    /**
     * An inner non-static class, so its methods share the outer manager's isLoading, hasFailure,
     * progressList, exceptionList and studentHomework and reuse uploadSequenceMedia. A batch
     * running here blocks outer batches, and an outer batch blocks these.
     */
    public class QBHwDelegate {

        private Homework homework;
        private List<QBQuestion> qbQuestionList;


        /**
         * Leaves qbQuestionList null, so the list-based methods work only after the homework
         * constructor.
         */
        public QBHwDelegate() {
        }


        /**
         * Keeps only each configured question's top-level QBQuestion. Sub-questions are reached
         * through getSubQuestions when needed.
         */
        public QBHwDelegate(Homework homework) {
            this.homework = homework;
            qbQuestionList = new ArrayList<>();
            for (ConfiguredQuestion configuredQuestion : homework.qbQuestionPackage.configuredQuestions) {
                qbQuestionList.add(configuredQuestion.getQuestion());
            }
        }

        public List<QBQuestion> getQbQuestionList() {
            return qbQuestionList;
        }


        /**
         * Ids of the top-level questions, in package order. Sub-question ids are not included.
         */
        public List<Long> getQbQuestionIdList() {
            List<Long> list = new ArrayList<>();

            for (int i = 0; i < qbQuestionList.size(); i++) {
                QBQuestion question = qbQuestionList.get(i);
                list.add(question.getId());
            }
            return list;
        }

        public int getQuestionCount() {
            return getQuestionCount(qbQuestionList);
        }

        /**
         * Counts answerable questions recursively, through sub-questions at any depth. Example: a
         * parent that cannot be answered, with three answerable children, counts 3; an answerable
         * parent with two answerable children also counts 3.
         */
        private int getQuestionCount(List<QBQuestion> list) {
            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                QBQuestion question = list.get(i);

                if (question.isCanAnswerOfQuestion()) {
                    count++;
                }

                //子题
                List<QBQuestion> subQuestions = question.getSubQuestions();
                if (!DataUtils.isListEmpty(subQuestions)) {
                    count = count + getQuestionCount(subQuestions);
                }
            }
            return count;
        }


        public void publishQBExercise(Homework hw, Byte publishType, List<Integer> classIds,
                                      List<Long> qbQuestionIds, String title, String coverName, List<String> attaches,
                                      Integer level, HwConfig hwConfig, List<Integer> studentIds, Long timeout,
                                      NetworkManager networkManager, UploadFileManager uploadFileManager, BatchRequestListener listener) {
            // Works like publishBookHomework: uploads the attachments that exist, waits, sorts
            // them, then sends the question ids and hwConfig settings. Only the type is read from
            // hw.
            if (isLoading) return;

            progressList.clear();
            exceptionList.clear();
            isLoading = true;
            hasFailure = false;
            Semaphore semaphore = new Semaphore(0);

            int size = 0; //需要上传的附件个数
            List<MediaFileData> atts = new ArrayList<>();
            if (attaches != null && attaches.size() > 0) {
                for (int i = 0; i < attaches.size(); i++) {
                    String path = attaches.get(i);
                    final MediaFileData att;
                    if (!new File(path).exists()) continue;
                    att = new MediaFileData();
                    size++;
                    progressList.add(0f);
                    uploadSequenceMedia(uploadFileManager, semaphore, path, i, att, listener, size - 1);

                    atts.add(att);
                }
            }
            final int fileCount = size;
            Handler handler = new Handler();
            //等待所有文件上传完成
            new Thread(() -> {
                for (int i = 0; i < fileCount; i++) {
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.post(() -> {
                    if (hasFailure) {
                        isLoading = false;
                        if (null != listener) listener.onFinish(false, exceptionList);
                        return;
                    }
                    Collections.sort(atts);
                    listener.onProgress(1);
                    networkManager.publishQBExercise(hw.type, publishType, classIds, qbQuestionIds, title, coverName, atts,
                            level, hwConfig.play, hwConfig.translate, hwConfig.showOther,
                            studentIds, hwConfig.publishTime,
                            timeout, hwConfig.repeatPublish, hwConfig.commitAfterDeadline, hwConfig.repeatPublishConfig,
                            new RequestListener<BaseResponse>() {
                                @Override
                                public void onSuccess(BaseResponse result) {
                                    isLoading = false;

                                    if (null != listener) listener.onFinish(true, exceptionList);
                                }

                                @Override
                                public void onFailure(BaseException e, Throwable t) {
                                    exceptionList.add(e);
                                    isLoading = false;

                                    if (null != listener) listener.onFinish(false, exceptionList);
                                }
                            });
                });
            }).start();
        }

        /**
         * Goes one level deep. An answerable question uses its first student answer; otherwise
         * each sub-question's first answer is used, so deeper levels are not visited, unlike in
         * getQuestionCount. Each question used must have at least one student answer, and every
         * entry starts with deleteAudio true.
         */
        public List<JudgeAnswer> getJudgeAnswers() {
            List<JudgeAnswer> judgeAnswers = new ArrayList<>();
            for (int i = 0; i < qbQuestionList.size(); i++) {
                QBQuestion question = qbQuestionList.get(i);

                if (question.isCanAnswerOfQuestion()) {
                    JudgeAnswer judgeAnswer = getQBJudgeAnswer(question.getStudentAnswers().get(0), question);
                    judgeAnswer.deleteAudio = true;

                    judgeAnswers.add(judgeAnswer);
                } else {
                    List<QBQuestion> subQuestions = question.getSubQuestions();
                    if (!DataUtils.isListEmpty(subQuestions)) {
                        for (int j = 0; j < subQuestions.size(); j++) {
                            QBQuestion subQuestion = subQuestions.get(j);
                            JudgeAnswer judgeAnswer = getQBJudgeAnswer(subQuestion.getStudentAnswers().get(0), subQuestion);
                            judgeAnswer.deleteAudio = true;
                            judgeAnswers.add(judgeAnswer);
                        }
                    }
                }
            }

            return judgeAnswers;
        }


        public void finishHomeworkJudgeV3(NetworkManager networkManager, UploadFileManager uploadFileManager, BatchRequestListenerWithResponse<SubmitJudgeResponse> listener) {
            // Per-question recordings are not uploaded here. Only homework-level recordings in
            // nativeAudioNameList are, and every judge answer is sent with deleteAudio true.
            if (isLoading) return;
            if (studentHomework == null) return;

            progressList.clear();
            exceptionList.clear();
            isLoading = true;
            hasFailure = false;
            Semaphore semaphore = new Semaphore(0);

            List<MediaFileData> audioMedias = new ArrayList<>();

            ArrayList<String> audioNames = new ArrayList<>();
            ArrayList<Integer> lengthList = new ArrayList<>();

            int size = 0; // 需要上传的文件个数

            List<JudgeAnswer> judgeAnswers = getJudgeAnswers();


            //如果有语音评语，会覆盖所有老的列表
            if (studentHomework.nativeAudioNameList != null && studentHomework.nativeAudioNameList.size() > 0) {
                studentHomework.audioNameList = new ArrayList<>();
                studentHomework.lengthList = new ArrayList<>();
                for (int k = 0; k < studentHomework.nativeAudioNameList.size(); k++) {
                    String path = studentHomework.nativeAudioNameList.get(k);
                    if (!new File(path).exists()) continue;
                    MediaFileData m = new MediaFileData();
                    size++;
                    progressList.add(0f);
                    uploadSequenceMedia(uploadFileManager, semaphore, path, k, m, listener, size - 1);
                    audioMedias.add(m);
                }
            }

            final int fileCount = size;

            Handler handler = new Handler();
            //等待所有文件上传完成
            new Thread(() -> {
                for (int i = 0; i < fileCount; i++) {
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.post(() -> {
                    if (null != audioMedias && audioMedias.size() > 0) {
                        for (MediaFileData f : audioMedias) {
                            audioNames.add(f.fileName);
                            lengthList.add(f.mediaLength);
                        }
                    }
                    if (hasFailure) {
                        isLoading = false;
                        if (null != listener) listener.onFinish(false, exceptionList);
                        return;
                    }

                    networkManager.judgeStudentHomeworkV3(studentHomework.id, studentHomework.score, studentHomework.medalType, studentHomework.comment
                            , audioNames, lengthList, judgeAnswers, new RequestListener<SubmitJudgeResponse>() {
                                @Override
                                public void onSuccess(SubmitJudgeResponse result) {
                                    isLoading = false;

                                    if (null != listener)
                                        listener.onFinish(true, exceptionList, result);
                                }

                                @Override
                                public void onFailure(BaseException e, Throwable t) {
                                    exceptionList.add(e);
                                    isLoading = false;

                                    if (null != listener) listener.onFinish(false, exceptionList);
                                }
                            });
                });
            }).start();
        }

        /**
         * Unlike the outer getJudgeAnswer, there is no suggestScore fallback and no mark types are
         * set.
         */
        private JudgeAnswer getQBJudgeAnswer(QBStudentAnswer answer, QBQuestion question) {
            JudgeAnswer judgeAnswer = new JudgeAnswer();
            judgeAnswer.studentAnswerId = answer.id;
            if (null != answer.score) {
                judgeAnswer.score = answer.score;
            }
            judgeAnswer.comment = answer.comment; //answer中记录了老师对当前问题的评论

            return judgeAnswer;
        }


        public void rejectHomework(long studentHwId, String audioCmtPath, String comment, NetworkManager networkManager, UploadFileManager uploadFileManager,
                                   BatchRequestListener listener) {
            // Same steps as the outer rejectHomework, but the answers are built from QB questions
            // with deleteAudio true, and only the overall recording at audioCmtPath is uploaded.
            if (isLoading) return;
            if (studentHomework == null) return;
            if (homework == null) return;

            progressList.clear();
            exceptionList.clear();
            isLoading = true;
            hasFailure = false;
            Semaphore semaphore = new Semaphore(0);

            List<RejectAnswer> rejectAnswers = new ArrayList<>();
            MediaFileData audioCmt = new MediaFileData();
            int size = 0;

            for (int i = 0; i < qbQuestionList.size(); i++) {
                QBQuestion question = qbQuestionList.get(i);

                if (question.isCanAnswerOfQuestion()) {
                    RejectAnswer rejectAnswer = getQBRejectAnswer(question.getStudentAnswers().get(0), question);
                    rejectAnswer.deleteAudio = true;
                    rejectAnswers.add(rejectAnswer);
                } else {
                    List<QBQuestion> subQuestions = question.getSubQuestions();
                    if (!DataUtils.isListEmpty(subQuestions)) {
                        for (int j = 0; j < subQuestions.size(); j++) {
                            QBQuestion subQuestion = subQuestions.get(j);
                            RejectAnswer rejectAnswer = getQBRejectAnswer(subQuestion.getStudentAnswers().get(0), subQuestion);
                            rejectAnswer.deleteAudio = true;
                            rejectAnswers.add(rejectAnswer);
                        }
                    }
                }
            }

            if (new File(audioCmtPath).exists()) {
                size++;
                progressList.add(0f);
                uploadSequenceMedia(uploadFileManager, semaphore, audioCmtPath, 0, audioCmt, listener, size - 1);
            }

            final int fileCount = size;
            Handler handler = new Handler();
            //等待所有文件上传完成
            new Thread(() -> {
                for (int i = 0; i < fileCount; i++) {
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                handler.post(() -> {
                    if (hasFailure) {
                        isLoading = false;
                        if (null != listener) listener.onFinish(false, exceptionList);
                        return;
                    }

                    networkManager.rejectStudentHw(studentHwId, comment, audioCmt.fileName, audioCmt.mediaLength, rejectAnswers, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse result) {
                            isLoading = false;
                            if (null != listener) listener.onFinish(true, exceptionList);
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable t) {
                            exceptionList.add(e);
                            isLoading = false;

                            if (null != listener) listener.onFinish(false, exceptionList);
                        }
                    });
                });
            }).start();
        }

        /**
         * Copies only the answer id and comment, so no score or mark types are sent.
         */
        private RejectAnswer getQBRejectAnswer(QBStudentAnswer answer, QBQuestion question) {
            RejectAnswer rejectAnswer = new RejectAnswer();
            rejectAnswer.studentAnswerId = answer.id;
            rejectAnswer.comment = answer.comment;
            return rejectAnswer;
        }
    }


    /**
     * 获取当前问题音频下载路径
     */
    public String getCurrentQuestionAudioPath() {
        // Maps the current question's remote audioUrl to its download path. It returns null only
        // when there is no current question, and does not check the file.
        Question question = getCurrentQuestion();
        if (question == null) return null;
        return getDownloadSavePath(question.audioUrl);
    }


    /**
     * 添加作业 topic image
     */
    public String getHwTopicImgPath() {
        // A fixed file name under the upload cache, so each new capture replaces the previous one;
        // the three paths below follow the same rule.
        return GlobalSettingManager.GetHwUploadCachePath() + "img_hw_topic.jpg";
    }

    /**
     * 添加作业 topic 录制视频
     */
    public String getHwTopicVideoPath() {
        return GlobalSettingManager.GetHwUploadCachePath() + "mp4_hw_topic.mp4";
    }

    public String getHwMicroLessionCoverImgPath() {
        return GlobalSettingManager.GetHwUploadCachePath() + "img_hw_microlession_coverimg.jpg";
    }

    /**
     * 添加作业 topic 录制视频的临时文件
     */
    public String getHwTopicVideoTempPath() {
        return GlobalSettingManager.GetHwUploadCachePath() + "mp4_hw_topic_temp.mp4";
    }


    /**
     * 获取问题录音保存路径
     */
    public String getAnswerAudioRecordPath(int topicIndex, int questionIndex) {
        // Example: fileHwId 42, topic 1 and question 3 give <record cache>42_1_3.aac. The indices
        // are topic and question positions, not ids.
        return GlobalSettingManager.GetRecordCachePath() + fileHwId + "_" + topicIndex + "_" + questionIndex + ".aac";
    }

    public String getCurLocalHwCmtPath() {
        // One homework-level comment file per student homework id, so studentHomework must be set.
        return GlobalSettingManager.GetHwUploadCachePath() + "hw_cmt_" + studentHomework.id + ".aac";
    }

    /**
     * 当前作业单个小题评论的本地路径
     */
    public String getLocalAnswerAudioCmtPath(Question q) {
        // Gives the same file as the studentAnswerId overload when q.answer.id equals that id.
        // finishHomeworkJudgeV3 and rejectHomework use this overload, and submitChangeComment uses
        // the other one.
        return GlobalSettingManager.GetHwUploadCachePath() + "answer_cmt_" + studentHomework.id + "_" + q.answer.id + ".aac";
    }

    /**
     * 当前作业单个小题评论的本地路径
     */
    public String getLocalAnswerAudioCmtPath(long studentAnswerId) {
        return GlobalSettingManager.GetHwUploadCachePath() + "answer_cmt_" + studentHomework.id + "_" + studentAnswerId + ".aac";
    }

    /**
     * 作业录音路径
     */
    public String getLocalPublishHomeworkAudioPath() {
        return GlobalSettingManager.GetRecordCachePath() + "hw_publish.aac";
    }

    /**
     * 没有homeworkId的说明录音路径
     */
    public String getLocalHomeworkAudioDescPathNoHomeWork() {
        // The name contains no homework id, so every description recorded before a homework exists
        // uses this one file.
        return GlobalSettingManager.GetRecordCachePath() + "hw_desc_" + ".aac";
    }


    /**
     * 获取下载路径
     */
    public String getDownloadSavePath(String srcUrl) {
        // Every local path for remote media goes through GlobalSettingManager.GetDownloadSavePath,
        // so downloads and later lookups agree on the location.
        return GlobalSettingManager.GetDownloadSavePath(srcUrl);
    }

    /**
     * Inserts the current millisecond time just before the last dot. Example: /a/b.aac at time 123
     * gives /a/b123.aac. With no dot, lastIndexOf returns -1 and insert throws
     * StringIndexOutOfBoundsException.
     */
    public String getPathWithTimestamp(String srcPath) {
        int index = srcPath.lastIndexOf(".");
        StringBuilder builder = new StringBuilder(srcPath);
        builder.insert(index, System.currentTimeMillis());
        return builder.toString();
    }

    /**
     * 复制srcPath到dstPath文件
     */
    public void copyFile(String srcPath, String dstPath) {
        // Copies in 1 KB chunks. An IOException is printed and not rethrown, so the caller gets no
        // signal that the copy failed.
        try {
            FileInputStream srcFileInputStream = new FileInputStream(new File(srcPath));

            FileOutputStream fileOutputStream = new FileOutputStream(new File(dstPath));


            byte[] buffer = new byte[1024];
            int len;
            while ((len = srcFileInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }

            srcFileInputStream.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放当前问题的音频,播放失败返回false
     */
    public boolean playCurrentQuestionAudio() {
        // Prefers the downloaded copy of audioUrl and falls back to the question's local
        // recording. It returns what startPlayAudio reports, or false when neither file exists.
        Question curQuestion = getCurrentQuestion();
        String audioPath = null;
        if (null == curQuestion) return false;

        audioPath = GlobalSettingManager.GetDownloadSavePath(curQuestion.audioUrl);
        if (FileUtils.isFileExists(audioPath)) {
            return MediaManager.GetInstance(Utils.getApp())
                    .startPlayAudio(audioPath);
        }
        if (FileUtils.isFileExists(curQuestion.localAudioPath)) {
            return MediaManager.GetInstance(Utils.getApp())
                    .startPlayAudio(curQuestion.localAudioPath);
        }
        return false;
    }


    public void showText(Context context, String text) {
        ToastUtils.showShort(text);
    }


    /**
     * Divides the raw score by 5 to reach the curve's x range, reads y from the Bezier curve built
     * from the homework's four control values, and multiplies by 5. Example: src 80 is passed to
     * resolveYFromX as 16. src must not be null.
     */
    public double getBezierScore(Double src) {
        return BezierUtils.resolveYFromX(src / 5, homework.iflyScoreMapX1, homework.iflyScoreMapX2, homework.iflyScoreMapY1, homework.iflyScoreMapY2) * 5;
    }


    /**
     * Adds up the per-file progress values in the map and posts the sum divided by fileSize to the
     * listener's thread. Exceptions from the listener are ignored. Example: values 0.5 and 1.0
     * with fileSize 2 report 0.75.
     */
    private void updateAsyncDownloadProgress(ConcurrentHashMap<Integer, Float> progressMap, float fileSize, Handler handler, BatchRequestListener listener) {
        float curTotalProgress = 0;
        for (Float p : progressMap.values()) {
            curTotalProgress += p;
        }

        final float curAllFileProgress = curTotalProgress;
        handler.post(() -> {
            if (null != listener) {
                try {
                    listener.onProgress(curAllFileProgress / fileSize);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Holds progressList's lock so the set and the sum see one consistent state while several
     * uploads report at once; iterating a synchronizedList also needs that lock. Example: slots
     * 1.0, 0.5 and 0 report 1.5/3 = 0.5. A pos with no slot throws inside the try and is only
     * printed.
     */
    private void updateBatchRequestProgress(int pos, float progress, BatchRequestListener listener) {
        synchronized (progressList) {
            try {
                progressList.set(pos, progress);
                if (null != listener) {
                    float curAllFileProgress = 0;
                    for (float p : progressList) {
                        curAllFileProgress += p;
                    }
                    listener.onProgress(curAllFileProgress / progressList.size());
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Each flow above calls onFinish on the thread of the Handler it created, once its uploads and
     * request are over, and passes the shared exception list.
     */
    public interface BatchRequestListener {
        /**
         * 完成回调, 不论成功或失败都不抛出异常, 所有异常将封装在异常列表中
         */
        void onFinish(boolean success, List<BaseException> exceptions);

        /**
         * 进度回调
         */
        void onProgress(float percentage);
    }

    /**
     * The default two-argument onFinish forwards with a null response, so the failure paths, which
     * call the short form, reach the three-argument method with response null. Only the success
     * paths pass a result.
     */
    public interface BatchRequestListenerWithResponse<T extends BaseResponse> extends BatchRequestListener {
        @Override
        default void onFinish(boolean success, List<BaseException> exceptions) {
            onFinish(success, exceptions, null);
        }

        /**
         * 完成回调, 不论成功或失败都不抛出异常, 所有异常将封装在异常列表中
         */
        void onFinish(boolean success, List<BaseException> exceptions, T response);
    }

}
