package com.zalbevia.student.activity.book;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwBaseActivity;
import com.zalbevia.student.activity.hw.HwClickReadActivity;
import com.zalbevia.student.activity.hw.HwContentActivity;
import com.zalbevia.student.event.QuestionRequests;
import com.zalbevia.student.fragment.ClickReadFragment;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Click-to-read page. Tapping a question plays its audio according to mode and homework status,
 * while a mask is polled every second until audio and a recording are both done.
 */
public class ClickReadActivity extends HwBaseActivity {

    Handler handler;
    Runnable checkRunnable;
    boolean maskShown;
    boolean finishing;
    boolean isStopped;

    ClickReadFragment clickReadFragment;
    View maskView;
    public Integer selectedIndex;
    public Topic currentTopic;
    public List<Topic> topics;
    int index;

    @Subscribe
    public void onEventMainThread(QuestionRequests.ClickReadPageEvent event) {
        handlePageEvent(event);
    }

    @Subscribe
    public void onEventMainThread(QuestionRequests.ClickReadQuestionEvent event) {
        Question question = event.getQuestion();
        questionManager.setCurrentQuestion(question);
        playAudioForState();
        clickReadFragment.refreshSelection(true);
    }

    @Subscribe
    public void onEventMainThread(QuestionRequests.ClickReadPlayEvent event) {
        if (maskShown) {
            clickReadFragment.refreshSelection(true);
        }
    }

    /**
     * Only this handler is marked for the main thread. The other subscribers use the default
     * delivery thread of the bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QuestionRequests.ClickReadRefreshEvent event) {
        if (maskShown) {
            checkMask();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_clickread);

        initState();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBackground();
        isStopped = false;

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the page stops audio and drops the mask. Setting skip auto-play stops the
        // fragment from replaying audio when the page returns.
        audioPlayer.stop();
        if (maskShown) {
            maskShown = false;
            maskView.setVisibility(View.GONE);
            playButton.setSelected(false);

            clickReadFragment.setSkipAutoPlay(true);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseAudio();

        // isStopped makes a pending checkMask return, and removing the callback drops a poll
        // already queued, so no checks run while stopped.
        isStopped = true;
        handler.removeCallbacks(checkRunnable);
    }

    private void initState() {

        handler = new Handler();
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                checkMask();
            }
        };

        // The page setup and data load run before setupViews, which reads mode, hwType-derived
        // state and homework fields set up here.
        setupPage(null, hwType);
        loadData();
    }

    private void setupViews() {
        initFragment();
        setupButtons();
        loadTopicsPage();
    }

    private void initFragment() {
        clickReadFragment = (ClickReadFragment) getSupportFragmentManager().findFragmentById(R.id.clickread_frag_click);
        clickReadFragment.setPageChangeListener(new ClickReadFragment.PageChangeListener() {
            @Override
            public void onSelectionChanged() {
                updateBackground();
                playAudioForState();
            }

            @Override
            public void onAudioFinished(String audioLocalPath) {
                questionManager.setAudioPath(audioLocalPath);
                playRecordedAudio();
                checkMask();
            }

            @Override
            public void onAudioStarted() {
                updateBackground();
            }

            // Page audio and the mask check run in every mode except 2.
            @Override
            public void onPageFinished() {
                if (mode != 2) {
                    playPageAudio();
                    checkMask();
                }
            }

            @Override
            public void onImageClicked(Question question) {
                questionManager.setCurrentQuestion(question);
                playAudioForState();
                clickReadFragment.refreshSelection(true);
            }

        });
        clickReadFragment.setMode(mode);
    }

    private void setupButtons() {
        super.initHeader();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // Mode 2 shows the book name as the bottom button, which stores the current topic and
        // selection and then exits. Other modes offer evaluation only for status 2 or 3.
        if (mode == 2) {
            if (bookInfo != null) {
                bottomButtonContainer.setVisibility(View.VISIBLE);
                bottomButtonText.setText(bookInfo.name);
                bottomButtonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        audioPlayer.stop();
                        Topic topic = questionManager.getCurrentTopic();
                        currentTopic = topic;
                        topics = homework.topics;
                        // selectedIndex is null when the topic has no questions, so a null value
                        // means there is no question to restore.
                        if (topic.questions != null && topic.questions.size() > 0) {
                            selectedIndex = questionManager.getSelectedIndex();

                        } else {
                            selectedIndex = null;
                        }
                        exit();
                    }
                });
            }
        } else {
            if (studentHomework.status == 3 || studentHomework.status == 2) {
                bottomButtonContainer.setVisibility(View.VISIBLE);
                bottomButtonText.setText("查看测评");
                bottomButtonContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openHomework();
                    }
                });
            } else {
                bottomButtonContainer.setVisibility(View.GONE);
            }
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioPlayer.stop();
                loadNextPage();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudioForState();
            }
        });

        maskView = findViewById(R.id.clickread_mask);
    }

    final void refreshBackground() {
        updateBackground();
        clickReadFragment.refreshSelection(true);
    }

    /**
     * Only mode 1 changes the overlay. Statuses 2 and 3 always show the finished background.
     * Otherwise the finished background shows only when the stored audio path points to an
     * existing file.
     */
    private void updateBackground() {
        if (mode == 1) {
            if (studentHomework.status == 2 || studentHomework.status == 3) {
                Question question = questionManager.getCurrentQuestion();
                if (question != null) {
                    clickReadFragment.setOverlayBackground(questionManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom_finish);
                }
                return;
            }
            if (questionManager.getAudioPath() == null) {
                if (questionManager.getCurrentQuestion() != null) {
                    clickReadFragment.setOverlayBackground(questionManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom);
                }
            } else {
                File file = new File(questionManager.getAudioPath());
                if (file != null && file.exists()) {
                    clickReadFragment.setOverlayBackground(questionManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom_finish);
                } else {
                    clickReadFragment.setOverlayBackground(questionManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom);
                }
            }
        }
    }

    /**
     * Mode 2 always plays the question audio. Status 1 prefers the recorded file when its path is
     * non-empty and the file exists, and falls back to the question audio. Any other status plays
     * the page recording.
     */
    final void playAudioForState() {

        if (mode == 2) {
            playQuestionAudio();
        } else if (studentHomework.status == 1) {
            String path = questionManager.getAudioPath();
            if (path != null && path.length() > 0) {
                File file = new File(path);
                if (file != null && file.exists()) {
                    playRecordedAudio();
                } else {
                    playQuestionAudio();
                }
            } else {
                playQuestionAudio();
            }
        } else {
            playPageAudio();
        }
    }

    private void playQuestionAudio() {
        Question question = questionManager.getCurrentQuestion();
        if (question != null && question.audioUrl != null) {
            // The question audio plays from a local copy of its URL, following its timeline. A
            // failed start shows a toast instead of throwing.
            if (!audioPlayer.play(questionManager.getLocalPath(question.audioUrl), question.timeline)) {
                showToast("音频播放失败");
            }
        } else {
            audioPlayer.stop();
        }
    }

    private void playRecordedAudio() {
        if (questionManager.getAudioPath() != null) {
            if (!audioPlayer.playFile(questionManager.getAudioPath())) {
                showToast("音频播放失败");
            }
        }
    }

    private void playPageAudio() {
        if (questionManager.getRecordPath() != null) {
            if (!audioPlayer.playFile(questionManager.getRecordPath())) {
                showToast("音频播放失败");
            }
        }
    }

    /**
     * The mask is cleared only when audio is done and a recording exists. Otherwise this method
     * reschedules itself every 1000 ms until that holds or the activity stops.
     */
    final void checkMask() {

        if (isStopped) {
            return;
        }

        if (questionManager.isAudioDone() && questionManager.hasRecording()) {

            maskShown = false;
            maskView.setVisibility(View.GONE);
            playButton.setSelected(false);
            clickReadFragment.setSkipAutoPlay(true);
        } else {
            // Callers may queue this more than once, for example from audio callbacks and refresh
            // events, which can leave several polls running side by side.
            handler.postDelayed(checkRunnable, 1000);
        }
    }

    final void openHomework() {
        audioPlayer.stop();
        Topic topic = questionManager.getCurrentTopic();
        currentTopic = topic;
        topics = homework.topics;
        if (topic.questions != null && topic.questions.size() > 0) {
            selectedIndex = questionManager.getSelectedIndex();
        } else {
            selectedIndex = null;
        }
        // With auto-evaluation the content screen is opened at the current question. Otherwise the
        // click-read homework screen is opened. Mode 2 passes no student homework in either case.
        if (homework.enableAutoEvaluation) {
            if (mode == 2) {
                HwContentActivity.start(this, homework, questionManager.getSelectedIndex());
            } else {
                HwContentActivity.start(this, studentHomework, homework, questionManager.getSelectedIndex());
            }
        } else {
            if (mode == 2) {
                HwClickReadActivity.start(this, homework);
            } else {
                HwClickReadActivity.start(this, studentHomework, homework);
            }
        }
    }
}
