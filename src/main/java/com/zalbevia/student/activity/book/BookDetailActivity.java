/*
 * Shows one book's lessons or topics, lets the user pick a homework type and mode for an item,
 * then downloads that homework and opens the matching exercise screen. The book and its lesson
 * audio are handed over through static fields set by Start and taken once in onCreate. A tap runs
 * getHomeworkTypeList, then the Compose type-and-mode picker, then getLessonDetailData, then
 * downloadLessonDetailData, and finally gotoExerciseActivity. EventBus events let other screens
 * step to the previous or next item, react to book auto-play status, or reload the book after
 * activation. curTopicOrLessonIndex, curHwTypeAndMode and selectedHwTypeAndModeList carry the
 * current position between these calls.
 */
package com.zalbevia.student.activity.book;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.compose.ui.platform.ComposeView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.request.RequestOptions;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.GlobalNavigationActivity;
import com.zalbevia.student.activity.VideoWebViewActivity;
import com.zalbevia.student.activity.hw.HwCommonActivity;
import com.zalbevia.student.activity.hw.HwContentActivity;
import com.zalbevia.student.activity.hw.HwVerticalReadActivity;
import com.zalbevia.student.activity.hw.NewClickReadActivity;
import com.zalbevia.student.activity.hw.qb.QBHwCommonActivity;
import com.zalbevia.student.adapter.book.BookDetailLessonAdapter;
import com.zalbevia.student.adapter.book.BookDetailTopicAdapter;
import com.zalbevia.student.compose.data.audioplayer.AudioItem;
import com.zalbevia.student.compose.data.audioplayer.AudioItemSimple;
import com.zalbevia.student.compose.ui.bookdetail.addAllToMoErDuoScreen.AddAllToMoErDuoScreenKt;
import com.zalbevia.student.compose.ui.bookdetail.addAllToMoErDuoScreen.AddAllToMoErDuoStateHolder;
import com.zalbevia.student.compose.ui.bookdetail.hwTypeModeSelectScreen.HwTypeModeSelectScreenKt;
import com.zalbevia.student.compose.ui.bookdetail.hwTypeModeSelectScreen.HwTypeModeSelectStateHolder;
import com.zalbevia.student.compose.ui.moerduo.MoErDuoScreenKt;
import com.zalbevia.student.compose.ui.moerduo.MoErDuoStore;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.BookManager;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SqliteManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.BookDetailResponse;
import com.zalbevia.student.response.HwDetailResponse;
import com.zalbevia.student.response.HwTypeResponse;
import com.zalbevia.student.response.LessonAudio;
import com.zalbevia.student.response.vo.Book;
import com.zalbevia.student.response.vo.Homework;
import com.zalbevia.student.response.vo.HwTypeAndMode;
import com.zalbevia.student.response.vo.Lesson;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.service.BookAutoPlayService;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.GlideApp.GlideApp;
import com.zalbevia.student.utils.TextUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.DragRelativeLayout;
import com.zalbevia.student.view.IconFontTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity that lists a book's content and routes each chosen item to an exercise screen. It also
 * steps forward or backward through mode 1 entries across the book's items.
 */
public class BookDetailActivity extends BaseActivity {

    private static final String TAG = "BookDetailActivity";

    /**
     * The book shown here. It is replaced wholesale by refreshBookDetail, and every index and
     * lookup in this class reads from it.
     */
    private Book book;

    private BookDetailLessonAdapter bookLessonAdapter;

    private BookDetailTopicAdapter bookTopicAdapter;

    private ListView bookDetailListView;

    /**
     * Main-thread handler. Its only use is the delayed retry posted when a previous or next step
     * fails; onBackPressed removes that callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextView topBookdetailTitleTv;

    private TextView topBookdetailStudyCountTv;

    private IconFontTextView topBookdetailStudyCountEyeIftv;

    /**
     * Single reusable runnable for the delayed previous or next retry. Because the same instance
     * is posted each time, removeCallbacks cancels any retry still pending.
     */
    private ResumeNextOrPrevLessonRunnable resumeDownloadRunnable = new ResumeNextOrPrevLessonRunnable();

    private HomeworkManager homeworkManager;

    private BookManager bookManager;

    private DragRelativeLayout bookDetailListViewContainer;

    private RelativeLayout bookInfoRl;

    private RelativeLayout closeMaskViewContainer;

    private RelativeLayout maskViewContainer;

    /**
     * Set when the user backs out. A download callback that arrives afterwards then does nothing,
     * so it cannot open an exercise screen after leaving.
     */
    private boolean hasQuit;

    // 支持上一个/下一个切换的作业类型
    private static final List<Byte> acceptHwTypeList = Arrays.asList(new Byte[] {
            (byte) 10, (byte) 1,
            (byte) 6, (byte) 4,
            (byte) 8, (byte) 7
    });

    /**
     * Hand-off slot written by Start and cleared by getBookParam. Each launch therefore reads the
     * book meant for it only once.
     */
    private static Book bookParam;

    /**
     * Audio list handed over by Start alongside bookParam and consumed once in onCreate.
     */
    private static List<LessonAudio> lessonAudiosParam;

    /**
     * Lesson id of the last homework loaded by getLessonDetailData. gotoExerciseActivity uses it
     * to find the lesson in BookManager; 0 means none has been loaded.
     */
    private int selectedLessonId;

    /**
     * Position of the current item. For books of type 2 or 4 it indexes book.topicList; otherwise
     * it indexes book.lessons. It is set on tap and moved with wrap-around by
     * cycleNextOrPrevTopicOrLesson.
     */
    private int curTopicOrLessonIndex;

    /**
     * Type and mode last opened by gotoExerciseActivity. While it is null, previous or next events
     * are ignored; nextListenTypeMode and prevListenTypeMode step away from it.
     */
    private HwTypeAndMode curHwTypeAndMode;

    /**
     * Number of items tried in one previous or next search. It is reset to 0 before the search
     * starts, so the search gives up after visiting each item once.
     */
    private int cycleStepCount;

    /**
     * Full type-and-mode list returned for the tapped item. gotoExerciseActivity reads it to find
     * the mode 2 counterpart and the auto-play list.
     */
    private List<HwTypeAndMode> selectedHwTypeAndModeList;

    /**
     * Acts only while the activity is in the RUN state and only for event type 2. Other events are
     * dropped, so a background screen never starts a homework screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BookAutoPlayService.BookAutoPlayEvent event) {
        if (activityState != ActivityState.RUN) {
            return;
        }
        if (event.type == 2) {
            updateByAutoPlayStatus();
        }
    }

    /**
     * Steps to the previous or next entry, but only once an exercise has been opened from here.
     * Before that there is no current type and mode to step from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PrevOrNextEvent event) {
        if (curHwTypeAndMode == null) {
            return;
        }
        nextOrPrevListenMode(event.isNext);
    }

    /**
     * Reloads the book from the network after activation succeeds, because items that were locked
     * may now be open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventConsts.BookActiveSuccessEvent event) {
        refreshBookDetail();
    }

    /**
     * Maps BookManager's auto-play status to the UI. Status 1 opens the current auto-play homework
     * and clears the overlays. Status 3 shows a loading view. Status 4 shows a no-network hint
     * whose tap sends ACTION_START_DOWNLOAD to BookAutoPlayService. Any other status leaves the
     * screen as it is.
     */
    private void updateByAutoPlayStatus() {
        int autoPlayStatus = this.bookManager.getAutoPlayStatus();
        if (autoPlayStatus == 1) {
            gotoCurAutoPlayHwActivity();
            hideLoading();
            hideHintView();
        }
        if (autoPlayStatus == 3) {
            hideHintView();
            showLoading(null);
        }
        if (autoPlayStatus == 4) {
            showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent startIntent = new Intent(mActivity, BookAutoPlayService.class);
                    startIntent.setAction("ACTION_START_DOWNLOAD");
                    startService(startIntent);
                }
            });
        }
    }

    /**
     * Opens the screen for the homework held by HomeworkManager. It does nothing if there is no
     * homework or if its type is not in BookAutoPlayService.supportHwTypeList. Only types 6, 10
     * and 1 have a target here; any other supported type opens nothing.
     */
    private void gotoCurAutoPlayHwActivity() {
        Homework curAutoPlayHomework = homeworkManager.getHomework();
        if (curAutoPlayHomework == null) {
            return;
        }
        if (!BookAutoPlayService.supportHwTypeList.contains(curAutoPlayHomework.type)) {
            return;
        }
        byte hwType = curAutoPlayHomework.type;
        switch (hwType) {
            case 6: {
                ClickReadPreviewActivity.StartExercise(mActivity, curAutoPlayHomework);
                break;
            }
            case 10: {
                VerticalReadActivity.Start(mActivity, curAutoPlayHomework);
                break;
            }
            case 1: {
                HorizontalReadActivity.Start(mActivity, curAutoPlayHomework);
            }
            default: {
                break;
            }
        }
    }

    /**
     * The Compose hosts are set up before the book check, so hwTypeModeSelectStateHolder exists
     * before any list item can be tapped. The add-all-to-MoErDuo panel is only set up when audio
     * was handed over.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookdetail);
        List<LessonAudio> lessonAudios = getLessonAudiosParam();
        hwTypeModeSelectStateHolder = HwTypeModeSelectScreenKt.setContent((ComposeView) findViewById(R.id.compose_hw_type_mode_select));
        if (CollectionUtils.isNotEmpty(lessonAudios)) {
            setAddAllToMoErDuoContent(lessonAudios);
        }
        MoErDuoScreenKt.setContent((ComposeView) findViewById(R.id.compose_moerduo), 15, false);

        this.homeworkManager = HomeworkManager.GetInstance(this);
        this.bookManager = BookManager.GetInstance();

        this.book = getBookParam();

        // Without a book nothing below can work, since every view and list reads from it, so the
        // screen shows a message and closes.
        if (this.book == null) {
            ToastUtils.showShort("课本内容不能为空, 即将退出");
            finish();
            return;
        }

        bookManager.setBook(book);
        initView();

        // Types 2 and 4 flatten every lesson's topics in lesson order into both the adapter and
        // book.topicList. Keeping the two in the same order lets a tapped topic's indexOf match
        // the index used later by previous or next stepping.
        if (this.book.type == 2 || this.book.type == 4) {
            initBookTopicListView();
            this.book.topicList = new ArrayList<>();
            for (Lesson lesson : this.book.lessons) {
                bookTopicAdapter.addAll(lesson.topics);
                this.book.topicList.addAll(lesson.topics);
            }
        } else {
            initBookLessonListView();
            bookLessonAdapter.addAll(this.book.lessons);
        }

        recordBookHistory();
    }

    /**
     * Connects the two buttons of the add-all panel. Adding to the list appends to the MoErDuo
     * playlist; adding to all first asks for confirmation and then passes true, which the dialog
     * text describes as clearing the old playlist first.
     */
    private void setAddAllToMoErDuoContent(List<LessonAudio> lessonAudios) {
        this.addAllToMoErDuoStateHolder = AddAllToMoErDuoScreenKt.setContent((ComposeView) findViewById(R.id.compose_add_to_moerduo_all));
        addAllToMoErDuoStateHolder.setOnClickAddToList(() -> {
            MoErDuoStore.INSTANCE.addToPlayList(getAudioItemsFromLessonAudio(lessonAudios), false);
        });
        addAllToMoErDuoStateHolder.setOnClickAddToAll(() -> {
            DialogUtils.showConfirmCancelDialog(this, "该操作将会清空原先的播放列表，然后添加本书的内容到播放列表，是否继续操作？", v -> {
                MoErDuoStore.INSTANCE.addToPlayList(getAudioItemsFromLessonAudio(lessonAudios), true);
            }, null);
        });
    }

    /**
     * Builds one playlist entry for each LessonAudio whose lesson exists in this book and skips
     * the rest. Each entry uses the book id and title, the audio's own info and URLs, and a cover
     * chosen by getAudioCoverFromLessonIdAndTopicId with the book cover as fallback.
     */
    private List<AudioItem> getAudioItemsFromLessonAudio(List<LessonAudio> lessonAudios) {
        List<AudioItem> audioItems = new ArrayList<>();
        for (LessonAudio lessonAudio : lessonAudios) {
            Lesson lesson = getLessonById(lessonAudio.getLessonId());
            if (lesson == null) {
                continue;
            }
            String lessonImgUrl = StringUtils.isTrimEmpty(lesson.imgLandscapeUrl) ? lesson.imgPortraitUrl : lesson.imgLandscapeUrl;
            AudioItem audioItem = new AudioItemSimple(book.id, lessonAudio.getInfo(), book.info,
                    getAudioCoverFromLessonIdAndTopicId(lessonAudio.getLessonId(), lessonAudio.getTopicId(), book.coverUrl),
                    lessonAudio.getAudioUrl(), lessonAudio.getLyricsUrl()).toAudioItem();
            audioItems.add(audioItem);
        }
        return audioItems;
    }

    /**
     * Picks a cover in this order: the topic image if the topic is found and its image is not
     * blank, then the lesson's landscape image, then its portrait image if the landscape one is
     * blank. For example, lesson 5 with a blank landscape image and topic 9 with no image gives
     * the lesson's portrait URL. The default is used only when the lesson id is not in the book.
     */
    private String getAudioCoverFromLessonIdAndTopicId(Integer lessonId, Integer topicId, String defaultCover) {
        Lesson lesson = getLessonById(lessonId);
        if (lesson == null) {
            return defaultCover;
        }
        String lessonImgUrl = StringUtils.isTrimEmpty(lesson.imgLandscapeUrl) ? lesson.imgPortraitUrl : lesson.imgLandscapeUrl;
        if (topicId != null) {
            Topic topic = getTopicById(lesson, topicId);
            if (topic != null) {
                if (!StringUtils.isTrimEmpty(topic.imgUrl)) {
                    return topic.imgUrl;
                }
            }
        }
        return lessonImgUrl;
    }

    /**
     * Linear search of book.lessons by id. It returns null when nothing matches.
     */
    private Lesson getLessonById(int lessonId) {
        for (Lesson lesson : book.lessons) {
            if (lessonId == lesson.id) {
                return lesson;
            }
        }
        return null;
    }

    /**
     * Linear search of a lesson's topics by id. It returns null when nothing matches.
     */
    private Topic getTopicById(Lesson lesson, int topicId) {
        for (Topic topic : lesson.topics) {
            if (topicId == topic.id) {
                return topic;
            }
        }
        return null;
    }

    /**
     * Re-applies auto-play status on return to this screen, so a status change made while it was
     * hidden still takes effect. Status 0 is skipped.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.bookManager.getAutoPlayStatus() != 0) {
            updateByAutoPlayStatus();
        }
    }

    /**
     * The MoErDuo screen handles back first when it can. Otherwise the pending retry is cancelled
     * and hasQuit is set before finishing, so no late callback starts anything.
     */
    @Override
    public void onBackPressed() {
        if (MoErDuoStore.INSTANCE.onReturn()) {
            return;
        }
        mainHandler.removeCallbacks(resumeDownloadRunnable);
        hasQuit = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns the handed-over book and clears the static slot. A second call, for example after
     * the activity is recreated, returns null, and onCreate then closes the screen.
     */
    private synchronized Book getBookParam() {
        Book result = bookParam;
        bookParam = null;
        return result;
    }

    /**
     * Same take-once hand-off as getBookParam, applied to the lesson audio list.
     */
    private synchronized List<LessonAudio> getLessonAudiosParam() {
        List<LessonAudio> result = lessonAudiosParam;
        lessonAudiosParam = null;
        return result;
    }

    /**
     * Order matters: initListView creates the ListView that initListViewContainer hands to the
     * drag container.
     */
    private void initView() {
        initBookInfo();
        initListView();
        initListViewContainer();
    }

    /**
     * The drag container moves across 156 dp with a 0.5 switch threshold and reports a visibility
     * value to the listener. For example, at alpha 0.5 the book info panel stays at scale 0.7 and
     * shifts up by 156 × (0.7 − 0.5) = 31.2 dp. The top title and study count fade in to 1 − 0.5 =
     * 0.5 and the panel itself fades to 0.5.
     */
    private void initListViewContainer() {
        bookDetailListViewContainer = (DragRelativeLayout) findViewById(R.id.bookdetail_listview_container);
        bookInfoRl = (RelativeLayout) findViewById(R.id.book_info_rl);
        bookDetailListViewContainer.setDragDistance(ViewUtils.dp2px(this.mActivity, 156));
        bookDetailListViewContainer.setDragThreshold(0.5f);
        bookDetailListViewContainer.setListView(this.bookDetailListView);
        bookDetailListViewContainer.setOnDragListener(new DragRelativeLayout.OnDragListener() {
            @Override
            public void onDrag(float alpha, float diffY) {
                // At or below 0.7 the panel stops shrinking and slides up instead; above 0.7 it
                // sits in place and scales with alpha.
                if (alpha <= 0.7) {
                    bookInfoRl.setScaleX(0.7f);
                    bookInfoRl.setScaleY(0.7f);
                    bookInfoRl.setTranslationY(-ViewUtils.dp2px(mActivity, 156) * (0.7f - alpha));
                } else {
                    bookInfoRl.setTranslationY(0);
                    bookInfoRl.setScaleX(alpha);
                    bookInfoRl.setScaleY(alpha);
                }
                topBookdetailStudyCountEyeIftv.setAlpha(1 - alpha);
                topBookdetailStudyCountTv.setAlpha(1 - alpha);
                topBookdetailTitleTv.setAlpha(1 - alpha);
                bookInfoRl.setAlpha(alpha);
            }
        });
    }

    private void initBookInfo() {
        ImageView bookTopImageView = (ImageView) findViewById(R.id.bookdetail_topimage_iv);
        ImageButton bookBackBtn = (ImageButton) findViewById(R.id.bookdetail_back_btn);
        topBookdetailStudyCountTv = (TextView) findViewById(R.id.top_bookdetail_studycount_tv);
        topBookdetailTitleTv = (TextView) findViewById(R.id.top_bookdetail_title_tv);
        TextView bookDetailStudyCountTv = (TextView) findViewById(R.id.bookdetail_studycount_tv);
        ImageView bookBgIv = (ImageView) findViewById(R.id.bookdetail_bg_iv);
        TextView bookTitleTv = (TextView) findViewById(R.id.bookdetail_title_tv);
        TextView bookBriefTv = (TextView) findViewById(R.id.bookdetail_brief_tv);
        topBookdetailStudyCountEyeIftv = (IconFontTextView) findViewById(R.id.top_bookdetail_studycount_eye_iftv);

        bookBriefTv.bringToFront();
        bookBriefTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        bookTitleTv.setText(book.info);
        bookDetailStudyCountTv.setText(TextUtils.getStudyCountStr(book.studyCount));

        topBookdetailTitleTv.setText(book.info);
        topBookdetailStudyCountTv.setText(TextUtils.getStudyCountStr(book.studyCount));


        // An empty or null brief falls back to a placeholder string resource.
        if (this.book.brief != null && !this.book.brief.equals("")) {
            bookBriefTv.setText(book.brief);
        } else {
            bookBriefTv.setText(Utils.getApp().getString(R.string.st_string_id308));
        }

        ImageManager.GetInstance().displayBookCoverPortraitImage(book.resolvePortraitCoverUrl(), bookTopImageView);

        bookBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The page background is the same portrait cover, blurred with radius 25 after
        // downsampling by 3.
        GlideApp.with(this).load(book.resolvePortraitCoverUrl()).apply(new RequestOptions().transform(new BlurTransformation(25, 3))).into(bookBgIv);

        // While the finger is down or moving on the brief, the parent is told not to intercept, so
        // the brief text scrolls instead of the drag container. On release this is undone.
        // Returning false lets the TextView still handle the touch itself.
        bookBriefTv.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
            return false;
        });
    }


    /**
     * The header view is added before any adapter is set, which keeps it at the top of the list.
     */
    private void initListView() {
        this.bookDetailListView = (ListView) findViewById(R.id.bookdetail_listview);
        View headView = LayoutInflater.from(this).inflate(R.layout.header_bookdetail, null);
        this.bookDetailListView.addHeaderView(headView);
    }

    /**
     * Used for books other than type 2 or 4. A tapped lesson records its index in book.lessons and
     * is requested with topic id 0.
     */
    private void initBookLessonListView() {
        this.bookLessonAdapter = new BookDetailLessonAdapter(this, 0, new ArrayList<Lesson>(), book);
        bookLessonAdapter.setOnCoverClickListener(new BookDetailLessonAdapter.OnCoverClickListener() {
            @Override
            public void onCoverClick(Lesson lesson) {
                curTopicOrLessonIndex = book.lessons.indexOf(lesson);
                onBookItemClick(lesson.id, 0, lesson.needClassLock);
            }
        });
        this.bookDetailListView.setAdapter(this.bookLessonAdapter);
    }

    /**
     * Used for books of type 2 or 4. A tapped topic records its index in book.topicList and is
     * requested with its own lesson id and topic id.
     */
    private void initBookTopicListView() {
        this.bookTopicAdapter = new BookDetailTopicAdapter(this, 0, new ArrayList<Topic>(), true, 2, book);
        bookTopicAdapter.setOnCoverClickListener(new BookDetailTopicAdapter.OnCoverClickListener() {
            @Override
            public void onCoverClick(Topic topic) {
                curTopicOrLessonIndex = book.topicList.indexOf(topic);
                onBookItemClick(topic.lessonId, topic.id, topic.needClassLock);
            }
        });
        this.bookDetailListView.setAdapter(this.bookTopicAdapter);
    }

    /**
     * Locked items only show a message. Otherwise the type-and-mode list for the item is fetched
     * and shown in the picker. Each success rebinds the picker's click handler, so it always uses
     * this item's lesson and topic ids. An entry with a deeplink is routed by link; the rest load
     * their homework.
     */
    private void onBookItemClick(int lessonId, Integer topicId, boolean needClassLock) {
        if (needClassLock) {
            showText(Utils.getApp().getString(R.string.st_string_id309));
            return;
        }
        showLoading(null, STYLE_TRANSPARENT);
        this.networkManager.getHomeworkTypeList(lessonId, topicId, new RequestListener<HwTypeResponse>() {
            @Override
            public void onSuccess(HwTypeResponse result) {
                hideLoading();
                // An empty or missing list shows a hint and leaves the picker hidden.
                if (result.hwTypeAndModeList == null || result.hwTypeAndModeList.size() == 0) {
                    showText(Utils.getApp().getString(R.string.st_string_id310));
                    return;
                }
                selectedHwTypeAndModeList = result.hwTypeAndModeList;
                hwTypeModeSelectStateHolder.setTypeAndModes(result.hwTypeAndModeList);
                hwTypeModeSelectStateHolder.setVisible(true);
                hwTypeModeSelectStateHolder.setOnClickTypeAndMode(typeAndMode -> {
                    hwTypeModeSelectStateHolder.setVisible(false);
                    if (!StringUtils.isEmpty(typeAndMode.deeplink)) {
                        GlobalNavigationActivity.routeByLinkUrl(mActivity, typeAndMode.deeplink);
                    } else {
                        getLessonDetailData(lessonId, topicId, typeAndMode);
                    }
                });
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                // Failure code 101901 with extras opens the activation-code dialog for the book
                // named in the extras. nativeHasTopic follows this book's type 2 or 4 rule. Any
                // other failure goes to the shared network error handling.
                if (exception.code == 101901) {
                    if (exception.extras == null) {
                        return;
                    }
                    Book activeBook = new Book();
                    activeBook.id = exception.extras.bookId;
                    activeBook.info = exception.extras.bookInfo;
                    if (book.type == 2 || book.type == 4) {
                        activeBook.nativeHasTopic = true;
                    } else {
                        activeBook.nativeHasTopic = false;
                    }
                    DialogUtils.showActiveCodeDialog(mActivity, activeBook, (byte) 3, null);
                } else {
                    networkManager.handleNetworkFailure(exception, throwable);
                }
            }
        });
    }

    /**
     * Loads the homework preview for the chosen type and mode and stores it in HomeworkManager.
     * Mode 14 only adds the lesson audio to the MoErDuo playlist. Every other mode passes a
     * compatibility check and then downloads the homework's files before opening it.
     */
    private void getLessonDetailData(int lessonId, Integer topicId, HwTypeAndMode typeAndMode) {
        showLoading(Utils.getApp().getString(R.string.st_string_id302), STYLE_TRANSPARENT);
        this.networkManager.getHomeworkPreview(lessonId, topicId, typeAndMode.type, typeAndMode.mode, new RequestListener<HwDetailResponse>() {

            @Override
            public void onSuccess(HwDetailResponse hwDetailResponse) {
                hideLoading();
                Homework homework = hwDetailResponse.homework;

                // 题库作业没有题目时提示
                if (homework.type == 16
                        && (homework.qbQuestionPackage == null || DataUtils.isListEmpty(homework.qbQuestionPackage.configuredQuestions))) {
                    showText(Utils.getApp().getString(R.string.st_string_id312));
                    return;
                }

                // The preview does not carry its place in the book, so the book, lesson and topic
                // ids are stamped on before the homework is stored. selectedLessonId is recorded
                // for gotoExerciseActivity.
                hwDetailResponse.homework.bookId = book.id;
                hwDetailResponse.homework.lessonId = lessonId;
                hwDetailResponse.homework.topicId = topicId;
                homeworkManager.setHomework(hwDetailResponse.homework, false);
                selectedLessonId = lessonId;
                if (typeAndMode.mode == 14) {
                    // Missing homework or book titles become empty strings. The cover falls back
                    // to the homework's own cover only when the lesson is not in this book.
                    AudioItem audioItem = new AudioItemSimple(book.id, homework.info == null ? "" : homework.info,
                            book.info == null ? "" : book.info,
                            getAudioCoverFromLessonIdAndTopicId(lessonId, topicId, homework.coverUrl), homework.lessonAudioUrl, homework.lessonLyricsUrl).toAudioItem();
                    MoErDuoStore.INSTANCE.addToPlayList(audioItem);
                } else {
                    if (homeworkManager.checkCompatibility() == false) {
                        showText(Utils.getApp().getString(R.string.st_string_id303));
                        return;
                    }
                    downloadLessonDetailData(homeworkManager.getHomework(), typeAndMode);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    /**
     * Shows a progress view from 0 and downloads the stored homework's files, with progress
     * reported through onProgress. On success the list adapters are refreshed and the exercise is
     * opened before the overlays are hidden. On failure the first reported error is handled, or a
     * generic message is shown when there is none.
     */
    private void downloadLessonDetailData(Homework homework, HwTypeAndMode typeAndMode) {
        showProgressView();
        updateProgressView(0);
        this.homeworkManager.downloadHwFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {

            @Override
            public void onFinish(boolean isSuccess, List<BaseException> errors) {
                // The user has already left, so the result is ignored.
                if (hasQuit) {
                    return;
                }
                if (isSuccess) {
                    hideHintView();
                    if (bookLessonAdapter != null) {
                        bookLessonAdapter.notifyDataSetChanged();
                    }
                    if (bookTopicAdapter != null) {
                        bookTopicAdapter.notifyDataSetChanged();
                    }
                    gotoExerciseActivity(homework, typeAndMode);
                    hideProgressView();
                    hideLoading();
                } else {
                    if (errors != null && errors.size() > 0) {
                        networkManager.handleNetworkFailure(errors.get(0), null);
                    } else {
                        showText(Utils.getApp().getString(R.string.st_string_id304));
                    }
                    hideProgressView();
                    hideLoading();
                }
            }

            @Override
            public void onProgress(float progress) {
                updateProgressView(progress);
            }
        });
    }

    /**
     * Records the opened type and mode for later stepping. For mode 1 it attaches the first mode 2
     * entry from the selected list as the homework's goto target. For mode 1 with a known lesson
     * it also gives BookManager the lesson's full list, a list filtered to mode 1 entries that
     * BookAutoPlayService supports, and the current position. It then opens a screen chosen by
     * homework type and mode; unknown types show a message.
     */
    private void gotoExerciseActivity(Homework homework, HwTypeAndMode typeAndMode) {
        this.curHwTypeAndMode = typeAndMode;
        HwTypeAndMode gotoTypeAndMode = null;
        if (typeAndMode.mode == 1) {
            for (HwTypeAndMode temp : selectedHwTypeAndModeList) {
                if (temp.mode == 2) {
                    gotoTypeAndMode = temp;
                    break;
                }
            }
        }
        homework.curTypeAndMode = typeAndMode;
        homework.gotoModeTypeAndMode = gotoTypeAndMode;
        // For a lesson with no supported mode 1 entries, hwListenTypeAndModeList is left unchanged
        // rather than set to an empty list.
        if (typeAndMode.mode == 1 && selectedLessonId != 0) {
            Lesson lesson = bookManager.getLessonById(selectedLessonId);
            if (lesson != null) {
                lesson.localTypeModeList = this.selectedHwTypeAndModeList;
                bookManager.gotoLesson(selectedLessonId);
                List<HwTypeAndMode> hwListenTypeAndModeList = new ArrayList<>();
                for (HwTypeAndMode temp : this.selectedHwTypeAndModeList) {
                    if (temp.mode == 1
                            && BookAutoPlayService.supportHwTypeList.contains(temp.type)) {
                        hwListenTypeAndModeList.add(temp);
                    }
                }
                if (!hwListenTypeAndModeList.isEmpty()) {
                    lesson.hwListenTypeAndModeList = hwListenTypeAndModeList;
                }
                lesson.locateIndexByHwTypeMode(typeAndMode);
            }
        }
        homeworkManager.modifyHomeworkByCopyright();
        byte hwType = homework.type;
        switch (hwType) {
            case 1:
                if (typeAndMode.mode == 1) {
                    HorizontalReadActivity.Start(this, homework);
                } else if (typeAndMode.mode == 2) {
                    Log.d(TAG, "HOMEWORKID: " + homework.id);
                    HwContentActivity.StartExercise(this, homework);
                }
                break;
            case 4:
            case 7:
            case 8:
                if (typeAndMode.mode == 1) {
                    SongActivity.StartExercise(this, homework);
                } else if (typeAndMode.mode == 2) {
                    HwContentActivity.StartExercise(this, homework);
                }
                break;
            // For type 11, mode 1 only shows a message, and modes 3 and 4 both open
            // HwCommonActivity.
            case 11:
                if (typeAndMode.mode == 1) {
                    showText(Utils.getApp().getString(R.string.st_string_id305));
                } else if (typeAndMode.mode == 2) {
                    HwContentActivity.StartExercise(this, homework);
                } else if (typeAndMode.mode == 3) {
                    HwCommonActivity.StartExercise(this, homework);
                } else if (typeAndMode.mode == 4) {
                    HwCommonActivity.StartExercise(this, homework);
                }
                break;
            case 6:
                if (typeAndMode.mode == 1) {
                    ClickReadPreviewActivity.StartExercise(this, homework);
                } else if (typeAndMode.mode == 2) {
                    NewClickReadActivity.StartExercise(this, homework);
                }
                break;
            case 9:
                if (typeAndMode.mode == 1) {
                    TextReadActivity.StartExercise(this, homework);
                } else if (typeAndMode.mode == 2) {
                    HwContentActivity.StartExercise(this, homework);
                }
                break;
            case 10:
                if (typeAndMode.mode == 1) {
                    VerticalReadActivity.Start(this, homework);
                } else if (typeAndMode.mode == 2) {
                    HwVerticalReadActivity.Start(this, homework);
                }
                break;
            // Type 16 opens the question-bank screen whatever the mode.
            case 16:
                QBHwCommonActivity.StartExercise(mActivity, homework);
                break;
            // Type 12 opens the custom web URL of the homework's first topic in a web view.
            case 12:
                VideoWebViewActivity.Start(this, homework.topics.get(0).customWebUrl);
                break;
            default:
                showText(Utils.getApp().getString(R.string.st_string_id306));
        }
    }


    /**
     * Fetches the book again, with the type 2 or 4 flag, and replaces the current book in
     * BookManager. A new adapter of the matching kind is built and filled the same way as in
     * onCreate, so the list shows the refreshed content.
     */
    private void refreshBookDetail() {
        showLoading("", STYLE_TRANSPARENT);
        boolean networkBook = this.book.type == 2 || this.book.type == 4;
        this.networkManager.getBookDetail(book.id, networkBook, new RequestListener<BookDetailResponse>() {

            @Override
            public void onSuccess(BookDetailResponse bookDetailResponse) {
                hideLoading();

                book = bookDetailResponse.book;
                bookManager.setBook(book);
                if (book.type == 2 || book.type == 4) {
                    initBookTopicListView();
                    book.topicList = new ArrayList<>();
                    for (Lesson lesson : book.lessons) {
                        bookTopicAdapter.addAll(lesson.topics);
                        book.topicList.addAll(lesson.topics);
                    }
                } else {
                    initBookLessonListView();
                    bookLessonAdapter.addAll(book.lessons);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    /**
     * Any existing progress view is hidden first, so only one is on screen at a time.
     */
    private void showProgressView() {
        hideProgressView();
        progressView = showCustomProgressView(Utils.getApp().getString(R.string.st_string_id302), STYLE_TRANSPARENT);
    }

    /**
     * Writes this book to the local history table on a separate single-thread executor, keeping
     * the database write off the main thread. The book is checked again inside the task because
     * the field may be replaced later.
     */
    private void recordBookHistory() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                if (book != null) {
                    SqliteManager.GetInstance(BookDetailActivity.this.mActivity).insertBookHistory(book.id, book.info, book.type,
                            book.coverUrl, book.coverLandscapeUrl, System.currentTimeMillis(), book.isCopyrightOfCoverImage());
                }
            }
        });

    }

    @Override
    protected Dialog handlePushNotification(BasePushResponse basePush) {
        return null;
    }

    /**
     * Stores the book and audio list in static fields before starting the activity. The activity
     * takes them once in onCreate rather than from the Intent.
     */
    public static void Start(Context context, Book book, List<LessonAudio> lessonAudios) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        bookParam = book;
        lessonAudiosParam = lessonAudios;
        context.startActivity(intent);
    }


    /**
     * Retries a previous or next step after a delay. It does nothing once the activity is
     * finishing or destroyed, so a retry posted before leaving has no effect.
     */
    class ResumeNextOrPrevLessonRunnable implements Runnable {

        boolean isNext;

        /**
         * Returns this instance so it can be configured and posted in one expression.
         */
        public ResumeNextOrPrevLessonRunnable setIsNext(boolean isNext) {
            this.isNext = isNext;
            return this;
        }

        @Override
        public void run() {
            if (isDestroyed()) {
                return;
            }
            if (isFinishing()) {
                return;
            }
            nextOrPrevListenMode(isNext);
        }
    }

    /**
     * Reads the current item's lesson and topic ids, where books not of type 2 or 4 use topic id
     * 0, and fetches its type-and-mode list. If another qualifying mode 1 entry exists after, or
     * before, the current one in the same item, that entry is loaded. Otherwise the search moves
     * on to other items. On failure a message is shown and the same step is retried after 3000 ms.
     */
    private void nextOrPrevListenMode(boolean isNext) {
        Integer lessonId;
        Integer topicId;
        if (book.type == 2 || book.type == 4) {
            Topic curTopic = book.topicList.get(curTopicOrLessonIndex);
            lessonId = curTopic.lessonId;
            topicId = curTopic.id;
        } else {
            lessonId = book.lessons.get(curTopicOrLessonIndex).id;
            topicId = 0;
        }

        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getHomeworkTypeList(lessonId, topicId, new RequestListener<HwTypeResponse>() {
            @Override
            public void onSuccess(HwTypeResponse result) {
                List<HwTypeAndMode> hwTypeAndModeList = result.hwTypeAndModeList;
                HwTypeAndMode gotoTypeAndMode = null;
                if (isNext) {
                    gotoTypeAndMode = nextListenTypeMode(hwTypeAndModeList, curHwTypeAndMode);
                } else {
                    gotoTypeAndMode = prevListenTypeMode(hwTypeAndModeList, curHwTypeAndMode);
                }
                if (gotoTypeAndMode != null) {
                    getLessonDetailData(lessonId, topicId, gotoTypeAndMode);
                } else {
                    // The counter is reset here, at the start of a cross-item search, so the limit
                    // in cycleNextOrPrevTopicOrLesson counts only this search.
                    cycleStepCount = 0;
                    cycleNextOrPrevTopicOrLesson(isNext);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                showText(Utils.getApp().getString(R.string.st_string_id318));
                mainHandler.postDelayed(resumeDownloadRunnable.setIsNext(isNext), 3000);
            }
        });
    }

    /**
     * Scans from the end for entries with mode 1 and an accepted type, and returns the first such
     * entry found after passing the current one. For example, with accepted mode 1 types [10, 6,
     * 4] in list order and current 6, it returns 10. It returns null when the current entry is the
     * first qualifying one or is not in the list.
     */
    private HwTypeAndMode prevListenTypeMode(List<HwTypeAndMode> hwTypeAndModeList, HwTypeAndMode curTypeAndMode) {
        if (hwTypeAndModeList == null || hwTypeAndModeList.isEmpty()) {
            return null;
        }
        boolean prevIsMe = false;
        for (int i = hwTypeAndModeList.size() - 1; i >= 0; i--) {
            HwTypeAndMode item = hwTypeAndModeList.get(i);
            if (item.mode != 1) {
                continue;
            }
            if (!acceptHwTypeList.contains(item.type)) {
                continue;
            }
            if (curTypeAndMode.type.equals(item.type) && curTypeAndMode.mode.equals(item.mode)) {
                prevIsMe = true;
                continue;
            }
            if (prevIsMe) {
                return item;
            }
        }
        return null;
    }

    /**
     * Mirror of prevListenTypeMode, scanning from the start. Entries not in mode 1 or not of an
     * accepted type are skipped, and the current entry is matched by equal type and mode. With
     * qualifying types [10, 6, 4] and current 6, it returns 4; with current 4 it returns null.
     */
    private HwTypeAndMode nextListenTypeMode(List<HwTypeAndMode> hwTypeAndModeList, HwTypeAndMode curTypeAndMode) {
        if (hwTypeAndModeList == null || hwTypeAndModeList.isEmpty()) {
            return null;
        }
        boolean nextIsMe = false;
        for (int i = 0; i < hwTypeAndModeList.size(); i++) {
            HwTypeAndMode item = hwTypeAndModeList.get(i);
            if (item.mode != 1) {
                continue;
            }
            if (!acceptHwTypeList.contains(item.type)) {
                continue;
            }
            if (curTypeAndMode.type.equals(item.type) && curTypeAndMode.mode.equals(item.mode)) {
                nextIsMe = true;
                continue;
            }
            if (nextIsMe) {
                return item;
            }
        }
        return null;
    }

    /**
     * Moves curTopicOrLessonIndex one step with wrap-around and asks for that item's types. It
     * opens the first, or for previous the last, mode 1 entry of an accepted type, or otherwise
     * recurses. The limit stops the search after visiting every item once. For example, with 3
     * lessons at index 2 going next, steps 1 to 3 visit 0, 1 and 2, and step 4 exceeds 3 and only
     * hides the loading view.
     */
    private void cycleNextOrPrevTopicOrLesson(boolean isNext) {
        int itemCount = (book.type == 2 || book.type == 4) ? book.topicList.size() : book.lessons.size();
        if (++cycleStepCount > itemCount) {
            hideLoading();
            return;
        }
        if (isNext) {
            if (book.type == 2 || book.type == 4) {
                if (curTopicOrLessonIndex == book.topicList.size() - 1) {
                    curTopicOrLessonIndex = 0;
                } else {
                    curTopicOrLessonIndex++;
                }
            } else {
                if (curTopicOrLessonIndex == book.lessons.size() - 1) {
                    curTopicOrLessonIndex = 0;
                } else {
                    curTopicOrLessonIndex++;
                }
            }
        } else {
            if (book.type == 2 || book.type == 4) {
                if (curTopicOrLessonIndex == 0) {
                    curTopicOrLessonIndex = book.topicList.size() - 1;
                } else {
                    curTopicOrLessonIndex--;
                }
            } else {
                if (curTopicOrLessonIndex == 0) {
                    curTopicOrLessonIndex = book.lessons.size() - 1;
                } else {
                    curTopicOrLessonIndex--;
                }
            }
        }
        Integer lessonId;
        Integer topicId;
        if (book.type == 2 || book.type == 4) {
            Topic curTopic = book.topicList.get(curTopicOrLessonIndex);
            lessonId = curTopic.lessonId;
            topicId = curTopic.id;
        } else {
            lessonId = book.lessons.get(curTopicOrLessonIndex).id;
            topicId = 0;
        }

        networkManager.getHomeworkTypeList(lessonId, topicId, new RequestListener<HwTypeResponse>() {
            @Override
            public void onSuccess(HwTypeResponse result) {
                boolean needCycle = true;
                if (result.hwTypeAndModeList != null && !result.hwTypeAndModeList.isEmpty()) {
                    if (isNext) {
                        for (HwTypeAndMode item : result.hwTypeAndModeList) {
                            if (item.mode == 1 && acceptHwTypeList.contains(item.type)) {
                                getLessonDetailData(lessonId, topicId, item);
                                needCycle = false;
                                break;
                            }
                        }
                    } else {
                        for (int i = result.hwTypeAndModeList.size() - 1; i >= 0; i--) {
                            HwTypeAndMode item = result.hwTypeAndModeList.get(i);
                            if (item.mode == 1 && acceptHwTypeList.contains(item.type)) {
                                getLessonDetailData(lessonId, topicId, item);
                                needCycle = false;
                                break;
                            }
                        }
                    }
                }
                if (needCycle) {
                    cycleNextOrPrevTopicOrLesson(isNext);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    /**
     * Posted to EventBus to ask this screen to step forward when isNext is true, or backward when
     * it is false.
     */
    public static class PrevOrNextEvent extends EventConsts.BaseEvent {
        boolean isNext;

        public PrevOrNextEvent(boolean isNext) {
            this.isNext = isNext;
        }
    }


    /**
     * Holder for the add-all-to-MoErDuo panel. It stays null when no lesson audio was handed over.
     */
    AddAllToMoErDuoStateHolder addAllToMoErDuoStateHolder = null;

    /**
     * Holder for the type-and-mode picker, set in onCreate before any list item can be tapped.
     */
    HwTypeModeSelectStateHolder hwTypeModeSelectStateHolder = null;

    public interface HwTypeAndModeClickListener {
        void onClick(HwTypeAndMode hwTypeAndMode);
    }

    public interface ClickListener {
        void onClick();
    }
}
