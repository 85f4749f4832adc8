/*
 * Shows a homework's questions as a scrolling list and plays the current question's audio, with
 * previous/next buttons and an auto-play mode that steps through every question. StartExercise
 * removes questions with no text before launching, and onCreate then drops topics left with no
 * questions before any view is built. Playback is timed by two Handler/Runnable pairs:
 * playQuestionRunnable plays the current question, and autoPlayRunnable advances one question. In
 * auto-play the chain continues through MediaStopEvent, which schedules the next step, and it ends
 * at the last question of the last topic. clearHandler cancels both pending runnables, and
 * maskView is shown only while auto-play runs.
 */
package com.zalbevia.student.activity.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalbevia.student.R;
import com.zalbevia.student.adapter.hw.HwTextReadAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * 课本预览 点点读
 */
public class TextReadActivity extends BaseBookPreviewActivity {

    private ListView listView;
    private HwTextReadAdapter hwTextReadAdapter;
    private TextView prevTextView;
    private TextView nextTextView;
    private ImageView playImageView;

    private View maskView;

    private Handler autoPlayHandler;
    private Runnable autoPlayRunnable;

    // 延迟播放当前题目
    private Handler playQuestionHandler;
    private Runnable playQuestionRunnable;

    // 是否自动播放
    private boolean isAutoPlay;

    /**
     * Changes the passed homework's topic lists in place before building the intent: a question
     * stays only if its foreign or native text is non-empty, and topics with a null question list
     * are left as they are.
     */
    public static void StartExercise(Context context, Homework homework) {

        // 过滤掉题目内容为空的题目
        if (homework.topics != null) {
            for (Topic topic : homework.topics) {
                if (topic.questions != null) {
                    ArrayList<Question> questions = new ArrayList<>();
                    for (Question question : topic.questions) {
                        if (StringUtils.isNotEmpty(question.foreignText) || StringUtils.isNotEmpty(question.nativeText)) {
                            questions.add(question);
                        }
                    }
                    // A new list replaces the old one instead of removing items while iterating,
                    // which would throw ConcurrentModificationException; for example, 3 questions
                    // with one fully empty leave 2, and a topic left with 0 questions is removed
                    // later by filterData.
                    topic.questions = questions;
                }
            }
        }

        Intent intent = GetBookExerciseIntent(context, TextReadActivity.class, homework);
        context.startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.ShareSuccess event) {
        hideShareView(event);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.PlayCurrentQuestionEvent event) {
        // The event carries the Question to jump to, and it is played at once with no delay; the
        // list highlight and the bottom buttons are not refreshed here.
        Question question = (Question) event.getData();
        homeworkManager.gotoQuestion(question);
        playCurrentQuestion();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent event) {
        hwTextReadAdapter.startPlayQuestionAnim();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent event) {
        // Playback has ended, so the adapter's playing animation stops; in auto-play this is the
        // point where the chain continues for questions that have audio.
        hwTextReadAdapter.stopPlayQuestionAnim();

        if (isAutoPlay) {
            // Waits 1000 ms after the audio ends before autoPlayRunnable moves to the next
            // question, unless scheduleNextAutoPlay finds this was the book's last question.
            scheduleNextAutoPlay(1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, onCreate stops here, so no layout, handler or view
        // fields are set up.
        if (checkGotoTabFlag()) return;

        setContentView(R.layout.activity_textread);

        // The order matters: the handlers must exist before any play is scheduled, and filterData
        // must hand the filtered homework to homeworkManager before initListView builds the
        // adapter from homeworkManager.getQuestionList().
        initData();
        filterData();
        initView();

        if (homeworkManager.getCurrentQuestion() != null) {
            hwTextReadAdapter.setCurQuestion(homeworkManager.getCurrentQuestion());
            updateListView();
        }

        // Play is posted on playQuestionHandler rather than run directly, so clearHandler can
        // cancel it if the user taps a row or starts auto-play within 400 ms.
        playCurrentQuestionWithDelay(400);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Stopping auto-play first removes pending runnables and audio, so no delayed step fires
        // after the screen closes.
        stopAutoPlay();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initData() {

        // Handlers created with no Looper argument bind to the calling thread's Looper, here the
        // main thread, so both runnables run on the UI thread.
        autoPlayHandler = new Handler();
        autoPlayRunnable = new Runnable() {
            @Override
            public void run() {
                // 自动播放，播放到最后一题，停止自动播放，不会走到这里
                homeworkManager.nextQuestion();
                updateListView();
                updateBottomView();

                // Questions without an audioUrl never produce a MediaStopEvent, so the chain is
                // kept alive by scheduling the next step directly after 3000 ms.
                if (homeworkManager.getCurrentQuestion() != null && homeworkManager.getCurrentQuestion().audioUrl != null) {
                    playCurrentQuestionWithDelay(400);
                } else {
                    scheduleNextAutoPlay(3000);
                }
            }
        };

        playQuestionHandler = new Handler();
        playQuestionRunnable = new Runnable() {
            @Override
            public void run() {
                playCurrentQuestion();
            }
        };

    }

    // 有全空的话，剔除掉
    private void filterData() {
        // Keeps only topics whose question list is non-null and non-empty, then passes the result
        // to homeworkManager; nothing happens when homework or its topics are null.
        if (homework != null && homework.topics != null) {
            ArrayList<Topic> topics = new ArrayList<>();
            for (Topic topic : homework.topics) {
                if (topic.questions != null && topic.questions.size() > 0) {
                    topics.add(topic);
                }
            }
            homework.topics = topics;
            homeworkManager.setHomework(homework);
        }

    }

    private void initView() {

        maskView = findViewById(R.id.maskview);

        initHeadView();
        initListView();
        initBottomView();
        initShareView();
    }

    private void initHeadView() {
        addBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The header button appears only when gotoExerciseMode is set, and it resets the auto-play
        // state (button, mask, handlers, audio) before switching modes.
        if (gotoExerciseMode != null) {
            getRightTextView().setBackgroundResource(R.drawable.shape_fiveradius_blue);
            getRightTextView().setText(gotoExerciseMode.name);
            getRightTextView().setTextColor(getResources().getColor(R.color.white));
            getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playImageView.setSelected(false);
                    maskView.setVisibility(View.GONE);
                    stopAutoPlay();
                    gotoSelectTypeMode(gotoExerciseMode);
                }
            });
        }

    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);

        // 添加额外的高度，让列表底部多出16dp的空间
        View padding = new View(this);
        // The third argument false makes the 16dp footer unselectable, so taps on it never reach
        // onItemClick.
        padding.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(this, 16)));
        listView.addFooterView(padding, null, false);

        hwTextReadAdapter = new HwTextReadAdapter(this, R.layout.item_textread, homeworkManager.getQuestionList());
        listView.setAdapter(hwTextReadAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stopping audio and cancelling both runnables here keeps a pending delayed play
                // or auto-advance from overriding the tapped question.
                mediaManager.stopPlayAudio();
                clearHandler();

                // The list position counts header views, so they are subtracted to get the adapter
                // index; the tapped question then plays at once, without the 400 ms delay.
                Question question = hwTextReadAdapter.getItem(position - listView.getHeaderViewsCount());
                homeworkManager.gotoQuestion(question);
                updateListView();
                updateBottomView();
                playCurrentQuestion();
            }
        });
    }

    private void initBottomView() {

        // prev
        prevTextView = (TextView) findViewById(R.id.textread_prevbtn);
        // Sets only the starting colour; updateBottomView later sets both colour and clickability
        // after each move.
        if (homeworkManager.isFirstQuestion()) {
            prevTextView.setTextColor(getResources().getColor(R.color.gray_a));
        } else {
            prevTextView.setTextColor(getResources().getColor(R.color.blue_c));
        }
        prevTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored during auto-play; the visible maskView also sits in front of
                // the content at that time.
                if (isAutoPlay) {
                    // 自动播放时，不能点击上一题
                } else if (homeworkManager.isFirstQuestion()) {
                    prevTextView.setTextColor(getResources().getColor(R.color.gray_a));
                } else {
                    mediaManager.stopPlayAudio();
                    homeworkManager.prevQuestion();
                    updateListView();
                    updateBottomView();
                    // Prev and next stop audio and post play after 400 ms so the list can scroll
                    // first; the auto-play handler is not used on these paths.
                    playCurrentQuestionWithDelay(400);
                }
            }
        });

        // next
        nextTextView = (TextView) findViewById(R.id.clickread_nextbtn);
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAutoPlay) {
                    // 自动播放时，不能点击下一题
                } else if (homeworkManager.isLastQuestion()) {
                    nextTextView.setTextColor(getResources().getColor(R.color.gray_a));
                } else {
                    mediaManager.stopPlayAudio();
                    homeworkManager.nextQuestion();
                    updateListView();
                    updateBottomView();
                    playCurrentQuestionWithDelay(400);
                }
            }
        });

        // 自动播放
        playImageView = (ImageView) findViewById(R.id.textread_playbtn);
        playImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both pending runnables are cancelled first, so toggling in either direction
                // starts from a clean schedule.
                clearHandler();
                playImageView.setSelected(!playImageView.isSelected());
                if (isAutoPlay == false) {
                    // 从第一题开始自动播放
                    mediaManager.stopPlayAudio();
                    maskView.setVisibility(View.VISIBLE);
                    maskView.bringToFront();
                    // Turning auto-play on always restarts from question 0, whatever was selected
                    // before.
                    homeworkManager.gotoQuestion(0);
                    updateListView();
                    updateBottomView();
                    // In both branches isAutoPlay becomes true; with audio the next step comes
                    // from MediaStopEvent, and without audio it is scheduled directly after 3000
                    // ms.
                    if (homeworkManager.getCurrentQuestion() != null && homeworkManager.getCurrentQuestion().audioUrl != null) {
                        playCurrentQuestionWithDelay(400);
                        isAutoPlay = true;
                    } else {
                        isAutoPlay = true;
                        scheduleNextAutoPlay(3000);
                    }
                } else {
                    // Turning auto-play off needs no handler cleanup because clearHandler already
                    // ran at the top of the click.
                    isAutoPlay = false;
                    maskView.setVisibility(View.GONE);
                    mediaManager.stopPlayAudio();
                }

            }
        });
    }

    /**
     * Scrolls one row past the current question in the direction it lies from the middle of the
     * visible rows, so its neighbour is visible too.
     */
    private void updateListView() {
        // 滚动到当前问题
        int position = hwTextReadAdapter.getPosition(homeworkManager.getCurrentQuestion());

        // 判断滚动方向，按滚动方向，滚动一个位置
        int topPos = listView.getFirstVisiblePosition();
        int bottomPos = listView.getLastVisiblePosition();
        int middlePos = (topPos + bottomPos) / 2;
        // Example: visible rows 2..8 give middle 5; current 7 scrolls to 8, current 3 scrolls to
        // 2, current 5 stays 5; results are clamped to the range 0..getCount().
        if (position > middlePos) {
            position++;
            position = Math.min(position, hwTextReadAdapter.getCount());
        } else if (position < middlePos) {
            position--;
            position = Math.max(position, 0);
        }

        listView.smoothScrollToPosition(position);
        hwTextReadAdapter.setCurQuestion(homeworkManager.getCurrentQuestion());
    }

    /**
     * At either end the button turns gray and is made non-clickable; otherwise it turns blue and
     * clickable again.
     */
    private void updateBottomView() {
        // 切换按钮状态
        if (homeworkManager.isFirstQuestion()) {
            prevTextView.setTextColor(getResources().getColor(R.color.gray_a));
            prevTextView.setClickable(false);
        } else {
            prevTextView.setTextColor(getResources().getColor(R.color.blue_c));
            prevTextView.setClickable(true);
        }

        if (homeworkManager.isLastQuestion()) {
            nextTextView.setTextColor(getResources().getColor(R.color.gray_a));
            nextTextView.setClickable(false);
        } else {
            nextTextView.setTextColor(getResources().getColor(R.color.blue_c));
            nextTextView.setClickable(true);
        }
    }

    /**
     * Removes only callbacks that have not run yet; audio that is already playing is stopped
     * separately with mediaManager.stopPlayAudio.
     */
    private void clearHandler() {
        autoPlayHandler.removeCallbacks(autoPlayRunnable);
        playQuestionHandler.removeCallbacks(playQuestionRunnable);
    }

    /**
     * Returns false when there is no current question or no audioUrl; otherwise it returns what
     * mediaManager.startPlayAudio reports for the current question's audio path.
     */
    private boolean playCurrentQuestion() {
        if (homeworkManager.getCurrentQuestion() != null && homeworkManager.getCurrentQuestion().audioUrl != null) {
            return mediaManager.startPlayAudio(homeworkManager.getCurrentQuestionAudioPath());
        }
        return false;
    }

    private void playCurrentQuestionWithDelay(int delay) {
        playQuestionHandler.postDelayed(playQuestionRunnable, delay);
    }

    // 调度自动播放播放
    private void scheduleNextAutoPlay(int delay) {
        // The animation is stopped here too, because the no-audio path reaches this method without
        // any MediaStopEvent.
        hwTextReadAdapter.stopPlayQuestionAnim();
        // Auto-play ends only at the last question of the last topic: the flag, button, list,
        // bottom bar and mask are reset, and nothing more is posted.
        if (homeworkManager.isLastQuestion() && homeworkManager.isLastTopic()) {
            // 播放至本课本最后一个句子，结束自动播放
            isAutoPlay = false;
            playImageView.setSelected(false);
            updateListView();
            updateBottomView();
            maskView.setVisibility(View.GONE);
        } else {
            autoPlayHandler.postDelayed(autoPlayRunnable, delay);
        }
    }

    /**
     * Used for back and mode switching: it resets the flag, button and mask, then stops audio,
     * refreshes the buttons and cancels pending runnables.
     */
    private void stopAutoPlay() {
        isAutoPlay = false;
        playImageView.setSelected(false);
        maskView.setVisibility(View.GONE);

        mediaManager.stopPlayAudio();
        updateBottomView();
        clearHandler();
    }


}
