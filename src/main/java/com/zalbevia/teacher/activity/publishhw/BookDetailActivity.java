/*
 * Shows one textbook's lessons and topics as an expandable checklist, and turns the teacher's
 * chosen topics into a homework preview or a publish step. Start trims the GradeBook's topics to a
 * few fields and keeps it in a static slot instead of the Intent; onCreate reads the extras, sets
 * the title, wires the buttons and fills the list either from getBookDetail or, for publishType 6,
 * from the passed GradeBook. Each checkSelectTopicEvent sets hwType from the first checked topic
 * through topicHwTypeMap, and hwType then drives the preview type and the default homework title.
 * Preview checks compatibility, downloads the homework files and opens HwBaseActivity; publish
 * either hands off to PublishHwModule or posts BookSelectedEvent and closes. onDestroy clears the
 * static slot.
 */
package com.zalbevia.teacher.activity.publishhw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.VAPPSdk.react_native.module.biz.PublishHwModule;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.hw.HwBaseActivity;
import com.zalbevia.teacher.adapter.BookDetailListAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.consts.HwTypeConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.manager.vo.BookSelectResult;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.BookDetailResponse;
import com.zalbevia.teacher.response.HwDetailResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.GradeBook;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.LastPublishBook;
import com.zalbevia.teacher.response.vo.Lesson;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * 教材详情页，发布作业时选择教材后进入
 */
public class BookDetailActivity extends BaseActivity {

    //从其他页面过来所传递的参数类型
    public static final String INTENT_BOOKTYPE = "INTENT_BOOKTYPE";
    /**
     * Read in onCreate with a default of 1; the values 4, 6 and 8 change the title source, the
     * preview type, the visible buttons and whether history is saved.
     */
    public static final String INTENT_PUBLISHTYPE = "INTENT_PUBLISHTYPE";
    public static final String INTENT_BOOKINFO = "INTENT_BOOKINFO";
    /**
     * When true, a successful publish goes to the publish settings page through PublishHwModule,
     * and this screen stays open instead of posting BookSelectedEvent.
     */
    public static final String INTENT_IS_SELECT_IN_ADVANCE = "INTENT_IS_SELECT_IN_ADVANCE";
    // 入口类型
    public static final String INTENT_ENTRANCE_TYPE = "INTENT_ENTRANCE_TYPE";
    //从RN的页面传过来
    public static final String INTENT_FROM_RN = "INTENT_FROM_RN";

    //不通过Intent传递 直接用静态变量传递 页面销毁时清空
    private static GradeBook gradeBook;

    /**
     * 6 means the lessons come from the passed gradeBook, with the title taken from bookInfo; 8
     * means preview only, so the publish button is hidden. In both cases no history is saved. 4
     * forces previewType 1 and the TRAIN_EAR title prefix.
     */
    public int publishType;
    /**
     * Defaults to Book.TYPE_DUB; used only for the saved history and for the fallback title when
     * the book has no info.
     */
    public byte bookType;
    /**
     * Used as the title only when publishType is 6; an empty value falls back to a string
     * resource.
     */
    public String bookInfo;

    /**
     * Null when the caller gave none: onCreate turns its -1 default back into null. It is passed
     * on to PublishHwModule and to the preview screen.
     */
    private Integer entranceType;

    /**
     * Holds this activity, so the publish callback can hand it to
     * PublishHwModule.jumpToPublishSetting.
     */
    private BaseActivity currentContext;

    //当前作业
    private Homework homework;

    /**
     * Keeps the last successful getBookDetail result, so a failed retry shows the no-network hint
     * only while nothing has loaded yet.
     */
    private BookDetailResponse bookDetailResponse;

    /**
     * Maps topic type to homework type; initTopicHwType fills it before any topic can be checked.
     */
    private Map<Byte, Byte> topicHwTypeMap;

    private TextView totalTextView;
    private View publishContainer;

    /**
     * Visible only when both the preview and publish buttons are shown.
     */
    private ImageView btnDivider;

    /**
     * Filled by initExpandableListView, with bookDetailListAdapter as its adapter.
     */
    private ExpandableListView expandableListView;

    //是否提前选书，提前选书时发布会跳转到发布设置页
    private boolean isSelectInAdvance = false;

    //作业类型；
    public byte hwType;

    /**
     * First checked topic as of the last selection event; it is left unchanged when the selection
     * becomes empty, and only hwType is reset.
     */
    private Topic topic;

    /**
     * Holds the lessons and the checked state; every count, checked id list and checked lesson
     * used by the buttons comes from here.
     */
    private BookDetailListAdapter bookDetailListAdapter;

    /**
     * Retry action for the no-network hint: it hides the hint and reloads the list.
     */
    private View.OnClickListener hintListener;

    /**
     * Closes this screen on any BookSelectedEvent, including the one the publish button posts on
     * its non-advance path.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.BookSelectedEvent event) {
        finish();
    }

    /**
     * Recomputes hwType after the checked topics change. With nothing checked, hwType drops to 0.
     * Otherwise the first checked topic decides: a first topic of type 7, for example, gives
     * hwType 10.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.checkSelectTopicEvent event) {

        // The later checks read only the first element, so a mixed selection takes its type from
        // whichever topic the adapter lists first.
        List<Topic> topics = bookDetailListAdapter.getCheckedTopic();
        if (topics.size() == 0) {
            this.hwType = 0;
        }
        if (topics.size() >= 1) {
            this.topic = topics.get(0);
            this.hwType = topicHwTypeMap.get(this.topic.type);

        }

    }

    /**
     * Shorthand with no bookInfo, no early selection, no entrance type and not from RN.
     */
    public static void Start(Context context, GradeBook gradeBook, byte bookType, int publishType) {
        BookDetailActivity.Start(context, gradeBook, bookType, publishType, null, false, null, false);
    }

    /**
     * The caller's GradeBook is trimmed in place before it is stored. The static slot is shared by
     * every instance, so a later Start replaces it, and onDestroy clears it.
     */
    public static void Start(Context context, GradeBook gradeBook, byte bookType, int publishType, String bookInfo, boolean isSelectInAdvance, Integer entranceType, boolean fromRn) {
        // Runs before the static assignment, so the screen only ever sees topics holding id, type,
        // questionCount and foreignTitle.
        simplifyGradeBook(gradeBook);

        Intent intent = new Intent(context, BookDetailActivity.class);
        BookDetailActivity.gradeBook = gradeBook;
        intent.putExtra(INTENT_BOOKTYPE, bookType);
        intent.putExtra(INTENT_PUBLISHTYPE, publishType);
        intent.putExtra(INTENT_BOOKINFO, bookInfo);
        intent.putExtra(INTENT_IS_SELECT_IN_ADVANCE, isSelectInAdvance);
        // A null entranceType carries no value, so getIntExtra in onCreate returns its -1 default
        // and the field ends up null again.
        intent.putExtra(INTENT_ENTRANCE_TYPE, entranceType);
        intent.putExtra(INTENT_FROM_RN, fromRn);

        context.startActivity(intent);

    }

    // 题目只保留 id、type、questionCount、foreignTitle 字段
    private static void simplifyGradeBook(GradeBook gradeBook) {
        // Does nothing when there is no book or no lessons; lessons without topics keep their
        // existing lists.
        if (gradeBook.book == null || DataUtils.isListEmpty(gradeBook.book.lessons)) return;
        for (Lesson lesson : gradeBook.book.lessons) {
            if (DataUtils.isListEmpty(lesson.topics)) continue;
            // Each lesson gets a new list of stripped Topic copies in the same order; all other
            // topic fields are dropped from the caller's object.
            ArrayList<Topic> topicList = new ArrayList<>();
            for (Topic topic : lesson.topics) {
                Topic reqTopic = new Topic();
                reqTopic.id = topic.id;
                reqTopic.type = topic.type;
                reqTopic.questionCount = topic.questionCount;
                reqTopic.foreignTitle = topic.foreignTitle;
                topicList.add(reqTopic);
            }
            lesson.topics = topicList;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentContext = this;
        setContentView(R.layout.te_activity_bookdetail);

        // Shared manager that receives the built homework and later downloads its files.
        homeworkManager = HomeworkManager.GetInstance(BookDetailActivity.this);
        Intent intent = getIntent();
        bookType = intent.getByteExtra(INTENT_BOOKTYPE, Book.TYPE_DUB);
        publishType = intent.getIntExtra(INTENT_PUBLISHTYPE, 1);
        bookInfo = intent.getStringExtra(INTENT_BOOKINFO);
        // -1 stands for "no entrance type" and becomes null on the next line, because a null
        // Integer is what Start passes when there is none.
        entranceType = intent.getIntExtra(INTENT_ENTRANCE_TYPE, -1);
        entranceType = entranceType == -1 ? null : entranceType;
        fromRn = intent.getBooleanExtra(INTENT_FROM_RN, false);
        isSelectInAdvance = intent.getBooleanExtra(INTENT_IS_SELECT_IN_ADVANCE, false);
        // Without the static gradeBook, as when the screen is started other than through Start or
        // after it was cleared, the screen closes before anything reads it.
        if (gradeBook == null) {
            finish();
            return;
        }

        // Except for type 6, the title comes from the book's info, or else from bookType; a
        // bookType matching none of the four cases leaves the title unset.
        if (publishType != 6) {
            if (publishType != 8) {
                // Book history is recorded for every publish type except 6 and 8.
                TeacherManager.GetInstance(BookDetailActivity.this).saveBookHistory(gradeBook, bookType, publishType);
            }
            if (gradeBook.book.info != null) {
                setTitle(gradeBook.book.info);
            } else {
                if (bookType == Book.TYPE_HORIZONTAL_IMAGE_READ)
                    setTitle(HwTypeConsts.LISTEN_READ);
                else if (bookType == Book.TYPE_DUB)
                    setTitle(HwTypeConsts.VIDEO_DUB);
                else if (bookType == Book.TYPE_CLICK_READ)
                    setTitle(HwTypeConsts.CLICK_READ);
                else if (bookType == Book.TYPE_MIX)
                    setTitle(HwTypeConsts.MIX);
            }
        } else {
            // Type 6 titles come from the caller's bookInfo, with a string resource when it is
            // empty.
            if (StringUtils.isNotEmpty(bookInfo)) {
                setTitle(bookInfo);
            } else {
                setTitle(Utils.getApp().getString(R.string.te_string_id505));
            }
        }

        // Must run before the list can raise selection events, since those events read
        // topicHwTypeMap.
        initTopicHwType();

        addBackBtn();

        totalTextView = (TextView) findViewById(R.id.bookdetail_total_text);
        publishContainer = findViewById(R.id.bookdetail_publish_container);
        previewBtn = (TextView) findViewById(R.id.bookdetail_preview_btn);
        publishBtn = (TextView) findViewById(R.id.bookdetail_publish_btn);
        btnDivider = (ImageView) findViewById(R.id.bookdetail_btn_divider);
        collectionBtn = (ImageButton) findViewById(R.id.header_rightbtn);
        // Sends the current collection state to the server and flips it only on success. On
        // failure the icon and flag stay as they were. A toast appears only when the book is
        // added.
        collectionBtn.setOnClickListener((v) -> {
            showLoading(null, STYLE_TRANSPARENT);
            networkManager.createOrDeleteBookCollection(gradeBook.bookId, isCollectionBook, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    hideLoading();
                    // 切换收藏状态
                    isCollectionBook = !isCollectionBook;
                    if (isCollectionBook) {
                        collectionBtn.setImageResource(R.drawable.ic_collection_s);
                        ToastUtils.showShort("添加到置顶成功");
                    } else {
                        collectionBtn.setImageResource(R.drawable.ic_collection_n);
                    }
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    hideLoading();
                    networkManager.handleNetworkFailure(e, t);
                }
            });
        });

        // Preview flow: validate the selection, build a preview homework on the server, check
        // compatibility, then download files and open the preview.
        previewBtn.setOnClickListener((v) -> {
            // An empty question count is rejected unless hwType is 7 or 8. Topic type 5 maps to 8,
            // so such topics may preview with zero questions. The next check still needs at least
            // one checked topic.
            if ((bookDetailListAdapter.getQuestionCount() == 0) && hwType != 7 && hwType != 8) {
                showText(Utils.getApp().getString(R.string.te_string_id506));
                return;
            }

            if (bookDetailListAdapter.getCheckedTopicIds().size() == 0) {
                showText(Utils.getApp().getString(R.string.te_string_id506));
                return;
            }

            showLoading(Utils.getApp().getString(R.string.te_string_id508), STYLE_TRANSPARENT);
            // The publish button is disabled while the preview request runs; both callbacks
            // re-enable it.
            publishBtn.setClickable(false);
            hideHintView();
            // 根据发布类型和作业类型计算预览参数
            int previewType = 2;
            // previewType worked through: publishType 8 with hwType 11 gives 4, with 7 or 8 gives
            // 1, otherwise 2; publishType 4 always gives 1; any other publishType gives 4 for
            // hwType 11 and 2 otherwise.
            if (publishType == 8) {
                if (hwType == 11) {
                    previewType = 4;
                } else if (hwType == 7 || hwType == 8) {
                    previewType = 1;
                }
            } else if (publishType == 4) {
                previewType = 1;
            } else {
                if (hwType == 11) {
                    previewType = 4;
                }
            }
            ArrayList<Integer> checkedExercise = bookDetailListAdapter.getCheckedTopicIds();
            networkManager.getHomeworkPreview(hwType, (byte) previewType, Utils.getApp().getString(R.string.te_string_id391), checkedExercise, null, null, new RequestListener<HwDetailResponse>() {
                @Override
                public void onSuccess(HwDetailResponse response) {
                    hideLoading();
                    // Stops here if the screen was destroyed while the request ran, because
                    // onDestroy nulls gradeBook.
                    if (gradeBook == null) return;
                    response.homework.gradeId = gradeBook.gradeId;
                    response.homework.bookId = gradeBook.bookId;
                    // Stored in the field, but getHomeworkFiles replaces it with the manager's
                    // copy after the download.
                    homework = response.homework;
                    if (homework.topics != null && homework.topics.size() > 0) {
                        BookSelectResult nativeBookSelectResult = new BookSelectResult();
                        nativeBookSelectResult.bookName = gradeBook.book.info;
                        nativeBookSelectResult.bookLessons = bookDetailListAdapter.getCheckedLessonList();
                        nativeBookSelectResult.bookPages = bookDetailListAdapter.getCheckedTopic();
                        homework.nativeBookSelectResult = nativeBookSelectResult;
                        homeworkManager.setHomework(homework);
                        // Only a homework that passes the compatibility check goes on to the file
                        // download.
                        if (!homeworkManager.checkCompatibility()) {
                            showText(Utils.getApp().getString(R.string.te_string_id510));
                        } else {
                            getHomeworkFiles();
                        }
                    } else {
                        showText(Utils.getApp().getString(R.string.te_string_id511));
                    }
                    publishBtn.setClickable(true);
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    networkManager.handleNetworkFailure(e, t);
                    hideLoading();
                    publishBtn.setClickable(true);
                }
            });
        });
        // Publish flow: the same validation as preview, but it builds the homework with a
        // different string, sets the default title, and hands the homework on without downloading
        // files.
        publishBtn.setOnClickListener((v) -> {
            if ((bookDetailListAdapter.getQuestionCount() == 0) && hwType != 7 && hwType != 8) {
                showText(Utils.getApp().getString(R.string.te_string_id506));
                return;
            }
            if (bookDetailListAdapter.getCheckedTopicIds().size() == 0) {
                showText(Utils.getApp().getString(R.string.te_string_id506));
                return;
            }
            showLoading(null, STYLE_TRANSPARENT);
            // The preview button is disabled while the request runs; every result path re-enables
            // it.
            previewBtn.setClickable(false);
            hideHintView();

            // Unlike preview, publishType 8 is not treated specially here, because that type hides
            // this button: 4 gives 1, hwType 11 gives 4, and anything else gives 2.
            int previewType = 2;
            if (publishType == 4) {
                previewType = 1;
            } else {
                if (hwType == 11) {
                    previewType = 4;
                }
            }
            ArrayList<Integer> checkedExercise = bookDetailListAdapter.getCheckedTopicIds();
            networkManager.getHomeworkPreview(hwType, (byte) previewType, Utils.getApp().getString(R.string.te_string_id291), checkedExercise, null, null, new RequestListener<HwDetailResponse>() {
                @Override
                public void onSuccess(HwDetailResponse response) {
                    hideLoading();
                    if (gradeBook == null) return;
                    response.homework.gradeId = gradeBook.gradeId;
                    response.homework.bookId = gradeBook.bookId;

                    Homework homework = response.homework;

                    if (homework.topics != null && homework.topics.size() > 0) {
                        // The title must be set before the homework goes to the manager and the
                        // publish module, since they receive this same object.
                        homework.info = getDefaultTitle();
                        BookSelectResult nativeBookSelectResult = new BookSelectResult();
                        nativeBookSelectResult.bookName = gradeBook.book.info;
                        nativeBookSelectResult.bookLessons = bookDetailListAdapter.getCheckedLessonList();
                        nativeBookSelectResult.bookPages = bookDetailListAdapter.getCheckedTopic();
                        homework.nativeBookSelectResult = nativeBookSelectResult;
                        homeworkManager.setHomework(homework);
                        if (!homeworkManager.checkCompatibility()) {
                            showText(Utils.getApp().getString(R.string.te_string_id510));
                            previewBtn.setClickable(true);
                        } else {
                            previewBtn.setClickable(true);
                            // An early selection or publishType 6 sends the homework to the
                            // publish settings page and keeps this screen. Otherwise the event
                            // tells earlier screens a book was chosen, and this screen finishes.
                            if (isSelectInAdvance || publishType == 6) {
                                PublishHwModule.setHomework(homework, entranceType);
                                PublishHwModule.jumpToPublishSetting(currentContext, fromRn);
                            } else {
                                EventManager.GetInstance().post(new EventConsts.BookSelectedEvent());
                                finish();
                            }
                        }
                    } else {
                        showText(Utils.getApp().getString(R.string.te_string_id511));
                        hideLoading();
                        previewBtn.setClickable(true);
                    }
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    networkManager.handleNetworkFailure(e, t);
                    hideLoading();
                    previewBtn.setClickable(true);
                }
            });
        });

        // Retry path from the no-network hint; it shows loading again before reloading.
        hintListener = (v) -> {
            hideHintView();
            showLoading(null);
            updateExpandableListView();
        };


        // Starts the total at 0 until questions are checked.
        totalTextView.setText(String.format(Utils.getApp().getString(R.string.te_string_id388), 0));

        // The adapter must exist before updateExpandableListView fills it, so this order is
        // required.
        initExpandableListView();
        showLoading(null);
        updateExpandableListView();
        updateBottomBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears the shared static book so later screens cannot see a stale one.
     */
    @Override
    protected void onDestroy() {
        gradeBook = null;
        super.onDestroy();
    }
    /**
     * Synced from the server's isCollection on load and flipped after each successful toggle.
     */
    private boolean isCollectionBook = false;

    private TextView previewBtn;
    private TextView publishBtn;
    /**
     * Type 8 is preview only, so it hides the publish button and the divider; every other type
     * shows both buttons.
     */
    private void updateBottomBtn(){
        if (publishType == 8) {
            previewBtn.setVisibility(View.VISIBLE);
            publishBtn.setVisibility(View.GONE);
            btnDivider.setVisibility(View.GONE);
        } else {
            previewBtn.setVisibility(View.VISIBLE);
            publishBtn.setVisibility(View.VISIBLE);
            btnDivider.setVisibility(View.VISIBLE);
        }
    }
    private ImageButton collectionBtn;
    /**
     * Shows the bottom bar, brings it above the list, and writes the adapter's current question
     * count into the total.
     */
    public void updateTotalTextView() {
        publishContainer.setVisibility(View.VISIBLE);
        publishContainer.bringToFront();
        totalTextView.setText(String.format(Utils.getApp().getString(R.string.te_string_id388), bookDetailListAdapter.getQuestionCount()));
    }

    HomeworkManager homeworkManager;

    //初始化题目列表
    private void initExpandableListView() {
        expandableListView = (ExpandableListView) findViewById(R.id.bookdetail_listview);
        // The list is drawn in software rather than on a hardware layer.
        expandableListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The divider is added as a footer that cannot be selected, so it stays below the last
        // group.
        expandableListView.addFooterView(CommonUtils.GetListViewDivider(this), null, false);
        expandableListView.setGroupIndicator(null);
        // Starts empty; updateExpandableListView fills it.
        bookDetailListAdapter = new BookDetailListAdapter(this, new ArrayList<>());

        expandableListView.setOnGroupExpandListener(groupPosition -> {
        });

        expandableListView.setOnGroupCollapseListener(groupPosition -> {
        });

        expandableListView.setAdapter(bookDetailListAdapter);

        if (gradeBook != null && gradeBook.book != null) {
            // Reads the last published selection for this book from the "rn_storage" preferences,
            // under a key made of a prefix and the book id.
            String jsonStr = DataUtils.GetPreference(BookDetailActivity.this, "rn_storage", "last_published_book:" + gradeBook.book.id);
            if (StringUtils.isNotEmpty(jsonStr)) {
                // A bad stored value is logged and skipped, so the list still loads without the
                // previous selection.
                try {
                    LastPublishBook lastPublishBook = DataUtils.JsonStr2Obj(jsonStr, LastPublishBook.class);
                    if (lastPublishBook != null) {
                        bookDetailListAdapter.setLastPublishBook(lastPublishBook);
                    }
                } catch (Exception e) {
                    Log.e("BookDetailActivity", "获取上次发布数据失败: ", e);
                }
            }
        }
    }

    /**
     * Loads the lessons from the server, or for publishType 6 from the passed gradeBook with no
     * request and no collection button.
     */
    private void updateExpandableListView() {
        hideHintView();
        if (publishType != 6) {
            networkManager.getBookDetail(gradeBook.book.id, new RequestListener<BookDetailResponse>() {
                @Override
                public void onSuccess(BookDetailResponse response) {
                    bookDetailResponse = response;
                    hideLoading();
                    // Clearing before adding keeps a retry from duplicating the lessons.
                    bookDetailListAdapter.removeAllLesson();
                    bookDetailListAdapter.addInfo(bookDetailResponse.book.lessons);
                    bookDetailListAdapter.notifyDataSetChanged();
                    // The collection button appears only when the server reports a collection
                    // state.
                    if (bookDetailResponse.book.isCollection != null) {
                        isCollectionBook = bookDetailResponse.book.isCollection;
                        if (isCollectionBook) {
                            collectionBtn.setImageResource(R.drawable.ic_collection_s);
                        } else {
                            collectionBtn.setImageResource(R.drawable.ic_collection_n);
                        }
                        collectionBtn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(BaseException e, Throwable t) {
                    networkManager.handleNetworkFailure(e, t);
                    hideLoading();
                    // After an earlier successful load, a failure keeps the shown list and shows
                    // no hint.
                    if (bookDetailResponse == null) {
                        showHintView(R.drawable.bg_nonenet, hintListener);
                    }
                }
            });
        } else {
            // Type 6 uses the trimmed lessons the caller passed, so no network request or
            // collection state is involved.
            bookDetailListAdapter.removeAllLesson();
            bookDetailListAdapter.addInfo(gradeBook.book.lessons);
            bookDetailListAdapter.notifyDataSetChanged();
            hideLoading();
        }
    }

    /**
     * Builds the prefix from hwType, or TRAIN_EAR for publishType 4, then adds a suffix. Example:
     * publishType 1, hwType 4, first checked lesson info "Unit 1" gives VIDEO_DUB + ":" + "Unit
     * 1". An hwType of 0 or one with no case gives no prefix.
     */
    private String getDefaultTitle() {
        StringBuilder builder = new StringBuilder();
        if (publishType != 4) {
            if (hwType == 6) {
                builder.append(HwTypeConsts.CLICK_READ + ":");
            } else if (hwType == 3 || hwType == 5) {
                builder.append(HwTypeConsts.RECORD_VIDEO + ":");
            } else if (hwType == 4) {
                builder.append(HwTypeConsts.VIDEO_DUB + ":");
            } else if (hwType == 1 || hwType == 10 || hwType == 9) {
                builder.append(HwTypeConsts.LISTEN_READ + ":");
            } else if (hwType == 11) {
                builder.append(HwTypeConsts.MIX + ":");
            } else if (hwType == 8 || hwType == 7) {
                builder.append(HwTypeConsts.TRAIN_EAR + ":");
            }
        } else {
            builder.append(HwTypeConsts.TRAIN_EAR + ":");
        }

        // publishType 为 6 时用第一个有外文标题的题目作为作业名后缀，否则用第一个有名称的课程
        boolean titleIsNull = true;
        // Type 6 takes the first checked topic with a non-empty foreignTitle; the other types take
        // the first checked lesson whose info is not null.
        if (publishType == 6) {
            for (Topic t : bookDetailListAdapter.getCheckedTopic()) {
                if (StringUtils.isNotEmpty(t.foreignTitle)) {
                    builder.append(t.foreignTitle);
                    titleIsNull = false;
                    break;
                }
            }
        } else {
            for (Lesson lesson : bookDetailListAdapter.getCheckedLessonList()) {
                if (lesson.info != null) {
                    builder.append(lesson.info);
                    titleIsNull = false;
                    break;
                }
            }
        }

        // 没有后缀时去掉末尾的冒号
        if (titleIsNull) {
            // The colon is removed only when the first colon in the builder is also its final
            // character; a prefix that already holds a colon is left as it is.
            if (builder.length() > 0 && builder.indexOf(":") == builder.length() - 1) {
                builder.deleteCharAt(builder.lastIndexOf(":"));
            }
        }
        return builder.toString();
    }

    /**
     * Downloads the homework's files with a progress view, then opens the preview for the
     * manager's copy of the homework.
     */
    private void getHomeworkFiles() {
        showProgressView();
        updateProgressView(0);
        homeworkManager.downloadHwFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean success, List<BaseException> errors) {
                hideProgressView();
                if (success) {
                    // Reads the homework back from the manager, because the download works on the
                    // homework the manager holds.
                    homework = homeworkManager.getHomework();
                    if (homework != null && homework.topics != null && homework.topics.size() > 0) {
                        homework.info = getDefaultTitle();
                        homework.nativePublishType = publishType;
                        // Type 8 opens the preview in mode 2. Other types use mode 1 and also pass
                        // the entrance type and RN origin.
                        if (publishType == 8) {
                            HwBaseActivity.PreviewHomework(mActivity, homework, (byte) 2);
                        } else {
                            HwBaseActivity.PreviewHomework(mActivity, homework, (byte) 1, true, entranceType, fromRn);
                        }
                    } else {
                        showText(Utils.getApp().getString(R.string.te_string_id511));
                    }
                    hideLoading();
                } else if (errors != null && errors.size() > 0) {
                    networkManager.handleNetworkFailure(errors.get(0), null);
                } else {
                    showText(Utils.getApp().getString(R.string.te_string_id422));
                }
            }

            @Override
            public void onProgress(float progress) {
                updateProgressView(progress);
            }
        });
    }

    // 题目类型 -> 作业类型
    private void initTopicHwType() {
        // Several topic types share one homework type: 8, 9, 10, 11 and 13 all map to 11, and 1
        // and 4 both map to 1.
        topicHwTypeMap = new HashMap<>();
        topicHwTypeMap.put((byte) 1, (byte) 1);
        topicHwTypeMap.put((byte) 7, (byte) 10);
        topicHwTypeMap.put((byte) 6, (byte) 9);
        topicHwTypeMap.put((byte) 2, (byte) 4);
        topicHwTypeMap.put((byte) 3, (byte) 6);
        topicHwTypeMap.put((byte) 8, (byte) 11);
        topicHwTypeMap.put((byte) 9, (byte) 11);
        topicHwTypeMap.put((byte) 10, (byte) 11);
        topicHwTypeMap.put((byte) 13, (byte) 11);
        topicHwTypeMap.put((byte) 11, (byte) 11);
        topicHwTypeMap.put((byte) 5, (byte) 8);
        topicHwTypeMap.put((byte) 4, (byte) 1);

    }

    /**
     * Gives the homework type for a topic, using the same mapping that sets hwType.
     */
    public byte getHwtypeByTopic(Topic topic) {
        return topicHwTypeMap.get(topic.type);
    }

    /**
     * With nothing selected (hwType 0), any topic is accepted. Otherwise the topic must map to the
     * current hwType: with hwType 11, type 9 passes and type 2, which maps to 4, does not.
     */
    public boolean checkTopicHwType(Topic topic) {
        if (hwType == 0) return true;
        return hwType == topicHwTypeMap.get(topic.type);
    }

    /**
     * True for topic types 2, 5 and 4, which map to homework types 4, 8 and 1.
     */
    public boolean checkRadioTopicHwtype(Topic topic) {
        return topic.type == 2 || topic.type == 5 || topic.type == 4;
    }


    // 是否从RN传过来的
    private boolean fromRn = false;

    public static final String INTENT_GRADEBOOK = "INTENT_GRADEBOOK";
}
