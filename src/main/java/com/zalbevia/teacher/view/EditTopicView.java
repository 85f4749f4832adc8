/*
 * Lets a user edit one Topic in place: a header holds the title field and an optional image, a
 * RecyclerView lists the Topic's questions, and a footer button appends new questions up to
 * maxQuestionCount. Every edit is written straight into the shared Topic and Question objects
 * through text watchers and speech callbacks, so the caller reads results from the Topic it passed
 * to setTopic. setTopic builds the adapter and attaches the header and footer, so it must run
 * before the footer button or row binding can work. setSpeechRecognizeUtil should come before
 * binding, because each row copies that field into its RecordView.
 */
package com.zalbevia.teacher.view;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.response.vo.Question;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.teacher.utils.SpeechRecognizeUtil;
import com.zalbevia.teacher.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class EditTopicView extends RelativeLayout {

    private View footerView;
    private View headerView;
    private RecyclerView questionListRv;
    private ListenReadQuestionAdapter listenReadQuestionAdapter;
    /**
     * Public upper bound on how many questions the footer button will add; a list that is already
     * longer is not trimmed.
     */
    public int maxQuestionCount = 10;
    private EditText topicTitleEt;
    private ImageView topicImageIv;
    private LinearLayout chooseTopicImageLl;
    private RelativeLayout showTopicImageRl;
    private SpeechRecognizeUtil speechRecognizeUtil;
    private Topic topic;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper, and the
     * speech callbacks below run their view updates on that thread.
     */
    private final Handler handler = new Handler();

    private OnTopicImageDeleteListener onTopicImageDeleteListener;

    public EditTopicView(Context context) {
        this(context, null);
    }

    public EditTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData();
        initView();
    }

    private void initData() {
        topic = new Topic();
        // Guarantees the placeholder Topic has at least one empty Question, so the list never
        // starts blank.
        if (topic.questions == null || topic.questions.size() == 0) {
            topic.questions = new ArrayList<>();
            Question question = new Question();
            topic.questions.add(question);
        }
    }

    private void initView() {
        // Inflated into this layout. The header and footer are inflated with no parent because
        // they are attached to the adapter later, in setTopic.
        LayoutInflater.from(getContext()).inflate(R.layout.te_view_edit_topic, this);
        initHeaderView();
        initFooterView();
        questionListRv = findViewById(R.id.question_list_rv);

        questionListRv.setLayoutManager(new LinearLayoutManager(getContext()));
        resolveFocus();
    }

    private void initFooterView() {
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.te_footer_edit_listen_read, null);
        LinearLayout addAudioLl = footerView.findViewById(R.id.add_audio_ll);
        addAudioLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the default limit of 10, a list of 9 gets a tenth question and a list of 10
                // shows a toast instead. This relies on listenReadQuestionAdapter, which exists
                // only after setTopic has run.
                if (topic.questions.size() < maxQuestionCount) {
                    Question question = new Question();
                    topic.questions.add(question);
                    listenReadQuestionAdapter.notifyDataSetChanged();
                    // getItemCount includes the header and footer, so the last index is the
                    // footer; scrolling there brings the newly appended question into view.
                    questionListRv.smoothScrollToPosition(listenReadQuestionAdapter.getItemCount() - 1);
                } else {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1671));
                }

            }
        });
    }

    /**
     * 解决嵌套滑动的focus问题
     */
    private void resolveFocus() {
        // Lets the RecyclerView take focus ahead of the EditTexts inside its rows.
        questionListRv.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        questionListRv.setFocusable(true);
        questionListRv.setFocusableInTouchMode(true);
        questionListRv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pulling focus to the list on touch takes it away from any focused row EditText.
                // Returning false leaves the event to normal scroll handling.
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.te_header_edit_listen_read, null);
        topicTitleEt = headerView.findViewById(R.id.topic_title_et);
        chooseTopicImageLl = headerView.findViewById(R.id.choose_topic_image_ll);
        topicImageIv = headerView.findViewById(R.id.topic_image_iv);
        ImageView deleteTopicImageIv = headerView.findViewById(R.id.delete_topic_image_iv);
        showTopicImageRl = headerView.findViewById(R.id.show_topic_image_rl);
        topicTitleEt.clearFocus();
        topicTitleEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for Next lets the default handling move focus onward. Any other
                // action is consumed, so Done or Enter does nothing in the title field.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    return false;
                }
                return true;
            }
        });
        chooseTopicImageLl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the context, so this view must be hosted by a BaseActivity.
                AlbumHelper.showImagePickDialog((BaseActivity) getContext(), HomeworkManager.GetInstance().getHwTopicImgPath());
            }
        });
        deleteTopicImageIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the local file before clearing the path, then swaps back to the picker
                // and notifies the listener if one is set.
                FileUtils.delete(topic.localImagePath);
                topic.localImagePath = "";
                updateTopicImageView();
                if (onTopicImageDeleteListener != null) {
                    onTopicImageDeleteListener.onImageDetele();
                }
            }
        });
        topicImageIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewDialog.start(getContext(), topic.localImagePath);
            }
        });
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
        // Applies the same at-least-one-question rule as initData, here to the caller's Topic,
        // which is modified in place.
        if (this.topic.questions == null || this.topic.questions.size() == 0) {
            this.topic.questions = new ArrayList<>();
            Question question = new Question();
            this.topic.questions.add(question);
        }
        if (listenReadQuestionAdapter != null) {
            // A View can have only one parent, so the header and footer are detached from the old
            // adapter before being added to the new one; otherwise adding them again on a second
            // setTopic call would fail.
            listenReadQuestionAdapter.removeAllHeaderView();
            listenReadQuestionAdapter.removeAllFooterView();
        }
        // The new adapter is built over topic.questions itself, so row edits and deletions change
        // the caller's list directly.
        listenReadQuestionAdapter = new ListenReadQuestionAdapter(R.layout.te_item_listen_read_question, topic.questions);
        questionListRv.setAdapter(listenReadQuestionAdapter);
        listenReadQuestionAdapter.addHeaderView(headerView);
        listenReadQuestionAdapter.addFooterView(footerView);


        // The watcher is detached while the text is set programmatically so that loading does not
        // write back into the Topic; an absent title would otherwise become "". Re-adding it
        // afterwards keeps exactly one registration across repeated setTopic calls.
        topicTitleEt.removeTextChangedListener(myTextWatcher);
        if (StringUtils.isNotEmpty(topic.foreignTitle)) {
            topicTitleEt.setText(topic.foreignTitle);
            // Places the cursor after the loaded title.
            topicTitleEt.setSelection(topicTitleEt.getText().toString().length());
        } else {
            topicTitleEt.setText("");
        }
        topicTitleEt.addTextChangedListener(myTextWatcher);
        updateTopicImageView();
        listenReadQuestionAdapter.setNewData(topic.questions);
    }

    public void updateTopicImageView() {
        // Shows either the picker or the preview block, never both; the preview loads from the
        // local path.
        if (StringUtils.isNotEmpty(topic.localImagePath)) {
            chooseTopicImageLl.setVisibility(GONE);
            showTopicImageRl.setVisibility(VISIBLE);
            ImageManager.GetInstance().displayLocalImage(getContext(), topic.localImagePath, topicImageIv);
        } else {
            chooseTopicImageLl.setVisibility(VISIBLE);
            showTopicImageRl.setVisibility(GONE);
        }
    }

    private final TextWatcher myTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
            // Reads the field at callback time, so it always writes into whichever Topic setTopic
            // installed last. The stored title is trimmed, while the field keeps any spaces.
            topic.foreignTitle = s.toString().trim();
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }
    };

    public class ListenReadQuestionAdapter extends BaseQuickAdapter<Question, BaseViewHolder> {

        /**
         * Mirrors the adapter's data list so the delete button can check the count and remove by
         * index; setNewData keeps it pointing at the current list.
         */
        public List<Question> questionList;

        public ListenReadQuestionAdapter(int layoutResId, List<Question> data) {
            super(layoutResId, data);
            questionList = data;
        }

        @Override
        public void setNewData(List<Question> data) {
            super.setNewData(data);
            questionList = data;
        }

        @Override
        protected void convert(final BaseViewHolder helper, final Question question) {
            final TextView audioNameTv = helper.getView(R.id.audio_name_tv);
            final ImageView deleteQuestionIv = helper.getView(R.id.delete_question_iv);
            final EditText audioNativeLanguageEt = helper.getView(R.id.audio_native_language_et);
            final EditText audioForeignLanguageEt = helper.getView(R.id.audio_foreign_language_et);
            final RecordView recordAudioRv = helper.getView(R.id.record_audio_rv);
            recordAudioRv.setSpeechRecognizeUtil(speechRecognizeUtil);
            final View dividerView = helper.getView(R.id.divider_view);

            // getAdapterPosition counts the header row. With one header, the first question sits
            // at position 1 and gets the label suffix 1.
            audioNameTv.setText(String.format(Locale.getDefault(), "%s%d", helper.itemView.getContext().getString(R.string.te_string_id924), helper.getAdapterPosition()));


            // Rows are recycled, so this EditText may still carry the watcher of a question bound
            // earlier. It is removed first so the setText below does not overwrite that other
            // question, and the new watcher is stored in the tag for the next rebind.
            Object oldTextWatcher = audioForeignLanguageEt.getTag();
            if (oldTextWatcher != null) {
                audioForeignLanguageEt.removeTextChangedListener((TextWatcher) oldTextWatcher);
            }
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    question.foreignText = s.toString().trim();
                }
            };
            if (StringUtils.isNotEmpty(question.foreignText)) {
                audioForeignLanguageEt.setText(question.foreignText);
            } else {
                audioForeignLanguageEt.setText("");
            }
            // Added after setText, so loading the saved text does not trigger a write-back.
            audioForeignLanguageEt.addTextChangedListener(textWatcher);
            audioForeignLanguageEt.setTag(textWatcher);

            // Same recycle-safe watcher swap, for the native-language field.
            Object oldTextWatcher2 = audioNativeLanguageEt.getTag();
            if (oldTextWatcher2 != null) {
                audioNativeLanguageEt.removeTextChangedListener((TextWatcher) oldTextWatcher2);
            }
            TextWatcher textWatcher2 = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    question.nativeText = s.toString().trim();
                }
            };

            if (StringUtils.isNotEmpty(question.nativeText)) {
                audioNativeLanguageEt.setText(question.nativeText);
            } else {
                audioNativeLanguageEt.setText("");
            }
            audioNativeLanguageEt.addTextChangedListener(textWatcher2);
            audioNativeLanguageEt.setTag(textWatcher2);

            String varAudioPath = "";
            // An empty path, or a path whose file no longer exists, is cleared and replaced by a
            // fresh unique recording target; an existing file is passed to the RecordView to
            // reuse.
            if (!StringUtils.isNotEmpty(question.localAudioPath) || !FileUtils.isFileExists(question.localAudioPath)) {
                //录音文件不存在
                question.localAudioPath = "";
                varAudioPath = getPathWithUUID(HomeworkManager.GetInstance().getLocalPublishHomeworkAudioPath());
            } else {
                varAudioPath = question.localAudioPath;
            }
            recordAudioRv.setRecordPath(varAudioPath, (byte) 1, new SpeechRecognizeUtil.SpeechRecognizeListener() {
                @Override
                public void onStartRecognize() {
                    recordAudioRv.updateViewToRecording();
                }

                @Override
                public void onSuccess(String audioPath, String foreignWords, String nativeWords) {
                    // Posted to the handler because views change here. The loading dialog is
                    // hidden only if the context really is a BaseActivity; then the path and both
                    // texts are stored in the question and shown.
                    handler.post(() -> {
                        Optional.ofNullable(getContext())
                                .filter(context -> context instanceof BaseActivity)
                                .map(context -> (BaseActivity) context).ifPresent(BaseActivity::hideLoading);
                        question.localAudioPath = audioPath;
                        question.foreignText = foreignWords;
                        question.nativeText = nativeWords;
                        audioForeignLanguageEt.setText(question.foreignText);
                        audioNativeLanguageEt.setText(question.nativeText);
                        recordAudioRv.stopSpeechRecognize(audioPath);
                    });
                }


                @Override
                public void onSuccessWithTranslateFailed(String audioPath, String foreignWords, String errorMessage) {
                    // Keeps the recognised foreign text but clears the native text, since
                    // translation failed, and then shows the error.
                    handler.post(() -> {
                        ((BaseActivity) getContext()).hideLoading();
                        question.localAudioPath = audioPath;
                        question.foreignText = foreignWords;
                        question.nativeText = "";
                        audioForeignLanguageEt.setText(question.foreignText);
                        audioNativeLanguageEt.setText(question.nativeText);
                        recordAudioRv.stopSpeechRecognize(audioPath);
                        ToastUtils.showShort(errorMessage);
                    });
                }

                @Override
                public void onStartConvert() {
                    // Conversion and translation each show a transparent loading dialog.
                    // onEndConvert, onSuccess, the translate-failed case and onError hide it.
                    handler.post(() -> ((BaseActivity) getContext()).showLoading(Utils.getApp().getString(R.string.te_string_id178), BaseActivity.STYLE_TRANSPARENT));
                }


                @Override
                public void onEndConvert() {
                    handler.post(() -> ((BaseActivity) getContext()).hideLoading());
                }

                @Override
                public void onStartTranslate() {
                    handler.post(() -> ((BaseActivity) getContext()).showLoading(Utils.getApp().getString(R.string.te_string_id1684), BaseActivity.STYLE_TRANSPARENT));

                }

                @Override
                public void onError(String errorMessage) {
                    handler.post(() -> {
                        ((BaseActivity) getContext()).hideLoading();
                        ToastUtils.showShort(errorMessage);
                    });
                }

                @Override
                public void onRestartRecognize() {
                    // Each retry records into a new UUID-based file rather than reusing the
                    // previous one.
                    String audioPath = getPathWithUUID(HomeworkManager.GetInstance().getLocalPublishHomeworkAudioPath());
                    recordAudioRv.restartSpeechRecognize(audioPath);
                }
            });


            deleteQuestionIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps at least one question in the list.
                    if (questionList.size() <= 1) {
                        //需要至少保留一个问题
                        ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1685));
                    } else {
                        MediaManager mediaManager = MediaManager.GetInstance(getContext());
                        // The audio is stopped and its file deleted only when this question's
                        // audio is the one playing; otherwise the file stays on disk.
                        if (mediaManager.isAudioPlaying(question.localAudioPath)) {
                            mediaManager.stopPlayAudio();
                            FileUtils.delete(question.localAudioPath);
                        }
                        // Converts the row position to a list index by subtracting the header
                        // count; with one header, the third question at position 3 removes index
                        // 2.
                        questionList.remove(helper.getAdapterPosition() - getHeaderLayoutCount());
                        // notifyDataSetChanged rebinds every row, which also renumbers the labels
                        // and moves the hidden divider.
                        notifyDataSetChanged();
                    }
                }
            });

            // With 1 header, 3 questions and 1 footer, getItemCount is 5 and lastItemPosition is
            // 3, so only the third question hides its divider.
            int lastItemPosition = getItemCount() - getFooterLayoutCount() - 1;
            if (helper.getAdapterPosition() == lastItemPosition) {
                dividerView.setVisibility(GONE);
            } else {
                dividerView.setVisibility(VISIBLE);
            }
        }
    }

    private String getPathWithUUID(String filePath) {
        // Inserts a random UUID before the last dot, so "dir/rec.aac" becomes "dir/rec" + uuid +
        // ".aac". The path must contain a dot: with none, the index is -1 and StringBuilder.insert
        // throws.
        int index = filePath.lastIndexOf(".");
        StringBuilder stringBuilder = new StringBuilder(filePath);
        stringBuilder.insert(index, UUID.randomUUID().toString());
        return stringBuilder.toString();
    }


    public void setSpeechRecognizeUtil(SpeechRecognizeUtil speechRecognizeUtil) {
        // Only stored here; each row reads it when convert binds it, so rows bound before this
        // call keep the earlier value.
        this.speechRecognizeUtil = speechRecognizeUtil;
    }

    public void setOnTopicImageDeleteListener(OnTopicImageDeleteListener onTopicImageDeleteListener) {
        this.onTopicImageDeleteListener = onTopicImageDeleteListener;
    }

    public interface OnTopicImageDeleteListener {
        /**
         * Called after the topic image file has been deleted and its path cleared.
         */
        void onImageDetele();
    }

}
