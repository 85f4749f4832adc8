/*
 * Lets a teacher compose and publish one homework of the kind chosen by the intent's type extra: a
 * book or ear-training package, a video, pictures, a micro-lesson, a custom listening lesson or a
 * question-bank exercise. onCreate reads the extras, sets up homework and hwConfig in initData,
 * then builds the form header, which holds the title, description, recorded clips, deadline and a
 * per-type content block, and attaches it to the class-selection RecyclerView. EventBus handlers
 * and onActivityResult feed in selected books, settings, micro-lesson content, covers and pictures
 * while the screen is open. The publish button validates the form in createHomework and routes by
 * homework.type to one of four publish methods, each handing the data to HomeworkManager. Each
 * publish method also stores hwConfig in preferences, keyed by publish type and homework type, so
 * readCache can restore it next time.
 */
package com.zalbevia.teacher.activity.publishhw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.HWSettingActivity;
import com.zalbevia.teacher.activity.TabActivity;
import com.zalbevia.teacher.activity.hw.HwBaseActivity;
import com.zalbevia.teacher.activity.questionBank.QBPreviewManager;
import com.zalbevia.teacher.adapter.clazz.ClassSelectAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.consts.HwTypeConsts;
import com.zalbevia.teacher.listener.RecordListener;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.MediaManager;
import com.zalbevia.teacher.manager.RecordManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.GradeClassListResponse;
import com.zalbevia.teacher.response.IdResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.Book;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.HwConfig;
import com.zalbevia.teacher.response.vo.Lesson;
import com.zalbevia.teacher.response.vo.PublishHwConfig;
import com.zalbevia.teacher.response.vo.TopicContent;
import com.zalbevia.teacher.response.vo.TopicContents;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.PermissionUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.view.ConfirmTextDialog;
import com.zalbevia.teacher.view.ImagePreviewDialog;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.teacher.view.weiKeContent.WeiKeContentData;
import com.zalbevia.teacher.view.weiKeContent.WeiKeContentView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the deadline picker's OnDateSetListener, and as ConfirmTextDialog's listener so that
 * onInput can create a new lesson for the custom listening book.
 */
public class MixPublishActivity extends BaseActivity implements OnDateSetListener, ConfirmTextDialog.OnConfirmListener {

    /**
     * Extra keys written by the static Start methods and read back in onCreate and initData; the
     * book and the publish config travel as JSON strings, not as parcelables.
     */
    private static final String INTENT_TYPE = "INTENT_TYPE";
    private static final String INTENT_CUSTOMLISTEN_BOOK = "INTENT_CUSTOMLISTEN_BOOK";
    private static final String INTENT_HAS_SELECTED_BOOK = "INTENT_HAS_SELECTED_BOOK";
    private static final String INTENT_PUBLISH_HW_CONFIG = "INTENT_PUBLISH_HW_CONFIG";
    /**
     * Holds one of the TYPE_* values below, read from the intent in initData; a missing extra
     * gives 0, which matches no case in the switches, so only the default branches run.
     */
    public int publishType = 0;

    /**
     * Pattern comes from a string resource; getDateToString uses it to render the picked deadline
     * in dateTextView.
     */
    SimpleDateFormat sf = new SimpleDateFormat(Utils.getApp().getString(R.string.te_string_id2521)); //设置时间格式，根据自己的格式来设置

    /**
     * Values for publishType, passed to Start and compared throughout to pick the title, the
     * visible content container and the validation path.
     */
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_PICTURE = 3;
    public static final int TYPE_TRAINEAR = 4;
    public final static int TYPE_MICROLESSON = 5;
    public final static int TYPE_CUSTOM_LISTEN = 6;
    public final static int TYPE_QB_EXERCISE = 7;
    public final static int TYPE_ONLY_PREVIEW = 8;

    /**
     * RecordAdapter shows an extra "record" row only while fewer clips than this exist: with 2
     * clips getCount returns 3 rows, with 3 clips it returns 3 and recording stops being offered.
     */
    private static final int MAX_RECORD_COUNT = 3;
    /**
     * Same rule for the picture grid: with 0 pictures the grid shows 1 add cell, with 3 pictures
     * it shows 3 image cells and no add cell.
     */
    private static final int MAX_PICTURE_COUNT = 3;

    /**
     * Configured once in initListHeaderView; its minimum time is reset on every click of
     * dateTextView before a dialog is built from it.
     */
    TimePickerDialog.Builder timeBuilder;

    /**
     * Both live in the list header; the publish methods read and trim their text, and setupUI
     * clears their focus when other views are touched.
     */
    private EditText titleEditText, hwDescEditText;
    private TextView dateTextView;
    /**
     * Visible only while a deadline is shown; clicking it resets minPublishTime to 0 and empties
     * dateTextView.
     */
    private View dateClearTextView;

    /**
     * Confirm clicks need no handling here; this screen acts only on the typed-input callback
     * below.
     */
    @Override
    public void onConfirm(int i) {

    }

    /**
     * Creates a new lesson on the server under customListenBook with the typed name, then shows it
     * as a selectable lesson row; nothing happens when no custom listening book was passed in.
     */
    @Override
    public void onInput(String input) {
        if (customListenBook == null) {
            return;
        }
        // Transparent loading blocks input until the request returns; both callbacks hide it.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.createLesson("", customListenBook.id, input, new RequestListener<IdResponse>() {
            @Override
            public void onSuccess(IdResponse response) {
                hideLoading();
                Lesson lesson = new Lesson();
                // The response id is narrowed to int to fit Lesson.id.
                lesson.id = (int) response.id;
                lesson.info = input;
                ArrayList<Lesson> lessons = customListenBook.lessons;
                lessons.set(0, lesson);
                // View type 2 is the lesson-row type that addNewData uses; addNewData passes true
                // only for the final lesson, so the new row gets false.
                ClassSelectAdapter.ItemData itemData = new ClassSelectAdapter.ItemData((byte) 2, lesson, false);
                //新课时插入到第一个课时项的位置
                int insertPos = 0;
                // Finds the first existing lesson row; if the adapter holds none, insertPos stays
                // 0 and the row goes to the top of the data.
                for (int i = 0; i < classSelectAdapter.getData().size(); i++) {
                    if (((ClassSelectAdapter.ItemData) classSelectAdapter.getItem(i)).viewType == 2) {
                        insertPos = i;
                        break;
                    }
                }
                classSelectAdapter.addData(insertPos, itemData);
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                hideLoading();
                // Failure leaves the list untouched and lets the network manager report the error.
                networkManager.handleNetworkFailure(exception, t);
            }
        });
    }

    /**
     * 选中班级列表
     */
    private RecyclerView classRecyclerView;
    /**
     * Data items are class rows (view type 1), one separator row (type 3) and lesson rows (type
     * 2); the header is the whole form and the footer a spacer.
     */
    private ClassSelectAdapter classSelectAdapter;

    /**
     * Parent of the four content containers below; initHwContentView makes at most one of them
     * visible, or hides this parent for custom listening.
     */
    private RelativeLayout selectContentContainer;
    private View bookContainer;
    private View videoContainer;
    private View pictureContainer;
    private View microlessonContainer;

    // select book view
    private TextView addBookTextView;
    /**
     * Shown in place of addBookTextView once a homework package is known; filled by
     * updateBookContentView or initQBBookContent.
     */
    private View selectedBookContainer;
    private ImageView bookCoverImage;
    private ImageView bookIndicatorImage;
    private TextView indicatorTextView;
    private TextView bookNameTextView;
    private TextView bookUnitTextView;
    private TextView bookPageTextView;
    private View bookPreviewBtn;
    /**
     * Nested scroll area inside the RecyclerView header; its touch listener keeps the RecyclerView
     * from taking over the gesture.
     */
    private ScrollView bookUnitPageScrollView;

    //select video view
    private View addVideoView;
    /**
     * Swapped with addVideoView in onResume depending on whether the video file exists on disk.
     */
    private View selectedVideoContainer;
    private ImageView videoPreviewImage;
    private View videoPlayBtn;
    private View videoRepick;

    //select record view
    private ListView recordListView;
    /**
     * Owns the list of recorded clip paths, which every publish method passes on as the audio
     * description.
     */
    private RecordAdapter recordAdapter;

    //select picture view
    private GridView pictureGridView;
    /**
     * Created only for TYPE_PICTURE in initPictureContent; publishCustomHomework checks it for
     * null to tell picture from video homework.
     */
    private AddPictureAdapter addPictureAdapter;

    /**
     * Null until the first AddMicroLessonEvent; publishMicroLessonHomework refuses to publish
     * while it is null or empty.
     */
    private List<WeiKeContentData> weiKeContentDataList;

    /**
     * Overlay shown while a clip is recording; initRecordView brings it to the front.
     */
    private View recordView;

    /**
     * The homework being published. For video, picture and micro-lesson it is created in initData;
     * for custom listening and question-bank exercise it comes from HomeworkManager; for book and
     * ear-training it stays null until a book is selected.
     */
    private Homework homework;

    /**
     * Settings sent to the server with the homework; loaded by readCache, replaced by an explicit
     * config from the intent or by UpdateHwSettingEvent, and saved by writeCache on publish.
     */
    private HwConfig hwConfig;

    private InputMethodManager imm;

    /**
     * Snapshot of the checked classes taken when publish is clicked; the publish methods turn it
     * into the list of class ids.
     */
    private List<Clazz> publishClasses;

    /**
     * Created on the thread running onCreate; used to delay the record-stop check by 100 ms.
     */
    private Handler handler;

    //当前是否可以发布，默认为false，当为视频及图片作业并且没有选中视频或者图片时，不可以点击发送
    private boolean canPublish = false;

    //当前录音按钮是否正在被点击（手指和录音io同时创建）
    private boolean isRecordBtnTouching = false;

    //当前录音按钮是否正在录音
    private boolean recordStarted = false;

    //当前列表是否正在被滑动，在录音过程中如果出发滑动，则结束录音
    private boolean isListViewMoving = false;


    // 选定日期的最小日期
    private long minPublishTime;
    /**
     * Set from minPublishTime only when dateTextView shows a date, otherwise null; passed to every
     * publish call.
     */
    private Long deadLine;

    //教师首页是否允许作业公开（老师端选择）
    private boolean teacherEnableHwShow;
    /**
     * Parsed from the intent; when present, its id becomes homework.bookId and its lessons are
     * appended to the class list as selectable rows.
     */
    public Book customListenBook;


    /**
     * -1 means no answer type has been chosen; the three type buttons set 1, 2 or 8, and
     * publishing is blocked while it is still -1.
     */
    private byte microLessonAnswerType = -1;

    private LinearLayout microlessonCoverImageLl;
    /**
     * A cover is either a remote URL picked from the default covers or a local file from the
     * album; the views and the click handler prefer the remote path when both are set.
     */
    private String microLessonCoverImageRemotePath;
    private String microLessonCoverImageLocalPath;

    /**
     * Shared upload manager passed to every publish call and cancelled in onDestroy.
     */
    private UploadFileManager uploadFileManager;
    private View publishBtn;

    //作业发布数据传递
    private PublishHwConfig publishHwConfig;


    /**
     * Clears files left over from an earlier attempt before opening the screen: book and
     * ear-training also reset the shared homework and delete audio descriptions, video deletes
     * audio and the topic video, picture deletes audio and topic images. Other types launch
     * without cleanup.
     */
    public static void Start(Context context, final int type) {

        if (type == TYPE_BOOK || type == TYPE_TRAINEAR) {
            HomeworkManager.GetInstance(context).setHomework(null);
            deleteAudioFiles(context);
        }

        if (type == TYPE_VIDEO) {
            deleteAudioFiles(context);
            deleteVideoFiles(context);
        }

        if (type == TYPE_PICTURE) {
            deleteAudioFiles(context);
            deletePictureFiles(context);
        }

        // No book is passed, and hasBook false makes initData install this screen's own homework
        // in HomeworkManager.
        Start(context, type, null, false);
    }

    public static void Start(Context context, final int type, Book book, boolean hasBook) {
        // Forwards with no publish config, so initData falls back to the cached settings.
        Start(context, type, book, hasBook, null);
    }

    /**
     * The book and the config are turned into JSON strings so they fit plain string extras;
     * onCreate and initData parse them back with DataUtils.JsonStr2Obj.
     */
    public static void Start(Context context, final int type, Book book, boolean hasBook, PublishHwConfig publishHwConfig) {
        Intent intent = new Intent(context, MixPublishActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_CUSTOMLISTEN_BOOK, DataUtils.Obj2JsonStr(book));
        intent.putExtra(INTENT_HAS_SELECTED_BOOK, hasBook);
        intent.putExtra(INTENT_PUBLISH_HW_CONFIG, DataUtils.Obj2JsonStr(publishHwConfig));
        context.startActivity(intent);
    }

    /**
     * Compares the main Looper with the calling thread's Looper; used in the debug logging around
     * recording.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Lists the folder that holds the audio description file and deletes each entry whose path
     * contains "hw_desc_" and whose name contains ".aac"; for example hw_desc_x.aac is removed
     * while notes.aac is kept.
     */
    public static void deleteAudioFiles(Context context) {
        String audioPath = HomeworkManager.GetInstance(context).getLocalHomeworkAudioDescPathNoHomeWork();
        File audioFile = new File(audioPath);
        File audioFolder = audioFile.getParentFile();
        for (File audio : audioFolder.listFiles()) {
            if (audio.getPath().contains("hw_desc_") && audio.getName().contains(".aac")) {
                audio.delete();
            }
        }
    }

    /**
     * Removes only the single topic video file, if it exists.
     */
    public static void deleteVideoFiles(Context context) {
        File videoFile = new File(HomeworkManager.GetInstance(context).getHwTopicVideoPath());
        if (videoFile.exists()) {
            videoFile.delete();
        }
    }

    /**
     * Deletes every file in the topic image folder whose path contains "img_hw_topic"; timestamped
     * copies made by getPathWithTimestamp keep the base name, so they match whenever the base path
     * does.
     */
    public static void deletePictureFiles(Context context) {
        String filePath = HomeworkManager.GetInstance(context).getHwTopicImgPath();
        File file = new File(filePath);
        File folder = file.getParentFile();
        for (File image : folder.listFiles()) {
            if (image.getPath().contains("img_hw_topic")) {
                image.delete();
            }
        }
    }

    /**
     * Playback start needs no UI change here; the play animation is started by the row click
     * itself.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.MediaStartEvent mediaStartEvent) {

    }

    /**
     * Resets the playing clip's animation to its first frame when playback ends; assumes the row
     * image holds an AnimationDrawable, as set in getView.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.MediaStopEvent mediaStopEvent) {
        if (recordAdapter.currentPlayingView != null) {
            AnimationDrawable ad = (AnimationDrawable) recordAdapter.currentPlayingView.getDrawable();
            ad.stop();
            ad.selectDrawable(0);
        }
    }

    /**
     * Takes the config edited in HWSettingActivity; it is used by the next publish and by the
     * deadline picker's minimum time.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.UpdateHwSettingEvent updateHwSettingEvent) {
        hwConfig = (HwConfig) updateHwSettingEvent.getData();
    }

    /**
     * Reacts to a book chosen elsewhere, which is stored in HomeworkManager. When there was no
     * homework yet, or the new homework type differs, the cached settings for the new type replace
     * hwConfig, and a notice is shown if an earlier homework was replaced.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.BookSelectedEvent bookSelectedEvent) {
        if (homeworkManager.getHomework() != null) {
            if (homework == null || homeworkManager.getHomework().type != homework.type) {
                hwConfig = readCache(publishType, homeworkManager.getHomework().type);
                if (homework != null) {
                    showText(Utils.getApp().getString(R.string.te_string_id523));
                }
                // For ear-training, homework types 7, 8 and 4 get translate set to 2 on the
                // freshly loaded config.
                if (publishType == TYPE_TRAINEAR) {
                    if (homeworkManager.getHomework().type == 7
                            || homeworkManager.getHomework().type == 8
                            || homeworkManager.getHomework().type == 4) {
                        hwConfig.translate = 2;
                    }
                }
            }
            // Runs even when the type is unchanged, so a new selection of the same type still
            // refreshes the card and reloads the classes.
            updateBookContentView(bookSelectedEvent);
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.AddMicroLessonEvent addMicroLessonEvent) {
        // Ignored while HomeworkManager holds no homework; updateMicroLessonView reads the
        // homework back from it.
        if (homeworkManager.getHomework() != null) {
            weiKeContentDataList = addMicroLessonEvent.weiKeContentDataList;
            updateMicroLessonView();
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.DefaultLiveCoverSelectEvent selectEvent) {
        // The event data is the chosen remote cover URL; any local cover path is left as is, and
        // the remote one wins in display.
        if (selectEvent.getData() != null) {
            microLessonCoverImageRemotePath = (String) selectEvent.getData();
            updateMicroLessonCoverImageViews();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initData sets publishType, homework and hwConfig, which every init method
        // reads, and initBasicView creates the adapter that initListHeaderView attaches the header
        // to.
        super.onCreate(savedInstanceState);
        // True when the caller already placed a selected book in HomeworkManager; initData then
        // keeps it and the book card is filled at once.
        boolean hasBook = getIntent().getBooleanExtra(INTENT_HAS_SELECTED_BOOK, false);
        publishHwConfig = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_PUBLISH_HW_CONFIG), PublishHwConfig.class);
        // Keeps the screen on while recording, uploading or filling the form.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_mixpublish);
        initData(hasBook);
        initHeaderView();
        initBasicView();
        initListHeaderView();
        initRecordView();
        updateClassListData();
        if (hasBook) {
            updateBookContentView(null);
        }

    }

    /**
     * Runs again after the video dialog's activity returns, so the file on disk decides the state:
     * if the topic video exists, publishing is enabled and its first frame is shown and saved as
     * the topic image.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (publishType == TYPE_VIDEO) {
            File videoFile = new File(homeworkManager.getHwTopicVideoPath());
            if (videoFile.exists()) {
                canPublish = true;
                Bitmap videoBitmap = MediaManager.getFirstVideoFrame(homeworkManager.getHwTopicVideoPath());
                // The saved frame is the topic image that publishCustomHomework sends for video
                // homework, since no picture adapter exists for that type.
                if (videoBitmap != null)
                    saveBitmapToFile(videoBitmap, homeworkManager.getHwTopicImgPath());
                addVideoView.setVisibility(View.GONE);
                videoPreviewImage.setImageBitmap(videoBitmap);
                selectedVideoContainer.setVisibility(View.VISIBLE);
            } else {
                // No video file means nothing to publish; the publish click shows a message
                // instead.
                canPublish = false;
                addVideoView.setVisibility(View.VISIBLE);
                selectedVideoContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops clip playback when the screen leaves the foreground.
        mediaManager.stopPlayAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels uploads still running when the screen is destroyed.
        uploadFileManager.cancel();
    }

    /**
     * Stores the picked time in minPublishTime, which becomes the deadline on publish and is
     * checked against reservation and repeat end times in createHomework.
     */
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        String text = getDateToString(millseconds);
        minPublishTime = millseconds;
        dateTextView.setText(text);
        dateClearTextView.setVisibility(View.VISIBLE);

    }


    /**
     * Chooses the homework and settings for publishType. Video, picture and micro-lesson build a
     * new Homework with types 5, 3 and 19, grade 0 and a default title from resources; custom
     * listening and question-bank exercise take the homework already in HomeworkManager; all
     * others start with no homework and an empty config.
     */
    private void initData(boolean hasBook) {
        handler = new Handler();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Uri.fromFile(new File(getCacheDir(), "cropped"));
        homeworkManager = HomeworkManager.GetInstance(this);
        uploadFileManager = UploadFileManager.getInstance();
        Intent intent = getIntent();
        publishType = intent.getIntExtra(INTENT_TYPE, 0);
        // Default for whether the homework may be shown publicly, from the teacher's preference,
        // true when unset; a non-null hwConfig.teacherEnableHwShow overrides it at publish time.
        teacherEnableHwShow = DataUtils.GetPreference(mActivity, "com_tiantian_teacher_setting", "CONFIG_TEACHER_DEFAULT_ENABLE_SHOW", true);
        //customListenBook
        customListenBook = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_CUSTOMLISTEN_BOOK), Book.class);

        switch (publishType) {
            case TYPE_VIDEO:
                homework = new Homework();
                homework.type = 5;
                homework.gradeId = 0;
                homework.info = Utils.getApp().getString(R.string.te_string_id524);
                hwConfig = readCache(TYPE_VIDEO, homework.type);
                break;
            case TYPE_PICTURE:
                homework = new Homework();
                homework.info = Utils.getApp().getString(R.string.te_string_id524);
                homework.type = 3;
                homework.gradeId = 0;
                hwConfig = readCache(TYPE_PICTURE, homework.type);
                break;
            case TYPE_MICROLESSON:
                homework = new Homework();
                homework.info = Utils.getApp().getString(R.string.te_string_id526);
                homework.type = 19;
                homework.gradeId = 0;
                hwConfig = readCache(TYPE_MICROLESSON, homework.type);
                break;
            case TYPE_CUSTOM_LISTEN:
                homework = homeworkManager.getHomework();
                // Requires HomeworkManager to already hold a homework for this type; homework.type
                // is read right away.
                hwConfig = readCache(TYPE_CUSTOM_LISTEN, homework.type);
                break;
            case TYPE_QB_EXERCISE:
                homework = homeworkManager.getHomework();
                hwConfig = readCache(TYPE_QB_EXERCISE, homework.type);
                break;
            default:
                hwConfig = new HwConfig();
        }

        // A config passed in the intent wins over the cached one.
        if (publishHwConfig != null && publishHwConfig.hwConfig != null) {
            hwConfig = publishHwConfig.hwConfig;
        }

        // Links the homework to the custom listening book; this needs homework to be non-null at
        // this point.
        if (customListenBook != null) {
            homework.bookId = customListenBook.id;
        }

        // Without a preselected book the shared homework is replaced by this screen's own, which
        // is null for book and ear-training, so no stale book is carried over.
        if (hasBook == false) {
            homeworkManager.setHomework(homework);
        }
    }

    /**
     * Sets the title for each publish type and turns the right header text into a settings button;
     * TYPE_ONLY_PREVIEW and unknown types keep the default title.
     */
    private void initHeaderView() {
        //设置Header
        addBackBtn();
        switch (publishType) {
            case TYPE_BOOK:
                setTitle(Utils.getApp().getString(R.string.te_string_id527));
                break;
            case TYPE_VIDEO:
                setTitle(Utils.getApp().getString(R.string.te_string_id529));
                break;
            case TYPE_PICTURE:
                setTitle(Utils.getApp().getString(R.string.te_string_id528));
                break;
            case TYPE_TRAINEAR:
                setTitle(Utils.getApp().getString(R.string.te_string_id530));
                break;
            case TYPE_MICROLESSON:
                setTitle(Utils.getApp().getString(R.string.te_string_id531));
                break;
            case TYPE_CUSTOM_LISTEN:
                setTitle(Utils.getApp().getString(R.string.te_string_id532));
                break;
            case TYPE_QB_EXERCISE:
                setTitle(Utils.getApp().getString(R.string.te_string_id533));
                break;
        }

        getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id96));
        // Settings need a homework type, so the button shows a message until a homework exists.
        getRightTextView().setOnClickListener(view -> {
            if (homework == null) {
                showText(Utils.getApp().getString(R.string.te_string_id535));
            } else {
                HWSettingActivity.Start(MixPublishActivity.this, hwConfig, homework.type, publishType);
            }
        });
    }

    /**
     * Creates the class adapter with empty data, loaded later by updateClassListData, and wires
     * the publish button's pre-checks before createHomework runs.
     */
    private void initBasicView() {
        //Initial
        classRecyclerView = findViewById(R.id.mixpublish_classrecyclerview);
        classRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        classSelectAdapter = new ClassSelectAdapter(this,
                R.layout.te_item_mixpublish,
                new ArrayList<>());
        //Send
        publishBtn = findViewById(R.id.mixpublish_publish);
        publishBtn.setOnClickListener(v -> {
            if (homework == null) {
                showText(Utils.getApp().getString(R.string.te_string_id535));
                return;
            }
            // Picture and video homework also need at least one picked picture or an existing
            // video, tracked by canPublish.
            if (publishType == TYPE_PICTURE || publishType == TYPE_VIDEO) {
                if (!canPublish) {
                    showText(Utils.getApp().getString(R.string.te_string_id537));
                    return;
                }
            }
            // Copies the checked classes at click time; an empty selection stops publishing with a
            // message.
            publishClasses = Collections.synchronizedList(classSelectAdapter.getCheckedClasses());
            if (publishClasses.isEmpty()) {
                showText(Utils.getApp().getString(R.string.te_string_id538));
                return;
            }
            // The deadline follows the visible text: picking a date sets both the text and
            // minPublishTime, and clearing empties both, so empty text means no deadline.
            if (!StringUtils.isEmpty(dateTextView.getText().toString())) {
                deadLine = minPublishTime;
            } else {
                deadLine = null;
            }
            createHomework();
        });
    }

    /**
     * Builds the form header: content block, title, description, recorded clips and deadline
     * picker, then adds it and a footer spacer to the class adapter.
     */
    private void initListHeaderView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.te_header_mixpublish, null);
        initHwContentView(headerView);

        titleEditText = headerView.findViewById(R.id.header_mixpublish_titledit);
        // Done or Enter closes the keyboard and returns true to consume the action, so no newline
        // or other action follows.
        titleEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideSoftKeyboard();
                imm.hideSoftInputFromWindow(titleEditText.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        // Prefills the title with the homework's default name; book and ear-training have no
        // homework yet and keep the field empty.
        if (homework != null) {
            titleEditText.setText(homework.info);
        }

        // Deletes the scratch recording file; finished clips are copied to timestamped paths in
        // stopRecord, so only the scratch file is removed.
        if (homeworkManager.getHomework()!=null){
            File publishHomeworkAudioFile=new File(homeworkManager.getLocalPublishHomeworkAudioPath());
            if (publishHomeworkAudioFile.exists()){
                publishHomeworkAudioFile.delete();
            }
        }

        hwDescEditText = headerView.findViewById(R.id.header_mixpublish_descedit);

        // Restores a description passed in the intent's publish config.
        if (publishHwConfig != null && publishHwConfig.hwDesc != null) {
            hwDescEditText.setText(publishHwConfig.hwDesc);
        }

        hwDescEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                hideSoftKeyboard();
                imm.hideSoftInputFromWindow(hwDescEditText.getWindowToken(), 0);
                return true;
            }
            return false;
        });
        recordListView = headerView.findViewById(R.id.header_mixpublish_record_list);
        List<String> recordPaths = new ArrayList<>();
        // Clip paths passed in the config are used as the adapter's own list, so recording and
        // deleting change that same list.
        if (publishHwConfig != null && publishHwConfig.audioPaths != null) {
            recordPaths = publishHwConfig.audioPaths;
        }
        recordAdapter = new RecordAdapter(recordPaths, this);
        recordListView.setDivider(null);
        recordListView.setAdapter(recordAdapter);

        dateTextView = headerView.findViewById(R.id.header_mixpublish_date);
        dateClearTextView = headerView.findViewById(R.id.header_mixpublish_date_clear);
        // Clearing returns to "no deadline": minPublishTime 0 and empty text, which the publish
        // click turns into deadLine null.
        dateClearTextView.setOnClickListener(v -> {
            minPublishTime = 0;
            dateTextView.setText("");
            dateClearTextView.setVisibility(View.GONE);
        });

        // The earliest selectable deadline is the configured publish time when set, otherwise now
        // plus 15 minutes, e.g. a click at 10:00 allows 10:15 at the earliest.
        dateTextView.setOnClickListener(v -> {
            if (hwConfig != null && hwConfig.publishTime != 0) {
                timeBuilder.setMinMillseconds(hwConfig.publishTime);
            } else {
                timeBuilder.setMinMillseconds(System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 15);
            }
            timeBuilder.build().show(getSupportFragmentManager(), "all");
        });


        // The latest selectable time is now plus 10 × 365 days, i.e. 315,360,000,000 ms, with leap
        // days ignored; the 10L keeps the product in long arithmetic.
        timeBuilder = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId(Utils.getApp().getString(R.string.te_string_id40))
                .setSureStringId(Utils.getApp().getString(R.string.te_string_id72))
                .setTitleStringId("")
                .setYearText(Utils.getApp().getString(R.string.te_string_id2531))
                .setMonthText(Utils.getApp().getString(R.string.te_string_id2532))
                .setDayText(Utils.getApp().getString(R.string.te_string_id2533))
                .setHourText(Utils.getApp().getString(R.string.te_string_id2534))
                .setMinuteText(Utils.getApp().getString(R.string.te_string_id2535))
                .setCyclic(false)
                .setMaxMillseconds(System.currentTimeMillis() + 10L * 365 * 24 * 60 * 60 * DateUtils.SECOND_IN_MILLIS)
                .setThemeColor(getResources().getColor(R.color.te_blue_c))
                .setType(Type.ALL)
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.te_blue_c))
                .setWheelItemTextSize(12);
        // The header must be added before setAdapter so the form is the first row; the spacer
        // color differs when a custom listening book adds lesson rows.
        classSelectAdapter.addHeaderView(headerView);
        classSelectAdapter.addFooterView(CommonUtils.GetListViewDivider(this, 30, customListenBook == null ? R.color.te_white : R.color.te_gray_g));
        classRecyclerView.setAdapter(classSelectAdapter);
        resolveFocus();

    }

    /**
     * Lets the list take focus before its children and request focus on every touch, which pulls
     * focus out of the edit texts; returning false lets scrolling continue as usual.
     */
    private void resolveFocus() {
        classRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        classRecyclerView.setFocusable(true);
        classRecyclerView.setFocusableInTouchMode(true);
        classRecyclerView.setOnTouchListener((v, event) -> {
            v.requestFocusFromTouch();
            return false;
        });
    }

    /**
     * Shows only the content container that matches publishType and fills it; custom listening
     * hides the whole content area and its divider, since its lessons are chosen in the list
     * instead.
     */
    private void initHwContentView(View headerView) {
        //header Item
        selectContentContainer = headerView.findViewById(R.id.mixpublish_content_container);
        bookContainer = selectContentContainer.findViewById(R.id.mixpublish_book_container);
        videoContainer = selectContentContainer.findViewById(R.id.mixpublish_video_container);
        pictureContainer = selectContentContainer.findViewById(R.id.mixpublish_photo_container);
        microlessonContainer = selectContentContainer.findViewById(R.id.mixpublish_microlessson_container);


        switch (publishType) {
            case TYPE_TRAINEAR:
            case TYPE_BOOK:
                bookContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                pictureContainer.setVisibility(View.GONE);
                microlessonContainer.setVisibility(View.GONE);
                initBookContent();
                break;
            case TYPE_VIDEO:
                videoContainer.setVisibility(View.VISIBLE);
                bookContainer.setVisibility(View.GONE);
                pictureContainer.setVisibility(View.GONE);
                microlessonContainer.setVisibility(View.GONE);
                initVideoContent();
                break;
            case TYPE_PICTURE:
                pictureContainer.setVisibility(View.VISIBLE);
                bookContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                microlessonContainer.setVisibility(View.GONE);
                initPictureContent();
                break;
            case TYPE_MICROLESSON:
                microlessonContainer.setVisibility(View.VISIBLE);
                bookContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.GONE);
                pictureContainer.setVisibility(View.GONE);
                initMicroLessonContent(headerView);
                break;
            case TYPE_CUSTOM_LISTEN:
                selectContentContainer.setVisibility(View.GONE);
                headerView.findViewById(R.id.header_mixpublish_content_divider).setVisibility(View.GONE);
                break;

            case TYPE_QB_EXERCISE:
                bookContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                pictureContainer.setVisibility(View.GONE);
                microlessonContainer.setVisibility(View.GONE);
                initQBBookContent();
                break;

        }
    }

    /**
     * Fills the book card at once from the homework already in HomeworkManager, so homework must
     * be non-null; unlike initBookContent the add button stays hidden and has no click action.
     */
    private void initQBBookContent() {
        addBookTextView = selectContentContainer.findViewById(R.id.mixpublish_add_book);
        selectedBookContainer = selectContentContainer.findViewById(R.id.mixpublish_book_selected_container);
        bookCoverImage = selectedBookContainer.findViewById(R.id.mixpublish_book_img);
        bookIndicatorImage = selectedBookContainer.findViewById(R.id.mixpublish_book_indicator_img);
        indicatorTextView = selectedBookContainer.findViewById(R.id.mixpublish_book_indicator_text);
        bookNameTextView = selectedBookContainer.findViewById(R.id.mixpublish_book_name);
        bookUnitTextView = selectedBookContainer.findViewById(R.id.mixpublish_book_unit);
        bookPageTextView = selectedBookContainer.findViewById(R.id.mixpublish_book_page);
        bookPreviewBtn = selectedBookContainer.findViewById(R.id.mixpublish_book_preview);

        bookUnitPageScrollView = selectContentContainer.findViewById(R.id.mixpublish_book_unitpage_sv);
        // Stops the RecyclerView from intercepting touches so the inner scroll view can scroll;
        // returning false keeps normal touch handling.
        bookUnitPageScrollView.setOnTouchListener((v, event) -> {
            classRecyclerView.requestDisallowInterceptTouchEvent(true);
            return false;
        });

        // Preview is delegated to QBPreviewManager with mode 4.
        bookPreviewBtn.setOnClickListener(v -> QBPreviewManager.getHomeworkFiles(mActivity, (byte) 4));

        addBookTextView.setVisibility(View.GONE);
        selectedBookContainer.setVisibility(View.VISIBLE);
        ImageManager imageManager = ImageManager.GetInstance(this);
        if (homework.coverUrl != null) {
            imageManager.displayBookCoverPortraitImage(homework.coverUrl, bookCoverImage);
        } else {
            bookCoverImage.setImageDrawable(getResources().getDrawable(R.drawable.default_portrait_20200215));
        }
        bookIndicatorImage.setImageResource(R.drawable.icon_culling_b);
        indicatorTextView.setText(HwTypeConsts.QB_EXERCISE);
        if (homework.nativeBookSelectResult != null) {
            bookNameTextView.setText(homework.nativeBookSelectResult.bookName);
            bookUnitTextView.setText(homework.nativeBookSelectResult.getLessonsToString());
            // The page line is blanked for question-bank exercises, which list lessons only.
            bookPageTextView.setText("");
        }

    }


    /**
     * Sets up the book card for book and ear-training publishing: the add button opens book-type
     * selection only while no homework exists, and the preview button downloads the homework files
     * before opening a preview.
     */
    private void initBookContent() {
        //标准题包
        addBookTextView = selectContentContainer.findViewById(R.id.mixpublish_add_book);
        addBookTextView.setOnClickListener(v -> {
            if (homework == null) {
                SelectBookTypeActivity.Start(this, publishType);
            }
        });
        selectedBookContainer = selectContentContainer.findViewById(R.id.mixpublish_book_selected_container);
        bookCoverImage = selectedBookContainer.findViewById(R.id.mixpublish_book_img);
        bookIndicatorImage = selectedBookContainer.findViewById(R.id.mixpublish_book_indicator_img);
        indicatorTextView = selectedBookContainer.findViewById(R.id.mixpublish_book_indicator_text);
        bookNameTextView = selectedBookContainer.findViewById(R.id.mixpublish_book_name);
        bookUnitTextView = selectedBookContainer.findViewById(R.id.mixpublish_book_unit);
        bookPageTextView = selectedBookContainer.findViewById(R.id.mixpublish_book_page);
        bookPreviewBtn = selectedBookContainer.findViewById(R.id.mixpublish_book_preview);

        bookUnitPageScrollView = selectContentContainer.findViewById(R.id.mixpublish_book_unitpage_sv);
        bookUnitPageScrollView.setOnTouchListener((v, event) -> {
            classRecyclerView.requestDisallowInterceptTouchEvent(true);
            return false;
        });
        // Shows a progress view starting at 0 and advances it from onProgress while the files
        // download.
        bookPreviewBtn.setOnClickListener(v -> {
            showProgressView(null);
            updateProgressView(0.0f);
            homeworkManager.downloadHwFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {
                @Override
                public void onFinish(boolean success, List<BaseException> exceptions) {
                    // On success the homework is read back from HomeworkManager and previewed only
                    // if it has topics; homework type 6 uses preview mode 1, every other type mode
                    // 2.
                    if (success) {
                        hideLoading();
                        homework = homeworkManager.getHomework();
                        if (homework != null && homework.topics != null && homework.topics.size() > 0) {

                            int type = 2;
                            if (homework.type == 6) {
                                type = 1;
                            }
                            HwBaseActivity.PreviewHomework(mActivity, homework, (byte) type);

                        } else {
                            showText(Utils.getApp().getString(R.string.te_string_id511));
                        }

                    } else {
                        // The first reported exception goes to the network failure handler; with
                        // none, a generic message is shown.
                        if (exceptions != null && exceptions.size() > 0) {
                            networkManager.handleNetworkFailure(exceptions.get(0), null);
                        } else {
                            showText(Utils.getApp().getString(R.string.te_string_id422));
                        }
                    }
                    // Runs after both branches so the progress view never stays on screen.
                    hideProgressView();
                }

                @Override
                public void onProgress(float progress) {
                    updateProgressView(progress);
                }
            });
        });
    }

    /**
     * Both the add view and the repick button open the same video dialog; the chosen file is
     * picked up later in onResume.
     */
    private void initVideoContent() {
        //初始化视频组件
        addVideoView = videoContainer.findViewById(R.id.mixpublish_add_video);
        selectedVideoContainer = videoContainer.findViewById(R.id.mixpublish_video_selected_container);
        videoPreviewImage = videoContainer.findViewById(R.id.mixpublish_video_preview);
        videoPlayBtn = videoContainer.findViewById(R.id.mixpublish_video_play);
        videoRepick = videoContainer.findViewById(R.id.mixpublish_video_repick);

        addVideoView.setOnClickListener(v -> DialogUtils.showVideoDialog(this));
        videoRepick.setOnClickListener(v -> DialogUtils.showVideoDialog(this));
        videoPlayBtn.setOnClickListener(v -> {
            if (homework != null && publishType == TYPE_VIDEO) {
                // Plays the file at the topic video path.
                gotoVideo(this, homeworkManager.getHwTopicVideoPath(), null);
            } else {
                showText(Utils.getApp().getString(R.string.te_string_id548));
            }
        });
    }

    /**
     * The grid starts empty, so only the add cell shows; picked images arrive through
     * onActivityResult.
     */
    private void initPictureContent() {
        //图片预览的布局
        pictureGridView = pictureContainer.findViewById(R.id.mixpublish_picture_grid);
        addPictureAdapter = new AddPictureAdapter(this, new ArrayList<>());
        pictureGridView.setAdapter(addPictureAdapter);
    }


    /**
     * Brings the recording overlay above the list and makes it clickable so touches on it do not
     * reach the views beneath.
     */
    private void initRecordView() {
        //语音控件
        recordView = findViewById(R.id.recordview);
        recordView.bringToFront();
        recordView.setClickable(true);
    }


    /**
     * Relabels the shared title, description and date fields for a micro-lesson and reveals the
     * cover and answer-type rows. The add and edit links open the content editor, whose result
     * comes back as AddMicroLessonEvent.
     */
    private void initMicroLessonContent(View headerView) {
        //标题
        TextView titleHint = headerView.findViewById(R.id.header_mixpublish_titletext);
        EditText titleEdit = headerView.findViewById(R.id.header_mixpublish_titledit);

        //描述
        TextView descHint = headerView.findViewById(R.id.header_mixpublish_desc);
        EditText descEdit = headerView.findViewById(R.id.header_mixpublish_descedit);

        //日期
        TextView dateHint = headerView.findViewById(R.id.header_mixpublish_date);
        //封面
        microlessonCoverImageLl = headerView.findViewById(R.id.microlesson_coverimgae_ll);
        //作答类型
        LinearLayout microlesson_answer_type_ll = headerView.findViewById(R.id.microlesson_answer_type_ll);
        TERoundTextView audioType = headerView.findViewById(R.id.audiotype_rtv);
        TERoundTextView videoType = headerView.findViewById(R.id.video_rtv);
        TERoundTextView pictureType = headerView.findViewById(R.id.picture_rtv);


        //添加微课内容按钮
        TextView microlesson_add_tv = microlessonContainer.findViewById(R.id.mixpublish_add_microlesson);
        //微课内容
        LinearLayout microlesson_content_ll = microlessonContainer.findViewById(R.id.mixpublish_microlessson_content_ll);
        //编辑微课文本

        TextView microlesson_edit_tv = microlessonContainer.findViewById(R.id.microlesson_edit_tv);

        titleHint.setText(Utils.getApp().getString(R.string.te_string_id549));
        titleEdit.setHint(Utils.getApp().getString(R.string.te_string_id550));

        descHint.setText(Utils.getApp().getString(R.string.te_string_id551));
        descEdit.setHint(Utils.getApp().getString(R.string.te_string_id552));
        dateHint.setHint(Utils.getApp().getString(R.string.te_string_id553));


        microlessonCoverImageLl.setVisibility(View.VISIBLE);
        microlesson_answer_type_ll.setVisibility(View.VISIBLE);
        microlesson_add_tv.setOnClickListener(v -> {
            AddMicroLessonContentActivity.Start(mActivity);
        });
        microlesson_add_tv.setVisibility(View.VISIBLE);
        microlesson_content_ll.setVisibility(View.GONE);
        microlesson_edit_tv.setOnClickListener(v -> {
            AddMicroLessonContentActivity.Start(mActivity, weiKeContentDataList);
        });
        // With no cover yet, opens the cover picker with request code 1003 and the teacher's
        // default cover URLs, doing nothing if teacher info is not loaded; otherwise previews the
        // current cover, remote first.
        microlessonCoverImageLl.setOnClickListener(v -> {
            TeacherInfoResponse teacherInfoResponse;
            if (StringUtils.isEmpty(microLessonCoverImageRemotePath) && StringUtils.isEmpty(microLessonCoverImageLocalPath)) {
                teacherInfoResponse = TeacherManager.GetInstance().getTeacherInfoResponse();
                if (teacherInfoResponse != null) {
                    AlbumHelper.showCoverImagePickDialog(this,
                            homeworkManager.getHwMicroLessionCoverImgPath(),
                            teacherInfoResponse.microLessonCoverUrlList,
                            1003);
                }
            } else if (!StringUtils.isEmpty(microLessonCoverImageRemotePath)) {
                ImagePreviewDialog.start(mActivity, microLessonCoverImageRemotePath);
            } else {
                ImagePreviewDialog.start(mActivity, microLessonCoverImageLocalPath);
            }

        });
        // The three answer-type buttons are mutually exclusive: each stores its code (audio 1,
        // video 2, picture 8), highlights itself and clears the other two.
        audioType.setOnClickListener(v -> {
            microLessonAnswerType = 1;
            audioType.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_e));
            videoType.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
            pictureType.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
        });
        videoType.setOnClickListener(v -> {
            microLessonAnswerType = 2;
            audioType.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
            videoType.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_e));
            pictureType.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
        });
        pictureType.setOnClickListener(v -> {
            microLessonAnswerType = 8;
            audioType.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
            videoType.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_full_trans));
            pictureType.setSolidColor(ContextCompat.getColor(mActivity, R.color.te_blue_e));
        });

    }


    /**
     * Loads the classes the teacher can publish to and rebuilds the list; it runs at startup and
     * again after a book or micro-lesson update.
     */
    private void updateClassListData() {
        hideHintView();
        showLoading(null);
        networkManager.getPublishClassList(new RequestListener<GradeClassListResponse>() {
            @Override
            public void onSuccess(GradeClassListResponse response) {
                hideLoading();
                classRecyclerView.setVisibility(View.VISIBLE);
                // No classes shows the empty-class hint and adds no rows.
                if (response == null || response.classes == null || response.classes.size() == 0) {
                    showHintView(R.drawable.img_no_class, null);
                } else {
                    addNewData(response.classes, customListenBook != null ? customListenBook.lessons : null);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable t) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, t);
                // The retry hint calls this method again, so a failed load can be retried without
                // leaving the screen.
                showHintView(R.drawable.bg_nonenet, view -> updateClassListData());
            }
        });
    }


    /**
     * Builds the adapter rows: one type-1 row per class, then, if lessons exist, one type-3
     * separator and one type-2 row per lesson with true on the last. For example 2 classes and 3
     * lessons give types 1, 1, 3, 2, 2, 2 with the final row flagged.
     */
    private void addNewData(List<Clazz> clazzes, List<Lesson> customListenLesson) {
        List<ClassSelectAdapter.ItemData> dataList = new ArrayList<>();
        ClassSelectAdapter.ItemData item;
        for (Clazz clazz : clazzes) {
            item = new ClassSelectAdapter.ItemData((byte) 1, clazz);
            dataList.add(item);
        }
        if (!DataUtils.isListEmpty(customListenLesson)) {
            dataList.add(new ClassSelectAdapter.ItemData((byte) 3));
            for (int i = 0; i < customListenLesson.size(); i++) {
                Lesson lesson = customListenLesson.get(i);
                if (i == customListenLesson.size() - 1) {
                    dataList.add(new ClassSelectAdapter.ItemData((byte) 2, lesson, true));
                } else {
                    dataList.add(new ClassSelectAdapter.ItemData((byte) 2, lesson, false));
                }
            }
        }
        // Replaces all rows, including any lesson added through onInput.
        classSelectAdapter.setNewData(dataList);
    }

    /**
     * 更新作业题包选中后样式
     */
    private void updateBookContentView(EventConsts.BookSelectedEvent bookSelectedEvent) {


        homework = homeworkManager.getHomework();
        titleEditText.setText(homework.info);
        addBookTextView.setVisibility(View.GONE);
        selectedBookContainer.setVisibility(View.VISIBLE);
        ImageManager imageManager = ImageManager.GetInstance(this);
        if (homework.coverUrl != null) {
            imageManager.displayBookCoverPortraitImage(homework.coverUrl, bookCoverImage);
        } else {
            bookCoverImage.setImageDrawable(getResources().getDrawable(R.drawable.default_portrait_20200215));
        }
        String indicatorTextStr = "";
        byte type = homework.type;
        // For plain book publishing the icon and label follow homework.type, with types 1, 9 and
        // 10 sharing one pair; unlisted types get the first icon with no label. Ear-training and
        // question-bank exercises use one fixed pair each.
        if (publishType == TYPE_BOOK) {
            switch (type) {
                case 1:
                case 9:
                case 10:
                    bookIndicatorImage.setImageResource(R.drawable.ic_gendu);
                    indicatorTextStr = Utils.getApp().getString(R.string.te_string_id554);
                    break;
                case 6:
                    bookIndicatorImage.setImageResource(R.drawable.ic_clickread);
                    indicatorTextStr = Utils.getApp().getString(R.string.te_string_id556);
                    break;
                case 4:
                    bookIndicatorImage.setImageResource(R.drawable.ic_peiyin);
                    indicatorTextStr = Utils.getApp().getString(R.string.te_string_id555);
                    break;
                case 11:
                    bookIndicatorImage.setImageResource(R.drawable.ic_choice);
                    indicatorTextStr = Utils.getApp().getString(R.string.te_string_id557);
                    break;
                default:
                    bookIndicatorImage.setImageResource(R.drawable.ic_gendu);
                    indicatorTextStr = "";
                    break;
            }
        } else if (publishType == TYPE_TRAINEAR) {
            bookIndicatorImage.setImageResource(R.drawable.ic_trainear);
            indicatorTextStr = Utils.getApp().getString(R.string.te_string_id442);
        } else if (publishType == TYPE_QB_EXERCISE) {
            bookIndicatorImage.setImageResource(R.drawable.icon_culling_b);
            indicatorTextStr = HwTypeConsts.QB_EXERCISE;
        }
        indicatorTextView.setText(indicatorTextStr);
        // Book, lesson and page text come from the native selection result and are left unchanged
        // when it is absent.
        if (homework.nativeBookSelectResult != null) {
            bookNameTextView.setText(homework.nativeBookSelectResult.bookName);
            bookUnitTextView.setText(homework.nativeBookSelectResult.getLessonsToString());
            bookPageTextView.setText(homework.nativeBookSelectResult.getTopicsToString());
        }
        // Reloads classes so the list is rebuilt after the selection changed.
        updateClassListData();
    }


    /**
     * Shows the add link when the content list is empty, otherwise rebuilds WeiKeContentView from
     * the list; it then reloads classes and installs keyboard-hiding touch listeners on the
     * content views.
     */
    private void updateMicroLessonView() {
        TextView microlesson_add_tv = microlessonContainer.findViewById(R.id.mixpublish_add_microlesson);
        //微课内容
        LinearLayout microlesson_content_ll = microlessonContainer.findViewById(R.id.mixpublish_microlessson_content_ll);
        WeiKeContentView weiKeContentView = microlessonContainer.findViewById(R.id.microlesson_content_container_wkcv);
        homework = homeworkManager.getHomework();
        // Needs weiKeContentDataList to be non-null, which the event handler makes sure of before
        // calling.
        if (weiKeContentDataList.size() == 0) {
            microlesson_add_tv.setVisibility(View.VISIBLE);
            microlesson_content_ll.setVisibility(View.GONE);
        } else {
            microlesson_add_tv.setVisibility(View.GONE);
            microlesson_content_ll.setVisibility(View.VISIBLE);
            weiKeContentView.removeAllItemData();
            weiKeContentView.init(weiKeContentDataList);
            weiKeContentView.setVisibility(View.VISIBLE);
        }
        updateClassListData();

        //当view有多重内嵌套时，关闭键盘只能递归来实现：
        setupUI(weiKeContentView);
    }

    /**
     * Shows the current cover, remote URL first, or the placeholder when both paths are empty, and
     * toggles the delete icon to match.
     */
    private void updateMicroLessonCoverImageViews() {
        ImageView microlesson_coverimage_iv = microlessonCoverImageLl.findViewById(R.id.microlesson_coverimage_iv);
        ImageView microlesson_delete_iv = microlessonCoverImageLl.findViewById(R.id.microlesson_delete_iv);
        if (StringUtils.isEmpty(microLessonCoverImageRemotePath) && StringUtils.isEmpty(microLessonCoverImageLocalPath)) {
            microlesson_coverimage_iv.setImageResource(R.drawable.btn_chosethecover);
            microlesson_delete_iv.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(microLessonCoverImageRemotePath)) {
                ImageManager.GetInstance().displayDefaultImage(microLessonCoverImageRemotePath, microlesson_coverimage_iv);
            } else {
                ImageManager.GetInstance().displayLocalImage(this, microLessonCoverImageLocalPath, microlesson_coverimage_iv);
            }
            microlesson_delete_iv.setVisibility(View.VISIBLE);
        }
        // Deleting sets both paths to empty strings, which the empty checks treat like null, so
        // publishing asks for a cover again.
        microlesson_delete_iv.setOnClickListener(v -> {
            microLessonCoverImageRemotePath = "";
            microLessonCoverImageLocalPath = "";
            microlesson_coverimage_iv.setImageResource(R.drawable.btn_chosethecover);
            microlesson_delete_iv.setVisibility(View.GONE);
        });
    }

    /**
     * Walks the view tree recursively; every view that is not an EditText gets a touch listener
     * that hides the keyboard, clears focus from the title and description fields and moves focus
     * to the touched view. Returning false lets the touch continue, and any touch listener already
     * on those views is replaced.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard();
                titleEditText.clearFocus();
                hwDescEditText.clearFocus();
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                return false;
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Child containers get the same treatment, so views nested at any depth are covered.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Validates the fields shared by all types and routes to a publish method by homework.type;
     * each publish method repeats some of these checks before sending.
     */
    private void createHomework() {
        //布置作业是，需要停止播放录音
        mediaManager.stopPlayAudio();

        // Book-based types and type 16 need a book id; this check runs before any type-specific
        // one.
        if (homework.type == 4
                || homework.type == 1
                || homework.type == 10
                || homework.type == 9
                || homework.type == 6
                || homework.type == 11
                || homework.type == 16) {
            if (homework.bookId == null) {
                showText(Utils.getApp().getString(R.string.te_string_id559));
                return;
            }
        }

        if (StringUtils.isEmpty(titleEditText.getText().toString().trim())) {
            showText(Utils.getApp().getString(R.string.te_string_id560));
            return;
        }

        // A full score of 0 is rejected; null counts as 100 here, and each publish method repeats
        // this default for the value it sends.
        Integer nativeFullScore = hwConfig.nativeFullScore;
        if (nativeFullScore != null) {
            if (nativeFullScore == 0) {
                showText(Utils.getApp().getString(R.string.te_string_id561));
                return;
            }
        } else {
            nativeFullScore = 100;
        }

        //重复发布起始日期和结束日期比较
        HwConfig.RepeatPublishConfig repeatPublishConfig = hwConfig.repeatPublishConfig;
        // With repeat publishing on, a start day later than the end day stops publishing.
        if (repeatPublishConfig.repeatPublishSwitch) {
            if (repeatPublishConfig.repeatPublishStartDayTime > repeatPublishConfig.repeatPublishEndDayTime) {
                ToastUtils.showShort("重复发布中结束日期早于起始日期。");
                return;
            }
        }

        //预约或者重复发布时间大于截止时间
        if (minPublishTime != 0) {
            if ((repeatPublishConfig.reservationPublishSwitch && repeatPublishConfig.reservationPublishTime > minPublishTime)
                    || (repeatPublishConfig.repeatPublishSwitch && repeatPublishConfig.getRepeatEndTimeFromDDHHMMToLong() > minPublishTime)) {
                ToastUtils.showShort("预约或重复发布时间晚于截止时间。");
                return;
            }

        }

        // Types 1, 4, 6, 11, 9, 10, 8 and 7 go to book publishing, 3 and 5 to picture/video, 19 to
        // micro-lesson, 16 to question-bank exercise; any other type shows a message.
        if (homework.type == 1
                || homework.type == 4
                || homework.type == 6
                || homework.type == 11
                || homework.type == 9
                || homework.type == 10
                || homework.type == 8
                || homework.type == 7) {
            publishBookHomeWork();
        } else if (homework.type == 3
                || homework.type == 5) {
            publishCustomHomework();
        } else if (homework.type == 19) {
            publishMicroLessonHomework();
        } else if (homework.type == 16) {
            publishQBExercise();
        } else {
            showText(Utils.getApp().getString(R.string.te_string_id562));
        }
    }


    /**
     * Sends book-based homework. The request type byte is 1 for ear-training, 4 for homework type
     * 11 and 2 otherwise; question ids and topic ids come from HomeworkManager's current
     * selection.
     */
    private void publishBookHomeWork() {

        Byte type;
        if (publishType == TYPE_TRAINEAR) {
            type = (byte) 1;
        } else if (homework.type == 11) {
            type = (byte) 4;
        } else {
            type = (byte) 2;
        }
        ArrayList<Integer> qIds = homeworkManager.getHwQuestionIdList();
        ArrayList<Integer> topicIds = homeworkManager.getHwTopicIds();

        if (homework.bookId == null) {
            showText(Utils.getApp().getString(R.string.te_string_id559));
            return;
        }

        String homeworkTitle = titleEditText.getText().toString().trim();
        if (StringUtils.isEmpty(homeworkTitle)) {
            showText(Utils.getApp().getString(R.string.te_string_id560));
            return;
        }
        String desc = hwDescEditText.getText().toString().trim();
        // The adapter's own list is passed, so it holds every clip recorded and not deleted.
        List<String> audioPaths = recordAdapter.paths;
        Integer nativeFullScore = hwConfig.nativeFullScore;
        if (nativeFullScore != null) {
            if (nativeFullScore == 0) {
                showText(Utils.getApp().getString(R.string.te_string_id561));
                return;
            }
        } else {
            nativeFullScore = 100;
        }
        List<Integer> clazzIds = new ArrayList<>();

        if (publishClasses != null && publishClasses.size() > 0) {
            for (Clazz clazz : publishClasses) {
                clazzIds.add(clazz.id);
            }
        }

        // A per-homework setting from the config overrides the preference default read in
        // initData.
        if (hwConfig.teacherEnableHwShow != null)
            teacherEnableHwShow = hwConfig.teacherEnableHwShow;
        // Custom listening publishes against the lesson checked in the list, and publishing stops
        // with a message when none is checked.
        if (publishType == TYPE_CUSTOM_LISTEN && customListenBook != null) {
            Lesson customListListen = classSelectAdapter.getCheckedLesson();
            if (customListListen == null) {
                showText(Utils.getApp().getString(R.string.te_string_id566));
                return;
            }
            showProgressView(Utils.getApp().getString(R.string.te_string_id567));
            updateProgressView(0.0f);
            // The settings are cached before the request is sent, so they are kept even if
            // publishing fails.
            writeCache(publishType, homework.type);
            homeworkManager.publishCustomReadHomework(homework, type, homeworkTitle, customListListen.id, desc, audioPaths, nativeFullScore, teacherEnableHwShow, hwConfig, clazzIds, deadLine, networkManager, uploadFileManager, new HomeworkManager.BatchRequestListener() {
                @Override
                public void onFinish(boolean success, List<BaseException> exceptions) {
                    if (success) {
                        // Success shows a message and returns to the tab screen; failure reports
                        // the first exception if any; the progress view is hidden either way.
                        showText(Utils.getApp().getString(R.string.te_string_id187));
                        TabActivity.Start(MixPublishActivity.this);
                    } else {
                        if (exceptions != null && exceptions.size() > 0) {
                            networkManager.handleNetworkFailure(exceptions.get(0), null);
                        }
                    }
                    hideProgressView();
                }

                @Override
                public void onProgress(float progress) {
                    updateProgressView(progress);
                }
            });
        } else {
            showProgressView(Utils.getApp().getString(R.string.te_string_id567));
            updateProgressView(0.0f);
            writeCache(publishType, homework.type);
            homeworkManager.publishBookHomework(homework, type, topicIds, qIds, homeworkTitle, desc, audioPaths, nativeFullScore, teacherEnableHwShow, hwConfig, clazzIds, deadLine, networkManager, uploadFileManager, new HomeworkManager.BatchRequestListener() {
                @Override
                public void onFinish(boolean success, List<BaseException> exceptions) {
                    if (success) {
                        showText(Utils.getApp().getString(R.string.te_string_id187));
                        TabActivity.Start(MixPublishActivity.this);
                    } else {
                        if (exceptions != null && exceptions.size() > 0) {
                            networkManager.handleNetworkFailure(exceptions.get(0), null);
                        }
                    }
                    hideProgressView();
                }

                @Override
                public void onProgress(float progress) {
                    updateProgressView(progress);
                }
            });
        }
    }

    /**
     * Sends picture or video homework with request type 5. Pictures come from the grid adapter;
     * when it is absent, as for video, the single topic image saved from the video's first frame
     * is sent instead, and the topic video path is always passed.
     */
    private void publishCustomHomework() {
        byte type = homework.type;
        String homeworkTitle = titleEditText.getText().toString().trim();
        if (StringUtils.isEmpty(homeworkTitle)) {
            showText(Utils.getApp().getString(R.string.te_string_id560));
            return;
        }
        String desc = hwDescEditText.getText().toString().trim();
        List<String> imagePaths = new ArrayList<>();
        if (addPictureAdapter != null) {
            imagePaths = addPictureAdapter.paths;
        } else {
            imagePaths.add(homeworkManager.getHwTopicImgPath());
        }

        // Passed for picture homework too.
        String videoPath = homeworkManager.getHwTopicVideoPath();

        List<String> audioPaths = recordAdapter.paths;
        Integer nativeFullScore = hwConfig.nativeFullScore;
        if (nativeFullScore != null) {
            if (nativeFullScore == 0) {
                showText(Utils.getApp().getString(R.string.te_string_id561));
                return;
            }
        } else {
            nativeFullScore = 100;
        }
        List<Integer> clazzIds = new ArrayList<>();
        if (publishClasses != null && publishClasses.size() > 0) {
            for (Clazz clazz : publishClasses) {
                clazzIds.add(clazz.id);
            }
        }
        showProgressView(Utils.getApp().getString(R.string.te_string_id567));
        updateProgressView(0.0f);
        writeCache(publishType, homework.type);
        homeworkManager.publishCustomHomework(type, (byte) 5, homeworkTitle, desc, imagePaths, videoPath, audioPaths, nativeFullScore, hwConfig, clazzIds, deadLine, networkManager, uploadFileManager, new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean success, List<BaseException> exceptions) {
                if (success) {
                    showText(Utils.getApp().getString(R.string.te_string_id187));
                    TabActivity.Start(MixPublishActivity.this);
                } else {
                    if (exceptions != null && exceptions.size() > 0) {
                        networkManager.handleNetworkFailure(exceptions.get(0), null);
                    }
                }
                hideProgressView();
            }

            @Override
            public void onProgress(float progress) {
                updateProgressView(progress);
            }
        });
    }


    /**
     * Sends micro-lesson homework with request type 6 after checking, in order, the content list,
     * the title, the cover and the answer type, each failure showing its own message.
     */
    private void publishMicroLessonHomework() {
        if (weiKeContentDataList == null || weiKeContentDataList.size() == 0) {
            showText(Utils.getApp().getString(R.string.te_string_id575));
            return;
        } else {
            String homeworkTitle = titleEditText.getText().toString().trim();

            if (StringUtils.isEmpty(homeworkTitle)) {
                showText(Utils.getApp().getString(R.string.te_string_id560));
                return;
            }

            if (StringUtils.isEmpty(microLessonCoverImageRemotePath) && StringUtils.isEmpty(microLessonCoverImageLocalPath)) {
                showText(Utils.getApp().getString(R.string.te_string_id577));
                return;
            }

            if (microLessonAnswerType == -1) {
                showText(Utils.getApp().getString(R.string.te_string_id578));
                return;
            }

            Integer nativeFullScore = hwConfig.nativeFullScore;
            if (nativeFullScore != null) {
                if (nativeFullScore == 0) {
                    showText(Utils.getApp().getString(R.string.te_string_id561));
                    return;
                }
            } else {
                nativeFullScore = 100;
            }
            byte type = homework.type;
            String desc = hwDescEditText.getText().toString().trim();
            List<String> audioPaths = recordAdapter.paths;

            // Each cover list holds zero or one path; the local and remote paths are sent
            // separately so HomeworkManager receives each kind on its own.
            List<String> localCoverImagePaths = new ArrayList<>();
            if (!StringUtils.isEmpty(microLessonCoverImageLocalPath)) {
                localCoverImagePaths.add(microLessonCoverImageLocalPath);
            }

            List<String> remoteCoverImagePaths = new ArrayList<>();
            if (!StringUtils.isEmpty(microLessonCoverImageRemotePath)) {
                remoteCoverImagePaths.add(microLessonCoverImageRemotePath);
            }

            List<Integer> clazzIds = new ArrayList<>();
            if (publishClasses != null && publishClasses.size() > 0) {
                for (Clazz clazz : publishClasses) {
                    clazzIds.add(clazz.id);
                }
            }

            TopicContents topicContents = new TopicContents();
            topicContents.contents = new ArrayList<>();

            // Maps each content item's media type to a topic content: 1 text to type 1, 2 audio to
            // type 3, 3 video to type 4, 4 image to type 2; any other media type adds an empty
            // TopicContent.
            for (int i = 0; i < weiKeContentDataList.size(); i++) {
                WeiKeContentData weiKeContentData = weiKeContentDataList.get(i);
                TopicContent topicContent = new TopicContent();
                switch (weiKeContentData.mediaType) {
                    case 1:
                        topicContent.type = 1;
                        topicContent.text = weiKeContentData.text;
                        break;
                    case 2:
                        topicContent.type = 3;
                        topicContent.audioUrl = weiKeContentData.mediaPath;
                        break;
                    case 3:
                        topicContent.type = 4;
                        topicContent.videoUrl = weiKeContentData.mediaPath;
                        break;
                    case 4:
                        topicContent.type = 2;
                        topicContent.imageUrl = weiKeContentData.mediaPath;
                        break;
                }
                topicContents.contents.add(topicContent);
            }

            showProgressView(Utils.getApp().getString(R.string.te_string_id567));
            updateProgressView(0.0f);
            writeCache(publishType, homework.type);
            homeworkManager.publishMicroLessonHomework(type, (byte) 6, homeworkTitle, desc,
                    microLessonAnswerType, remoteCoverImagePaths, localCoverImagePaths, topicContents,
                    audioPaths, nativeFullScore, hwConfig, clazzIds, deadLine, networkManager, uploadFileManager, new HomeworkManager.BatchRequestListener() {
                        @Override
                        public void onFinish(boolean success, List<BaseException> exceptions) {
                            if (success) {
                                showText(Utils.getApp().getString(R.string.te_string_id187));
                                TabActivity.Start(MixPublishActivity.this);
                            } else {
                                if (exceptions != null && exceptions.size() > 0) {
                                    networkManager.handleNetworkFailure(exceptions.get(0), null);
                                }
                            }
                            hideProgressView();
                        }

                        @Override
                        public void onProgress(float progress) {
                            updateProgressView(progress);
                        }
                    });
        }
    }


    /**
     * Sends a question-bank exercise with request type 4, using the question ids held by the
     * question-bank delegate and the ids of the lessons in the native selection.
     */
    private void publishQBExercise() {
        Byte type = (byte) 4;
        if (homework.bookId == null) {
            showText(Utils.getApp().getString(R.string.te_string_id559));
            return;
        }

        String homeworkTitle = titleEditText.getText().toString().trim();
        if (StringUtils.isEmpty(homeworkTitle)) {
            showText(Utils.getApp().getString(R.string.te_string_id560));
            return;
        }
        String desc = hwDescEditText.getText().toString().trim();
        List<String> audioPaths = recordAdapter.paths;
        Integer nativeFullScore = hwConfig.nativeFullScore;
        if (nativeFullScore != null) {
            if (nativeFullScore == 0) {
                showText(Utils.getApp().getString(R.string.te_string_id561));
                return;
            }
        } else {
            nativeFullScore = 100;
        }
        List<Integer> clazzIds = new ArrayList<>();

        if (publishClasses != null && publishClasses.size() > 0) {
            for (Clazz clazz : publishClasses) {
                clazzIds.add(clazz.id);
            }
        }

        List<Long> qbQuestionIds = homeworkManager.getQbHwDelegate().getQbQuestionIdList();
        List<Integer> lessonIds = new ArrayList<>();
        // Needs homework.nativeBookSelectResult and its lesson list to be non-null.
        List<Lesson> selectedLessons = homework.nativeBookSelectResult.bookLessons;
        for (int i = 0; i < selectedLessons.size(); i++) {
            lessonIds.add(selectedLessons.get(i).id);
        }
        showProgressView(Utils.getApp().getString(R.string.te_string_id567));
        updateProgressView(0.0f);
        writeCache(publishType, homework.type);
        homeworkManager.getQbHwDelegate().publishQBExercise(homework, type, lessonIds, qbQuestionIds, homeworkTitle, desc, audioPaths, nativeFullScore, hwConfig, clazzIds, deadLine, networkManager, uploadFileManager, new HomeworkManager.BatchRequestListener() {
            @Override
            public void onFinish(boolean success, List<BaseException> exceptions) {
                if (success) {
                    showText(Utils.getApp().getString(R.string.te_string_id187));
                    TabActivity.Start(MixPublishActivity.this);
                } else {
                    if (exceptions != null && exceptions.size() > 0) {
                        networkManager.handleNetworkFailure(exceptions.get(0), null);
                    }
                }
                hideProgressView();
            }

            @Override
            public void onProgress(float progress) {
                updateProgressView(progress);
            }
        });
    }

    /**
     * Writes the bitmap as JPEG at quality 100 to the given path, replacing any existing file; an
     * IOException is only printed.
     */
    private void saveBitmapToFile(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Backs the clip list: one row per recorded path plus a record row while fewer than
     * MAX_RECORD_COUNT exist. It also drives recording and playback through the activity's shared
     * flags and managers.
     */
    class RecordAdapter extends BaseAdapter {
        /**
         * 存放所有的录音文件路径
         */
        List<String> paths;
        /**
         * 当前正在播放录音的图片
         */
        public ImageView currentPlayingView;
        /**
         * 上一次点击项的ViewHolder
         */
        public ViewHolder currentViewHolder;

        Context context;

        public RecordAdapter(List<String> paths, Context context) {
            this.paths = paths;
            this.context = context;
        }

        @Override
        public int getCount() {
            // E.g. 0 clips give 1 row (record only), 2 clips give 3, and 3 clips give 3 with no
            // record row.
            if (paths.size() >= MAX_RECORD_COUNT) {
                return paths.size();
            } else {
                return paths.size() + 1;
            }
        }

        @Override
        public Object getItem(int i) {
            // Valid only for clip rows; the record row has no path.
            return paths.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Rows are inflated once and reused through the ViewHolder tag, so each bind must set
         * every view's visibility and listeners again.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.te_item_mixpublish_record, null);
                viewHolder = new ViewHolder();
                viewHolder.indicatorTextView = view.findViewById(R.id.item_mixpublish_rec_textview);
                viewHolder.animateImageView = view.findViewById(R.id.item_mixpublish_playing_img);
                viewHolder.lengthTextView = view.findViewById(R.id.item_mixpublish_desc_rec_time);
                viewHolder.recordBtn = view.findViewById(R.id.item_mixpublish_desc_audio_btn);
                viewHolder.deleteTextView = view.findViewById(R.id.item_mixpublish_desc_reset_btn);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            ViewHolder finalViewHolder = viewHolder;
            // A row past the last path is the record row: it hides the length, animation and
            // delete views and shows the record button.
            if (i >= paths.size()) {


                viewHolder.indicatorTextView.setText(Utils.getApp().getString(R.string.te_string_id175));
                viewHolder.indicatorTextView.setBackground(ContextCompat.getDrawable(MixPublishActivity.this, R.drawable.btn_recordrec_d));
                viewHolder.indicatorTextView.setTextColor(ContextCompat.getColor(MixPublishActivity.this, R.color.te_gray_b));
                viewHolder.lengthTextView.setVisibility(View.GONE);
                viewHolder.animateImageView.setVisibility(View.GONE);
                viewHolder.recordBtn.setVisibility(View.VISIBLE);
                viewHolder.recordBtn.setText(Utils.getApp().getString(R.string.te_string_id176));
                viewHolder.recordBtn.setBackground(ContextCompat.getDrawable(MixPublishActivity.this, R.drawable.te_bg_blue_border));
                viewHolder.recordBtn.setTextColor(ContextCompat.getColor(MixPublishActivity.this, R.color.te_blue_c));
                viewHolder.deleteTextView.setVisibility(View.GONE);

                viewHolder.indicatorTextView.setOnClickListener(v -> {

                });

                //录音按钮按下
                viewHolder.recordBtn.setOnTouchListener((v, event) -> {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            isRecordBtnTouching = true;
                            if (isRecordBtnTouching) {
                                startRecord(finalViewHolder);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            isRecordBtnTouching = false;
                            handler.postDelayed(() -> {
                                if (recordStarted && !isListViewMoving) {
                                    stopRecord(finalViewHolder);
                                }
                            }, 100);
                            break;
                        default:
                            break;
                    }
                    return false;
                });

                //listview滑动中 结束录音
                classRecyclerView.setOnTouchListener((v, event) -> {
                    if (recordStarted) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_MOVE:
                                isListViewMoving = true;
                                return true;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                isRecordBtnTouching = false;
                                if (isListViewMoving) {
                                    stopRecord(finalViewHolder);
                                }
                                break;
                            default:
                                return false;
                        }
                    }
                    return false;
                });

            } else {
                // A clip row shows its length, a play animation and a delete button instead of the
                // record button.
                viewHolder.indicatorTextView.setText("");
                if (recordAdapter.currentViewHolder == null) {
                    recordAdapter.currentViewHolder = viewHolder;
                }
                recordAdapter.currentViewHolder.indicatorTextView.setBackground(ContextCompat.getDrawable(MixPublishActivity.this, R.drawable.btn_recordrec_d));
                viewHolder.lengthTextView.setVisibility(View.VISIBLE);
                viewHolder.animateImageView.setVisibility(View.VISIBLE);
                viewHolder.animateImageView.setImageResource(R.drawable.te_cmt_audio_play);
                // When this row's image is the one playing, the animation is restarted in a post,
                // because rebinding set a new drawable on the image.
                if (mediaManager.isPlaying() == true && currentPlayingView == viewHolder.animateImageView) {
                    viewHolder.animateImageView.post(() -> {

                        Drawable mDrawable = finalViewHolder.animateImageView.getDrawable();
                        AnimationDrawable frameAnim = (AnimationDrawable) mDrawable;
                        if (frameAnim != null)
                            frameAnim.start();
                    });
                }
                viewHolder.recordBtn.setVisibility(View.GONE);
                viewHolder.deleteTextView.setVisibility(View.VISIBLE);
                // Duration in milliseconds shown as seconds with two decimals, e.g. 1500 becomes
                // "1.50s".
                DecimalFormat df = new DecimalFormat("0.00");
                int time = MediaManager.getAudioDuration(paths.get(i));
                viewHolder.lengthTextView.setText(df.format(time / 1000.0) + "s");
                // Ignored while recording; otherwise playback stops and the clip at this position
                // is removed, and the list rebinds with shifted positions.
                viewHolder.deleteTextView.setOnClickListener(v -> {
                    if (recordStarted) {
                        return;
                    }
                    mediaManager.stopPlayAudio();
                    paths.remove(i);
                    notifyDataSetChanged();
                });

                // Tapping the label plays the clip unless a recording is running; the row image
                // becomes currentPlayingView so the stop event can reset its animation.
                viewHolder.indicatorTextView.setOnClickListener(v -> {
                    if (recordStarted) {
                        return;
                    }
                    if (mediaManager.startPlayAudio(paths.get(i))) {
                        finalViewHolder.animateImageView.setVisibility(View.VISIBLE);
                        currentPlayingView = finalViewHolder.animateImageView;
                        Drawable mDrawable = finalViewHolder.animateImageView.getDrawable();
                        AnimationDrawable frameAnim = (AnimationDrawable) mDrawable;
                        if (frameAnim != null)
                            frameAnim.start();
                    }
                });
            }
            return view;
        }


        /**
         * Asks for the record-audio permission, then starts recording into the scratch path only
         * if the finger is still down, since the grant can arrive after release. On success it
         * shows the overlay and remembers the row.
         */
        private void startRecord(ViewHolder viewHolder) {
            getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    if (isRecordBtnTouching) {
                        recordStarted = RecordManager.GetInstance(MixPublishActivity.this).startRecord(homeworkManager.getLocalPublishHomeworkAudioPath());
                        if (recordStarted) {
                            RecordAdapter.this.updateRecordView();
                            RecordAdapter.this.currentViewHolder = viewHolder;
                        }
                    }
                }

                @Override
                public void onPermissionFailed(int requestCode) {
                }
            });
        }

        /**
         * Shows the recording overlay; the callback given to showMicView shows a message and stops
         * recording with the remembered row.
         */
        private void updateRecordView() {
            recordView.setVisibility(View.VISIBLE);
            showMicView(recordView, mediaManager, () -> {
                showText(Utils.getApp().getString(R.string.te_string_id177));
                stopRecord(currentViewHolder);
            });
        }

        /**
         * Stops the microphone timer before hiding the overlay.
         */
        private void hideRecordView() {
            Log.d("hideRecordViewtime", "   " + System.currentTimeMillis());
            MixPublishActivity.this.stopMicTimerTask();
            recordView.setVisibility(View.GONE);
        }

        /**
         * Clearing recordStarted and isListViewMoving first makes a second call, from the delayed
         * release check or the list listener, do nothing. On success the new clip plays, is copied
         * to a timestamped path and is added to the list, so the scratch path can be reused for
         * the next recording.
         */
        private void stopRecord(ViewHolder viewHolder) {
            if (recordStarted) {
                Log.d("loading aaaaaaaaa?", "      " + isMainThread());
                recordStarted = false;
                isListViewMoving = false;
                hideRecordView();
                showLoading(Utils.getApp().getString(R.string.te_string_id178), STYLE_TRANSPARENT);
                String filePath = homeworkManager.getLocalPublishHomeworkAudioPath();
                RecordManager.GetInstance(MixPublishActivity.this)
                        .stopRecord(filePath, new RecordListener() {
                            @Override
                            public void onSuccess() {
                                Log.d("hide aaaaaaaaa?", "      " + isMainThread());
                                hideLoading();
                                String filePath = homeworkManager.getLocalPublishHomeworkAudioPath();
                                if (mediaManager.startPlayAudio(filePath)) {
                                    viewHolder.animateImageView.setVisibility(View.VISIBLE);
                                    currentPlayingView = viewHolder.animateImageView;
                                } else {
                                    viewHolder.animateImageView.setVisibility(View.GONE);
                                }
                                String audioPath = getPathWithTimestamp(homeworkManager.getLocalPublishHomeworkAudioPath());
                                copyFile(filePath, audioPath);
                                paths.add(audioPath);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure() {
                                hideLoading();
                                // On failure no path is added; the list is only rebound.
                                notifyDataSetChanged();
                            }
                        });
            }
        }

        class ViewHolder {
            /**
             * 已录取和正在播放时的前面图标
             */
            ImageView animateImageView;
            /**
             * 录音文件时的长度
             */
            TextView lengthTextView;
            /**
             * 录取按钮或者已经录取时的文字描述（如"已录取"）
             */
            TextView indicatorTextView;
            /**
             * 录取按钮
             */
            TextView recordBtn;
            /**
             * 已录取后的删除按钮
             */
            TextView deleteTextView;
        }
    }

    /**
     * Backs the picture grid: one cell per picked image plus an add cell while fewer than
     * MAX_PICTURE_COUNT exist.
     */
    class AddPictureAdapter extends BaseAdapter {

        List<String> paths;

        Context context;

        public AddPictureAdapter(Context context, List<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        /**
         * Called from onActivityResult with the timestamped copy of each picked image.
         */
        public void add(String path) {
            paths.add(path);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (paths.size() >= MAX_PICTURE_COUNT) {
                return paths.size();
            } else {
                return paths.size() + 1;
            }

        }

        @Override
        public Object getItem(int i) {
            // The add-cell position returns an empty string instead of a path.
            if (i == paths.size()) {
                return "";
            } else {
                return paths.get(i);
            }
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.te_item_add_pic, null, false);
                viewHolder.append = view.findViewById(R.id.item_addpic_add);
                viewHolder.image = view.findViewById(R.id.item_addpic_image);
                viewHolder.delete = view.findViewById(R.id.item_addpic_delete);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // The add cell opens the image picker writing to the topic image path;
            // onActivityResult copies the result from there.
            if (i >= paths.size()) {
                viewHolder.delete.setVisibility(View.GONE);

                viewHolder.image.setVisibility(View.GONE);
                viewHolder.image.setClickable(false);
                viewHolder.append.setVisibility(View.VISIBLE);
                viewHolder.append.setOnClickListener(v -> {
                    AlbumHelper.showImagePickDialog(MixPublishActivity.this, homeworkManager.getHwTopicImgPath());
                });
            } else {
                viewHolder.delete.setVisibility(View.VISIBLE);
                viewHolder.image.setVisibility(View.VISIBLE);

                viewHolder.image.setClickable(true);
                viewHolder.image.setOnClickListener(v -> {
                    // Previews all pictures, starting at the tapped one.
                    ImagePreviewDialog.start(mActivity, paths, i);
                });
                viewHolder.append.setVisibility(View.GONE);

                ImageManager.GetInstance(context).displayLocalImage(context, paths.get(i), viewHolder.image);
                // Deletes the image file as well as its path; when the last picture goes,
                // publishing is disabled again.
                viewHolder.delete.setOnClickListener(v -> {
                    File pictureFile = new File(paths.get(i));
                    paths.remove(i);
                    if (pictureFile.exists()) {
                        pictureFile.delete();
                    }
                    if(paths.size()==0){
                        canPublish=false;
                    }
                    notifyDataSetChanged();
                });
            }
            return view;
        }

        class ViewHolder {
            ImageView image;
            View append;
            View delete;
        }
    }


    /**
     * For micro-lesson homework (type 19) a picker result becomes the new local cover; for other
     * types it is added as a picture. Both copy the picked file to a timestamped path so the next
     * pick can reuse the base path without touching earlier ones. Reads homework.type, so homework
     * must be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (homework.type == 19) {
            String coverImagePath = homeworkManager.getHwMicroLessionCoverImgPath();
            if (AlbumHelper.handleActivityResult(this, coverImagePath,
                    requestCode, resultCode, data) == AlbumHelper.RESULT_OK) {
                //计算出微课封面图片文件的新路径
                String newCoverImagePath = getPathWithTimestamp(coverImagePath);
                copyFile(coverImagePath, newCoverImagePath);

                microLessonCoverImageLocalPath = newCoverImagePath;
                updateMicroLessonCoverImageViews();


            }
        } else {
            String imagePath = homeworkManager.getHwTopicImgPath();
            if (AlbumHelper.handleActivityResult(this, imagePath, requestCode, resultCode, data) == AlbumHelper.RESULT_OK) {
                // Any successful pick enables publishing for picture homework.
                canPublish = true;
                String newPicturePath = getPathWithTimestamp(imagePath);
                copyFile(imagePath, newPicturePath);
                addPictureAdapter.add(newPicturePath);
            }
        }
    }

    //将时间戳转化为时间
    public String getDateToString(long milSecond) {
        // Formats epoch milliseconds with the resource pattern in sf.
        Date date = new Date(milSecond);
        return sf.format(date);

    }

    /**
     * 返回带时间戳的文件路径名
     */
    private String getPathWithTimestamp(String originPath) {
        // Inserts the current epoch milliseconds just before the last dot, e.g. "/a/img.jpg" at 42
        // ms gives "/a/img42.jpg"; the path must contain a dot, because an index of -1 makes
        // StringBuilder.insert throw.
        int extensionPos = originPath.lastIndexOf(".");
        StringBuilder pathBuilder = new StringBuilder(originPath);
        pathBuilder.insert(extensionPos, System.currentTimeMillis());
        return pathBuilder.toString();
    }

    /**
     * Copies the file in 1024-byte chunks, creating or overwriting the target; an IOException is
     * only printed.
     */
    private void copyFile(String from, String to) {
        try {
            FileInputStream fis = new FileInputStream(new File(from));
            FileOutputStream fos = new FileOutputStream(new File(to));
            int count;
            byte[] buffer = new byte[1024];
            while ((count = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            fis.close();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves hwConfig under a key built from both types, e.g. publish type 3 with homework type 3
     * gives "HwConfigpublishType3homeworkType3". Publish time, repeat flag, public-show flag and
     * repeat config are reset before saving and restored afterwards, so the cache never holds
     * scheduling or visibility choices.
     */
    private void writeCache(int publishType, byte homeworkType) {
        String cacheLabel = "HwConfigpublishType" + publishType + "homeworkType" + homeworkType;

        long cachePublishTime = hwConfig.publishTime;
        boolean repeatPublish = hwConfig.repeatPublish;
        Boolean teacherEnableHwShow = hwConfig.teacherEnableHwShow;
        HwConfig.RepeatPublishConfig repeatPublishConfig = hwConfig.repeatPublishConfig;

        hwConfig.publishTime = 0L;
        hwConfig.repeatPublish = false;
        hwConfig.teacherEnableHwShow = null;
        hwConfig.repeatPublishConfig = new HwConfig.RepeatPublishConfig();

        // Saved under the same key that readCache uses for these two types.
        DataUtils.SetPreferenceObject(this, "com_tiantian_teacher", cacheLabel, hwConfig);


        hwConfig.repeatPublish = repeatPublish;
        hwConfig.publishTime = cachePublishTime;
        hwConfig.teacherEnableHwShow = teacherEnableHwShow;
        hwConfig.repeatPublishConfig = repeatPublishConfig;
    }

    /**
     * Loads the config cached for these two types, or a new HwConfig when none is stored; the
     * repeat config is always replaced with a fresh one, so repeat settings never come back from
     * the cache.
     */
    private HwConfig readCache(int publishType, byte homeworkType) {
        String cacheLabel = "HwConfigpublishType" + publishType + "homeworkType" + homeworkType;

        HwConfig checkedHwConfig = (HwConfig) DataUtils.GetPreferenceObject(this, "com_tiantian_teacher", cacheLabel, HwConfig.class);
        if (checkedHwConfig == null) {
            checkedHwConfig = new HwConfig();
        }
        checkedHwConfig.repeatPublishConfig = new HwConfig.RepeatPublishConfig();
        return checkedHwConfig;

    }

}
