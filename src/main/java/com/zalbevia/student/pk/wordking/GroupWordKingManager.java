/*
 * Runs a team vocabulary answer race in which every competitor's answers come from recorded
 * actions, played back against a live countdown. init builds the player's team and the opposing
 * team from the battle groups, with the player first in their own team, and cuts every topic down
 * to its first question. init must run before any other method. For each topic, startCountDown
 * gives out the recorded answers right away, except the latest one, which it holds back until its
 * time has passed on a timer that ticks every 30 ms. finishTopic then scores the paired
 * competitors and posts a finish event.
 */
package com.zalbevia.student.pk.wordking;

import android.os.CountDownTimer;

import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.response.vo.Battle;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.response.vo.WordKingAction;
import com.zalbevia.student.response.vo.arena.BattleGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupWordKingManager {
    // 题目总时间
    public final static int COUNT_DOWN_TIME = 10 * 1000;

    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance builds a fresh
     * manager. The public constructor still allows separate instances.
     */
    private static GroupWordKingManager instance;

    public List<WordKingRole> getTeamMates() {
        return teamMates;
    }

    public List<WordKingRole> getOpponents() {
        return opponents;
    }

    /**
     * Returns a new list on each call, team mates first and then opponents. The role objects in it
     * are the same ones the manager holds.
     */
    public List<WordKingRole> getAllMembers() {
        List<WordKingRole> members = new ArrayList<>();
        members.addAll(teamMates);
        members.addAll(opponents);
        return members;
    }

    /**
     * After init, index 0 is the player's own role (me).
     */
    private List<WordKingRole> teamMates;
    private List<WordKingRole> opponents;
    /**
     * This is the battle's own topic list, not a copy, so the trimming in init also changes the
     * battle data.
     */
    private List<Topic> topics;
    private WordKingRole me;
    private Battle battle;

    // 道具卡是否可用的回调
    private EnablePropCardListener enablePropCardListener;


    // 当前题目的倒计时
    private CountDownTimer countDownTimer;

    // 当前题目序号
    private int curRoundIndex;
    // 当前题目的开始时间
    private long curRoundStartCountDownTime;


    private CountDownTimer enemyClickCountDownTimer;

    // 在当前回合中，最后作答的机器人及其作答
    private WordKingRole lastRobot;
    /**
     * Null when the held-back competitor has no recorded action for the question; in that case
     * nothing is delivered late.
     */
    private WordKingAction lastRobotAction;

    public static GroupWordKingManager getInstance() {
        if (instance == null) {
            synchronized (GroupWordKingManager.class) {
                if (instance == null) {
                    instance = new GroupWordKingManager();
                }
            }
        }
        return instance;
    }

    public int getCurRoundIndex() {
        return curRoundIndex;
    }

    public GroupWordKingManager() {
    }

    public void setEnablePropCardListener(EnablePropCardListener enablePropCardListener) {
        this.enablePropCardListener = enablePropCardListener;
    }

    public Battle getBattle() {
        return battle;
    }

    public void init(Battle battle) {
        this.battle = battle;
        teamMates = new ArrayList<>();
        opponents = new ArrayList<>();
        for (BattleGroup battleGroup : battle.battleGroupList) {
            if (battleGroup.isSelfGroup) {
                int selfIndex = battleGroup.getSelfIndex();
                // Moves the player to index 0 in the battle's own competitor list, for example [A,
                // B, Me] with selfIndex 2 becomes [Me, B, A].
                if (selfIndex != 0) {
                    Collections.swap(battleGroup.competitorList, 0, selfIndex);
                }

                for (int i = 0; i < battleGroup.competitorList.size(); i++) {
                    WordKingRole role = new WordKingRole();
                    // Group index 0 marks the player's team and 1 marks the opponents.
                    role.setGroupIndex(0);
                    role.setBattleCompetitor(battleGroup.competitorList.get(i));
                    teamMates.add(role);
                    if (i == 0) {
                        // Role type 1 marks the player's own role, which is also kept in me.
                        role.setRoleType(1);
                        me = role;
                    }
                }
            } else {
                for (int i = 0; i < battleGroup.competitorList.size(); i++) {
                    WordKingRole role = new WordKingRole();
                    role.setGroupIndex(1);
                    role.setBattleCompetitor(battleGroup.competitorList.get(i));
                    opponents.add(role);
                }
            }
        }
        topics = this.battle.groupVocabularyAnswerRaceData.gameData.topics;

        // Throws if any topic has an empty question list, because get(0) is called on each one.
        List<Question> questions = new ArrayList<>();
        for (Topic topic : this.battle.groupVocabularyAnswerRaceData.gameData.topics) {
            questions.add(topic.questions.get(0));
        }
        // Topic i keeps exactly one question, its own first one.
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            topic.questions = new ArrayList<>();
            topic.questions.add(questions.get(i));
        }

        // Starts at 0 so that finishTopic accepts topic 0 and rejects nothing yet.
        curRoundIndex = 0;


    }

    /**
     * 开始倒计时
     */
    public void startCountDown(final CountDownListener countDownListener, final int topicIndex) {
        Question question = topics.get(topicIndex).questions.get(0);
        // The player's role starts as the candidate, so findLastRobot skips it in both passes and
        // only ever compares others against it.
        lastRobot = teamMates.get(0);
        findLastRobot(teamMates, question.id);
        findLastRobot(opponents, question.id);

        lastRobotAction = battle.groupVocabularyAnswerRaceData.getWordKingAction(lastRobot.getBattleCompetitor().replayId,
                question.id);
        // Baseline for the elapsed milliseconds that are compared with each action's actionTime.
        curRoundStartCountDownTime = System.currentTimeMillis();


        // Runs for 10 s and ticks every 30 ms. Each tick tries to deliver the held-back answer
        // before passing the remaining time to the listener.
        countDownTimer = new CountDownTimer(COUNT_DOWN_TIME, 30) {
            @Override
            public void onTick(long l) {
                checkRobotActionTime(topicIndex);
                countDownListener.onTick(l);
            }

            @Override
            public void onFinish() {
                // Cleared first, so isCountingDown reports false during the final check and
                // cancelCountDown skips this finished timer.
                countDownTimer = null;
                checkRobotActionTime(topicIndex);
                countDownListener.onFinish();
            }
        };
        countDownTimer.start();
        // Prop cards become usable at the start of each question; they are switched off again when
        // the player answers or the topic finishes.
        if (enablePropCardListener != null) {
            enablePropCardListener.onEnable(true);
        }
    }

    /**
     * 找出本题最后作答的角色，其余角色的作答直接添加
     */
    private void findLastRobot(List<WordKingRole> role, int questionId) {
        // Worked example: recorded times 3000, 5000 and 4000 ms. The 3000 answer is added at once,
        // 5000 becomes the held-back one, and 4000 is added at once.
        for (WordKingRole oppRole : role) {
            if (oppRole == lastRobot) {
                continue;
            }
            WordKingAction newRoundAction = battle.groupVocabularyAnswerRaceData.getWordKingAction(oppRole.getBattleCompetitor().replayId,
                                    questionId);
            WordKingAction oldRoundAction = battle.groupVocabularyAnswerRaceData.getWordKingAction(lastRobot.getBattleCompetitor().replayId,
                    questionId);
            if (newRoundAction == null) {
                continue;
            }
            // The current candidate has no answer, so the first role that does have one replaces
            // it and nothing is added.
            if (oldRoundAction == null) {
                lastRobot = oppRole;
                continue;
            }
            // On equal times the current candidate is kept and the other answer is added now.
            if (newRoundAction.actionTime > oldRoundAction.actionTime) {
                lastRobot.addAction(oldRoundAction);
                lastRobot = oppRole;
            } else {
                oppRole.addAction(newRoundAction);
            }
        }
    }

    /**
     * 检查机器人作答时间，如果已经过了其作答时间，就添加作答；所有人都答完时结束本题
     */
    private void checkRobotActionTime(int topicIndex) {

        // Milliseconds elapsed since startCountDown.
        long curTime = System.currentTimeMillis() - curRoundStartCountDownTime;
        // Null once the held-back action has been delivered, so it is added only once per round.
        // Example: actionTime 4200 is delivered on the first tick after 4.2 s have elapsed.
        if (lastRobot != null && lastRobotAction != null && curTime > lastRobotAction.actionTime) {
            lastRobot.addAction(lastRobotAction);
            lastRobot = null;
        }
        // Ends the question early once every role has answered; finishTopic also cancels the
        // timer.
        if (isTopicAllAnswered(topicIndex)) {
            finishTopic(topicIndex);
        }
    }

    /**
     * 是否有倒计时
     */
    public boolean isCountingDown() {
        return countDownTimer != null;
    }

    /**
     * 取消倒计时
     */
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
     * 所有人答题完成
     */
    public boolean isTopicAllAnswered(int topicIndex) {
        // Checks every role on both teams; one unanswered role is enough to return false.
        Question question = topics.get(topicIndex).questions.get(0);
        for (WordKingRole role : teamMates) {
            if (!role.hasAnswered(question.id)) {
                return false;
            }
        }
        for (WordKingRole role : opponents) {
            if (!role.hasAnswered(question.id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronized and guarded so that repeated calls, from ticks or from other callers, finish a
     * topic only once.
     */
    public synchronized void finishTopic(int topicIndex) {
        // A lower index means this topic has already been finished.
        if (topicIndex < curRoundIndex) {
            return;
        }
        if (topicIndex >= topics.size()) {
            return;
        }
        if (enablePropCardListener != null) {
            enablePropCardListener.onEnable(false);
        }
        cancelCountDown();
        Question question = topics.get(topicIndex).questions.get(0);

        // Pairs opponent i with team mate i in both directions. The team needs at least as many
        // members as the opponents, and extra team mates are left unpaired.
        for (int i = 0; i < opponents.size(); i++) {
            WordKingRole opp = opponents.get(i);
            WordKingRole mate = teamMates.get(i);
            mate.compareOpponent(question, opp);
            opp.compareOpponent(question, mate);
        }
        // Moves the round on by one, even if topicIndex was ahead of curRoundIndex.
        curRoundIndex++;
        // The event's flag is true only after the last topic has been finished.
        if (curRoundIndex >= topics.size()) { // 打完了
            EventManager.GetInstance().post(new GroupWordKingActivity.FinishQuestionEvent(true, question.id));

        } else {
            EventManager.GetInstance().post(new GroupWordKingActivity.FinishQuestionEvent(false, question.id));
        }
    }

    /**
     * A topic counts as finished once the round index has moved past it.
     */
    public boolean isTopicFinished(int topicIndex) {
        return topicIndex < curRoundIndex;
    }

    public long getCurRoundStartCountDownTime() {
        return curRoundStartCountDownTime;
    }

    /**
     * Sums the total points of every team mate; getOppGroupTotalPoint does the same for the
     * opponents.
     */
    public int getMeGroupTotalPoint() {
        int point = 0;
        for (WordKingRole role : teamMates) {
            point += role.getTotalPoint();
        }
        return point;
    }

    public int getOppGroupTotalPoint() {
        int point = 0;
        for (WordKingRole role : opponents) {
            point += role.getTotalPoint();
        }
        return point;
    }


    /**
     * me is only set by init. Prop cards are disabled once the player has answered.
     */
    public void addMeAction(WordKingAction action) {
        me.addAction(action);
        if (enablePropCardListener != null) {
            enablePropCardListener.onEnable(false);
        }
    }

    public WordKingRole getMe() {
        return me;
    }

    /**
     * 返回所有的题目
     */
    public List<Question> getAllQuestions() {
        List<Question> questions = new ArrayList<>();
        for (Topic topic : topics) {
            questions.addAll(topic.questions);
        }
        return questions;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    /**
     * Clears the battle and the singleton but does not stop any running timer.
     */
    public void release() {
        battle = null;
        instance = null;
    }


    /**
     * Receives true when a countdown starts and false when the player answers or the topic
     * finishes.
     */
    public interface EnablePropCardListener {
        void onEnable(boolean enable);
    }


    public interface CountDownListener {

        /**
         * Gets the remaining milliseconds after each tick's check of the held-back answer.
         */
        void onTick(long millsUntilFinished);

        void onFinish();
    }

}
