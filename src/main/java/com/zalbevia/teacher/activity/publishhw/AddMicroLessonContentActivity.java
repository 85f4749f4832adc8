/*
 * Lets the user build, or just view, an ordered list of micro-lesson items: text, audio, video and
 * images. One of three Start overloads puts a mode byte and sometimes a JSON payload in the
 * intent. initData turns the payload into weiKeContentDataList, and initView, which calls
 * initHeader, lays the screen out for that mode and hands the items to the content view. In edit
 * mode, media from the audio recorder, the pickers and the video event is appended to the content
 * view. The header's save button puts the trimmed text first, deletes files of original items no
 * longer present, posts an event and finishes.
 */
package com.zalbevia.teacher.activity.publishhw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.response.vo.TopicContent;
import com.zalbevia.teacher.response.vo.TopicContents;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.PermissionUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.RecordAudioDialog;
import com.zalbevia.teacher.view.weiKeContent.WeiKeContentData;
import com.zalbevia.teacher.view.weiKeContent.WeiKeContentView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class AddMicroLessonContentActivity extends BaseActivity {

    /**
     * Intent extra keys shared by the Start methods and initData. The data extra holds JSON whose
     * shape depends on the mode: a WeiKeContentData list in edit mode, a TopicContents object in
     * show mode.
     */
    public static final String PARAMZ_MODE = "PARAMZ_MODE";
    public static final String PARAMZ_MICROLESSIONDATA = "PARAMZ_MICROLESSIONDATA";

    private ScrollView scrollView;

    private EditText microlessonTextEt;
    private TextView microlessonTextCountTv;
    private WeiKeContentView showMicrolessonContentWkcv;

    private LinearLayout addAudioLl;
    private LinearLayout addVideoLl;
    private LinearLayout addPictureLl;
    private LinearLayout addBtnContainerLl;
    private LinearLayout microlessonEditTextContainerLl;
    private View dividerView;

    /**
     * Mode values travel as a byte extra. initData falls back to MODE_EDIT when the extra is
     * absent, and initView and initHeader both branch on the stored value.
     */
    public static final byte MODE_EDIT = 0;
    public static final byte MODE_SHOW = 1;
    private byte mode;

    /**
     * Cap on items held by the content view, checked by each add button before any picker opens.
     * Typed text is not counted, because it only joins the list when saving.
     */
    public final static int MAX_MATERIAL = 20;

    /**
     * Working list built in initData and given to the content view in initView. In edit mode a
     * leading text item is taken out of it first.
     */
    private List<WeiKeContentData> weiKeContentDataList;

    /**
     * Items as received from the caller in edit mode. On save, any non-text item here that
     * List.contains does not find in the final list has its media file deleted, so the check
     * depends on how WeiKeContentData compares.
     */
    private List<WeiKeContentData> originWeikeContentDataList;

    private Uri cropUri;

    /**
     * Timestamped destination chosen when an audio file is picked. onActivityResult reads it back,
     * so it must be set before the picker is launched.
     */
    private String addAudioPath;

    /**
     * Set while a recording dialog is open. onPause stops an active recording, and both listener
     * callbacks reset it to null.
     */
    private RecordAudioDialog recordAudioDialog;

    /**
     * Set by the video event and cleared in onResume, which then scrolls to the newly added item
     * once the activity is visible again.
     */
    private boolean chooseVideoSuccess;

    /**
     * Opens an empty editor; initData then starts with an empty working list.
     */
    public static void Start(Context context) {
        Intent intent = new Intent(context, AddMicroLessonContentActivity.class);
        intent.putExtra(PARAMZ_MODE, MODE_EDIT);
        context.startActivity(intent);
    }

    /**
     * Edit mode with existing items, serialized to JSON here and parsed back in initData.
     */
    public static void Start(Context context, List<WeiKeContentData> weiKeContentDataList) {
        Intent intent = new Intent(context, AddMicroLessonContentActivity.class);
        intent.putExtra(PARAMZ_MICROLESSIONDATA, DataUtils.Obj2JsonStr(weiKeContentDataList));
        intent.putExtra(PARAMZ_MODE, MODE_EDIT);
        context.startActivity(intent);
    }

    /**
     * Read-only mode; the TopicContents payload is converted into display items in initData.
     */
    public static void Start(Context context, TopicContents topicContents) {
        Intent intent = new Intent(context, AddMicroLessonContentActivity.class);
        intent.putExtra(PARAMZ_MICROLESSIONDATA, DataUtils.Obj2JsonStr(topicContents));
        intent.putExtra(PARAMZ_MODE, MODE_SHOW);
        context.startActivity(intent);
    }

    /**
     * The video picker reports back through this event instead of onActivityResult. The shared
     * video path is copied to a timestamped path so a later video cannot overwrite it, and the
     * copy is added as a removable video item. If no file exists at the shared path, nothing is
     * added.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.VideoCutOrChooseSuccessEvent event) {
        String path = homeworkManager.getHwTopicVideoPath();
        File file = new File(path);
        if (file.exists()) {
            String timestampPath = homeworkManager.getPathWithTimestamp(path);
            homeworkManager.copyFile(path, timestampPath);
            WeiKeContentData weiKeContentData = new WeiKeContentData();
            weiKeContentData.mediaType = WeiKeContentData.MEDIA_TYPE_VIDEO;
            weiKeContentData.mediaPath = timestampPath;
            weiKeContentData.removable = true;
            showMicrolessonContentWkcv.addItemData(weiKeContentData);
            showMicrolessonContentWkcv.setVisibility(View.VISIBLE);
            chooseVideoSuccess = true;
            // The source is deleted once copied, so a repeated event finds no file and adds no
            // duplicate item.
            file.delete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.te_activity_add_micro_lesson_content);
        // initData must run first, because initView and initHeader read mode and
        // weiKeContentDataList.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before scrolling so that only the first resume after a video choice
        // scrolls.
        if (chooseVideoSuccess) {
            chooseVideoSuccess = false;
            scrollBottom();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops an active recording and any audio preview when the activity leaves the foreground.
        if (recordAudioDialog != null && recordAudioDialog.isRecording()) {
            recordAudioDialog.stopRecord();
        }
        mediaManager.stopPlayAudio();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the audio-select code and 1005 are treated as audio results written to
        // addAudioPath. Every other request code is handled as an image pick.
        switch (requestCode) {
            case AlbumHelper.REQUEST_SELECT_AUDIO: {
                // The helper returns a status code; only RESULT_OK adds an item, and any other
                // status is ignored.
                int result = AlbumHelper.handleActivityResult(this, addAudioPath, requestCode, resultCode, data);
                switch (result) {
                    case AlbumHelper.RESULT_OK: {
                        showMicrolessonContentWkcv.setVisibility(View.VISIBLE);
                        WeiKeContentData weiKeContentData = new WeiKeContentData();
                        weiKeContentData.mediaType = WeiKeContentData.MEDIA_TYPE_AUDIO;
                        weiKeContentData.mediaPath = addAudioPath;
                        weiKeContentData.removable = true;
                        showMicrolessonContentWkcv.addItemData(weiKeContentData);
                        scrollBottom();
                        break;
                    }
                }
                break;
            }
            case 1005: {
                int result = AlbumHelper.handleActivityResult(this, addAudioPath, requestCode, resultCode, data);
                switch (result) {
                    case AlbumHelper.RESULT_OK: {
                        showMicrolessonContentWkcv.setVisibility(View.VISIBLE);
                        WeiKeContentData weiKeContentData = new WeiKeContentData();
                        weiKeContentData.mediaType = WeiKeContentData.MEDIA_TYPE_AUDIO;
                        weiKeContentData.mediaPath = addAudioPath;
                        weiKeContentData.removable = true;
                        showMicrolessonContentWkcv.addItemData(weiKeContentData);
                        scrollBottom();
                        break;
                    }
                }
                break;
            }
            default: {
                // The picked or cropped image lands at the shared topic image path. It is copied
                // to a timestamped path so the next pick does not overwrite this item's file.
                String photoPath = homeworkManager.getHwTopicImgPath();
                int rtn = AlbumHelper.handleActivityResult(this, photoPath, requestCode, resultCode, data);
                switch (rtn) {
                    case AlbumHelper.RESULT_OK: {
                        String timestampPath = homeworkManager.getPathWithTimestamp(photoPath);
                        homeworkManager.copyFile(photoPath, timestampPath);
                        WeiKeContentData weiKeContentData = new WeiKeContentData();
                        weiKeContentData.mediaType = WeiKeContentData.MEDIA_TYPE_IMAGE;
                        weiKeContentData.mediaPath = timestampPath;
                        weiKeContentData.removable = true;
                        showMicrolessonContentWkcv.addItemData(weiKeContentData);
                        showMicrolessonContentWkcv.setVisibility(View.VISIBLE);
                        scrollBottom();
                        break;
                    }
                }
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing mode extra defaults to edit mode.
        mode = intent.getByteExtra(PARAMZ_MODE, MODE_EDIT);
        cropUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        if (mode == MODE_EDIT) {
            weiKeContentDataList = new ArrayList<>();
            String weiKeContentDataListStr = intent.getStringExtra(PARAMZ_MICROLESSIONDATA);
            // The null check below guards against a parse that yields no list.
            originWeikeContentDataList = DataUtils.Str2ObjList(weiKeContentDataListStr, WeiKeContentData.class);
            if (originWeikeContentDataList != null && originWeikeContentDataList.size() > 0) {
                // References are copied into a separate list, so removing the text item in
                // initView leaves the original list intact for the cleanup done on save.
                for (int i = 0; i < originWeikeContentDataList.size(); i++) {
                    weiKeContentDataList.add(originWeikeContentDataList.get(i));
                }
            }
        } else {
            String topicContentsStr = intent.getStringExtra(PARAMZ_MICROLESSIONDATA);
            // An empty payload leaves weiKeContentDataList null, and initView then shows no items.
            if (StringUtils.isNotEmpty(topicContentsStr)) {
                TopicContents topicContents = DataUtils.JsonStr2Obj(topicContentsStr, TopicContents.class);
                ArrayList<TopicContent> _contents = topicContents.contents;
                weiKeContentDataList = new ArrayList<>();
                for (int i = 0; i < _contents.size(); i++) {
                    TopicContent _oneContent = _contents.get(i);
                    WeiKeContentData weiKeContentData = new WeiKeContentData();
                    // topic content type: 1 text, 2 image, 3 audio, 4 video
                    switch (_oneContent.type) {
                        case 2: {
                            // Remote URLs are mapped to local download paths. Items built here are
                            // never marked removable, which suits show mode.
                            weiKeContentData.mediaPath = GlobalSettingManager.GetDownloadSavePath(_oneContent.imageUrl);
                            weiKeContentData.mediaType = WeiKeContentData.MEDIA_TYPE_IMAGE;
                            break;
                        }
                        case 1: {
                            weiKeContentData.text = _oneContent.text;
                            weiKeContentData.mediaType = WeiKeContentData.MEDIA_TYPE_TEXT;
                            break;
                        }
                        case 3: {
                            weiKeContentData.mediaPath = GlobalSettingManager.GetDownloadSavePath(_oneContent.audioUrl);
                            weiKeContentData.mediaType = WeiKeContentData.MEDIA_TYPE_AUDIO;
                            break;
                        }
                        case 4: {
                            weiKeContentData.mediaPath = GlobalSettingManager.GetDownloadSavePath(_oneContent.videoUrl);
                            weiKeContentData.mediaType = WeiKeContentData.MEDIA_TYPE_VIDEO;
                            break;
                        }
                    }
                    weiKeContentDataList.add(weiKeContentData);
                }
            }
        }


    }

    private void initView() {
        initHeader();
        View root = findViewById(R.id.root);
        microlessonTextEt = findViewById(R.id.microlesson_text_et);
        microlessonTextCountTv = findViewById(R.id.microlesson_text_count_tv);
        showMicrolessonContentWkcv = findViewById(R.id.show_microlesson_content_wkcv);
        addAudioLl = findViewById(R.id.add_audio_ll);
        addVideoLl = findViewById(R.id.add_video_ll);
        addPictureLl = findViewById(R.id.add_picture_ll);
        addBtnContainerLl = findViewById(R.id.add_btn_container_ll);
        microlessonEditTextContainerLl = findViewById(R.id.microlesson_edittext_container_ll);
        dividerView = findViewById(R.id.divider_view);
        scrollView = findViewById(R.id.scrollView);

        // Audio can come from a live recording or from a chosen file; both end as a removable
        // audio item.
        addAudioLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaManager.stopPlayAudio();
                // Only items already in the content view count toward the limit; for example, with
                // 20 media items the toast shows and no dialog opens.
                if (showMicrolessonContentWkcv.getWeiKeContentDataList().size() >= MAX_MATERIAL) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id496));
                    return;
                }

                AlertDialog.Builder popDialog = new AlertDialog.Builder(mActivity);
                // Choosing the first entry opens the recording dialog, and the second opens the
                // audio file picker. Either action runs only after record-audio permission is
                // granted; a denial does nothing.
                popDialog.setItems(new String[]{"手动录音（最长支持30分钟）", "从文件中选择"}, (dialog, which) -> {
                    AddMicroLessonContentActivity.this.mActivity.getRecordAudioPermission(new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            File file = new File(HomeworkManager.GetInstance().getHwTopicVideoPath());
                            if (file.exists()) {
                                file.delete();
                            }
                            if (which == 0) {
                                // The recording is saved to a fresh timestamped path, and onStop
                                // adds an item with the path the dialog reports.
                                recordAudioDialog = RecordAudioDialog.start(AddMicroLessonContentActivity.this, homeworkManager.getPathWithTimestamp(homeworkManager.getLocalPublishHomeworkAudioPath()));
                                recordAudioDialog.setOnRecordListener(new RecordAudioDialog.OnRecordListener() {
                                    @Override
                                    public void onStop(String mediaPath) {
                                        showMicrolessonContentWkcv.setVisibility(View.VISIBLE);
                                        WeiKeContentData weiKeContentData = new WeiKeContentData();
                                        weiKeContentData.mediaType = WeiKeContentData.MEDIA_TYPE_AUDIO;
                                        weiKeContentData.mediaPath = mediaPath;
                                        weiKeContentData.removable = true;
                                        showMicrolessonContentWkcv.addItemData(weiKeContentData);
                                        recordAudioDialog = null;
                                        scrollBottom();
                                    }

                                    @Override
                                    public void onError() {
                                        recordAudioDialog = null;
                                    }
                                });
                            } else if (which == 1) {
                                // The path is stored in the field before launching the picker so
                                // onActivityResult can add the item under the same path.
                                addAudioPath = homeworkManager.getPathWithTimestamp(homeworkManager.getLocalPublishHomeworkAudioPath());
                                AlbumHelper.selectLocalAudioImpl(AddMicroLessonContentActivity.this, addAudioPath);
                            }
                        }

                        @Override
                        public void onPermissionFailed(int requestCode) {

                        }
                    });
                });
                popDialog.create().show();
            }
        });

        addVideoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaManager.stopPlayAudio();
                if (showMicrolessonContentWkcv.getWeiKeContentDataList().size() >= MAX_MATERIAL) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id496));
                    return;
                }
                // The chosen video arrives through VideoCutOrChooseSuccessEvent, not through
                // onActivityResult.
                DialogUtils.showVideoDialog(mActivity);
            }
        });

        addPictureLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaManager.stopPlayAudio();
                if (showMicrolessonContentWkcv.getWeiKeContentDataList().size() >= MAX_MATERIAL) {
                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id496));
                    return;
                }
                // The picked image returns through the default branch of onActivityResult, which
                // reads back the same topic image path passed here.
                AlbumHelper.showImagePickDialog(AddMicroLessonContentActivity.this, homeworkManager.getHwTopicImgPath());
            }
        });

        microlessonTextEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String textContent = editable.toString();
                // Only the counter text is updated here, for example "12/1000" after twelve
                // characters.
                microlessonTextCountTv.setText(textContent.length() + "/1000");
            }
        });

        // Edit mode shows the add buttons, divider and text field; show mode hides all of them.
        if (mode == MODE_EDIT) {
            root.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_white_a));
            dividerView.setVisibility(View.VISIBLE);
            addBtnContainerLl.setVisibility(View.VISIBLE);
            microlessonEditTextContainerLl.setVisibility(View.VISIBLE);
            if (weiKeContentDataList != null && weiKeContentDataList.size() > 0) {
                // A leading text item, which is how the save button stores text, is moved into the
                // edit field and removed, so the content view holds only media.
                WeiKeContentData textContentData = weiKeContentDataList.get(0);
                if (textContentData.mediaType == WeiKeContentData.MEDIA_TYPE_TEXT) {
                    microlessonTextEt.setText(textContentData.text);
                    microlessonTextEt.setSelection(textContentData.text.length());
                    weiKeContentDataList.remove(0);
                }
                // Every remaining item becomes deletable in edit mode.
                for (int i = 0; i < weiKeContentDataList.size(); i++) {
                    weiKeContentDataList.get(i).removable = true;
                }
                // The content view is only initialized when there are items; the visibility check
                // after it covers a list that held nothing but the text item.
                showMicrolessonContentWkcv.init(weiKeContentDataList);
                if (weiKeContentDataList.size() > 0) {
                    showMicrolessonContentWkcv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            root.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_white));
            dividerView.setVisibility(View.GONE);
            addBtnContainerLl.setVisibility(View.GONE);
            microlessonEditTextContainerLl.setVisibility(View.GONE);
            // Show mode displays the items unchanged, leaving them non-removable.
            if (weiKeContentDataList != null && weiKeContentDataList.size() > 0) {
                showMicrolessonContentWkcv.init(weiKeContentDataList);
                showMicrolessonContentWkcv.setVisibility(View.VISIBLE);
            }
        }

        microlessonTextEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the ScrollView from taking the touch so the multi-line field can scroll
                // its own text. Returning false lets the EditText still handle the event.
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        resolveFocus();
    }

    private void resolveFocus() {
        // With focus taken before descendants, a touch on the ScrollView pulls focus off the edit
        // field. The listener returns false so scrolling still works.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    private void initHeader() {
        if (mode == MODE_EDIT) {
            setTitle(Utils.getApp().getString(R.string.te_string_id499));
            getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id192));
            getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps within 2000 ms of the previous one are ignored, which keeps a double
                    // tap from saving twice.
                    if (ViewUtils.isFastClick(2000)) {
                        return;
                    }
                    // This list comes from the content view and is changed in place when the text
                    // item is inserted.
                    List<WeiKeContentData> weiKeContentDataList = showMicrolessonContentWkcv.getWeiKeContentDataList();
                    String textContent = microlessonTextEt.getText().toString().trim();
                    // Trimmed text goes first, at index 0, which is where initView looks for it
                    // when the editor is reopened with these items.
                    if (StringUtils.isNotEmpty(textContent)) {
                        WeiKeContentData contentData = new WeiKeContentData();
                        contentData.text = textContent;
                        contentData.mediaType = WeiKeContentData.MEDIA_TYPE_TEXT;
                        weiKeContentDataList.add(0, contentData);
                    }
                    // With no text and no media there is nothing to save, so a toast is shown and
                    // the screen stays open.
                    if (weiKeContentDataList.size() == 0) {
                        ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id501));
                        return;
                    }
                    showLoading(Utils.getApp().getString(R.string.te_string_id502), STYLE_TRANSPARENT);
                    // File deletion runs on a single background thread; the result is posted back
                    // to the main looper afterwards.
                    ThreadUtils.getSinglePool().execute(new Runnable() {
                        @Override
                        public void run() {
                            EventConsts.AddMicroLessonEvent addMicroLessionEvent = new EventConsts.AddMicroLessonEvent();
                            for (int i = 0; i < weiKeContentDataList.size(); i++) {
                                // Saved items are marked non-removable before being sent out with
                                // the event.
                                weiKeContentDataList.get(i).removable = false;
                            }
                            addMicroLessionEvent.weiKeContentDataList = weiKeContentDataList;

                            // delete media files of original items that were removed
                            if (originWeikeContentDataList != null && originWeikeContentDataList.size() > 0) {
                                for (int i = 0; i < originWeikeContentDataList.size(); i++) {
                                    WeiKeContentData originContent = originWeikeContentDataList.get(i);
                                    if (!weiKeContentDataList.contains(originContent)) {
                                        if (originContent.mediaType != WeiKeContentData.MEDIA_TYPE_TEXT) {
                                            FileUtils.delete(originContent.mediaPath);
                                        }
                                    }
                                }
                            }

                            // The event post, hiding the loading view, the toast and finish all
                            // run on the main thread, after the deletions are done.
                            new Handler(getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    EventManager.GetInstance().post(addMicroLessionEvent);
                                    hideLoading();
                                    ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id298));
                                    finish();
                                }
                            });
                        }
                    });
                }
            });
        } else {
            // Show mode only sets a title and gets no save button.
            setTitle(Utils.getApp().getString(R.string.te_string_id504));
        }
        addBackBtn();
    }

    private void scrollBottom() {
        // Posting defers the scroll until after layout, so the newly added item is included when
        // scrolling to the bottom.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

}
