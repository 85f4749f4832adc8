/*
 * Runs a click-to-read screen: a ClickReadFragment shows the book pages, and this activity plays
 * audio for the selected question and removes a mask over the screen once playback ends and a
 * recording exists. mode, set in initState, chooses what plays: question audio in mode 2, and in
 * mode 1 the student's recording, the question audio or the page audio, depending on
 * studentHomework.status. Clicks on images, whether through the fragment's listener or a
 * ClickReadQuestionEvent, set the current question in homeworkManager and then call
 * playAudioForState. checkMask polls once a second on the main handler until its condition holds,
 * and onStop ends that polling.
 */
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
import com.zalbevia.student.utils.CommonUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClickReadActivity extends HwBaseActivity {

    /**
     * Main-thread handler that posts checkRunnable again one second later each time checkMask's
     * condition fails.
     */
    Handler handler;
    Runnable checkRunnable;
    /**
     * While true, play events refresh the selection and refresh events re-check the mask; onPause
     * and checkMask clear it.
     */
    boolean maskShown;
    boolean finishing;
    /**
     * True between onStop and the next onResume; checkMask returns at once while it is set, so
     * fragment callbacks that arrive after onStop do not restart polling.
     */
    boolean isStopped;

    ClickReadFragment clickReadFragment;
    View maskView;
    /**
     * selectedIndex, currentTopic and topics hold where the user was when leaving for the exercise
     * or homework screen; selectedIndex is null when the topic has no questions.
     */
    public Integer selectedIndex;
    public Topic currentTopic;
    public List<Topic> topics;
    int index;
    int mode;
    View nextButton;

    @Subscribe
    public void onEventMainThread(QuestionRequests.ClickReadPageEvent event) {
        // Moves the fragment's pager to the page carried by the event.
        clickReadFragment.viewPager.setCurrentItem(event.getPage());
    }

    @Subscribe
    public void onEventMainThread(QuestionRequests.ClickReadQuestionEvent event) {
        Question question = event.getQuestion();
        // Same steps as the fragment's onImageClicked callback.
        homeworkManager.setCurrentQuestion(question);
        playAudioForState();
        clickReadFragment.refreshSelection(true);
    }

    @Subscribe
    public void onEventMainThread(QuestionRequests.ClickReadPlayEvent event) {
        // Only refreshes the selection while the mask is up; otherwise the event is ignored.
        if (maskShown) {
            clickReadFragment.refreshSelection(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(QuestionRequests.ClickReadRefreshEvent event) {
        if (maskShown) {
            checkMask();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkGotoTabFlag returns true, creation stops before the layout, handler and
        // fragment are set up.
        if (checkGotoTabFlag()) {
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_clickread);

        initState();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the overlay for the current question on each return; mask polling is not
        // restarted here.
        refreshBackground();
        isStopped = false;

    }

    @Override
    protected void onPause() {
        super.onPause();

        mediaManager.stopPlayAudio();
        // Leaving the screen drops the mask, clears the auto-play button and tells the fragment to
        // skip its automatic playback.
        if (maskShown) {
            maskShown = false;
            maskView.setVisibility(View.GONE);
            autoPlayImageView.setSelected(false);

            clickReadFragment.setSkipAutoPlay(true);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        mediaManager.stopPlayAudio();

        isStopped = true;
        // Removes any queued check so no poll runs while the activity is stopped.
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
        // The homework itself is already loaded by HwBaseActivity. Book practice (no student
        // homework of its own) is mode 2, assigned homework mode 1.
        mode = studentHomework.resolveIsFromLocalBook() ? 2 : 1;
    }

    private void setupViews() {
        initFragment();
        setupButtons();
        // The fragment attaches its pages itself when it resumes (loadData).
    }

    private void initFragment() {
        clickReadFragment = (ClickReadFragment) getSupportFragmentManager().findFragmentById(R.id.clickread_frag_click);
        // The fragment reports page and audio changes through this listener, which ties them to
        // playback, overlays and the mask.
        clickReadFragment.setPageChangeListener(new ClickReadFragment.PageChangeListener() {
            @Override
            public void onSelectionChanged() {
                updateBackground();
                playAudioForState();
            }

            @Override
            public void onAudioFinished(String audioLocalPath) {
                // A finished recording is copied to the current question's answer path, played
                // back, and then mask polling starts.
                setAudioPath(audioLocalPath);
                playRecordedAudio();
                checkMask();
            }

            @Override
            public void onAudioStarted() {
                updateBackground();
            }

            @Override
            public void onPageFinished() {
                // mode is only ever 1 or 2 from initState, so page audio and the mask check run
                // here only for assigned homework.
                if (mode != 2) {
                    playPageAudio();
                    checkMask();
                }
            }

            @Override
            public void onImageClicked(Question question) {
                homeworkManager.setCurrentQuestion(question);
                playAudioForState();
                clickReadFragment.refreshSelection(true);
            }

        });
        clickReadFragment.setMode(mode);
    }

    private void setupButtons() {
        super.initHeaderPreView();
        nextButton = findViewById(R.id.clickread_nextbtn);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFinish();
            }
        });
        // Mode 2 shows the exercise button only when gotoExerciseMode is set. Its click stops
        // audio, stores the current topic, topic list and question index in the public fields,
        // then calls handleFinish.
        if (mode == 2) {
            if (gotoExerciseMode != null) {
                doHwContainer.setVisibility(View.VISIBLE);
                doHwTextView.setText(gotoExerciseMode.name);
                doHwContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mediaManager.stopPlayAudio();
                        Topic topic = homeworkManager.getCurrentTopic();
                        currentTopic = topic;
                        topics = homework.topics;
                        if (topic.questions != null && topic.questions.size() > 0) {
                            selectedIndex = homeworkManager.getCurrentQuestionIndex();

                        } else {
                            selectedIndex = null;
                        }
                        handleFinish();
                    }
                });
            }
        } else {
            // In mode 1 the evaluation button appears only for status 2 or 3 and goes through
            // openHomework; for other statuses it is removed from the layout.
            if (studentHomework.status == 3 || studentHomework.status == 2) {
                doHwContainer.setVisibility(View.VISIBLE);
                doHwTextView.setText("查看测评");
                doHwContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openHomework();
                    }
                });
            } else {
                doHwContainer.setVisibility(View.GONE);
            }
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio is stopped before the page turns so the old page's audio does not run on
                // into the new page.
                mediaManager.stopPlayAudio();
                clickReadFragment.nextPage();
            }
        });
        autoPlayImageView.setOnClickListener(new View.OnClickListener() {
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
     * Only mode 1 has overlays. Status 2 or 3 always shows the finished background; otherwise the
     * finished background appears only when the recording file exists. For example, a record path
     * whose file is missing falls back to bg_clickread_zoom.
     */
    private void updateBackground() {
        if (mode == 1) {
            if (studentHomework.status == 2 || studentHomework.status == 3) {
                Question question = homeworkManager.getCurrentQuestion();
                if (question != null) {
                    clickReadFragment.setOverlayBackground(homeworkManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom_finish);
                }
                return;
            }
            if (homeworkManager.getCurrentAnswerAudioRecordPath() == null) {
                if (homeworkManager.getCurrentQuestion() != null) {
                    clickReadFragment.setOverlayBackground(homeworkManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom);
                }
            } else {
                File file = new File(homeworkManager.getCurrentAnswerAudioRecordPath());
                if (file != null && file.exists()) {
                    clickReadFragment.setOverlayBackground(homeworkManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom_finish);
                } else {
                    clickReadFragment.setOverlayBackground(homeworkManager.getCurrentQuestion(), R.drawable.bg_clickread_zoom);
                }
            }
        }
    }

    /**
     * For example, mode 1 with status 1 and a record path whose file is missing plays the question
     * audio, while mode 1 with status 2 plays the page audio.
     */
    final void playAudioForState() {

        if (mode == 2) {
            playQuestionAudio();
        } else if (studentHomework.status == 1) {
            String path = homeworkManager.getCurrentAnswerAudioRecordPath();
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
        Question question = homeworkManager.getCurrentQuestion();
        if (question != null && question.audioUrl != null) {
            // Plays the downloaded copy of the question's audio along the question's timeline; a
            // false return shows a failure message instead.
            if (!mediaManager.startPlayAudio(homeworkManager.getDownloadSavePath(question.audioUrl), question.timeline)) {
                showText("音频播放失败");
            }
        } else {
            // A question without audio stops whatever is playing, so the previous question's audio
            // does not continue.
            mediaManager.stopPlayAudio();
        }
    }

    private void playRecordedAudio() {
        if (homeworkManager.getCurrentAnswerAudioRecordPath() != null) {
            if (!mediaManager.startPlayAudio(homeworkManager.getCurrentAnswerAudioRecordPath())) {
                showText("音频播放失败");
            }
        }
    }

    private void playPageAudio() {
        // A null downloaded path plays nothing and leaves any current audio running.
        if (homeworkManager.getDownloadedAnswerPath() != null) {
            if (!mediaManager.startPlayAudio(homeworkManager.getDownloadedAnswerPath())) {
                showText("音频播放失败");
            }
        }
    }

    /**
     * Hides the mask once audio is silent and the current question has a recording file; otherwise
     * it checks again in 1000 ms. Each failed call queues one more runnable, so calls from several
     * callbacks can leave more than one check pending until the condition holds or onStop removes
     * them.
     */
    final void checkMask() {

        if (isStopped) {
            return;
        }

        if (isAudioDone() && hasRecording()) {

            maskShown = false;
            maskView.setVisibility(View.GONE);
            autoPlayImageView.setSelected(false);
            clickReadFragment.setSkipAutoPlay(true);
        } else {
            handler.postDelayed(checkRunnable, 1000);
        }
    }

    /**
     * True when no audio plays any more.
     */
    private boolean isAudioDone() {
        return !mediaManager.isPlaying();
    }

    /**
     * True when the current question has a recording of its own.
     */
    private boolean hasRecording() {
        String path = homeworkManager.getCurrentAnswerAudioRecordPath();
        return path != null && new File(path).exists();
    }

    /**
     * Keeps the recording at audioLocalPath as the current question's recording.
     */
    private void setAudioPath(String audioLocalPath) {
        String path = homeworkManager.getCurrentAnswerAudioRecordPath();
        // Copies only when both paths are set and differ, so a recording already at the answer
        // path is not copied onto itself; with no answer path nothing is kept.
        if (path != null && audioLocalPath != null && !path.equals(audioLocalPath)) {
            CommonUtils.copyFile(audioLocalPath, path);
        }
    }

    /**
     * Records the position the same way the exercise button does, then picks a screen. With
     * auto-evaluation it opens HwContentActivity, as an exercise in mode 2 or as the student's
     * homework in mode 1; otherwise HwClickReadActivity, with the same split by mode.
     * Boolean.TRUE.equals makes a null enableAutoEvaluation count as off.
     */
    final void openHomework() {
        mediaManager.stopPlayAudio();
        Topic topic = homeworkManager.getCurrentTopic();
        currentTopic = topic;
        topics = homework.topics;
        if (topic.questions != null && topic.questions.size() > 0) {
            selectedIndex = homeworkManager.getCurrentQuestionIndex();
        } else {
            selectedIndex = null;
        }
        if (Boolean.TRUE.equals(homework.enableAutoEvaluation)) {
            if (mode == 2) {
                HwContentActivity.StartExercise(this, homework, homeworkManager.getCurrentQuestionIndex());
            } else {
                HwContentActivity.StartHomework(this, studentHomework, homework, homeworkManager.getCurrentQuestionIndex());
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
