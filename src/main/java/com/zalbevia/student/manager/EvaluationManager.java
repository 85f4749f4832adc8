/*
 * Holds one evaluation run in a process-wide instance: its ids, the held topics with a
 * topic/question cursor, and the topics returned for the next round. setTopics has to run before
 * either batch call, because it creates the progress and exception lists those calls clear and
 * fill. downLoadEvalFiles gathers every media URL of the held topics and downloads each one, and
 * nextEval uploads recorded answers and then submits one FinishAnswer per submitted question. Both
 * start their transfers, then a background thread waits on a semaphore for one release per
 * transfer and posts the outcome back through a Handler. The shared isLoading flag makes a second
 * batch report failure at once while one is running.
 */
package com.zalbevia.student.manager;

import android.os.Handler;

import com.blankj.utilcode.util.FileUtils;
import com.zalbevia.common.manager.MediaManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.DownloadListener;
import com.zalbevia.student.network.ProgressRequestListener;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.EvalNextResponse;
import com.zalbevia.student.response.UploadResultResponse;
import com.zalbevia.student.response.vo.Answer;
import com.zalbevia.student.response.vo.FinishAnswer;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.QuestionSelection;
import com.zalbevia.student.response.vo.SplitResult;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.TopicContent;
import com.zalbevia.student.utils.TopicUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationManager {
    private static EvaluationManager instance;

    /**
     * Double-checked lazy creation: the first call builds the instance, and every later call
     * returns that same one.
     */
    public static EvaluationManager getInstance(){
        if(instance==null){
            synchronized (EvaluationManager.class){
                if(instance==null){
                    instance=new EvaluationManager();
                }
            }
        }
        return instance;
    }

    private int evalId;//测试id
    private int studentEvalId;//学生测试id

    private List<Topic> topics;
    /**
     * Cursor into topics; curQuestionIndex indexes that topic's questions. clear() and the end of
     * downLoadEvalFiles reset both to 0.
     */
    private int curTopicIndex;
    private int curQuestionIndex;

    private List<Topic> tempTopics;//下次测试的topics

    public int getStudentEvalId() {
        return studentEvalId;
    }

    public void setStudentEvalId(int studentEvalId) {
        this.studentEvalId = studentEvalId;
    }

    public int getEvalId() {
        return evalId;
    }

    public void setEvalId(int evalId) {
        this.evalId = evalId;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    /**
     * Gives every question without an answer an empty Answer, so setMachineScore and
     * setGeneralFinishAnswer can write into question.answer directly. A null list throws
     * NullPointerException in the loop.
     */
    public void setTopics(List<Topic> topics) {
        this.topics = topics;
        for(Topic topic: topics){
            if(topic.questions == null){
                continue;
            }
            for(Question question: topic.questions){
                if(question.answer==null){
                    question.answer=new Answer();
                }
            }
        }

        // Fresh synchronized lists and reset flags for each new topic set; downLoadEvalFiles and
        // nextEval call clear() on these lists, so they need setTopics to have run first.
        progressList = Collections.synchronizedList(new ArrayList<Float>());
        exceptionList= Collections.synchronizedList(new ArrayList<BaseException>());
        isLoading=false;
        hasFailure = false;
    }

    /**
     * Forgets the run: its ids, topics and answering position.
     */
    public void clear() {
        // Leaves the progress and exception lists and isLoading as they are.
        evalId = 0;
        studentEvalId = 0;
        topics = null;
        tempTopics = null;
        curTopicIndex = 0;
        curQuestionIndex = 0;
    }

    /**
     * The topic being answered; null while no topics are held.
     */
    public Topic getCurrentTopic() {
        if (topics == null || curTopicIndex >= topics.size()) {
            return null;
        }
        return topics.get(curTopicIndex);
    }

    /**
     * The question being answered; null while there is none.
     */
    public Question getCurrentQuestion() {
        Topic topic = getCurrentTopic();
        if (topic == null || topic.questions == null || curQuestionIndex >= topic.questions.size()) {
            return null;
        }
        return topic.questions.get(curQuestionIndex);
    }

    /**
     * The held question with this id; null when no topic has it.
     */
    public Question getQuestion(int questionId) {
        if (topics == null) {
            return null;
        }
        for (Topic topic : topics) {
            if (topic.questions == null) {
                continue;
            }
            for (Question question : topic.questions) {
                if (question.id == questionId) {
                    return question;
                }
            }
        }
        return null;
    }

    /**
     * True when the held topics are used up: the current question is the last one, so the next
     * topics have to be fetched.
     */
    public boolean hasMoreTopics() {
        // Applies the same tests as advanceTopic, so this returns false exactly when advanceTopic
        // would move. Example with question counts [2, 0, 1]: at topic 0, question 1 there is no
        // later question in topic 0, topic 1 is empty and topic 2 has one, so the result is false;
        // at topic 2, question 0 it is true. With no current topic it also returns true.
        Topic topic = getCurrentTopic();
        if (topic == null) {
            return true;
        }
        if (topic.questions != null && curQuestionIndex < topic.questions.size() - 1) {
            return false;
        }
        for (int i = curTopicIndex + 1; i < topics.size(); i++) {
            if (topics.get(i).questions != null && topics.get(i).questions.size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves to the next question: the next one of this topic, else the first of the next topic
     * that has questions.
     */
    public void advanceTopic() {
        // At the last question of the last non-empty topic nothing changes, so callers check
        // hasMoreTopics first. Topics with null or empty question lists are skipped.
        Topic topic = getCurrentTopic();
        if (topic == null) {
            return;
        }
        if (topic.questions != null && curQuestionIndex < topic.questions.size() - 1) {
            curQuestionIndex++;
            return;
        }
        for (int i = curTopicIndex + 1; i < topics.size(); i++) {
            if (topics.get(i).questions != null && topics.get(i).questions.size() > 0) {
                curTopicIndex = i;
                curQuestionIndex = 0;
                return;
            }
        }
    }

    public String getAnswerAudioRecordPath(Question question){
        // The file name joins evalId, topic id and question id, e.g. eval 12, topic 3, question 40
        // gives "12_3_40.aac" in the recording cache; the wav path differs only in extension. A
        // successful nextEval empties this cache directory.
        return GlobalSettingManager.GetEvalRecordCachePath() + evalId + "_" +question.topicId+ "_" +question.id+".aac";
    }

    public String getAnswerAudioRecordWavPath(Question question){
        return GlobalSettingManager.GetEvalRecordCachePath() + evalId + "_" +question.topicId+ "_" +question.id+".wav";
    }

    public String getDownloadSavePath(String uri){
        return GlobalSettingManager.GetDownloadSavePath(uri);
    }


    /**
     * True from the start of a batch until its result is posted; while true, new batch calls fail
     * at once.
     */
    public boolean isLoading = false;
    /**
     * Set by any failed download or upload of the current batch.
     */
    private boolean hasFailure;
    /**
     * One entry per started transfer, each between 0 and 1; the listener sees their average.
     */
    private List<Float> progressList;
    private List<BaseException> exceptionList;
    /**
     * If a batch is already running, reports failure at once with the current exception list and
     * starts nothing.
     */
    public void downLoadEvalFiles(final NetworkManager networkManager, final boolean overwriteFromNetWork, final HomeworkManager.BatchRequestListener listener){
        if(isLoading){
            if(listener!=null){
                listener.onFinish(false, exceptionList);
            }

            return;
        }

        // Starts with no permits. Each download callback releases one on success or failure, and
        // the waiting thread acquires once per download, so it moves on only after every download
        // has reported.
        final Semaphore semaphore=new Semaphore(0);

        isLoading=true;
        hasFailure = false;
        progressList.clear();
        exceptionList.clear();

        Handler handler;
        // A set, so a URL shared by several topics, contents, questions or selections is
        // downloaded once.
        final Set<String> downloadFilesSet=new HashSet<>();

        if(topics!=null){
            for(Topic topic:topics){
                if(StringUtils.isNotEmpty(topic.imgUrl)){
                    downloadFilesSet.add(topic.imgUrl);
                }
                if(StringUtils.isNotEmpty(topic.mediaUrl)){
                    downloadFilesSet.add(topic.mediaUrl);
                }
                if(topic.topicContents!=null && topic.topicContents.contents!=null && topic.topicContents.contents.size()>0){
                    for(TopicContent content:topic.topicContents.contents){
                        if(StringUtils.isNotEmpty(content.audioUrl)){
                            downloadFilesSet.add(content.audioUrl);
                        }
                        if(StringUtils.isNotEmpty(content.imageUrl)){
                            downloadFilesSet.add(content.imageUrl);
                        }
                        if(StringUtils.isNotEmpty(content.videoUrl)){
                            downloadFilesSet.add(content.videoUrl);
                        }
                    }
                }
                if(topic.questions == null){
                    continue;
                }
                for(Question question:topic.questions){
                    if(StringUtils.isNotEmpty(question.audioUrl)){
                        downloadFilesSet.add(question.audioUrl);
                    }
                    // An answer's media URL is downloaded too, alongside the question's own audio.
                    if(question.answer!=null && StringUtils.isNotEmpty(question.answer.mediaUrl)){
                        downloadFilesSet.add(question.answer.mediaUrl);
                    }
                    if(question.questionSelections!=null && question.questionSelections.selections!=null && question.questionSelections.selections.size()>0){
                        for(QuestionSelection questionSelection:question.questionSelections.selections){
                            if(StringUtils.isNotEmpty(questionSelection.audioUrl)){
                                downloadFilesSet.add(questionSelection.audioUrl);
                            }
                            if(StringUtils.isNotEmpty(questionSelection.imageUrl)){
                                downloadFilesSet.add(questionSelection.imageUrl);
                            }
                        }
                    }
                }
            }
        }

        int count=0;
        for (String fileUrl : downloadFilesSet) {
            // The slot index is captured before the entry is added, so this download's onProgress
            // always updates its own entry.
            final int progressTopicIndex = progressList.size();
            progressList.add(0.0f);
            count++;

            networkManager.downloadFile(fileUrl, getDownloadSavePath(fileUrl), overwriteFromNetWork, new DownloadListener() {
                @Override
                public void onSuccess(File file) {
                    semaphore.release();
                }

                @Override
                public void onFailure(BaseException exception, Throwable throwable) {
                    // A failure marks the whole batch as failed but leaves the other downloads
                    // running.
                    hasFailure = true;

                    semaphore.release();
                    exceptionList.add(exception);
                }

                @Override
                public void onProgress(float progress) {
                    updateBatchRequestProgress(progressTopicIndex,progress, listener);
                }
            });
        }

        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one; onFinish then runs on that thread.
        handler=new Handler();

        final int finalCount = count;
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // With no URLs finalCount is 0 and the result is posted immediately.
                for (int i=0;i< finalCount;i++) {

                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After a reload, answering restarts at topic 0, question 0.
                        curQuestionIndex = 0;
                        curTopicIndex = 0;
                        isLoading=false;
                        if(listener!=null){
                            // Success is reported only when no download failed; the collected
                            // exceptions are passed either way.
                            listener.onFinish(!hasFailure, exceptionList);
                        }
                    }
                });
            }
        });

        thread.start();

    }

    /**
     * Same busy check as downLoadEvalFiles; topics must be non-null, since the loop below iterates
     * them directly.
     */
    public void nextEval(final NetworkManager networkManager, final UploadFileManager uploadFileManager, final HomeworkManager.BatchRequestListener listener){
        if(isLoading){
            if(listener!=null){
                listener.onFinish(false, exceptionList);
            }
            return;
        }

        final Semaphore semaphore=new Semaphore(0);


        isLoading=true;
        hasFailure=false;
        progressList.clear();
        exceptionList.clear();

        int count=0;
        final List<FinishAnswer> finishAnswers = new ArrayList<>();
        for(Topic topic:topics) {
            if (topic.questions != null && topic.questions.size() > 0) {
                for(Question question:topic.questions){
                    FinishAnswer finishAnswer = new FinishAnswer();
                    // Fills ids and scores; for auto-graded types this first computes the machine
                    // score into question.answer.
                    setGeneralFinishAnswer(finishAnswer, question);

                    // question types answered with a recording: upload it first
                    if (1 == question.type || 6 == question.type) {
                        String uploadPath = question.answerFilePath;
                        if (StringUtils.isEmpty(uploadPath)) {
                            // The continue here skips finishAnswers.add, so a recording-type
                            // question without a usable recording is not submitted at all.
                            continue;
                        }
                        File file = new File(uploadPath);
                        // A missing file, an empty file or one whose duration reads as zero or
                        // less counts as no recording.
                        if (!file.exists() || file.length() <= 0 || MediaManager.getDuration(uploadPath) <= 0) {
                            continue;
                        }

                        // Reserves this upload's progress slot before the upload starts, as in
                        // downLoadEvalFiles.
                        int progressTopicNo = progressList.size();
                        progressList.add(0.0f);
                        count++;

                        // The upload fills audioName and length into this same FinishAnswer later;
                        // the waiting thread submits only after every upload has released the
                        // semaphore, so those fields are set by then.
                        uploadAnswerAudio(uploadFileManager, semaphore, finishAnswer, uploadPath, progressTopicNo, listener);
                    }

                    finishAnswers.add(finishAnswer);
                }
            }
        }

        Handler handler=new Handler();
        final int finalCount = count;
        Thread thread=new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i< finalCount;i++) {
                    try {
                        semaphore.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any failed upload ends the batch here, and nothing is submitted.
                        if(hasFailure){
                            isLoading=false;
                            if(listener!=null){
                                listener.onFinish(false, exceptionList);
                            }
                            return;
                        }

                        networkManager.evalNext(studentEvalId, finishAnswers, new RequestListener<EvalNextResponse>() {
                            @Override
                            public void onSuccess(EvalNextResponse data) {
                                // On success the recording cache is emptied, so files named by
                                // answerFilePath no longer exist. The next topics go to tempTopics
                                // rather than topics, leaving the current run intact until a
                                // caller installs them.
                                FileUtils.deleteFilesInDir(new File(GlobalSettingManager.GetEvalRecordCachePath()));
                                isLoading=false;
                                setTempTopics(data.topics);
                                if(listener!=null){
                                    // Success passes a null exception list.
                                    listener.onFinish(true, null);
                                }
                            }

                            @Override
                            public void onFailure(BaseException exception, Throwable error) {
                                isLoading=false;
                                if(exception != null){
                                    exceptionList.add(exception);
                                }
                                if(listener!=null){
                                    listener.onFinish(false, exceptionList);
                                }
                            }
                        });
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * Copies the answer into the request shape. Machine scoring runs first, so the copy below
     * picks up the freshly computed score.
     */
    private void setGeneralFinishAnswer(FinishAnswer finishAnswer, Question question){
        finishAnswer.questionId = question.id;
        // automatically graded question types
        if(5 == question.type
                || 7 == question.type
                || 8 == question.type
                ||11 == question.type
                ||9 == question.type){
            setMachineScore(question);
        }

        Answer answer = question.answer;
        if(answer != null){
            // Each word's entry carries the raw score and suggestScore = score × 20 truncated,
            // e.g. 3.7 gives 74.
            if(answer.wordScores!=null && answer.wordScores.size() >= 0){
                JSONArray array = new JSONArray();
                int size = answer.wordScores.size();
                for(int i = 0; i < size; i++){
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("word",answer.wordScores.get(i).word);
                        jo.put("score", answer.wordScores.get(i).score);
                        jo.put("suggestScore", (int)(answer.wordScores.get(i).score * 20.0));
                        array.put(jo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                finishAnswer.wordScoresJson = array.toString();
            }
            if(answer.machineScore != null){
                finishAnswer.machineScore = answer.machineScore;
                // The integer part of the machine score is scaled by 20, so 5.0 gives 100; a
                // non-null answer.score then overrides suggestScore.
                finishAnswer.suggestScore = answer.machineScore.intValue() * 20;
            }
            if(answer.score != null){
                finishAnswer.suggestScore  = answer.score;
            }
            if(answer.iflyScore != null){
                finishAnswer.iflyScore = answer.iflyScore;
            }
            if(answer.answerSelectionData != null && answer.answerSelectionData.selectionIds.size()>0){
                finishAnswer.selectionIds = answer.answerSelectionData.selectionIds;
            }
            if(question.type == 7){
                // Fill-blank strings come from the question's resolver, not from answer.fillStrs.
                finishAnswer.fillStrs = question.resolveFillBlankAnswerStrs();
            }
            if(answer.textInputStrs!=null && answer.textInputStrs.size() > 0){
                finishAnswer.textInputStrs = answer.textInputStrs;
            }

            if(answer.trueOrFalseSelection != null){
                finishAnswer.trueOrFalseSelection = answer.trueOrFalseSelection;
            }
        }
    }

    /**
     * Every branch sets either 0 or 5, except type 5, which sets 5 only when one of its answer
     * selections is chosen. It relies on question.answer being non-null, which setTopics ensures
     * for each held question.
     */
    private void setMachineScore(Question question){
        if(question.type == 5){
            int result = 0;
            double machineScore;
            if(question.answer.answerSelectionData!=null) {
                // Type 5: one chosen correct option is enough. E.g. correct ids {2, 3} and chosen
                // {2, 4} give result 1, so the score is 5.
                for (QuestionSelection sel : question.questionSelections.selections) {
                    if (sel.isAnswer) {
                        if (question.answer.answerSelectionData.selectionIds.contains(sel.id)) {
                            result = 1;
                            break;
                        }
                    }
                }
                machineScore = 5 * result;
            }else{
                machineScore = 0;
            }

            question.answer.machineScore = (double)machineScore;
        }else if(question.type == 7){
            List<String> fillResultStrs = new ArrayList<>();
            List<SplitResult> blanks = question.resolveBlankSplitResults();

            // Records each blank's filled candidate text, or an empty string for an unfilled blank
            // (index -1).
            for(SplitResult sr : blanks){
                if(sr.filledCandidateIdx != -1){
                    fillResultStrs.add(question.fillBlankData.candidates.get(sr.filledCandidateIdx));
                }else{
                    fillResultStrs.add("");
                }
            }

            question.answer.fillStrs = fillResultStrs;

            double machineScore;
            int result = 0;
            // Counts blanks whose expected string equals the blank's str, ignoring case. With 3
            // blanks and 2 matches, result 2 is below 3, so the score is 0.
            for(int i=0; i< question.resolveFillBlankAnswerStrs().size();i++){
                if((question.resolveFillBlankAnswerStrs().get(i)).equalsIgnoreCase((question.resolveBlankSplitResults().get(i)).str)){
                    result +=1;
                }
            }
            // full score only when every blank matches
            if(result < question.resolveBlankSplitResults().size()){
                machineScore = 0;
            }else{
                machineScore = 5;
            }

            question.answer.machineScore = machineScore;
        }else if(question.type == 8){
            // With a null chosen selection the equals call on the correct value yields false under
            // the equals contract, so the score is 0.
            if(question.trueOrFalseData.correctSelection.equals(question.answer.trueOrFalseSelection)){
                question.answer.machineScore = 5.0;
            }else{
                question.answer.machineScore = 0.0;
            }
        }else if(question.type == 11){
            if(question.answer.answerSelectionData!=null && question.answer.answerSelectionData.selectionIds.size()>0){
                // Type 11: 5 when the chosen ids include correctArrangeId; no choice at all also
                // gives 0.
                if(question.answer.answerSelectionData.selectionIds.contains(question.correctArrangeId)){
                    question.answer.machineScore = 5.0;
                }else{
                    question.answer.machineScore = 0.0;
                }
            }else{
                question.answer.machineScore = 0.0;
            }
        }else if(question.type==9){
            // Type 9 judging is left to TopicUtils.judgeQuestionTF.
            if(TopicUtils.judgeQuestionTF(question)) {
                question.answer.machineScore = 5.0;
            }else{
                question.answer.machineScore = 0.0;
            }
        }
    }

    /**
     * Upload progress is scaled to at most 95%, and the slot reaches 100% only in onSuccess. The
     * file name and duration are stored before the release, so they are in place when the waiting
     * thread submits.
     */
    private void uploadAnswerAudio(UploadFileManager uploadFileManager,final Semaphore semaphore, final FinishAnswer finishAnswer,final String uploadPath,final int progressTopicNo,final HomeworkManager.BatchRequestListener listener){
        uploadFileManager.uploadFile(uploadPath, new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onProgress(float progress) {
                updateBatchRequestProgress(progressTopicNo, progress*0.95f,listener);
            }

            @Override
            public void onSuccess(UploadResultResponse data) {
                finishAnswer.audioName = data.fileName;
                finishAnswer.length = MediaManager.getDuration(uploadPath);
                updateBatchRequestProgress(progressTopicNo, 1.0f,listener);
                semaphore.release();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                // Null exceptions are not added, but the failure flag and the release still
                // happen.
                hasFailure = true;
                if(exception!=null) {
                    exceptionList.add(exception);
                }
                semaphore.release();
            }
        });
    }

    /**
     * Writes this transfer's fraction, then reports the mean of all slots, e.g. slots 1.0, 0.5 and
     * 0 give 0.5. Any exception, such as an index no longer present after the lists were cleared,
     * is dropped.
     */
    private void updateBatchRequestProgress(int index,float progress,HomeworkManager.BatchRequestListener listener){
        try {
            progressList.set(index,progress);
            //更新总进度
            if(listener!=null){
                float totalProgress=0;
                Iterator<Float> it=progressList.iterator();
                while(it.hasNext()){
                    totalProgress+=it.next();
                }

                totalProgress=totalProgress/progressList.size();
                listener.onProgress(totalProgress);
            }
        }catch(Exception e){
        }
    }

    /**
     * Topics returned by the last successful nextEval; clear() resets them.
     */
    public List<Topic> getTempTopics() {
        return tempTopics;
    }

    public void setTempTopics(List<Topic> tempTopics) {
        this.tempTopics = tempTopics;
    }
}
