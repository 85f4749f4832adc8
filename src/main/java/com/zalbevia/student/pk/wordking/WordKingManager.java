/*
 * Runs one word-race battle as a process-wide singleton. init loads the topics from the Battle and
 * trims each one to its first question. startCountDown starts an 11-second round timer and replays
 * the opponent's recorded answer after its recorded delay. Once both roles hold an answer,
 * finishTopic scores both and posts a FinishQuestionEvent. curRoundIndex advances by one per
 * scored round and blocks scoring a round twice, while a listener enables prop cards at round
 * start and disables them when the player answers or the round is scored.
 */
package com.zalbevia.student.pk.wordking;

import android.os.CountDownTimer;

import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.Battle;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.WordKingAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordKingManager {
    private static WordKingManager instance = null;

    private static final Map<Integer, Integer> comboPointMap = new HashMap<>();

    static {
        comboPointMap.put(2, 5);
        comboPointMap.put(3, 10);
        comboPointMap.put(4, 15);
        comboPointMap.put(5, 20);
        comboPointMap.put(6, 30);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static WordKingManager getInstance() {
        if (instance == null) {
            synchronized (WordKingManager.class) {
                if (instance == null) {
                    instance = new WordKingManager();
                }
            }
        }
        return instance;
    }

    //当前轮开始倒计时的时间戳（毫秒）
    private long curRoundStartCountDownTime;

    public interface CountDownListener {
        void onTick(long leftTime);

        void onFinish();
    }

    public void setEnablePropCardListener(EnablePropCardListener enablePropCardListener) {
        this.enablePropCardListener = enablePropCardListener;
    }

    public interface EnablePropCardListener {
        void onEnable(boolean enable);
    }

    /**
     * Optional; every notification checks it for null first.
     */
    private EnablePropCardListener enablePropCardListener;

    Battle battle;
    WordKingRole me;
    WordKingRole enemy;
    private List<Topic> topics;

    //当前轮下标
    private int curRoundIndex;
    //本轮倒计时
    private CountDownTimer countDownTimer;
    //对手回答题目的倒计时
    private CountDownTimer enemyClickCountDownTimer;

    public Battle getBattle() {
        return battle;
    }

    public void init(Battle battle) {
        this.battle = battle;
        me = new WordKingRole();
        enemy = new WordKingRole();

        // This is the Battle's own list, so the trimming below changes the Topic objects inside
        // the Battle as well.
        topics = battle.vocabularyAnswerRaceData.gameData.topics;

        // Collects the first question of every topic in order, so topic i keeps its own first
        // question.
        List<Question> questions = new ArrayList<>();
        for (Topic topic : battle.vocabularyAnswerRaceData.gameData.topics) {
            questions.add(topic.questions.get(0));
        }

        //每个题目只保留一道问题
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            topic.questions = new ArrayList<>();
            topic.questions.add(questions.get(i));
        }

        curRoundIndex = 0;
    }

    /**
     * True only when both roles hold a type-1 action for the topic's single question; actions of
     * other types do not count.
     */
    public boolean isTopicAllAnswered(int topicIndex) {
        Topic topic = topics.get(topicIndex);
        Question question = topic.questions.get(0);
        WordKingAction selectAction = me.getSelectAction(question.id);
        WordKingAction enemyAction = enemy.getSelectAction(question.id);

        return selectAction != null && enemyAction != null;
    }

    /**
     * 完成整轮的回答
     *
     * @param topicIndex
     */
    public synchronized void finishTopic(final int topicIndex) {
        // Ignores a second call for a round already scored. If two callers end round 2, the first
        // moves curRoundIndex from 2 to 3, and the second sees 2 < 3 and returns. The method is
        // synchronized, so the check and the increment happen together.
        if (topicIndex < curRoundIndex) {
            return;
        }

        if (enablePropCardListener != null) {
            enablePropCardListener.onEnable(false);
        }

        Topic topic = topics.get(topicIndex);
        Question question = topic.questions.get(0);
        WordKingAction selectAction = me.getSelectAction(question.id);
        WordKingAction enemyAction = enemy.getSelectAction(question.id);

        // Each role is judged with its own action first and the other's second, so the speed bonus
        // goes to the smaller actionTime. A missing action counts as wrong.
        me.judgeAction(question, selectAction, enemyAction);
        enemy.judgeAction(question, enemyAction, selectAction);

        curRoundIndex++;

        // The flag is true only after the last topic. With 5 topics, scoring index 4 raises
        // curRoundIndex to 5 and posts true.
        if (curRoundIndex >= topics.size()) {
            EventManager.GetInstance().post(new PKWordKingActivity.FinishQuestionEvent(true, question.id));
        } else {
            EventManager.GetInstance().post(new PKWordKingActivity.FinishQuestionEvent(false, question.id));
        }
    }

    /*
    *当前轮是否已结束
     */
    public boolean isTopicFinished(int topicIndex) {
        return topicIndex < curRoundIndex;
    }

    public void startCountDown(final CountDownListener countDownListener, final int topicIndex) {
        curRoundStartCountDownTime = System.currentTimeMillis();

        // Runs for 11000 ms and ticks every 1000 ms; leftTime is passed to the listener unchanged.
        countDownTimer = new CountDownTimer(11000, 1000) {

            @Override
            public void onTick(long leftTime) {
                countDownListener.onTick(leftTime);
            }

            @Override
            public void onFinish() {
                // Cleared before the listener runs, so isCountingDown already reports false inside
                // onFinish.
                countDownTimer = null;
                countDownListener.onFinish();
            }
        };

        countDownTimer.start();

        if (enablePropCardListener != null) {
            enablePropCardListener.onEnable(true);
        }

        final Topic topic = topics.get(topicIndex);
        final Question question = topic.questions.get(0);

        // Without replay data or a type-1 action for this question, no opponent timer starts and
        // the opponent gives no answer this round.
        final WordKingAction enemyAction = battle.vocabularyAnswerRaceData.opponentReplayData == null ? null : findAction(battle.vocabularyAnswerRaceData.opponentReplayData.actions, question.id);

        if (enemyAction != null) {
            // actionTime serves as the delay in milliseconds from round start; the 100 ms ticks do
            // nothing.
            enemyClickCountDownTimer = new CountDownTimer(enemyAction.actionTime, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    addEnemyAction(enemyAction);

                    // Scores the round only if the player has already answered.
                    if (isTopicAllAnswered(topicIndex)) {
                        finishTopic(topicIndex);
                    }

                }
            };
            enemyClickCountDownTimer.start();
        }
    }

    public boolean isCountingDown() {
        return countDownTimer != null;
    }

    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (enemyClickCountDownTimer != null) {
            enemyClickCountDownTimer.cancel();
            enemyClickCountDownTimer = null;
        }
    }

    /**
     * Returns the first type-1 action for the question in list order, or null for a null or empty
     * list or no match.
     */
    public WordKingAction findAction(List<WordKingAction> wordKingActionList, int questionId) {

        if (wordKingActionList != null && wordKingActionList.size() > 0) {
            for (WordKingAction wordKingAction : wordKingActionList) {
                if (wordKingAction.type == 1 && wordKingAction.questionId == questionId) {
                    return wordKingAction;
                }
            }
        }

        return null;
    }

    public long getCurRoundStartCountDownTime() {
        return curRoundStartCountDownTime;
    }

    /**
     * Prop cards are disabled as soon as the player answers, before the round is scored.
     */
    public void addMeAction(WordKingAction wordKingAction) {
        me.addAction(wordKingAction);
        if (enablePropCardListener != null) {
            enablePropCardListener.onEnable(false);
        }
    }

    public void addEnemyAction(WordKingAction wordKingAction) {
        enemy.addAction(wordKingAction);
    }

    public WordKingRole getMe() {
        return me;
    }

    public WordKingRole getEnemy() {
        return enemy;
    }

    /**
     * After init each topic holds one question, so this gives one question per topic in topic
     * order.
     */
    public List<Question> getAllQuestions() {
        List<Question> rt = new ArrayList<>();
        for (Topic topic : topics) {
            rt.addAll(topic.questions);
        }
        return rt;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    /**
     * Clears the static instance so the next getInstance builds a new manager; timers are only
     * stopped by cancelCountDown.
     */
    public void release() {
        battle = null;
        instance = null;
    }
}
