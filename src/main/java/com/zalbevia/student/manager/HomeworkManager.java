/*
 * Holds the homework a student is working on as one shared instance, along with its
 * StudentHomework record, a cursor of topic and question indexes, and the credit returned after
 * submitting. Screens move and read the cursor through the navigation methods. Every local answer
 * file name is built from fileHwId, so setStudentHomework must run before answers are recorded,
 * counted or deleted. downloadHwFiles gathers media URLs into a set and downloads them on worker
 * threads, and uploadAnswerAndFinishHomeworkV2 builds FinishAnswer entries, uploads answer files
 * and then sends finishHomeworkV2. Both share isLoading, hasFailure, progressList and
 * exceptionList and report through a BatchRequestListener, and type 16 homework goes through the
 * inner QBHwDelegate instead.
 */
package com.zalbevia.student.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.book.ClickReadPreviewActivity;
import com.zalbevia.student.activity.book.HorizontalReadActivity;
import com.zalbevia.student.activity.book.SongActivity;
import com.zalbevia.student.activity.book.VerticalReadActivity;
import com.zalbevia.student.activity.hw.HwCommonActivity;
import com.zalbevia.student.activity.hw.HwContentActivity;
import com.zalbevia.student.activity.hw.HwMicroLessonActivity;
import com.zalbevia.student.activity.hw.HwMicroLessonV2Activity;
import com.zalbevia.student.activity.hw.HwReportActivity;
import com.zalbevia.student.activity.hw.HwVerticalReadActivity;
import com.zalbevia.student.activity.hw.NewClickReadActivity;
import com.zalbevia.student.activity.hw.qb.QBHwCommonActivity;
import com.zalbevia.student.listener.GetFinishCountListener;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.DownloadListener;
import com.zalbevia.student.network.ProgressRequestListener;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.CreditResponse;
import com.zalbevia.student.response.HwInfoResponse;
import com.zalbevia.student.response.TencentCosFileNameListResponse;
import com.zalbevia.student.response.UploadResultResponse;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.FileUploadData;
import com.zalbevia.student.response.vo.FinishAnswer;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.MediaData;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.student.response.vo.SplitResult;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.TopicContent;
import com.zalbevia.student.response.vo.qb_question.structures.ConfiguredQuestion;
import com.zalbevia.student.response.vo.qb_question.structures.MediaItem;
import com.zalbevia.student.response.vo.qb_question.structures.QBQuestionSelection;
import com.zalbevia.student.response.vo.qb_question.structures.QBStudentAnswer;
import com.zalbevia.student.response.vo.qb_question.structures.QuestionSelectionItem;
import com.zalbevia.student.response.vo.qb_question.structures.QuestionStem;
import com.zalbevia.student.response.vo.qb_question.vo.QBQuestion;
import com.zalbevia.student.utils.BezierUtils;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.QBQuestionUtils;
import com.zalbevia.student.utils.StudyTimeStatUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.utils.TopicUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkManager {
    /**
     * Single shared instance, created lazily by whichever GetInstance overload runs first; the
     * Context given to it is not stored anywhere.
     */
    private static HomeworkManager instance;

    /**
     * The homework being viewed or answered; most navigation, counting and scoring methods read it
     * without a null check, so setHomework must run before them.
     */
    private Homework homework;
    private StudentHomework studentHomework;
    /**
     * Cursor into homework.topics. Navigation methods can push it past either end, and
     * getCurrentTopic and getCurTopicIndex clamp it back into range and write the clamped value
     * back when they read it.
     */
    private int curTopicIndex;
    /**
     * Position inside the current topic's question list. It is not clamped on read, so the
     * navigation methods must keep it below that topic's question count before getCurrentQuestion
     * uses it.
     */
    private int curQuestionIndex;
    /**
     * Credit and its name from the last successful finish request, written by either
     * upload-and-finish path and read through getCredit and getCreditName.
     */
    private Integer credit;
    private String creditName;
    /**
     * Prefix for all local answer file names. setStudentHomework sets it to DEFAULT_FILE_ID, or to
     * "shwId" plus the record id with "-taskId" plus the task id when there is one, e.g. id 42
     * with task 7 gives "shwId42-taskId7".
     */
    private String fileHwId;

    /**
     * A second homework and record pair kept apart from homework and studentHomework; in this
     * class only its getter and setter touch it.
     */
    private Homework selfHomework;
    private StudentHomework selfStudentHomework;

    /**
     * A download or submit call made while this is true ends at once with onFinish(false) and the
     * current exception list.
     */
    private boolean isLoading;       //标记是否有耗时操作进行中
    /**
     * Cleared at the start of each batch, set by any failed step, and read when the batch ends to
     * choose the success flag passed to onFinish.
     */
    private boolean hasFailure;      //标记是否有失败的下载or上传任务

    /**
     * Byte thresholds used by checkHomework: an audio answer under 1024 bytes, or a video answer
     * under 102400 bytes, is reported as too small.
     */
    public static final int AUDIO_MIN_SIZE = 1024;
    public static final int VIDEO_MIN_SIZE = 1024 * 100;
    public static final double RIGHT_SCORE = 80;
    /**
     * Used as fileHwId when there is no record; getFinishCount and getFinishedQuestionList then
     * match answer files whose names start with "0_" instead of names containing fileHwId.
     */
    public static final String DEFAULT_FILE_ID = "default";

    /**
     * Replaced with new synchronized lists by setStudentHomework and setHomework and cleared at
     * the start of each batch; each slot holds one transfer's 0 to 1 fraction.
     */
    public List<Float> progressList; //每一个任务对应的进度
    /**
     * Collects the errors of the current batch and is handed to onFinish; the same list object is
     * reused, so a listener that keeps it sees it cleared when the next batch starts.
     */
    private List<BaseException> exceptionList;

    /**
     * Created only when setHomework receives a type 16 homework; for other types it keeps whatever
     * value it had before.
     */
    private QBHwDelegate qbHwDelegate;  //题库作业

    /**
     * The context is not kept; both constructors leave every field at its Java default until the
     * setters run.
     */
    public HomeworkManager(Context context){}

    public HomeworkManager(){}

    /**
     * Double-checked creation under the class lock; only the first call's argument matters, and
     * later calls return the existing instance whatever context they pass.
     */
    public static HomeworkManager GetInstance(Context context)
    {
        if(instance == null)
        {
            synchronized(HomeworkManager.class)
            {
                if(instance == null)
                    instance = new HomeworkManager(context);
            }
        }

        return instance;
    }

    /**
     * Same lazy creation without a context; whichever overload runs first creates the one instance
     * both return.
     */
    public static HomeworkManager GetInstance()
    {
        if(instance == null)
        {
            synchronized(HomeworkManager.class)
            {
                if(instance == null)
                    instance = new HomeworkManager();
            }
        }
        return instance;
    }

    public String getCreditName() {
        return creditName;
    }

    public QBHwDelegate getQbHwDelegate() {
        return qbHwDelegate;
    }

    public StudentHomework getStudentHomework() {
        return studentHomework;
    }

    /**
     * Besides storing the record, this recomputes fileHwId and resets the batch state, so it must
     * be called before any answer path is built for this record; a null record falls back to
     * DEFAULT_FILE_ID.
     */
    public void setStudentHomework(StudentHomework studentHomework) {
        this.studentHomework = studentHomework;
        if (studentHomework == null) {
            fileHwId = DEFAULT_FILE_ID;
        } else {
            StringBuilder sb = new StringBuilder("shwId").append(studentHomework.id);
            if (studentHomework.eventTaskId != null) {
                sb.append("-taskId").append(studentHomework.eventTaskId);
            }
            fileHwId = sb.toString();
        }
        // Fresh synchronized lists and cleared flags mean a new record starts with no progress
        // slots, no errors and no busy state left from the previous one.
        progressList = Collections.synchronizedList(new ArrayList<Float>());
        exceptionList = Collections.synchronizedList(new ArrayList<BaseException>());
        isLoading = false;
        hasFailure = false;
    }

    public void resetHomeworkCurIndex()
    {
        curTopicIndex = 0;
        curQuestionIndex = 0;
    }

    public Homework getHomework()
    {
        return this.homework;
    }

    public void setHomework(Homework homework) {
        setHomework(homework, true);
    }

    /**
     * Prepares a homework for answering: builds the type 16 delegate, arranges shared-content data
     * for topics that have it, and, with needInitAnswer, gives each question an empty Answer and
     * default foreign and native texts from resources. Topics whose questions are null are skipped
     * entirely, including the arrange step. homework must not be null because its type is read
     * first.
     */
    public void setHomework(Homework homework, boolean needInitAnswer) {
        this.homework = homework;
        if (homework.type == 16) {
            qbHwDelegate = new QBHwDelegate(homework);
        }
        if (homework.topics != null && homework.topics.size() > 0) {
            for (Topic t : homework.topics) {
                if (t.questions == null) {
                    continue;
                }
                if (t.questionSharedContents != null && t.questionSharedContents.size() > 0) {
                    //初始化题目共用内容的排列数据
                    TopicUtils.initArrangeData(t);
                }
                // Existing answers are kept; only null answers and empty texts are filled, so
                // calling this again on the same homework does not wipe answers already given.
                if (needInitAnswer) {
                    for (Question q : t.questions) {
                        if (q.answer == null) {
                            q.answer = new Answer();
                        }
                        // Texts are filled only when empty, so text sent with the question always
                        // wins over the default resource strings.
                        if (StringUtils.isEmpty(q.foreignText)) {
                            q.foreignText = Utils.getApp().getString(R.string.st_string_id645);
                        }
                        if (StringUtils.isEmpty(q.nativeText)) {
                            q.nativeText = Utils.getApp().getString(R.string.st_string_id1102);
                        }
                    }
                }
            }
        }

        // Same reset as in setStudentHomework, so the order in which the two setters run does not
        // matter for these four fields.
        progressList = Collections.synchronizedList(new ArrayList<Float>());
        exceptionList = Collections.synchronizedList(new ArrayList<BaseException>());
        isLoading = false;
        hasFailure = false;
    }

    public Homework getSelfHomework() {
        return selfHomework;
    }

    public void setSelfHomework(Homework selfHomework) {
        this.selfHomework = selfHomework;
    }

    public StudentHomework getSelfStudentHomework() {
        return selfStudentHomework;
    }

    public void setSelfStudentHomework(StudentHomework selfStudentHomework) {
        this.selfStudentHomework = selfStudentHomework;
    }

    /**
     * Order matters: setStudentHomework first fixes fileHwId, then setHomework stores the homework
     * that the share entrance list is copied onto. A null response leaves all state unchanged.
     */
    public void setHwInfoResponse(HwInfoResponse response) {
        if (response == null) {
            return;
        }
        this.setStudentHomework(response.studentHomework);
        this.setHomework(response.homework);
        homework.shareEntranceTypeList = response.shareEntranceTypeList;
    }

    /**
     * 获取作业类型图标
     *
     * @return
     */
    public int getHwTypeIconRes() {
        // Reads mode from the homework, and mode 1 wins over any type; types 1, 9 and 10 share one
        // icon, 3 and 5 another, and any type not listed falls to the last icon.
        if (homework.mode == 1) {
            return R.drawable.ic_trainear;
        } else if (homework.type == 1
                || homework.type == 10
                || homework.type == 9) {
            return R.drawable.ic_gendu;
        } else if (homework.type == 4) {
            return R.drawable.ic_peiyin;
        } else if (homework.type == 5
                || homework.type == 3) {
            return R.drawable.ic_luzhi;
        } else if (homework.type == 6) {
            return R.drawable.ic_clickread;
        } else {
            return R.drawable.ic_choice;
        }
    }

    /**
     * 获取作业类型名称
     *
     * @return
     */
    public String getHomeworkTypeName() {
        // Reads mode from studentHomework rather than the homework. The default string is also
        // what type 6 returns, and types 13 and 19 map to the same string; for types 1, 9, 10 and
        // 6 the record's resolveIsFromLocalBook is called before the name is chosen.
        String typeName = Utils.getApp().getString(R.string.st_string_id137);
        if (studentHomework.mode == 1) {
            typeName = Utils.getApp().getString(R.string.st_string_id470);
        } else {
            if (this.homework.type == 10
                    || this.homework.type == 1
                    || this.homework.type == 9) {
                //判断是否本地阅读的作业
                studentHomework.resolveIsFromLocalBook();
                typeName = Utils.getApp().getString(R.string.st_string_id135);
            } else if (this.homework.type == 4) {
                typeName = Utils.getApp().getString(R.string.st_string_id136);
            } else if (this.homework.type == 5
                    || this.homework.type == 3) {
                typeName = Utils.getApp().getString(R.string.st_string_id1108);
            } else if (this.homework.type == 6) {
                //点读类型
                studentHomework.resolveIsFromLocalBook();
                typeName = Utils.getApp().getString(R.string.st_string_id137);
            } else if (this.homework.type == 11) {
                typeName = Utils.getApp().getString(R.string.st_string_id551);
            } else if (this.homework.type == 13) {
                typeName = Utils.getApp().getString(R.string.st_string_id476);
            } else if (this.homework.type == 16) {
                typeName = Utils.getApp().getString(R.string.st_string_id477);
            }else if(this.homework.type == 19){
                typeName = Utils.getApp().getString(R.string.st_string_id476);
            }
        }
        return typeName;
    }

    /**
     * 生成给耳朵任务独立使用的key
     * @param homework
     * @return
     */
    public String generateEarHwKey(StudentHomework homework) {
        // Key for the stored listen count of one record, e.g. id 42 with task 7 gives
        // "EAR_shwId_42_taskId_7"; checkHomework and the submit path read it and clearEarHwKey
        // removes it.
        StringBuilder sb = new StringBuilder();
        sb.append("EAR_shwId_" + homework.id);
        if (homework.eventTaskId != null) {
            sb.append("_taskId_" + homework.eventTaskId);
        }
        return sb.toString();
    }

    /**
     * 耳朵任务收听次数加一
     * @param key
     */
    public void addEarListenCount(String key) {
        // Read, increment and write back on the shared preference with a default of 0, so the
        // first call for a key stores 1.
        int count = DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student", key, 0);
        count++;
        DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student", key, count);
    }

    public int getCurQuestionIndex() {
        return curQuestionIndex;
    }

    public void setCurQuestionIndex(int curQuestionIndex) {
        this.curQuestionIndex = curQuestionIndex;
    }

    public String getFileHwId() {
        return fileHwId;
    }

    public Integer getCredit() {
        return credit;
    }
    public void setCredit(Integer credit) {
        this.credit = credit;
    }

    /**
     * 获取作业总题数，无题目的话题算一道
     *
     * @return
     */
    public int getQuestionAndNoQuestionCount() {
        // Counts each question, plus one for every topic whose question list is null or empty;
        // e.g. topics with 3, 0 and 2 questions give 6. Returns 0 with no homework, and
        // homework.topics must be non-null.
        if (homework == null) {
            return 0;
        }
        int count = 0;
        for (Topic t : homework.topics) {
            if (t.questions != null && t.questions.size() > 0) {
                count += t.questions.size();
            } else {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取当前话题
     *
     * @return
     */
    public Topic getCurrentTopic() {
        // Clamps and writes back curTopicIndex before reading, so an index pushed past the end by
        // nextTopic or nextQuestion settles on the last topic. The topic list must not be empty,
        // because the upper clamp would then give -1.
        if (homework == null) {
            return null;
        }
        if (curTopicIndex < 0) {
            curTopicIndex = 0;
        }
        if (curTopicIndex > homework.topics.size() - 1) {
            curTopicIndex = homework.topics.size() - 1;
        }
        return homework.topics.get(curTopicIndex);
    }

    /**
     * Same clamp as getCurrentTopic, returned boxed so that null can mean no homework is set.
     */
    public Integer getCurTopicIndex() {
        if (homework == null) {
            return null;
        }
        if (curTopicIndex < 0) {
            curTopicIndex = 0;
        }
        if (curTopicIndex > homework.topics.size() - 1) {
            curTopicIndex = homework.topics.size() - 1;
        }
        return curTopicIndex;
    }

    /**
     * Compares topic ids, so a different Topic object with the same id still matches; the loop
     * does not stop at a match, so with repeated ids the last position is returned. null means no
     * match or no homework.
     */
    public Integer getCurTopicIndex(Topic topic) {
        if (homework == null) {
            return null;
        }

        Integer index = null;
        for (int i = 0; i < homework.topics.size(); i++) {

            if (homework.topics.get(i).id == topic.id) {
                index = i;
            }
        }
        return index;
    }

    /**
     * 根据index获取Topic
     *
     * @return
     */
    public Topic getTopic(int topicIndex) {
        // topicIndex is not bounds-checked; only a missing or empty topic list gives null.
        if (homework == null || homework.topics == null || homework.topics.size() == 0) {
            return null;
        }

        return homework.topics.get(topicIndex);
    }

    /**
     * 根据子题获取话题
     *
     * @return
     */
    public Topic getTopicByQuestion(Question question) {
        // Matches by question id and returns the first topic that holds it; the question's own
        // topicId is not consulted.
        if (homework == null) {
            return null;
        }
        for (Topic t : homework.topics) {
            if (t.questions != null && t.questions.size() > 0) {
                for (Question q : t.questions) {
                    if (q.id == question.id) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据topicId获取话题
     *
     * @return
     */
    public Topic getTopicByTopicId(int topicId) {
        // First topic with the given id, or null when none matches or no homework is set.
        if (homework == null) {
            return null;
        }
        for (Topic t : homework.topics) {
            if (t.id == topicId) {
                return t;
            }
        }
        return null;
    }

    /**
     * curQuestionIndex is used as it stands, so it must fit the current topic's list; a topic
     * without questions gives null.
     */
    public Question getCurrentQuestion() {
        Topic topic = getCurrentTopic();
        if (topic != null && topic.questions != null && topic.questions.size() > 0) {
            return topic.questions.get(curQuestionIndex);
        } else {
            return null;
        }
    }

    /**
     * Scans every topic and question without stopping, so repeated ids end on the last occurrence;
     * if no id matches, both indexes keep their old values. homework must be set.
     */
    public void setCurrentQuestion(Question q) {
        List<Topic> tList = homework.topics;
        for (int i = 0; i < tList.size(); i++) {
            Topic t = tList.get(i);
            if (t.questions != null && t.questions.size() > 0) {
                for (int j = 0; j < t.questions.size(); j++) {
                    if (t.questions.get(j).id == q.id) {
                        curTopicIndex = i;
                        curQuestionIndex = j;
                    }
                }
            }
        }
    }

    /**
     * 根据index获取question
     *
     * @param index
     * @return
     */
    public Question getQuestionByIndex(int index) {
        // index is a flat position over questions only, so empty topics take no slot; it is
        // clamped to 0 through getQuestionCount() - 1. Example: topics of 2, 0 and 3 questions
        // with index 3: the first topic adds 2 to count, the empty one is passed over, and the
        // third holds 3 + 2 > 3, so its question at 3 - 2 = 1 is returned.
        if (homework == null) return null;
        if (index < 0) {
            index = 0;
        }
        if (index > getQuestionCount() - 1) {
            index = getQuestionCount() - 1;
        }
        Question q = null;
        List<Topic> tList = homework.topics;
        int count = 0;
        for (int i = 0; i < tList.size(); i++) {
            Topic t = tList.get(i);
            if (t.questions != null && t.questions.size() > 0) {
                if (t.questions.size() + count > index) {
                    if (t.questions != null && t.questions.size() != 0) {
                        q = t.questions.get(index - count);
                    }
                    break;
                } else {
                    count += t.questions.size();
                }
            }
        }

        return q;
    }

    /**
     * 获取所有question
     *
     * @return
     */
    public List<Question> getQuestionList() {
        // Returns a new flat list in topic order; changing the list does not change the homework,
        // but the Question objects are the homework's own.
        List<Question> list = new ArrayList<Question>();
        if (homework == null) {
            return list;
        }
        List<Topic> tList = homework.topics;
        for (int i = 0; i < tList.size(); i++) {
            Topic t = tList.get(i);
            if (t.questions != null && t.questions.size() > 0) {
                list.addAll(t.questions);
            }
        }
        return list;
    }

    /**
     * 获取所有topic
     *
     * @return
     */
    public List<Topic> getTopicList() {
        // Returns the homework's own topic list rather than a copy; homework must be set.
        return homework.topics;
    }

    /**
     * 获取已回答题目所属的话题id列表
     *
     * @return
     */
    public List<Integer> getAnsweredTopicList() {
        // Keeps first-seen order with repeats removed, e.g. answered questions in topics 4, 4 and
        // 7 give [4, 7].
        List<Question> answeredQ = getAnsweredQuestionList();
        if (answeredQ == null) {
            return null;
        }
        List<Integer> aTopic = new ArrayList<Integer>();
        for (Question q : answeredQ) {
            if (!aTopic.contains(q.topicId)) {
                aTopic.add(q.topicId);
            }
        }

        return aTopic;
    }

    /**
     * 获取已回答的题目
     *
     * @return
     */
    private List<Question> getAnsweredQuestionList() {
        // A question counts as answered when it was skipped and the record does not resolve as
        // from a local book, when its answerType is 1 or 3 and its .aac file exists at the path
        // built from fileHwId and q.topicId, or otherwise when TopicUtils.judgeQuestionAnswered
        // says so. A skipped question from a local book is left out without the other checks.
        List<Question> qList = getQuestionList();
        if (qList == null) {
            return null;
        }
        List<Question> _qList = new ArrayList<Question>();
        for (Question q : qList) {   //循环题目，将符合条件的子题添加到数组
            if (q.answer != null && q.answer.isSkipped) {
                if (!getStudentHomework().resolveIsFromLocalBook()) {
                    _qList.add(q);
                }
            } else if (q.answerType == 1 || q.answerType == 3) {
                String filePath = this.getAnswerAudioRecordPath(q.topicId, q.id);
                File file = new File(filePath);
                // Existence alone decides here; size and duration are only checked by
                // checkHomework.
                if (file.exists()) {
                    _qList.add(q);
                }
            } else {
                if (TopicUtils.judgeQuestionAnswered(q)) {
                    _qList.add(q);
                }
            }
        }
        return _qList;
    }

    /**
     * 回到指定话题
     *
     * @param topicIndex
     */
    public void gotoTopic(int topicIndex, boolean isCombine) {
        // isCombine puts the cursor on the topic's first question, otherwise on its last, and a
        // topic with no questions leaves curQuestionIndex unchanged. On the isCombine path the
        // list is not touched, so an out-of-range index is only clamped later by getCurrentTopic.
        curTopicIndex = topicIndex;
        if (isCombine) {
            curQuestionIndex = 0;
        } else {
            Topic t = homework.topics.get(topicIndex);
            if (t.questions != null && t.questions.size() > 0) {
                curQuestionIndex = t.questions.size() - 1;
            }
        }
    }

    /**
     * Finds the position by topic id but takes the question count from the passed object; an
     * unknown id or no homework leaves the cursor unchanged.
     */
    public void gotoTopic(Topic topic, boolean isCombine) {
        if (homework == null) {
            return;
        }
        for (int i = 0; i < homework.topics.size(); i++) {
            if (homework.topics.get(i).id == topic.id) {
                curTopicIndex = i;
                if (isCombine) {
                    curQuestionIndex = 0;
                } else {
                    if (topic.questions != null && topic.questions.size() > 0) {
                        curQuestionIndex = topic.questions.size() - 1;
                    }
                }
                break;
            }
        }
    }

    /**
     * 下一个话题
     *
     * @return
     */
    public void nextTopic() {
        // The getCurrentTopic call clamps curTopicIndex first, so repeated calls at the end move
        // at most one past the last topic before the next read clamps it back.
        getCurrentTopic();
        curTopicIndex++;
        curQuestionIndex = 0;
    }

    /**
     * 上一个topic
     *
     * @return
     */
    public void prevTopic() {
        // Nothing clamps here: the index can go below zero until getCurrentTopic or
        // getCurTopicIndex resets it to 0.
        curTopicIndex--;
        curQuestionIndex = 0;
    }

    /**
     * 判断当前话题是否为第一个
     *
     * @return
     */
    public boolean isFirstTopic() {
        if (curTopicIndex == 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前话题是否为最后一个
     *
     * @return
     */
    public boolean isLastTopic() {
        if (curTopicIndex == homework.topics.size() - 1) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前question是否为最后一个
     *
     * @return
     */
    public boolean isLastQuestion() {
        //loop all rest topic, if topic has questions, then no last question
        if (curTopicIndex < homework.topics.size() - 1) {
            for (int i = curTopicIndex + 1; i < homework.topics.size(); i++) {
                if (homework.topics.get(i).questions != null && homework.topics.get(i).questions.size() > 0) {
                    return false;
                }
            }
        }

        // Empty topics after the current one do not count. Example: topics [3 questions, 0
        // questions] with the cursor on question 2 of topic 0: the loop finds no later questions
        // and 2 < 2 fails, so this returns true.
        Topic currentTopic = getCurrentTopic();
        if (currentTopic.questions != null
                && curQuestionIndex < currentTopic.questions.size() - 1) {
            return false;
        }

        return true;
    }

    public boolean isFirstQuestion() {
        if (curTopicIndex == 0 && curQuestionIndex == 0) {
            return true;
        }

        return false;
    }

    /**
     * Moves inside the topic while a later question exists; otherwise it goes to the next topic's
     * index 0 even when that topic is empty or past the end, leaving getCurrentTopic to clamp.
     * Unlike nextHwQuestion it does not pass over empty topics.
     */
    public void nextQuestion() {
        Topic currentTopic = getCurrentTopic();
        if (currentTopic.questions != null
                && curQuestionIndex < currentTopic.questions.size() - 1) {
            curQuestionIndex++;
        } else {
            curTopicIndex++;
            curQuestionIndex = 0;
        }

    }

    /**
     * From a topic's first question this steps back one topic and lands on its last question, and
     * a topic without questions leaves curQuestionIndex at 0. Stepping back from topic 0 gives -1,
     * which the getCurrentTopic call clamps to 0.
     */
    public void prevQuestion() {
        if (curQuestionIndex == 0) {
            curTopicIndex--;
            Topic currentTopic = getCurrentTopic();
            if (currentTopic.questions != null && currentTopic.questions.size() > 0) {
                curQuestionIndex = currentTopic.questions.size() - 1;
            }
        } else {
            curQuestionIndex--;
        }
    }

    /**
     * Advances to the next question while passing over topics without questions. At the last
     * question of the last non-empty topic the inner loop overshoots, steps back and returns, so
     * the cursor stays put. Example: topics [2, 0, 1] at topic 0 question 1: the inner loop moves
     * to topic 1, finds it empty, moves to topic 2 and sets question 0.
     */
    public void nextHwQuestion() {
        do {
            Topic currentTopic = getCurrentTopic();
            if (currentTopic.questions != null
                    && currentTopic.questions.size() > 0) {
                if ((curQuestionIndex < getCurrentTopic().questions.size() - 1)) {
                    curQuestionIndex++;
                } else {
                    do {
                        curTopicIndex++;
                        if (curTopicIndex >= homework.topics.size()) {
                            curTopicIndex--;
                            return;
                        }
                        currentTopic = getCurrentTopic();
                    } while (currentTopic.questions == null || currentTopic.questions.size() <= 0);

                    curQuestionIndex = 0;
                }

                break;
            }
            // Reached only when the current topic is empty. The loop moves forward until a topic
            // with questions is found, and stops on that topic's first question.
            curTopicIndex++;
            curQuestionIndex = 0;
            // If every later topic is empty the loop ends with curTopicIndex equal to the topic
            // count, which the next getCurrentTopic call clamps to the last topic.
            if (curTopicIndex < homework.topics.size() && !DataUtils.isListEmpty(getCurrentTopic().questions)) {
                break;
            }
        } while (curTopicIndex < homework.topics.size());
    }

    public void prevHwQuestion() {
        // Mirror of nextHwQuestion: from a topic's first question it walks back over empty topics
        // to the previous non-empty one and lands on its last question. Example: topics [3, 0, 2]
        // at topic 2 question 0 end at topic 0 question 2. If every earlier topic is empty it
        // stops on topic 0 with curQuestionIndex still 0.
        if (curQuestionIndex == 0) {
            do {
                curTopicIndex--;
                if (curTopicIndex < 0) {
                    curTopicIndex++;
                    return;
                }
                Topic currentTopic = getCurrentTopic();
                if (currentTopic.questions != null && currentTopic.questions.size() > 0) {
                    break;
                }

            } while (true);
            curQuestionIndex = getCurrentTopic().questions.size() - 1;
        } else {
            curQuestionIndex--;
        }
    }

    /**
     * 获取当前question index
     *
     * @return
     */
    public int getCurrentQuestionIndex() {
        // Flat position counting only questions before the cursor, plus curQuestionIndex; e.g.
        // topics [2, 3] with the cursor at topic 1 question 1 give 3. Every earlier topic must
        // have a non-null question list because its size is read.
        if (homework == null) {
            return 0;
        }
        int index = 0;
        List<Topic> tList = homework.topics;
        for (int i = 0; i < curTopicIndex; i++) {
            index += tList.get(i).questions.size();
        }
        index += curQuestionIndex;
        return index;
    }

    /**
     * Finds the current topic by id; earlier empty topics count one slot each, and an empty
     * current topic adds nothing beyond its own place. Example: topics [2, 0, 3] with the cursor
     * at topic 2 question 1 give 2 + 1 + 1 = 4.
     */
    public int getCurrentQuestionIndexIncludeEmptyTopic() {
        if (homework == null) {
            return 0;
        }
        int index = 0;
        Topic ct = getCurrentTopic();
        List<Topic> tList = homework.topics;
        for (int i = 0; i < tList.size(); i++) {
            Topic t = tList.get(i);
            if (ct.id == t.id) {
                if (t.questions != null && t.questions.size() != 0) {
                    index += curQuestionIndex;
                }
                break;
            }
            if (t.questions != null && t.questions.size() != 0) {
                index += t.questions.size();
            } else {
                index++;
            }
        }
        return index;
    }

    /**
     * 获取总作业数，包含Topic中无Question的情况
     *
     * @return
     */
    public int getQuestionCountIncludeEmptyTopic() {
        // Counts the slots that gotoQuestionIncludeEmptyTopic and getQuestionIndex address: one
        // per question and one per topic without questions.
        if (homework == null) {
            return 0;
        }

        int count = 0;

        List<Topic> tList = homework.topics;
        for (int i = 0; i < tList.size(); i++) {
            Topic ct = tList.get(i);
            if (ct.questions == null || ct.questions.size() == 0) {
                count++;
            } else {
                count += ct.questions.size();
            }
        }

        return count;
    }


    /**
     * 获取当前question index
     *
     * @return
     */
    public int getQuestionIndex() {
        // Positional form of the count above: each empty topic before the cursor counts one. For
        // topics [2, 0, 3] at topic 2 question 1 this gives 2 + 1 + 1 = 4.
        if (homework == null) {
            return 0;
        }
        int index = 0;
        List<Topic> tList = homework.topics;
        for (int i = 0; i < curTopicIndex; i++) {
            if (tList.get(i).questions == null || tList.get(i).questions.size() == 0) {
                index++;
            } else {
                index += tList.get(i).questions.size();
            }
        }
        index += curQuestionIndex;
        return index;
    }

    /**
     * 跳转到指定question，包含Topic中无Question的情况
     *
     * @param index
     */
    public void gotoQuestionIncludeEmptyTopic(int index) {
        // Inverse of getQuestionIndex: after clamping, index is made 1-based and reduced by each
        // topic's slot count until a topic can hold it. Example: topics [2, 0, 3] and index 3
        // becomes 4; topic 0 leaves 2, the empty topic leaves 1, and topic 2 takes it as question
        // 0.
        if (homework == null || getQuestionCountIncludeEmptyTopic() == 0) {
            return;
        }
        if (index < 0) {
            index = 0;
        }
        if (index > getQuestionCountIncludeEmptyTopic() - 1) {
            index = getQuestionCountIncludeEmptyTopic() - 1;
        }
        index++;
        List<Topic> tList = homework.topics;
        for (int i = 0; i < tList.size(); i++) {
            Topic t = tList.get(i);
            if (t.questions != null && t.questions.size() > 0) {
                if (index - t.questions.size() <= 0) {
                    curTopicIndex = i;
                    curQuestionIndex = index - 1;
                    break;
                } else {
                    index -= t.questions.size();
                }
            } else {
                if (index - 1 == 0) {
                    curTopicIndex = i;
                    curQuestionIndex = 0;
                    break;
                } else {
                    index--;
                }
            }
        }
    }

    /**
     * 跳转到指定问题
     *
     * @param index 跳转的位置
     */
    public void gotoQuestion(int index) {
        // index counts questions only, so an empty topic is never chosen; it is first clamped to 0
        // through getQuestionCount() - 1. Example: topics [2, 0, 3] with index 2: topic 0 adds 2,
        // topic 1 cannot hold it, and topic 2 has 3 + 2 > 2, so it becomes current with question
        // 0.
        if (homework == null || getQuestionCount() == 0) {
            return;
        }
        if (index < 0) {
            index = 0;
        }
        if (index > getQuestionCount() - 1) {
            index = getQuestionCount() - 1;
        }
        List<Topic> tList = homework.topics;
        int count = 0;
        for (int i = 0; i < tList.size(); i++) {
            Topic t = tList.get(i);
            if (t.questions != null && t.questions.size() + count > index) {
                curTopicIndex = i;
                curQuestionIndex = index - count;
                break;
            }
            if (t.questions != null) {
                count += t.questions.size();
            }
        }
    }

    public void gotoQuestion(Question q) {
        // Stops at the first matching id, whereas setCurrentQuestion keeps the last; an unknown id
        // or no homework leaves the cursor unchanged.
        if (homework == null) {
            return;
        }
        for (int i = 0; i < homework.topics.size(); i++) {
            Topic t = homework.topics.get(i);
            if (t.questions == null || t.questions.size() < 0) {
                continue;
            }
            for (int j = 0; j < t.questions.size(); j++) {
                if (t.questions.get(j).id == q.id) {
                    curTopicIndex = i;
                    curQuestionIndex = j;
                    return;
                }
            }
        }
    }

    /**
     * 根据当前【作题模式】分配对应的展示界面
     *
     * @param activity
     * @param index
     */
    public void gotoDoHwWithIndex(Context activity, int index) {
        // Opens the start screen with preview off.
        gotoDoHwWithIndex(activity, index, false);
    }

    public void gotoDoHwWithIndex(Context activity, int index, boolean onlyPreview) {
        if (homework == null || studentHomework == null) {
            return;
        }
        this.modifyHomeworkByCopyright();
        if (studentHomework.status == 4) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1117));
            return;
        }
        // Read after modifyHomeworkByCopyright, so it already reflects any type change that step
        // made; the later branches that read homework.type see the same value.
        byte type = homework.type;
        if (studentHomework.mode != 1) {
            if (type == 1 || type == 9) {
                HwContentActivity.StartHomework(activity, studentHomework, homework, index);
            } else if (type == 10) {
                HwVerticalReadActivity.Start(activity, studentHomework, homework, index);
            } else if (type == 4) {
                HwContentActivity.StartHomework(activity, studentHomework, homework, index);
            } else if (type == 3 || type == 5) {
                // Only a BaseActivity can show the video dialog, so any other Context does nothing
                // for types 3 and 5.
                if (activity instanceof BaseActivity) {
                    DialogUtils.showVideoDialog((BaseActivity) activity, studentHomework, homework, this.getCurrentAnswerVideoRecordPath());
                }
            } else if (homework.type == 6) {
                NewClickReadActivity.StartHomework(activity, studentHomework, homework, index, onlyPreview);
            } else if (homework.type == 11) {
                HwCommonActivity.StartHomework(activity, studentHomework, homework, index);
            } else if (homework.type == 13) {
                HwMicroLessonActivity.Start(activity, studentHomework, homework);
            } else if(homework.type == 19){
                HwMicroLessonV2Activity.Start(activity,studentHomework,homework);
            } else if (homework.type == 16) {
                QBHwCommonActivity.StartHomework(activity, studentHomework, homework);
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1115));
            }
        } else {
            if (type == 1) {
                HorizontalReadActivity.Start(activity, homework, studentHomework);
            } else if (type == 4 || type == 7 || type == 8) {
                SongActivity.StartHomework(activity, studentHomework, homework);
            } else if (type == 10) {
                VerticalReadActivity.Start(activity, studentHomework, homework);
            } else if (type == 6) {
                NewClickReadActivity.StartHomework(activity, studentHomework, homework);
            } else {
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id485));
            }
        }
    }

    /**
     * 根据作业当前的状态及模式，分配展示界面
     *
     * @param activity
     */
    public void doOrSeeHw(BaseActivity activity) {
        // Status 1 opens the screens for doing the homework, routed like gotoDoHwWithIndex without
        // an index, but with ClickReadPreviewActivity for type 6 in mode 1. Any other status
        // except 4 opens review screens: mode 1 reuses the reading and song screens, types 3, 4
        // and 5 play the current question's downloaded answer video, 13 and 19 reopen their lesson
        // screens, and the rest open HwReportActivity. The instanceof test also rejects a null
        // activity.
        if (homework == null || studentHomework == null
                || !(activity instanceof BaseActivity)) {
            return;
        }
        this.modifyHomeworkByCopyright();
        if (studentHomework.status == 1) {
            byte type = homework.type;
            if (studentHomework.mode != 1) {
                if (type == 1 || type == 9) {
                    HwContentActivity.StartHomework(activity, studentHomework, homework);
                } else if (type == 10) {
                    HwVerticalReadActivity.Start(activity, studentHomework, homework);
                } else if (type == 4) {
                    HwContentActivity.StartHomework(activity, studentHomework, homework);
                } else if (type == 3 || type == 5) {
                    DialogUtils.showVideoDialog(activity, studentHomework, homework, this.getCurrentAnswerVideoRecordPath());
                } else if (homework.type == 6) {
                    NewClickReadActivity.StartHomework(activity, studentHomework, homework);
                } else if (homework.type == 11) {
                    HwCommonActivity.StartHomework(activity, studentHomework, homework);
                } else if (homework.type == 13) {
                    HwMicroLessonActivity.Start(activity, studentHomework, homework);
                } else if (homework.type == 16) {
                    QBHwCommonActivity.StartHomework(activity, studentHomework, homework);
                } else if (homework.type == 19) {
                    HwMicroLessonV2Activity.Start(activity, studentHomework, homework);
                } else {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1115));
                }
            } else {
                if (type == 1) {
                    HorizontalReadActivity.Start(activity, homework, studentHomework);
                } else if (type == 4 || type == 7 || type == 8) {
                    SongActivity.StartHomework(activity, studentHomework, homework);
                } else if (type == 10) {
                    VerticalReadActivity.Start(activity, studentHomework, homework);
                } else if (type == 6) {
                    ClickReadPreviewActivity.StartHomework(activity, studentHomework, homework);
                } else {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id485));
                }
            }
        } else if (studentHomework.status != 4) {
            if (studentHomework.mode == 1) {
                if (homework.type == 1) {
                    HorizontalReadActivity.Start(activity, homework, studentHomework);
                } else if (homework.type == 4 || homework.type == 7 || homework.type == 8) {
                    SongActivity.StartHomework(activity, studentHomework, homework);
                } else if (homework.type == 10) {
                    VerticalReadActivity.Start(activity, studentHomework, homework);
                } else if (homework.type == 6) {
                    ClickReadPreviewActivity.StartHomework(activity, studentHomework, homework);
                } else {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id485));
                }
            } else {
                if (homework.type == 3
                        || homework.type == 5
                        || homework.type == 4) {
                    // The path is null only when there is no current question or it has no answer;
                    // whether the file exists is not checked here.
                    if (this.getDownloadedAnswerPath() != null) {
                        activity.gotoVideo(activity, this.getDownloadedAnswerPath(), homework.info);
                    } else {
                        ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id467));
                    }
                } else if (homework.type == 13) {
                    HwMicroLessonActivity.Start(activity, studentHomework, homework);
                } else if (homework.type == 19) {
                    HwMicroLessonV2Activity.Start(activity, studentHomework, homework);
                } else {
                    HwReportActivity.Start(activity, studentHomework, homework);
                }
            }
        } else {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1117));
        }
    }

    /**
     * 按版权信息修改作业类型
     */
    public void modifyHomeworkByCopyright() {
        // Rewrites types 6 and 10 outside mode 1 to type 1 when isCopyright() is false, saving the
        // old type in originType and setting every question's type and answerType to 1. After the
        // first run the homework is type 1, so later calls change nothing and originType keeps the
        // first value.
        if (homework.type == 6 || homework.type == 10) {
            if (homework.mode != 1 && !homework.isCopyright()) {
                //无版权的作业按类型1处理，题目也改为类型1
                homework.originType = homework.type;
                homework.type = 1;
                homework.hasModified = true;
                // originType and hasModified are set even when there are no topics to rewrite.
                if (DataUtils.isListEmpty(homework.topics)) {
                    return;
                }
                for (int i = 0; i < homework.topics.size(); i++) {
                    Topic topic = homework.topics.get(i);
                    if (DataUtils.isListEmpty(topic.questions)) {
                        continue;
                    }
                    for (int j = 0; j < topic.questions.size(); j++) {
                        Question question = topic.questions.get(j);
                        question.type = 1;
                        question.answerType = 1;
                    }
                }
            }
        }
    }

    /**
     * 根据批量请求更新进度
     *
     * @param i
     * @param progress
     * @param listener
     */
    private void updateBatchRequestProgress(int i, float progress, final BatchRequestListener listener) {
        // Stores one upload's fraction in its slot and reports the mean over all slots; e.g. slots
        // 1.0, 0.5 and 0 give 0.5. Any exception, including an out-of-range slot, is swallowed so
        // that progress reporting cannot break an upload.
        try {
            progressList.set(i, progress);
            if (listener != null) {
                float curTotalProgress = 0f;
                for (Iterator<Float> iterator = progressList.iterator(); iterator.hasNext(); ) {
                    float value = iterator.next();
                    curTotalProgress += value;
                }
                listener.onProgress(curTotalProgress / progressList.size());
            }
        } catch (Exception e) {
            //忽略进度更新的异常
        }
    }

    /**
     * 更新同步形式下载进度
     *
     * @param index
     * @param progress
     * @param progressListener
     */
    private void updateSyncDownloadProgress(int index, float progress, int totalUrlCount, BatchRequestListener progressListener) {
        // Progress counts the downloads before this one plus the current fraction, over the total.
        // Example: the third of four URLs (index 2) at 0.5 gives (2 + 0.5) / 4 = 0.625.
        if (progressListener != null) {
            float curTotalProgress = 0f;
            curTotalProgress += index + progress;
            float curProgress = curTotalProgress / totalUrlCount;
            try {
                progressListener.onProgress(curProgress);
            } catch (Exception e) {
                //忽略进度更新的异常
            }
        }
    }

    /**
     * 下载作业资源
     *
     * @param networkManager
     * @param ignoreDownloaded
     */
    public void downloadHwFiles(final NetworkManager networkManager, boolean ignoreDownloaded, final BatchRequestListener listener) {
        // Gathers media URLs from the record, the homework, its topics, questions and
        // question-bank package into a set, so a URL used twice downloads once, then calls
        // downloadFileSync for each on a worker thread. A second thread waits for one semaphore
        // release per URL and then, on the main looper, resets the cursor, clears isLoading and
        // calls onFinish with !hasFailure. A call while a batch runs reports failure with the
        // current exceptions.
        final Looper mainLooper = Looper.getMainLooper();
        final Handler handler = new Handler(mainLooper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isLoading is checked and set inside the worker thread, after this method has
                // already returned to its caller.
                if (isLoading) {
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFinish(false, exceptionList);
                            }
                        });
                    }
                    return;
                }

                // Starts with no permits; each onSuccess or onFailure releases one, and the
                // waiting thread acquires once per download started.
                final Semaphore semaphore = new Semaphore(0);
                isLoading = true;
                hasFailure = false;
                // Clearing here means the errors of the previous batch are dropped as soon as a
                // new batch starts.
                progressList.clear();
                exceptionList.clear();

                // A HashSet drops repeated URLs, and its iteration order, not the homework's
                // order, decides the order of downloads and of progress slots.
                final Set<String> downloadUrlSet = new HashSet<>();

                //先处理学生作业相关的下载信息
                if (studentHomework != null) {
                    //获取所有录音地址
                    if (studentHomework.audioCmtData != null && studentHomework.audioCmtData.mediaUrl != null) {
                        downloadUrlSet.add(studentHomework.audioCmtData.mediaUrl);
                    }
                    if (studentHomework.audioCmtDataList != null && studentHomework.audioCmtDataList.size() > 0) {
                        for (MediaData mediaData : studentHomework.audioCmtDataList) {
                            if (mediaData == null) {
                                continue;
                            }
                            if (mediaData.mediaUrl != null) {
                                downloadUrlSet.add(mediaData.mediaUrl);
                            }
                        }
                    }

                    if (studentHomework.audioRejData != null && studentHomework.audioRejData.mediaUrl != null) {
                        downloadUrlSet.add(studentHomework.audioRejData.mediaUrl);
                    }
                }

                //再处理作业相关的下载任务
                if (homework != null) {
                    //封面
                    if (StringUtils.isNotEmpty(homework.coverUrl)) {
                        downloadUrlSet.add(homework.coverUrl);
                    }
                    //音频
                    if (homework.audioDescData != null && StringUtils.isNotEmpty(homework.audioDescData.mediaUrl)) {
                        downloadUrlSet.add(homework.audioDescData.mediaUrl);
                    }
                    //音频列表
                    if (homework.audioDescDataList != null && homework.audioDescDataList.size() > 0) {
                        for (MediaData mediaData : homework.audioDescDataList) {
                            if (StringUtils.isNotEmpty(mediaData.mediaUrl)) {
                                downloadUrlSet.add(mediaData.mediaUrl);
                            }
                        }
                    }

                    if (homework.topics != null) {
                        for (Topic topic : homework.topics) {
                            if (StringUtils.isNotEmpty(topic.imgUrl)) {
                                downloadUrlSet.add(topic.imgUrl);
                            }

                            if (StringUtils.isNotEmpty(topic.mediaUrl)) {
                                downloadUrlSet.add(topic.mediaUrl);
                            }
                            if (topic.topicContents != null
                                    && topic.topicContents.contents != null
                                    && topic.topicContents.contents.size() > 0) {
                                for (TopicContent tc : topic.topicContents.contents) {
                                    if (StringUtils.isNotEmpty(tc.audioUrl)) {
                                        downloadUrlSet.add(tc.audioUrl);
                                    }
                                    if (StringUtils.isNotEmpty(tc.imageUrl)) {
                                        downloadUrlSet.add(tc.imageUrl);
                                    }
                                    if (StringUtils.isNotEmpty(tc.videoUrl)) {
                                        downloadUrlSet.add(tc.videoUrl);
                                    }
                                }
                            }

                            // A topic without questions has nothing more to download.
                            if (topic.questions == null) {
                                continue;
                            }
                            for (Question q : topic.questions) {
                                if (StringUtils.isNotEmpty(q.audioUrl)) {
                                    downloadUrlSet.add(q.audioUrl);
                                }

                                if (q.answer != null) {
                                    if (StringUtils.isNotEmpty(q.answer.mediaUrl)) {
                                        downloadUrlSet.add(q.answer.mediaUrl);
                                    }

                                    if (StringUtils.isNotEmpty(q.answer.commentUrl)) {
                                        downloadUrlSet.add(q.answer.commentUrl);
                                    }
                                }

                                // answerList holds further answers besides q.answer, and the media
                                // and comment files of each are downloaded as well.
                                if (!DataUtils.isListEmpty(q.answerList)) {
                                    List<Answer> answerList = q.answerList;
                                    for (int i = 0; i < answerList.size(); i++) {
                                        Answer answer = answerList.get(i);

                                        if (StringUtils.isNotEmpty(answer.mediaUrl)) {
                                            downloadUrlSet.add(answer.mediaUrl);
                                        }

                                        if (StringUtils.isNotEmpty(answer.commentUrl)) {
                                            downloadUrlSet.add(answer.commentUrl);
                                        }
                                    }
                                }

                                // Audio and image files of each selection option are downloaded so
                                // the options can be shown from local files.
                                if (q.questionSelections != null
                                        && q.questionSelections.selections != null
                                        && q.questionSelections.selections.size() > 0) {
                                    for (QuestionSelection qs : q.questionSelections.selections) {
                                        if (StringUtils.isNotEmpty(qs.audioUrl)) {
                                            downloadUrlSet.add(qs.audioUrl);
                                        }
                                        if (StringUtils.isNotEmpty(qs.imageUrl)) {
                                            downloadUrlSet.add(qs.imageUrl);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //处理题库题目的下载任务
                    if (homework.qbQuestionPackage != null) {
                        for (ConfiguredQuestion configuredQuestion : homework.qbQuestionPackage.configuredQuestions) {
                            QBQuestion qbQuestion = configuredQuestion.getQuestion();
                            addQBQuestionDownloadSet(downloadUrlSet, qbQuestion);
                            // Only one level of sub-questions is visited here, whereas the counts
                            // in QBHwDelegate recurse to every depth.
                            List<QBQuestion> subQuestions = qbQuestion.getSubQuestions();
                            if (!DataUtils.isListEmpty(subQuestions)) {
                                for (QBQuestion subQuestion : subQuestions) {
                                    addQBQuestionDownloadSet(downloadUrlSet, subQuestion);
                                }
                            }
                        }
                    }
                }

                //逐个下载所有地址
                int i = 0;
                for (String url : downloadUrlSet) {
                    // The slot index is taken before the add, so it equals the URL's position in
                    // download order and serves as the count of earlier downloads in
                    // updateSyncDownloadProgress.
                    final int progressTopicIndex = progressList.size();
                    progressList.add(0f);
                    // Each URL is saved at its GlobalSettingManager save path, with
                    // ignoreDownloaded passed through; whichever of onSuccess or onFailure fires
                    // releases one permit, and progress is posted to the main looper.
                    networkManager.downloadFileSync(url, getDownloadSavePath(url), ignoreDownloaded, new DownloadListener() {
                        public void onSuccess(File f) {
                            semaphore.release();
                        }

                        @Override
                        public void onFailure(BaseException exception, Throwable e) {
                            hasFailure = true;
                            semaphore.release();
                            exceptionList.add(exception);
                        }

                        public void onProgress(final float remoteProgress) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateSyncDownloadProgress(progressTopicIndex, remoteProgress, downloadUrlSet.size(), listener);
                                }
                            });
                        }
                    });
                    i++;
                }

                // finalI equals the number of downloads started; with no URLs it is 0 and onFinish
                // is posted without waiting.
                final int finalI = i;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int j = 0; j < finalI; j++) {
                            try {
                                semaphore.acquire();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        handler.post(new Runnable() {
                            public void run() {
                                //所有的任务完成后，回调函数
                                curQuestionIndex = 0;
                                // The cursor goes back to the first topic and question after every
                                // download batch, whether or not it succeeded.
                                curTopicIndex = 0;
                                isLoading = false;
                                if (listener != null) {
                                    listener.onFinish(!hasFailure, exceptionList);
                                }
                            }
                        });
                    }
                }).start();
            }
        }).start();
    }

    /**
     * 添加题库题目的下载任务
     *
     * @param downloadUrlSet
     * @param qbQuestion
     */
    private void addQBQuestionDownloadSet(Set<String> downloadUrlSet, QBQuestion qbQuestion) {
        // Adds a question-bank question's student answer media and comment files, then the media
        // of its stem and selection items: an item of type 4 gives its audio URL and one of type 5
        // its video URL. getContent() must be non-null; sub-questions are handled by the caller.
        if (!DataUtils.isListEmpty(qbQuestion.getStudentAnswers())) {
            for (QBStudentAnswer qbStudentAnswer : qbQuestion.getStudentAnswers()) {
                if (StringUtils.isNotEmpty(qbStudentAnswer.mediaUrl)) {
                    downloadUrlSet.add(qbStudentAnswer.mediaUrl);
                }
                if (StringUtils.isNotEmpty(qbStudentAnswer.commentUrl)) {
                    downloadUrlSet.add(qbStudentAnswer.commentUrl);
                }
            }
        }
        List<MediaItem> mediaItemList = new ArrayList<>();
        QuestionStem questionStem = qbQuestion.getContent().getStem();
        QBQuestionSelection qbQuestionSelection = qbQuestion.getContent().getSelection();
        if (questionStem != null) {
            mediaItemList.addAll(questionStem.getItems());
        }
        if (qbQuestionSelection != null) {
            for (QuestionSelectionItem questionSelectionItem : qbQuestionSelection.getItems()) {
                mediaItemList.add(questionSelectionItem.getMediaItem());
            }
        }
        for (MediaItem mediaItem : mediaItemList) {
            if (mediaItem.getType() == 4 &&
                    StringUtils.isNotEmpty(mediaItem.getAudioUrl())) {
                downloadUrlSet.add(mediaItem.getAudioUrl());
            }
            if (mediaItem.getType() == 5 &&
                    StringUtils.isNotEmpty(mediaItem.getVideoUrl())) {
                downloadUrlSet.add(mediaItem.getVideoUrl());
            }
        }
    }

    /**
     * 每个question共用的数据
     *
     * @param fa
     * @param q
     */
    private void setGeneralFinishAnswer(FinishAnswer fa, Question q) {
        // Fills the fields shared by every question type: id, eval type, skip flag, word scores,
        // machine and suggested scores, selections, fill-blank strings, text input and true/false
        // choice. Question types 5, 7, 8, 9 and 11 first get a machine score of 0 or 5 from
        // setMachineScore. Nothing is written when homework or q is null.
        if (homework == null || q == null) {
            return;
        }
        fa.questionId = q.id;

        if (5 == q.type
                || 7 == q.type
                || 8 == q.type
                || 11 == q.type
                || 9 == q.type) {
            // setMachineScore reads question.answer without a null check, so these types need an
            // Answer, which setHomework supplies when needInitAnswer is true.
            setMachineScore(q);
        }

        fa.evalType = q.nativeEvalType;
        Answer ans = q.answer;
        if (ans != null) {
            fa.isSkipped = ans.isSkipped;
            if (ans.wordScores != null && ans.wordScores.size() >= 1) {
                JSONArray wordScoreArr = new JSONArray();
                int wsCount = ans.wordScores.size();
                for (int wsIndex = 0; wsIndex < wsCount; wsIndex++) {
                    try {
                        JSONObject nJson = new JSONObject();
                        nJson.put("word", ans.wordScores.get(wsIndex).word);
                        nJson.put("score", ans.wordScores.get(wsIndex).score);

                        // Each word score goes through the Bezier curve and is multiplied by 20
                        // into a 0 to 100 suggestScore; e.g. a curve that maps 4 to 4 gives 80.
                        double rawScore = (double) ans.wordScores.get(wsIndex).score;
                        rawScore = this.getBezierScore(rawScore);
                        nJson.put("suggestScore", (int) (rawScore * 20));

                        wordScoreArr.put(nJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                fa.wordScoresJson = wordScoreArr.toString();
            }

            if (ans.machineScore != null) {
                fa.machineScore = ans.machineScore;
                // Outside type 11 the machine score is curved. In type 11 only answer types 1 and
                // 3 are curved; other answers, scored 0 or 5 by setMachineScore, map straight to 0
                // or 100.
                if (11 != homework.type) {
                    fa.suggestScore = (int) (this.getBezierScore(ans.machineScore) * 20);
                } else {
                    if (q.answerType == 1 || q.answerType == 3) {
                        fa.suggestScore = (int) (this.getBezierScore(ans.machineScore) * 20);
                    } else {
                        fa.suggestScore = ans.machineScore.intValue() * 20;
                    }
                }
            }

            // A set Answer.score replaces the suggestScore worked out above.
            if (ans.score != null) {
                fa.suggestScore = ans.score;
            }

            if (ans.iflyScore != null) {
                fa.iflyScore = ans.iflyScore;
            }
            if (ans.answerSelectionData != null && ans.answerSelectionData.selectionIds.size() > 0) {
                fa.selectionIds = ans.answerSelectionData.selectionIds;
            }

            // Fill-blank strings are taken from resolveFillBlankAnswerStrs on the question, not
            // from the answer's fillStrs that setMachineScore writes.
            if (q.type == 7) {
                fa.fillStrs = q.resolveFillBlankAnswerStrs();
            }

            if (ans.textInputStrs != null && ans.textInputStrs.size() > 0) {
                fa.textInputStrs = ans.textInputStrs;
            }

            if (ans.trueOrFalseSelection != null) {
                fa.trueOrFalseSelection = ans.trueOrFalseSelection;
            }
        }
    }

    /**
     * Submits in three steps. A worker thread builds a FinishAnswer per question and a
     * FileUploadData per answer file, fetches remote names with getCosFileNameListSync and posts
     * one upload per file to the main looper. A second thread waits for the worker through
     * semaphore1 and then for one semaphore release per upload. Last, on the calling thread's
     * looper, study time and score are worked out and finishHomeworkV2 is sent; any earlier
     * failure ends with onFinish(false) and no finish request.
     */
    public void uploadAnswerAndFinishHomeworkV2(final NetworkManager networkManager, final UploadFileManager uploadFileManager,
                                                final long homeworkId, final BatchRequestListener listener) {
        // Unlike downloadHwFiles, the busy check runs on the caller's thread and the listener is
        // called directly.
        if (isLoading) {
            if (listener != null) {
                listener.onFinish(false, exceptionList);
            }
            return;
        }
        // Returns without calling the listener and without setting isLoading when there is no
        // homework or record.
        if (homework == null || studentHomework == null) {
            return;
        }

        final Semaphore semaphore = new Semaphore(0);
        final Semaphore semaphore1 = new Semaphore(0);
        isLoading = true;
        hasFailure = false;
        progressList.clear();
        exceptionList.clear();

        // An array so the worker can change the upload count that the waiting thread reads after
        // semaphore1 is released.
        final int[] uploadCount = {0};

        final Looper mainLooper = Looper.getMainLooper();
        final Handler handler = new Handler(mainLooper);

        // Filled by the worker and read when the finish request is built. FileUploadData entries
        // hold the same FinishAnswer objects, so upload callbacks write file names into these
        // entries in place.
        final List<FinishAnswer> answers = new ArrayList<>();
        //计算每一条作业答案的上传任务
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileUploadData> uploadDataList = new ArrayList<>();
                //根据类型，加载不同的数据
                final Set<Byte> normalHwType = new HashSet<Byte>();
                normalHwType.add((byte) 1);
                normalHwType.add((byte) 3);
                normalHwType.add((byte) 5);
                normalHwType.add((byte) 6);
                normalHwType.add((byte) 8);
                normalHwType.add((byte) 9);
                normalHwType.add((byte) 10);
                normalHwType.add((byte) 13);
                if (studentHomework.mode != 1) {
                    if (normalHwType.contains(homework.type)) {
                        for (Topic t : homework.topics) {
                            if (t.questions == null || t.questions.size() <= 0) {
                                continue;
                            }
                            for (Question q : t.questions) {
                                //跳过本地阅读模式
                                if (q.answer != null && q.answer.isSkipped) {
                                    // Skipped questions are left out only when the record resolves
                                    // as from a local book; otherwise they are submitted with
                                    // isSkipped set.
                                    if (getStudentHomework().resolveIsFromLocalBook()) {
                                        continue;
                                    }
                                }
                                FinishAnswer fa = new FinishAnswer();
                                setGeneralFinishAnswer(fa, q);
                                //根据题型上传不同的数据
                                if (q.answerType == 1) {
                                    String answerPath = getAnswerAudioRecordPath(t, q);
                                    File answerFile = new File(answerPath);
                                    // A skipped question without a recording is still submitted,
                                    // without a file. A question that is not skipped but whose
                                    // recording is missing or empty is dropped from answers by the
                                    // continue.
                                    if (!fa.isSkipped || (fa.isSkipped && answerFile.exists())) {
                                        if (!answerFile.exists() || answerFile.length() <= 0) {
                                            continue;
                                        }
                                        int duration = MediaManager.getDuration(answerPath);
                                        // A recording whose duration reads as 0 or less is not
                                        // uploaded, but its answer is still added below.
                                        if (duration > 0) {
                                            FileUploadData uploadData = new FileUploadData(Collections.singletonList(fa), answerPath, "audioName", duration);
                                            uploadDataList.add(uploadData);
                                        }
                                    }
                                } else if (q.answerType == 2) {
                                    // A video answer uploads two files, the video and a JPEG of
                                    // its first frame, both linked to the same FinishAnswer
                                    // through videoName and coverName; a missing video or an
                                    // unsaved cover marks the batch failed.
                                    String videoPath = getAnswerVideoRecordPath(t, q);
                                    File videoFile = new File(videoPath);
                                    if (videoFile.exists() && videoFile.length() > 0) {
                                        int duration = MediaManager.getDuration(videoPath);
                                        FileUploadData uploadData = new FileUploadData(Collections.singletonList(fa), videoPath, "videoName", duration);
                                        uploadDataList.add(uploadData);

                                        //上传时长和封面
                                        Bitmap coverBitmap = MediaManager.getFirstVideoFrame(videoPath);
                                        String answerPath = getAnswerImagePath(t, q);
                                        boolean success = ImageUtils.save(coverBitmap, answerPath, Bitmap.CompressFormat.JPEG, true);
                                        if (success) {
                                            FileUploadData coverUploadData = new FileUploadData(Collections.singletonList(fa), answerPath, "coverName", null);
                                            uploadDataList.add(coverUploadData);
                                        } else {
                                            hasFailure = true;
                                            BaseException exception = new BaseException(0, Utils.getApp().getString(R.string.st_string_id1123));
                                            exceptionList.add(exception);
                                        }
                                    } else {
                                        hasFailure = true;
                                        BaseException exception = new BaseException(0, Utils.getApp().getString(R.string.st_string_id1123));
                                        exceptionList.add(exception);
                                    }
                                } else if (q.answerType == 8) {
                                    String answerPath = getAnswerImagePath(t, q);
                                    if (FileUtils.isFileExists(answerPath)) {
                                        // Images carry a fixed duration of 60000 ms, which a
                                        // successful upload writes into the answer's length.
                                        FileUploadData uploadData = new FileUploadData(Collections.singletonList(fa), answerPath, "imageName", 1000 * 60);
                                        uploadDataList.add(uploadData);
                                    } else {
                                        hasFailure = true;
                                        BaseException exception = new BaseException(0, Utils.getApp().getString(R.string.st_string_id1125));
                                        exceptionList.add(exception);
                                    }
                                }
                                // Reached for every question not dropped above, including those
                                // whose files failed; hasFailure then stops the finish request.
                                answers.add(fa);
                            }
                        }
                    } else if (homework.type == 4) {
                        for (Topic t : homework.topics) {
                            if (t.questions == null || t.questions.size() <= 0) {
                                continue;
                            }
                            for (Question q : t.questions) {
                                //跳过本地阅读模式
                                if (q.answer != null && q.answer.isSkipped) {
                                    if (getStudentHomework().resolveIsFromLocalBook()) {
                                        continue;
                                    }
                                }
                                FinishAnswer fa = new FinishAnswer();
                                setGeneralFinishAnswer(fa, q);
                                answers.add(fa);
                            }
                        }
                        //上传视频及封面
                        Topic topic = homework.topics.get(0);
                        Question question = topic.questions.get(0);
                        if (question.answerType == 3) {
                            String videoPath = getAnswerVideoRecordPath(topic, question);
                            File videoFile = new File(videoPath);
                            if (videoFile.exists() && videoFile.length() > 0) {
                                int duration = MediaManager.getDuration(videoPath);
                                FileUploadData uploadData = new FileUploadData(new ArrayList<>(answers), videoPath, "videoName", duration);
                                uploadDataList.add(uploadData);
                            } else {
                                hasFailure = true;
                                BaseException exception = new BaseException(0, Utils.getApp().getString(R.string.st_string_id1123));
                                exceptionList.add(exception);
                            }

                            //上传视频的封面
                            Bitmap coverBitmap = MediaManager.getFirstVideoFrame(videoPath);
                            String answerPath = getAnswerImagePath(topic, question);
                            boolean success = ImageUtils.save(coverBitmap, answerPath, Bitmap.CompressFormat.JPEG, true);
                            if (success) {
                                FileUploadData coverUploadData = new FileUploadData(new ArrayList<>(answers), answerPath, "coverName", null);
                                uploadDataList.add(coverUploadData);
                            } else {
                                hasFailure = true;
                                BaseException exception = new BaseException(0, Utils.getApp().getString(R.string.st_string_id1123));
                                exceptionList.add(exception);
                            }
                        }
                    } else if (homework.type == 11) {
                        for (Topic t : homework.topics) {
                            if (t.questions == null || t.questions.size() <= 0) {
                                continue;
                            }
                            for (Question q : t.questions) {
                                //跳过本地阅读模式
                                if (q.answer != null && q.answer.isSkipped) {
                                    if (getStudentHomework().resolveIsFromLocalBook()) {
                                        continue;
                                    }
                                }
                                FinishAnswer fa = new FinishAnswer();
                                setGeneralFinishAnswer(fa, q);
                                // In type 11 only question types 1 and 6 have a recording to
                                // upload; other questions are submitted with their scores alone.
                                if (1 == q.type || 6 == q.type) {
                                    //根据题型上传不同的数据
                                    String answerPath = getAnswerAudioRecordPath(t, q);
                                    File answerFile = new File(answerPath);
                                    if (!fa.isSkipped || (fa.isSkipped && answerFile.exists())) {
                                        if (!answerFile.exists() || answerFile.length() <= 0) {
                                            continue;
                                        }
                                        int duration = MediaManager.getDuration(answerPath);
                                        FileUploadData uploadData = new FileUploadData(Collections.singletonList(fa), answerPath, "audioName", duration);
                                        uploadDataList.add(uploadData);
                                    }
                                }
                                answers.add(fa);
                            }
                        }
                    } else if (homework.type == 19) {
                        // Type 19 answers come from localAnswerList, one FinishAnswer per local
                        // file, so one question can submit several answers. Skip flags and
                        // local-book checks are not applied, and a missing file marks failure
                        // rather than being dropped.
                        for (Topic t : homework.topics) {
                            if (t.questions == null || t.questions.size() <= 0) {
                                continue;
                            }
                            for (Question q : t.questions) {
                                byte answerType = q.answerType;
                                List<Answer> answerList = q.localAnswerList;
                                if (answerType == 1) {
                                    for (Answer an : answerList) {
                                        //根据题型上传不同的数据
                                        String answerPath = an.mediaPath;
                                        File answerFile = new File(answerPath);
                                        if (answerFile.exists() && answerFile.length() > 0) {
                                            FinishAnswer fa = new FinishAnswer();
                                            answers.add(fa);
                                            setGeneralFinishAnswer(fa, q);
                                            int duration = MediaManager.getDuration(answerPath);
                                            FileUploadData uploadData = new FileUploadData(Collections.singletonList(fa), answerPath, "audioName", duration);
                                            uploadDataList.add(uploadData);
                                        } else {
                                            hasFailure = true;
                                            BaseException exception = new BaseException(0, Utils.getApp().getString(R.string.st_string_id1128));
                                            exceptionList.add(exception);
                                        }
                                    }
                                } else if (answerType == 2) {
                                    for (Answer an : answerList) {
                                        String videoPath = an.mediaPath;
                                        File videoFile = new File(videoPath);
                                        if (videoFile.exists() && videoFile.length() > 0 && MediaManager.getDuration(videoPath) > 0) {

                                            FinishAnswer fa = new FinishAnswer();
                                            answers.add(fa);
                                            setGeneralFinishAnswer(fa, q);

                                            int duration = MediaManager.getDuration(videoPath);
                                            FileUploadData uploadData = new FileUploadData(Collections.singletonList(fa), videoPath, "videoName", duration);
                                            uploadDataList.add(uploadData);

                                            //上传时长和封面
                                            Bitmap coverBitmap = MediaManager.getFirstVideoFrame(videoPath);
                                            // The cover path is the video path plus ".cover.jpg",
                                            // not the getAnswerImagePath name used by the other
                                            // types.
                                            String answerPath = videoPath + ".cover.jpg";
                                            boolean success = ImageUtils.save(coverBitmap, answerPath, Bitmap.CompressFormat.JPEG, true);
                                            if (success) {
                                                FileUploadData coverUploadData = new FileUploadData(Collections.singletonList(fa), answerPath, "coverName", null);
                                                uploadDataList.add(coverUploadData);
                                            } else {
                                                hasFailure = true;
                                                BaseException exception = new BaseException(0, Utils.getApp().getString(R.string.st_string_id1123));
                                                exceptionList.add(exception);
                                            }
                                        } else {
                                            hasFailure = true;
                                            BaseException exception = new BaseException(0, Utils.getApp().getString(R.string.st_string_id1123));
                                            exceptionList.add(exception);
                                        }
                                    }
                                } else {
                                    // Any answerType other than 1 and 2 is treated as an image
                                    // file here.
                                    for (Answer an : answerList) {
                                        String answerPath = an.mediaPath;
                                        if (FileUtils.isFileExists(answerPath)) {
                                            FinishAnswer fa = new FinishAnswer();
                                            answers.add(fa);
                                            setGeneralFinishAnswer(fa, q);
                                            FileUploadData uploadData = new FileUploadData(Collections.singletonList(fa), answerPath, "imageName", 1000 * 60);
                                            uploadDataList.add(uploadData);
                                        } else {
                                            hasFailure = true;
                                            BaseException exception = new BaseException(0, Utils.getApp().getString(R.string.st_string_id1125));
                                            exceptionList.add(exception);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // In mode 1 no files are uploaded and answers carry only question ids and
                    // lengths. Types 4, 7 and 8 take one duration from the first topic's
                    // downloaded media for every question; other types use each question's
                    // downloaded audio.
                    if (homework.type == 8 || homework.type == 7 ||
                            homework.type == 4) {
                        int duration = MediaManager.getDuration(getDownloadSavePath(homework.topics.get(0).mediaUrl));

                        for (Topic t : homework.topics) {
                            if (t.questions == null) {
                                continue;
                            }
                            for (Question q : t.questions) {
                                FinishAnswer fa = new FinishAnswer();
                                fa.questionId = q.id;
                                fa.questionLength = duration;
                                answers.add(fa);
                            }
                        }
                    } else {
                        for (Topic t : homework.topics) {
                            if (t.questions == null) {
                                continue;
                            }
                            for (Question q : t.questions) {
                                FinishAnswer fa = new FinishAnswer();
                                fa.questionId = q.id;
                                fa.questionLength = MediaManager.getDuration(getDownloadSavePath(q.audioUrl));
                                answers.add(fa);
                            }
                        }
                    }
                }

                // With no files, progressList stays empty and uploadCount stays 0, so the waiting
                // thread goes straight to the finish request.
                if (!DataUtils.isListEmpty(uploadDataList)) {
                    List<String> filePathList = new ArrayList<>();
                    for (FileUploadData uploadData : uploadDataList) {
                        filePathList.add(uploadData.mediaPath);
                        // One progress slot per file in uploadDataList order, so upload i reports
                        // into slot i.
                        uploadCount[0]++;
                        progressList.add(0f);
                    }
                    //获取对应的cos信息
                    networkManager.getCosFileNameListSync(filePathList, new RequestListener<TencentCosFileNameListResponse>() {
                        @Override
                        public void onSuccess(TencentCosFileNameListResponse response) {
                            for (int i = 0; i < response.responseList.size(); i++) {
                                FileUploadData uploadData = uploadDataList.get(i);
                                UploadResultResponse resultResponse = response.responseList.get(i);
                                uploadData.fileName = resultResponse.fileName;
                                uploadData.bucketName = resultResponse.bucketName;
                            }
                        }

                        @Override
                        public void onFailure(BaseException error, Throwable e) {
                            hasFailure = true;
                            exceptionList.add(error);
                        }
                    });

                    //获取失败，不进行上传作业
                    if (!hasFailure) {
                        for (int i = 0; i < uploadDataList.size(); i++) {
                            final FileUploadData uploadData = uploadDataList.get(i);
                            final int finalI = i;
                            // Uploads start on the main looper, and each releases semaphore once
                            // when it succeeds or fails.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    uploadFileUploadData(uploadFileManager, semaphore, uploadData, finalI, listener);
                                }
                            });
                        }
                    } else {
                        // No upload starts, so the waiter waits for none.
                        uploadCount[0] = 0;
                    }
                }
                // Released after uploadCount is final, whether or not uploads were started, so the
                // waiting thread reads the settled count.
                semaphore1.release();
            }
        }).start();

        // Created on the calling thread, so that thread must have a Looper; the finish request and
        // onFinish run there.
        final Handler handler1 = new Handler();
        //判断答案的上传是否成功
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore1.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Waits for one release per posted upload; when uploads were not started,
                // uploadCount was set to 0 and this loop does nothing.
                for (int i = 0; i < uploadCount[0]; i++) {
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                handler1.post(new Runnable() {
                    public void run() {
                        // Any failure while building answers, looking up names or uploading ends
                        // here without the finish request, and isLoading is cleared so a later
                        // call can run.
                        if (hasFailure) {
                            isLoading = false;
                            if (listener != null) {
                                listener.onFinish(false, exceptionList);
                            }
                        } else {
                            Long totalLength = 0L;
                            // Outside mode 1, types 3, 5, 13 and 19 take study time from the
                            // answers' lengths, and 13 and 19 add one minute per content of type 2
                            // plus the downloaded length of type 3 audio and type 4 video. Other
                            // types use StudyTimeStatUtils.getCurStatTime().
                            if (studentHomework.mode != 1) {
                                List<Byte> listenCalcTypes = Arrays.asList(
                                        new Byte[]{(byte) 3,
                                                (byte) 5,
                                                (byte) 13,
                                                (byte) 19});
                                if (listenCalcTypes.contains(homework.type)) {
                                    //按答案中存好的每一题的时长计算
                                    for (FinishAnswer fa : answers) {
                                        totalLength = addStudyTime(totalLength, fa.length);
                                    }
                                    //话题内容的时长也需要统计
                                    if (homework.type == 13 || homework.type == 19) {
                                        // Only the first topic's contents are counted, and its
                                        // topicContents must be non-null for these types.
                                        List<TopicContent> topicContents = homework.topics.get(0).topicContents.contents;
                                        for (TopicContent tc : topicContents) {
                                            //统一计时为1分钟
                                            if (tc.type == 2) {
                                                totalLength = addStudyTime(totalLength, 60 * 1000);
                                            }
                                            if (tc.type == 3) {
                                                String savePath = GlobalSettingManager.GetDownloadSavePath(tc.audioUrl);
                                                int duration = MediaManager.getDuration(savePath);
                                                totalLength = addStudyTime(totalLength, duration);
                                            }
                                            if (tc.type == 4) {
                                                String savePath = GlobalSettingManager.GetDownloadSavePath(tc.videoUrl);
                                                int duration = MediaManager.getDuration(savePath);
                                                totalLength = addStudyTime(totalLength, duration);
                                            }
                                        }
                                    }
                                } else {
                                    //其余类型自计算学习时长
                                    totalLength = addStudyTime(totalLength, StudyTimeStatUtils.getCurStatTime());
                                }
                                // Type 11 is scored by judgeHw and others by getSuggestScore; a
                                // null suggestion keeps the record's previous suggestScore.
                                if (homework.type == 11) {
                                    studentHomework.suggestScore = judgeHw();
                                } else {
                                    Double suggestScore = getSuggestScore();
                                    if (suggestScore != null) {
                                        studentHomework.suggestScore = suggestScore.intValue();
                                    }
                                }
                            } else {
                                // In mode 1, types 4, 7 and 8 count the shared length once, and
                                // other types add each question's length.
                                if (homework.type == 8 ||
                                        homework.type == 7 ||
                                        homework.type == 4) {
                                    if (answers.isEmpty()) {
                                        totalLength = null;
                                    } else {
                                        totalLength = addStudyTime(totalLength, answers.get(0).questionLength);
                                    }
                                } else {
                                    for (FinishAnswer fa : answers) {
                                        totalLength = addStudyTime(totalLength, fa.questionLength);
                                    }
                                }

                                // The length is multiplied by the stored listen count for this
                                // record, so a count of 0 sends 0; e.g. 90000 ms heard 3 times
                                // gives 270000.
                                if (totalLength != null) {
                                    int count = DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student", HomeworkManager.this.generateEarHwKey(studentHomework), 0);
                                    totalLength = totalLength * count;
                                    Log.d("totalStudyTime", CommonUtils.GetHourMinSecString(totalLength));
                                }
                                // Mode 1 always submits a score of 100.
                                studentHomework.suggestScore = 100;
                            }
                            if (listener != null) {
                                listener.onProgress(1);
                            }
                            // On success the returned credit and its name are kept for getCredit
                            // and getCreditName.
                            networkManager.finishHomeworkV2(homeworkId, studentHomework.suggestScore, answers, totalLength, new RequestListener<CreditResponse>() {
                                @Override
                                public void onSuccess(CreditResponse response) {
                                    credit = response.credit;
                                    creditName = response.creditName;
                                    isLoading = false;
                                    if (listener != null) {
                                        listener.onFinish(true, null);
                                    }
                                }

                                @Override
                                public void onFailure(BaseException error, Throwable e) {
                                    isLoading = false;
                                    if (error != null) {
                                        exceptionList.add(error);
                                    }
                                    if (listener != null) {
                                        listener.onFinish(false, exceptionList);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 增加学习时间
     *
     * @param currentLength
     * @param addLength
     * @return
     */
    private long addStudyTime(long currentLength, long addLength) {
        // Adds only positive lengths; a zero or negative one is logged and ignored, so a failed
        // duration read does not lower the total. Example: 5000 plus -1 stays 5000.
        if (addLength <= 0) {
            Log.e("###############", "学习时长出现负数:" + addLength);
        } else {
            currentLength += addLength;
        }
        return currentLength;
    }

    /**
     * 上传答案相关文件，并将上传后的文件名写回答案
     *
     * @param uploadFileManager
     * @param semaphore
     * @param uploadData
     * @param finalI
     * @param listener
     */
    private void uploadFileUploadData(UploadFileManager uploadFileManager, final Semaphore semaphore,
                                      final FileUploadData uploadData, final int finalI, final BatchRequestListener listener) {
        //上传答案相关数据
        uploadFileManager.uploadFile(uploadData.mediaPath, uploadData.fileName, uploadData.bucketName, new ProgressRequestListener<UploadResultResponse>() {
            // Uploads one file under the name and bucket from the name lookup. On success the
            // returned file name is written by reflection into the FinishAnswer field named by
            // answerFieldName (audioName, videoName, coverName or imageName) of each linked
            // answer. Success and failure each release the semaphore once, which the submit waiter
            // counts.
            @Override
            public void onProgress(float progress) {
                updateBatchRequestProgress(finalI, progress, listener);
            }

            @Override
            public void onSuccess(UploadResultResponse response) {
                for (FinishAnswer fa1 : uploadData.finishAnswerList) {
                    //将文件名写入答案对应的字段
                    try {
                        // getField finds only public fields, so the names used in FileUploadData
                        // must be public fields of FinishAnswer; a missing one marks failure but
                        // still releases the semaphore.
                        Field audioNameField = fa1.getClass().getField(uploadData.answerFieldName);
                        audioNameField.setAccessible(true);
                        audioNameField.set(fa1, response.fileName);
                        // Cover uploads pass a null duration, so they leave the length set by the
                        // video upload alone.
                        if (uploadData.duration != null) {
                            fa1.length = uploadData.duration;
                        }
                    } catch (NoSuchFieldException | IllegalAccessException e) {
                        hasFailure = true;
                        e.printStackTrace();
                    }
                }
                semaphore.release();
            }

            @Override
            public void onFailure(BaseException error, Throwable e) {
                hasFailure = true;
                if (error != null) {
                    exceptionList.add(error);
                }
                semaphore.release();
            }
        });
    }

    /**
     * 检查作业兼容性
     *
     * @return
     */

    public boolean checkCompatibility() {
        // Checks the current homework; false when none is set.
        return checkCompatibility(homework);
    }

    /**
     * Accepts a homework only when its type, and every topic, question and answer type, is in the
     * sets below. Type 16 is checked only through its question-bank package, which must be
     * non-empty and hold only question types 30 to 33. A topic with shared contents skips the
     * topic-type check but must have exactly one shared content and only questions of type 11.
     */
    public boolean checkCompatibility(Homework h) {
        final Set<Byte> hwTypes = new HashSet<>();
        hwTypes.add((byte) 1);
        hwTypes.add((byte) 3);
        hwTypes.add((byte) 4);
        hwTypes.add((byte) 5);
        hwTypes.add((byte) 6);
        hwTypes.add((byte) 9);
        hwTypes.add((byte) 10);
        hwTypes.add((byte) 11);
        hwTypes.add((byte) 8);
        hwTypes.add((byte) 7);
        hwTypes.add((byte) 12);
        hwTypes.add((byte) 13);
        hwTypes.add((byte) 16);
        hwTypes.add((byte) 19);

        final Set<Byte> qbTypes = new HashSet<>();
        qbTypes.add((byte) 32);
        qbTypes.add((byte) 30);
        qbTypes.add((byte) 33);
        qbTypes.add((byte) 31);

        final Set<Byte> topicTypes = new HashSet<Byte>();
        topicTypes.add((byte) 1);
        topicTypes.add((byte) 2);
        topicTypes.add((byte) 3);
        topicTypes.add((byte) 4);
        topicTypes.add((byte) 5);
        topicTypes.add((byte) 6);
        topicTypes.add((byte) 7);
        topicTypes.add((byte) 8);
        topicTypes.add((byte) 9);
        topicTypes.add((byte) 10);
        topicTypes.add((byte) 11);
        topicTypes.add((byte) 12);
        topicTypes.add((byte) 13);
        topicTypes.add((byte) 14);

        final Set<Byte> questionTypes = new HashSet<Byte>();
        questionTypes.add((byte) 1);
        questionTypes.add((byte) 2);
        questionTypes.add((byte) 3);
        questionTypes.add((byte) 4);
        questionTypes.add((byte) 5);
        questionTypes.add((byte) 6);
        questionTypes.add((byte) 7);
        questionTypes.add((byte) 8);
        questionTypes.add((byte) 9);
        questionTypes.add((byte) 11);
        questionTypes.add((byte) 12);

        final Set<Byte> answerTypes = new HashSet<Byte>();
        answerTypes.add((byte) 1);
        answerTypes.add((byte) 2);
        answerTypes.add((byte) 3);
        answerTypes.add((byte) 4);
        answerTypes.add((byte) 5);
        answerTypes.add((byte) 6);
        answerTypes.add((byte) 7);
        answerTypes.add((byte) 8);

        if (h == null) {
            return false;
        }
        if (!hwTypes.contains(h.type)) {
            return false;
        }

        if (h.type == 16) {
            if (h.qbQuestionPackage == null || DataUtils.isListEmpty(h.qbQuestionPackage.configuredQuestions)) {
                return false;
            }
            for (ConfiguredQuestion configuredQuestion : h.qbQuestionPackage.configuredQuestions) {
                // Only top-level question-bank questions are checked; sub-question types are not
                // examined.
                if (!qbTypes.contains(configuredQuestion.getQuestion().getType())) {
                    return false;
                }
            }
            return true;
        }

        // For types other than 16, h.topics must be non-null.
        for (Topic t : h.topics) {
            //共用问题的处理
            if (t.questionSharedContents != null && t.questionSharedContents.size() > 0) {
                if (t.questionSharedContents.size() > 1) {
                    return false;
                }
                // Topics with shared contents must have a question list, because it is iterated
                // without a null check.
                for (Question q : t.questions) {
                    if (q.type != 11) {
                        return false;
                    }
                }
                continue;
            }

            if (!topicTypes.contains(t.type)) {
                return false;
            }
            // A topic without questions has none to check.
            if (t.questions == null) {
                continue;
            }
            for (Question q : t.questions) {
                if (!questionTypes.contains(q.type)) {
                    return false;
                }
                // An unsupported answer type is logged under the class name before the homework is
                // rejected.
                if (!answerTypes.contains(q.answerType)) {
                    Log.d("HomeworkManager", "answer type: " + q.answerType);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 作业检查
     *
     * @return
     */
    public String checkHomework() {
        // Returns null when the homework may be submitted, or else a formatted message for the
        // first problem. Mode 1 only needs the listen count stored under generateEarHwKey to reach
        // listenRepeatTimes. Otherwise questions are checked in order, skipped ones pass, and t is
        // each question's 1-based number across non-empty topics, used in the message.
        byte answerType;
        if (homework == null) {
            return Utils.getApp().getString(R.string.st_string_id1132);
        }
        if (studentHomework.mode == 1) {
            int count = DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student", HomeworkManager.this.generateEarHwKey(studentHomework), 0);
            if (count < homework.listenRepeatTimes) {
                // The message carries the remaining count, e.g. 3 required and 1 heard gives 2.
                return String.format(Utils.getApp().getString(R.string.st_string_id1133), (homework.listenRepeatTimes - count));
            }
        } else {
            //判断所有题目的回答情况
            int t = 0;
            for (Topic topic : homework.topics) {
                if (topic.questions == null || topic.questions.size() <= 0) {
                    continue;
                }
                for (Question q : topic.questions) {
                    answerType = q.answerType;
                    t++;
                    //如果跳过，进行下一个
                    if (q.answer != null && q.answer.isSkipped) {
                        continue;
                    } else {
                        // Question type 12 is checked against its local answer list: the list must
                        // be non-empty, and for answer types 1, 2 and 8 every listed file must
                        // exist; the message carries the question number and the file number.
                        if (q.type == 12) {
                            //根据answerType检查本地答案列表
                            List<Answer> answerList = q.localAnswerList;
                            if (DataUtils.isListEmpty(answerList)) {
                                return String.format(Utils.getApp().getString(R.string.st_string_id1136), t);
                            }

                            if (answerType == 1) {
                                for (int i = 0; i < answerList.size(); i++) {
                                    Answer answer = answerList.get(i);
                                    String answerPath = answer.mediaPath;
                                    File answerFile = new File(answerPath);

                                    if (!answerFile.exists()) {
                                        // i + 1 makes the file number 1-based in the message.
                                        return String.format(Utils.getApp().getString(R.string.st_string_id1139), t, i + 1);
                                    }
                                }
                            } else if (answerType == 2) {
                                for (int i = 0; i < answerList.size(); i++) {
                                    Answer answer = answerList.get(i);
                                    String videoPath = answer.mediaPath;
                                    File videoFile = new File(videoPath);
                                    if (!videoFile.exists()) {
                                        return String.format(Utils.getApp().getString(R.string.st_string_id1142), t, i + 1);
                                    }
                                }
                            } else if (answerType == 8) {
                                for (int i = 0; i < answerList.size(); i++) {
                                    Answer answer = answerList.get(i);
                                    String answerPath = answer.mediaPath;
                                    File answerFile = new File(answerPath);
                                    if (!answerFile.exists()) {
                                        return String.format(Utils.getApp().getString(R.string.st_string_id1145), t, i + 1);
                                    }
                                }
                            }

                            continue;
                        }
                        // Recorded answers must exist, reach AUDIO_MIN_SIZE bytes (VIDEO_MIN_SIZE
                        // for video) and have a positive duration. A passing file's path is stored
                        // in q.answerFilePath, so this check also prepares the questions for later
                        // steps.
                        if (answerType == 1 || answerType == 3) {
                            String answerPath = getAnswerAudioRecordPath(topic, q);
                            File answerFile = new File(answerPath);

                            if (!answerFile.exists()) {
                                return String.format(Utils.getApp().getString(R.string.st_string_id1147), t);
                            } else if (answerFile.length() < AUDIO_MIN_SIZE) {
                                return String.format(Utils.getApp().getString(R.string.st_string_id1149), t);
                            } else if (MediaManager.getDuration(answerPath) <= 0) {
                                return String.format(Utils.getApp().getString(R.string.st_string_id1149), t);
                            } else {
                                q.answerFilePath = answerPath;
                            }
                        } else if (answerType == 2) {
                            String answerPath = getAnswerVideoRecordPath(topic, q);
                            File answerFile = new File(answerPath);
                            if (!answerFile.exists()) {
                                return String.format(Utils.getApp().getString(R.string.st_string_id1153), t);
                            } else if (answerFile.length() < VIDEO_MIN_SIZE) {
                                return String.format(Utils.getApp().getString(R.string.st_string_id1155), t);
                            } else if (MediaManager.getDuration(answerPath) <= 0) {
                                return String.format(Utils.getApp().getString(R.string.st_string_id1155), t);
                            } else {
                                q.answerFilePath = answerPath;
                            }
                        } else {
                            // Other answer types rely on TopicUtils.judgeQuestionAnswered.
                            if (!TopicUtils.judgeQuestionAnswered(q)) {
                                return String.format(Utils.getApp().getString(R.string.st_string_id362), t);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 整个作业的计算
     *
     * @return
     */
    public Integer judgeHw() {
        // Averages 0 to 100 scores over questions that are answered or force-answered. Question
        // types 1 and 6 count only with a machine score, curved and multiplied by 20 unless
        // suggestScore replaces it; other types score 100 when TopicUtils.judgeQuestionTF is true,
        // else 0. Example: a type 1 question at 80 and two judged questions, one right, give (80 +
        // 100 + 0) / 3 = 60. null means no homework, no topics or nothing counted.
        int allCount = 0;
        double rawScore = 0;
        int score = 0;
        if (homework == null) {
            return null;
        }
        if (homework.topics == null || homework.topics.size() == 0) {
            return null;
        }
        for (Topic t : homework.topics) {
            if (t.questions == null || t.questions.size() == 0) {
                continue;
            }
            for (Question q : t.questions) {
                // nativeForceAnswered lets a question count even when TopicUtils does not see it
                // as answered.
                if (TopicUtils.judgeQuestionAnswered(q) || q.nativeForceAnswered) {
                    if (q.type == 6
                            || q.type == 1) {
                        if (q.answer != null && q.answer.machineScore != null) {
                            allCount++;
                            // score is an int, so each added value is truncated; e.g. 79.6 adds
                            // 79.
                            rawScore = getBezierScore(q.answer.machineScore.doubleValue()) * 20; //rawScore单题分值
                            if (q.answer.suggestScore != null) {//有建议分时以建议分为准
                                rawScore = q.answer.suggestScore;
                            }
                            score += rawScore;
                        }
                    } else {
                        allCount++;
                        //对答案进行判断
                        boolean judgeResult = TopicUtils.judgeQuestionTF(q);
                        if (judgeResult) {
                            score += 100;
                        }
                    }
                }
            }
        }

        if (allCount == 0) {
            return null;
        }

        // The average is truncated, e.g. 250 over 3 gives 83.
        double d = score * 1.0f / allCount;
        return (int) d;
    }

    /**
     * Maps a 0 to 5 score through the homework's curve: it is divided by 5, passed to
     * BezierUtils.resolveYFromX with the homework's iflyScoreMap control points, and multiplied
     * back by 5. null gives 0, and a homework must be set because its control points are read.
     */
    public double getBezierScore(Double rawScore) {
        if (rawScore == null) {
            return 0;
        }
        double rawPercent = rawScore / 5;
        double resultPercent = BezierUtils.resolveYFromX(rawPercent, homework.iflyScoreMapX1, homework.iflyScoreMapX2,
                homework.iflyScoreMapY1, homework.iflyScoreMapY2);
        return resultPercent * 5;
    }

    /**
     * 根据机器分获取作业建议分值
     *
     * @return
     */
    public Double getSuggestScore() {
        // Averages the truncated curved machine scores times 20 over questions that have one, and
        // returns null when none do. Example: curved values 4.0 and 3.5 give 80 and 70, so 75.0.
        int totalCount = 0;
        Double suggestTotal = 0D;

        boolean hasGetTotal = false;

        if (homework.topics != null && homework.topics.size() > 0) {
            List<Topic> tList = homework.topics;
            for (Topic t : tList) {
                if (t.questions != null && t.questions.size() > 0) {
                    for (Question q : t.questions) {
                        if (q.answer != null && q.answer.machineScore != null) {
                            int suggestScore = (int) (this.getBezierScore(q.answer.machineScore) * 20);
                            suggestTotal = suggestTotal + suggestScore;
                            totalCount++;
                            hasGetTotal = true;
                        }
                    }
                }
            }
        }

        if (!hasGetTotal) {
            return null;
        }

        return suggestTotal / totalCount;
    }

    /**
     * 给出单独question的机器分
     */
    private void setMachineScore(Question question) {
        // Sets answer.machineScore to 5 for a correct answer and 0 otherwise, by question type: 7
        // needs every blank to match ignoring case, 5 needs at least one selected id marked as an
        // answer, 8 compares the true/false choice, 11 needs correctArrangeId among the
        // selections, and 9 uses TopicUtils.judgeQuestionTF. Other types keep their score.
        if (question.type == 7) {
            List<String> candidateStrs = new ArrayList<>();
            // First rebuilds answer.fillStrs with the filled candidate of each blank, or an empty
            // string where filledCandidateIdx is -1.
            for (SplitResult res : question.resolveBlankSplitResults()) {
                if (res.filledCandidateIdx != -1) {
                    candidateStrs.add(question.fillBlankData.candidates.get(res.filledCandidateIdx));
                } else {
                    candidateStrs.add("");
                }
            }
            question.answer.fillStrs = candidateStrs;

            int matchCount = 0;
            // Blanks are compared by position: answer string i against split result i.
            for (int i = 0; i < question.resolveFillBlankAnswerStrs().size(); i++) {
                String ansStr = question.resolveFillBlankAnswerStrs().get(i);
                String srcStr = question.resolveBlankSplitResults().get(i).str;
                if (ansStr.equalsIgnoreCase(srcStr)) {
                    matchCount++;
                }
            }
            // All or nothing: with 3 blanks and 2 matches the score is 0.
            if (matchCount < question.resolveBlankSplitResults().size()) {
                question.answer.machineScore = 0D;
            } else {
                question.answer.machineScore = 5D;
            }
        } else if (question.type == 5) {
            if (question.answer.answerSelectionData == null) {
                question.answer.machineScore = 0D;
            } else {
                boolean optionResult = false;
                // Any one correct option among the selections is enough, so extra wrong selections
                // do not lower the score.
                for (QuestionSelection qs : question.questionSelections.selections) {
                    if (qs.isAnswer) {
                        if (question.answer.answerSelectionData.selectionIds.contains(qs.id)) {
                            question.answer.machineScore = 5D;
                            optionResult = true;
                            break;
                        }
                    }
                }
                if (!optionResult) {
                    question.answer.machineScore = 0D;
                }
            }
        } else if (question.type == 8) {
            // correctSelection is the receiver of equals, so it must be non-null, while a null
            // student choice compares as not equal.
            if (question.trueOrFalseData.correctSelection.equals(question.answer.trueOrFalseSelection)) {
                question.answer.machineScore = 5D;
            } else {
                question.answer.machineScore = 0D;
            }
        } else if (question.type == 11) {
            if (question.answer.answerSelectionData != null && question.answer.answerSelectionData.selectionIds.size() > 0) {
                if (question.answer.answerSelectionData.selectionIds.contains(question.correctArrangeId)) {
                    question.answer.machineScore = 5D;
                } else {
                    question.answer.machineScore = 0D;
                }
            } else {
                question.answer.machineScore = 0D;
            }
        } else if (question.type == 9) {
            if (TopicUtils.judgeQuestionTF(question)) {
                question.answer.machineScore = 5D;
            } else {
                question.answer.machineScore = 0D;
            }
        }
    }

    /**
     * 从question中获取分数
     *
     * @param q
     * @return
     */
    public double getEvalScore(Question q) {
        // Returns a 0 to 5 value with score first, then suggestScore, then the curved
        // machineScore, the 0 to 100 scores divided by 20; e.g. suggestScore 70 gives 3.5 even
        // when a machine score exists. It returns 0 when score and machineScore are both null,
        // even if suggestScore is set.
        if (q.answer.score == null && q.answer.machineScore == null) {
            return 0;
        }

        double score = 0;
        if (q.answer.machineScore != null) {
            score = getBezierScore(q.answer.machineScore); //先归一
        }
        if (q.answer.suggestScore != null) {
            score = q.answer.suggestScore / 20.0;
        }
        if (q.answer.score != null) {
            score = q.answer.score / 20.0;
        }
        return score;
    }

    /**
     * 获取作业完成度
     *
     * @return
     */
    public int getFinishCount() {
        // Counts finished questions: skipped ones, recorded ones whose id appears among the .aac
        // names in the answer folder, video ones whose .mp4 exists, and others judged answered by
        // TopicUtils. Ids are the text between the last underscore and ".aac", e.g.
        // "shwId42_7_15.aac" gives 15.
        if (homework == null)
            return 0;

        int finishCount = 0;
        String path = GlobalSettingManager.GetAnswerUploadPath();
        File tf = new File(path);
        List<String> idList = new ArrayList<String>();
        File[] fList = tf.listFiles();
        if (fList != null && fList.length > 0) {
            for (int i = 0; i < fList.length; i++) {
                // With DEFAULT_FILE_ID only names starting with "0_" are read; otherwise any name
                // containing fileHwId is read.
                if (DEFAULT_FILE_ID.equals(fileHwId)) {
                    //默认作业id的情况
                    if (fList[i].getName().endsWith(".aac") && fList[i].getName().startsWith("0_")) {
                        idList.add(fList[i].getName().substring(fList[i].getName().lastIndexOf("_") + 1, fList[i].getName().lastIndexOf(".aac")));
                    }
                } else {
                    //匹配ShwId正常的情况
                    if (fList[i].getName().endsWith(".aac") && fList[i].getName().contains(fileHwId)) {
                        //形式：fileHwId_topicId_questionId.aac
                        idList.add(fList[i].getName().substring(fList[i].getName().lastIndexOf("_") + 1, fList[i].getName().lastIndexOf(".aac")));
                    }
                }
            }
        }

        for (Topic topic : homework.topics) {
            if (topic.questions == null || topic.questions.size() <= 0) {
                continue;
            }
            for (Question q : topic.questions) {
                if ((q.answer != null && q.answer.isSkipped)) {
                    finishCount++;
                } else if (q.answerType == 1 || q.answerType == 3) {
                    // The match uses the question id alone, so the topic part of the file name is
                    // not checked.
                    if (idList.contains(String.valueOf(q.id))) {
                        finishCount++;
                    }
                } else if (q.answerType == 2) {
                    String videoPath = getAnswerVideoRecordPath(topic, q);
                    File videoFile = new File(videoPath);
                    if (videoFile.exists()) {
                        finishCount++;
                    }
                } else {
                    if (TopicUtils.judgeQuestionAnswered(q)) {
                        finishCount++;
                    }
                }
            }
        }

        return finishCount;
    }

    /**
     * 获取已回答的问题列表
     *
     * @return
     */
    public List<Question> getFinishedQuestionList() {
        // Same rules as getFinishCount, but returns the finished questions and writes each one's
        // 0-based position among all questions into nativeIndex. Example: with topics of 2 and 3
        // questions, the first question of the second topic gets 2.
        String path;
        Question q;
        List<Question> rQList = new ArrayList<Question>();

        if (homework == null)
            return rQList;

        path = GlobalSettingManager.GetAnswerUploadPath();
        File tf = new File(path);
        List<String> idList = new ArrayList<>();
        File[] fList = tf.listFiles();
        if (fList != null && fList.length > 0) {
            for (int i = 0; i < fList.length; i++) {
                if (DEFAULT_FILE_ID.equals(fileHwId)) {
                    //默认作业id的情况
                    if (fList[i].getName().endsWith(".aac") && fList[i].getName().startsWith("0_")) {
                        idList.add(fList[i].getName().substring(fList[i].getName().lastIndexOf("_") + 1, fList[i].getName().lastIndexOf(".aac")));
                    }
                } else {
                    //匹配ShwId正常的情况
                    if (fList[i].getName().endsWith(".aac") && fList[i].getName().contains(fileHwId)) {
                        //形式：fileHwId_topicId_questionId.aac
                        idList.add(fList[i].getName().substring(fList[i].getName().lastIndexOf("_") + 1, fList[i].getName().lastIndexOf(".aac")));
                    }
                }
            }
        }

        int totalCount = -1;
        for (Topic topic : homework.topics) {
            if (topic.questions == null || topic.questions.size() <= 0) {
                continue;
            }
            for (Question qObj : topic.questions) {
                q = qObj;
                totalCount++;
                if (q.answer != null && q.answer.isSkipped) {
                    q.nativeIndex = totalCount;
                    rQList.add(q);
                } else if (q.answerType == 1 || q.answerType == 3) {
                    if (idList.contains(String.valueOf(q.id))) {
                        q.nativeIndex = totalCount;
                        rQList.add(q);
                    }
                } else if (q.answerType == 2) {
                    String videoPath = getAnswerVideoRecordPath(topic, q);
                    File videoFile = new File(videoPath);
                    if (videoFile.exists()) {
                        q.nativeIndex = totalCount;
                        rQList.add(q);
                    }
                } else {
                    if (TopicUtils.judgeQuestionAnswered(q)) {
                        q.nativeIndex = totalCount;
                        rQList.add(q);
                    }
                }
            }
        }

        return rQList;
    }

    /**
     * 获取当前作业的题目总数
     *
     * @return
     */
    public int getQuestionCount() {
        // Type 16 counts through qbHwDelegate, which setHomework builds for that type; otherwise
        // every question of every topic is counted and empty topics add nothing.
        if (homework == null) {
            return 0;
        }
        //题库作业单独计算
        if (this.homework.type == 16) {
            return this.qbHwDelegate.getQuestionCount();
        }

        int count = 0;
        if (homework.topics != null) {
            for (Topic topic : homework.topics) {
                if (topic.questions != null) {
                    count += topic.questions.size();
                }
            }
        }

        return count;
    }

    /**
     * 不计算选择题的题目数量
     *
     * @return
     */
    public int getAudioQuestionCount() {
        // Counts questions of every type except 5.
        if (homework == null) {
            return 0;
        }
        int count = 0;
        for (Topic topic : homework.topics) {
            if (topic.questions != null) {
                for (Question q : topic.questions) {
                    if (q.type != 5) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    /**
     * 获取当前题目的音频文件路径
     *
     * @return
     */
    public String getCurrentQuestionAudioPath() {
        // Local save path of the current question's downloaded audio, or null when there is no
        // current question.
        Question q = getCurrentQuestion();
        if (q == null) {
            return null;
        }
        return getDownloadSavePath(q.audioUrl);
    }

    /**
     * 获取当前话题和题目的录音文件路径
     *
     * @return
     */
    public String getCurrentAnswerAudioRecordPath() {
        // Where the current question's recording is stored, built from fileHwId and the topic and
        // question ids; null when the current topic has no question.
        Topic t = getCurrentTopic();
        Question q = getCurrentQuestion();
        String path = null;

        if (q != null) {
            path = getAnswerAudioRecordPath(t, q);
        }

        return path;
    }

    public String getCurrentAnswerVideoRecordPath() {
        Topic t = getCurrentTopic();
        Question q = getCurrentQuestion();
        String path = null;

        if (q == null) {
            return null;
        }
        path = getAnswerVideoRecordPath(t, q);

        return path;
    }

    /**
     * A current question with an answer must exist, since both are read without a null check.
     */
    public String getCurrentCommentDataPath() {
        Question q = getCurrentQuestion();
        return this.getDownloadSavePath(q.answer.commentUrl);
    }

    /**
     * Same name as the .aac recording path but ending in .wav, and taking the topic id from
     * q.topicId.
     */
    public String getAnswerAudioRecordWavPath(Question q) {
        return GlobalSettingManager.GetAnswerUploadPath() +
                fileHwId + "_" + q.topicId + "_" + q.id + ".wav";
    }

    public String getAnswerAudioRecordPath(Topic topic, Question question) {
        return getAnswerAudioRecordPath(topic.id, question.id);
    }

    /**
     * Per-question answer files follow the pattern upload folder, fileHwId, "_", topicId, "_",
     * questionId and an extension, e.g. "shwId42_7_15.aac"; the folder is joined without a
     * separator, and getFinishCount parses the name back, so both must stay in step.
     */
    public String getAnswerAudioRecordPath(int topicId, int questionId) {
        return GlobalSettingManager.GetAnswerUploadPath() +
                fileHwId + "_" + topicId + "_" + questionId + ".aac";
    }

    public String getAnswerVideoRecordPath(Topic topic, Question question) {
        return getAnswerVideoRecordPath(topic.id, question.id);
    }

    public String getAnswerVideoRecordPath(int topicId, int questionId) {
        return GlobalSettingManager.GetAnswerUploadPath() +
                fileHwId + "_" + topicId + "_" + questionId + ".mp4";
    }

    public String getAnswerImagePath(Topic topic, Question question) {
        return getAnswerImagePath(topic.id, question.id);
    }

    public String getAnswerImagePath(int topicId, int questionId) {
        return GlobalSettingManager.GetAnswerUploadPath() +
                fileHwId + "_" + topicId + "_" + questionId + ".jpg";
    }

    /**
     * A random UUID gives a new name on each call, not tied to any question, so
     * deleteHomeworkLocalFile does not remove these files.
     */
    public String getAnswerImagePath() {
        return GlobalSettingManager.GetAnswerUploadPath() +
                fileHwId + "_" + UUID.randomUUID().toString() + ".jpg";
    }

    public String getAnswerVideoRecordPath() {
        return GlobalSettingManager.GetAnswerUploadPath() +
                fileHwId + "_" + UUID.randomUUID().toString() + ".mp4";
    }

    public String getAnswerAudioRecordPath() {
        return GlobalSettingManager.GetAnswerUploadPath() +
                fileHwId + "_" + UUID.randomUUID().toString() + ".aac";
    }

    /**
     * 获取题目答案的下载保存地址
     *
     * @return
     */
    public String getDownloadedAnswerPath(Question q) {
        // Maps the answer's mediaUrl to where downloadHwFiles saved it; whether the file exists is
        // not checked.
        if (q.answer == null) {
            return null;
        }
        String path = getDownloadSavePath(q.answer.mediaUrl);
        return path;
    }

    public String getDownloadedAnswerPath() {
        Question q = getCurrentQuestion();
        if (q == null) {
            return null;
        }
        return this.getDownloadedAnswerPath(q);
    }

    /**
     * Removes this record's listen count, so the next count starts from 0.
     */
    public void clearEarHwKey() {
        if (studentHomework == null) {
            return;
        }
        DataUtils.ClearSinglePreference(Utils.getApp(), "com_tiantian_student", this.generateEarHwKey(studentHomework));
    }

    public void clearRedoHwKey() {
        if (studentHomework == null) {
            return;
        }
        // Clears the redo tip preference stored under "REDO_TIP_DIALOG_HWID" plus the record id.
        DataUtils.ClearSinglePreference(Utils.getApp(), "com_tiantian_student", "REDO_TIP_DIALOG_HWID" + studentHomework.id);
    }

    /**
     * Guards on studentHomework but reads homework.id, so both must be set.
     */
    public void clearMicroLessonMediaPathList() {
        if (studentHomework == null) {
            return;
        }
        DataUtils.ClearSinglePreference(Utils.getApp(), "com_tiantian_student", "MICRO_LESSON_MEDIA_PATH_LIST" + homework.id);
    }

    /**
     * Downloads and later reads both go through GlobalSettingManager.GetDownloadSavePath, so they
     * agree on where each URL lives.
     */
    public String getDownloadSavePath(String url) {
        return GlobalSettingManager.GetDownloadSavePath(url);
    }

    /**
     * 删除作业的本地答案文件
     *
     * @param homework
     */
    public void deleteHomeworkLocalFile(Homework homework) {
        // Deletes the .mp4, .aac and .jpg answer files of every question using the current
        // fileHwId, so the matching record must be set; files from the UUID path builders have
        // other names and are not touched.
        if (homework == null || homework.topics == null || homework.topics.size() == 0) {
            return;
        }
        for (Topic t : homework.topics) {
            if (t.questions == null || t.questions.size() == 0) {
                continue;
            }
            for (Question q : t.questions) {
                FileUtils.delete(this.getAnswerVideoRecordPath(q.topicId, q.id));
                FileUtils.delete(this.getAnswerAudioRecordPath(q.topicId, q.id));
                FileUtils.delete(this.getAnswerImagePath(q.topicId, q.id));
            }
        }
    }

    /*以下QB逻辑封装*/
    public class QBHwDelegate {
        /**
         * Flattens the question-bank package into qbQuestionList and handles counting, scoring and
         * submission for type 16 homework; as an inner class it shares the outer isLoading,
         * exceptionList and credit fields.
         */
        private Homework homework;
        private List<QBQuestion> qbQuestionList;

        /**
         * Leaves homework and qbQuestionList null, so the methods that read the list need the
         * other constructor.
         */
        public QBHwDelegate() {
        }

        public QBHwDelegate(Homework homework) {
            this.homework = homework;
            //转成list后，使用相同的逻辑进行处理
            qbQuestionList = new ArrayList<>();
            // Keeps only top-level questions; sub-questions are reached through getSubQuestions by
            // the recursive methods.
            for (ConfiguredQuestion configuredQuestion : homework.qbQuestionPackage.configuredQuestions) {
                qbQuestionList.add(configuredQuestion.getQuestion());
            }
        }

        /**
         * 获取全部的数据
         *
         * @return
         */
        public List<QBQuestion> getQbQuestionList() {
            return qbQuestionList;
        }

        /**
         * 获取题目的总数
         *
         * @return
         */
        public int getQuestionCount() {
            // Counts through the recursive helper, starting from the flattened top-level list.
            return getQuestionCount(qbQuestionList);
        }

        /**
         * 获取总的数量
         *
         * @param qbQuestionList
         * @return
         */
        private int getQuestionCount(List<QBQuestion> qbQuestionList) {
            // Recursive count of answerable questions: a parent counts only when
            // isCanAnswerOfQuestion is true, and its sub-questions are counted at every depth.
            // Example: a parent that cannot be answered with 3 answerable children gives 3.
            int count = 0;
            for (int i = 0; i < qbQuestionList.size(); i++) {
                QBQuestion qbQuestion = qbQuestionList.get(i);
                if (qbQuestion.isCanAnswerOfQuestion()) {
                    count++;
                }
                List<QBQuestion> subQuestions = qbQuestion.getSubQuestions();
                if (!DataUtils.isListEmpty(subQuestions)) {
                    count += this.getQuestionCount(subQuestions);
                }
            }
            return count;
        }

        /**
         * 获取题目的已完成作业的总数
         *
         * @return
         */
        public void getFinishCount(final GetFinishCountListener listener) {
            // Counts on the single pool from ThreadUtils and delivers the count on the main
            // looper; with a null listener nothing runs.
            if (listener == null) {
                return;
            }
            final Handler handler = new Handler(Looper.getMainLooper());
            ExecutorService executorService = ThreadUtils.getSinglePool();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    final int finishCount = getFinishCount(qbQuestionList);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(finishCount);
                        }
                    });
                }
            });
        }

        /**
         * 获取题目的已完成作业总数
         *
         * @param qbQuestionList
         * @return
         */
        private int getFinishCount(List<QBQuestion> qbQuestionList) {
            // Same recursion as getQuestionCount, but each answerable question must also be
            // finished according to QBQuestionUtils.isQuestionFinished.
            int finishCount = 0;
            for (QBQuestion qbQuestion : qbQuestionList) {
                if (qbQuestion.isCanAnswerOfQuestion() && QBQuestionUtils.isQuestionFinished(qbQuestion)) {
                    finishCount++;
                }
                List<QBQuestion> subQuestions = qbQuestion.getSubQuestions();
                if (!DataUtils.isListEmpty(subQuestions)) {
                    finishCount += this.getFinishCount(subQuestions);
                }
            }
            return finishCount;
        }

        /**
         * Adds 100 for each finished and correct question at any depth, answerable or not.
         */
        private int getTotalScore(List<QBQuestion> qbQuestionList) {
            int totalScore = 0;
            for (QBQuestion qbQuestion : qbQuestionList) {
                if (QBQuestionUtils.isQuestionFinished(qbQuestion) && QBQuestionUtils.isCorrectOfAnswer(qbQuestion)) {
                    totalScore += 100;
                }
                List<QBQuestion> subQuestions = qbQuestion.getSubQuestions();
                if (!DataUtils.isListEmpty(subQuestions)) {
                    totalScore += this.getTotalScore(subQuestions);
                }
            }
            return totalScore;
        }

        /**
         * 获取整个题库合集的分数
         */
        public Integer judgeQBHw() {
            // Averages 100 per correct answer over finished top-level answerable questions and,
            // for finished questions that cannot be answered, over all their direct sub-questions.
            // Example: one correct finished answerable question and a finished parent with 2
            // sub-questions, one correct, give 200 / 3 = 66.
            if (homework == null) {
                return null;
            }
            List<QBQuestion> list = qbQuestionList;
            if (DataUtils.isListEmpty(list)) {
                return null;
            }
            int finishCount = 0;
            int totalScore = 0;
            for (QBQuestion qbQuestion : list) {
                if (QBQuestionUtils.isQuestionFinished(qbQuestion)) {
                    if (qbQuestion.isCanAnswerOfQuestion()) {
                        finishCount++;
                        if (QBQuestionUtils.isCorrectOfAnswer(qbQuestion)) {
                            totalScore += 100;
                        }
                    } else {
                        //不可作答的题目按子题计算
                        List<QBQuestion> subQuestions = qbQuestion.getSubQuestions();
                        if (!DataUtils.isListEmpty(subQuestions)) {
                            finishCount += subQuestions.size();
                            for (QBQuestion qb : subQuestions) {
                                if (QBQuestionUtils.isCorrectOfAnswer(qb)) {
                                    totalScore += 100;
                                }
                            }
                        }
                    }
                }
            }
            // With nothing finished the float division gives NaN, which the int cast turns into 0.
            return (int) (totalScore * 1.0f / finishCount);
        }

        /**
         * QB加入学习时长统计及完成作业
         *
         * @param manager
         * @param uploadFileManager
         * @param homeworkId
         * @param listener
         */
        public void uploadAnswerAndFinishHomeworkV2(final NetworkManager manager, final UploadFileManager uploadFileManager,
                                                    final long homeworkId, final BatchRequestListener listener) {
            // Scores with judgeQBHw, then sends the whole question list and the stat time in one
            // finishQBHomeworkV2 request; no files are uploaded on this path. The score is written
            // to the record before isLoading is set.
            if (isLoading) {
                if (listener != null) {
                    listener.onFinish(false, exceptionList);
                }
                return;
            }
            // homework here is the delegate's own field, set by its constructor, while
            // studentHomework is the outer record.
            if (homework == null || studentHomework == null) {
                return;
            }
            studentHomework.suggestScore = judgeQBHw();

            //设置为进行中的状态
            isLoading = true;
            hasFailure = false;
            progressList.clear();
            exceptionList.clear();
            manager.finishQBHomeworkV2(homeworkId, studentHomework.suggestScore, qbQuestionList,
                    StudyTimeStatUtils.getCurStatTime(),
                    new RequestListener<CreditResponse>() {
                        @Override
                        public void onSuccess(CreditResponse response) {
                            credit = response.credit;
                            creditName = response.creditName;
                            isLoading = false;
                            if (listener != null) {
                                listener.onFinish(true, null);
                            }
                        }

                        @Override
                        public void onFailure(BaseException error, Throwable e) {
                            isLoading = false;
                            if (error != null) {
                                exceptionList.add(error);
                            }
                            if (listener != null) {
                                listener.onFinish(false, exceptionList);
                            }
                        }
                    });
        }

        /**
         * 查看至少有一道题做完，则可以提交
         *
         * @return
         */
        public boolean checkCanSubmit() {
            // True as soon as one top-level question is finished; sub-questions are not inspected.
            if (DataUtils.isListEmpty(qbQuestionList)) {
                return false;
            }
            boolean hasFinish = false;
            for (int i = 0; i < qbQuestionList.size(); i++) {
                if (QBQuestionUtils.isQuestionFinished(qbQuestionList.get(i))) {
                    hasFinish = true;
                    break;
                }
            }
            return hasFinish;
        }

        /**
         * 只用于提交
         *
         * @return
         */
        public String checkHomework() {
            // Walks top-level questions and their direct sub-questions in order, numbering each
            // one visited, and returns a message for the first answerable one not finished.
            // Example: a parent with 2 sub-questions numbers them 1, 2 and 3, so an unfinished
            // second child reports 3. null means every answerable question is finished.
            if (DataUtils.isListEmpty(qbQuestionList)) {
                return Utils.getApp().getString(R.string.st_string_id1132);
            }
            int count = 0;
            for (QBQuestion qbQuestion : qbQuestionList) {
                count++;
                if (qbQuestion.isCanAnswerOfQuestion() && !QBQuestionUtils.isQuestionFinished(qbQuestion)) {
                    return String.format(Utils.getApp().getString(R.string.st_string_id1136), count);
                }
                List<QBQuestion> subQuestions = qbQuestion.getSubQuestions();
                if (!DataUtils.isListEmpty(subQuestions)) {
                    for (QBQuestion qb : subQuestions) {
                        count++;
                        if (qb.isCanAnswerOfQuestion() && !QBQuestionUtils.isQuestionFinished(qb)) {
                            return String.format(Utils.getApp().getString(R.string.st_string_id1136), count);
                        }
                    }
                }
            }
            return null;
        }

        /**
         * 最后一次操作的题目
         *
         * @param questionId
         * @return
         */
        public int getLastOperateQBQuestionIndex(long questionId) {
            // Returns the 0-based position of questionId among answerable questions, in the order
            // getQuestionCount counts them, looking one level of sub-questions deep; the result is
            // the number of answerable questions before the match. -1 or an unknown id gives 0.
            if (questionId == -1) {
                return 0;
            }
            int questionIndex = 0;
            for (int i = 0; i < qbQuestionList.size(); i++) {
                QBQuestion qbQuestion = qbQuestionList.get(i);
                if (qbQuestion.getId() == questionId) {
                    return questionIndex;
                }
                if (qbQuestion.isCanAnswerOfQuestion()) {
                    questionIndex++;
                }
                List<QBQuestion> subQuestions = qbQuestion.getSubQuestions();
                if (!DataUtils.isListEmpty(subQuestions)) {
                    for (int j = 0; j < subQuestions.size(); j++) {
                        QBQuestion subQuestion = subQuestions.get(j);
                        if (subQuestion.getId() == questionId) {
                            return questionIndex;
                        }
                        if (subQuestion.isCanAnswerOfQuestion()) {
                            questionIndex++;
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Callback for download and submit batches: onProgress takes a 0 to 1 fraction. Submit paths
     * pass null to onFinish after a successful finish request, while downloads always pass the
     * exception list.
     */
    public interface BatchRequestListener {
        public void onProgress(float progress);

        public void onFinish(boolean success, List<BaseException> exceptionList);
    }
}
