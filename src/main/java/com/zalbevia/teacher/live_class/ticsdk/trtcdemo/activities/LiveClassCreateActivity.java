/*
 * Teacher-side screen that gathers a live class's cover image, title, start time, duration,
 * student selection and recording flag, then asks the server to create the class. Default cover
 * URLs are fetched first, and the form stays hidden until that request succeeds. Every input path
 * ends in checkComplete, which uses the confirm button's selected state as its enabled flag. On
 * confirm, a default (remote) cover goes straight to createClassroom, while a locally picked cover
 * is uploaded first and its returned file name is passed on. Cover and student choices made in
 * other screens come back through EventBus subscriptions.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.UploadFileManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.ProgressRequestListener;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassDefaultInfoResponse;
import com.zalbevia.teacher.response.UploadResultResponse;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.utils.AlbumHelper;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.ImagePreviewDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class LiveClassCreateActivity extends BaseActivity implements OnDateSetListener, OnOptionsSelectListener {

    private EditText liveTitleEt;
    private ImageView liveCoverImageIv;
    private ImageView liveCoverDeleteIv;
    private TextView liveTitleTv;
    private TextView liveStartTimeTv;
    private TextView liveClassDurationTv;
    private TextView chooseStudentTipTv;
    private TagFlowLayout chooseStudentContainerTfl;
    private RelativeLayout chooseStudentContainerRl;
    private View chooseStudentClickView;
    private TextView confirmCreateTv;
    private ScrollView scrollView;
    private ImageView recordSettingIv;

    private TimePickerDialog.Builder timeBuilder;
    /**
     * The int product 10*365*24*60*60 = 315,360,000 still fits in an int; the trailing 1000L turns
     * it into a long of 315,360,000,000 ms. Leap days are ignored. It only sets the start-time
     * picker's upper bound.
     */
    private static final long TEN_YEARS = 10 * 365 * 24 * 60 * 60 * 1000L;
    private PickerOptions liveDurationPickerOptions;
    /**
     * Hour column of the duration picker, filled with 0, 1 and 2 in initData; options2Items holds
     * one minute list per hour, at the same index.
     */
    private List<Integer> options1Items;
    private List<List<Integer>> options2Items;
    /**
     * Fixed temp file in the upload cache where a picked or shot cover is written; the file's mere
     * existence is what the code treats as "local cover chosen".
     */
    private String liveCoverImageLocalPath;
    /**
     * Set from a default-cover event and cleared to "" on delete; a non-empty value means a
     * default cover is in use and no upload is needed.
     */
    private String liveCoverImageRemotePath;
    private List<String> defaultCoverUrls;
    /**
     * Duration in milliseconds; stays null until the duration picker confirms, and checkComplete
     * blocks creation while it is null.
     */
    private Integer liveDuration;
    /**
     * Start time in epoch milliseconds from the date picker; null until one is chosen.
     */
    private Long estimateStartTime;
    /**
     * Selected students grouped under Integer keys; the whole map is replaced by
     * StudentChooseFinishedEvent and handed back to SelectStudentActivity to reopen with the same
     * choice.
     */
    private ConcurrentHashMap<Integer, ArrayList<Student>> selectedStudentMap;


    public static void start(Context context){
        Intent intent = new Intent(context, LiveClassCreateActivity.class);
        context.startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.DefaultLiveCoverSelectEvent eventMainThread){
        if(eventMainThread.getData()!=null){
            liveCoverImageRemotePath= (String) eventMainThread.getData();
            updateLiveCoverImageView();
        }
    }

    @Subscribe
    public void onEventMainThread(EventConsts.StudentChooseFinishedEvent studentChooseFinishedEvent){
        selectedStudentMap=studentChooseFinishedEvent.selectedStudentMap;
        updateChooseStudentView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_live_class_create);
        initData();
        initView();
        getClassDefaultInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The cover view is refreshed only when the helper returns 1; any other result leaves the
        // current cover as it is.
        if (AlbumHelper.handleActivityResult(this, liveCoverImageLocalPath, requestCode, resultCode, data) == 1) {
            updateLiveCoverImageView();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOptionsSelect(int options1, int option2, int options3, View v) {
        int hour = options1Items.get(options1);
        int minute = options2Items.get(options1).get(option2);

        String hourStr = hour>0 ? (hour+Utils.getApp().getString(R.string.te_string_id1276)) : "";
        String minuteStr = minute>0 ? (minute+Utils.getApp().getString(R.string.te_string_id901)) : "";
        String text = hourStr + minuteStr;
        liveDuration = (hour*60+minute)*60*1000;
        liveClassDurationTv.setText(text);
        checkComplete();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        estimateStartTime = millseconds;
        liveStartTimeTv.setText(CommonUtils.GetCommonDateAndTimeString(estimateStartTime, Utils.getApp().getString(R.string.te_string_id1278)));
        checkComplete();
    }

    private void initData(){
        options1Items = new ArrayList<>();
        selectedStudentMap = new ConcurrentHashMap<>();
        options1Items.add(0);
        options1Items.add(1);
        options1Items.add(2);

        options2Items = new ArrayList<>();

        // Builds the minute lists: hour 0 gets 1..59, so no zero-length class can be picked; hour
        // 1 gets 0..59; the last hour (2) gets only 0. The longest possible class is therefore 2 h
        // 0 min.
        for (int i = 0; i < options1Items.size(); i++) {
            int max = (i != options1Items.size()-1) ? 60 : 1;
            int start = i == 0 ? 1 : 0;
            ArrayList<Integer> options2ItemList = new ArrayList<>();
            for (int j = start; j < max; j++) {
                options2ItemList.add(j);
            }
            options2Items.add(options2ItemList);
        }
        String cachePath = GlobalSettingManager.GetLiveuploadCachePath();
        liveCoverImageLocalPath = cachePath + "live_cover_temp.jpg";

        // Removes any leftover temp cover from an earlier visit, because an existing file would
        // otherwise count as a chosen cover.
        FileUtils.delete(liveCoverImageLocalPath);
    }

    private void initView(){
        setTitle(Utils.getApp().getString(R.string.te_string_id1279));
        addBackBtn();
        liveCoverImageIv=(ImageView)findViewById(R.id.live_cover_image_iv);
        liveCoverDeleteIv=(ImageView)findViewById(R.id.live_cover_delete_iv);
        liveTitleTv=(TextView)findViewById(R.id.live_title_tv);
        liveTitleEt=(EditText)findViewById(R.id.live_title_et);
        liveStartTimeTv=(TextView)findViewById(R.id.live_start_time_tv);
        liveClassDurationTv=(TextView)findViewById(R.id.live_class_duration_tv);
        chooseStudentTipTv=(TextView)findViewById(R.id.choose_student_tip_tv);
        chooseStudentContainerTfl=(TagFlowLayout)findViewById(R.id.choose_student_container_tfl);
        chooseStudentContainerRl=(RelativeLayout)findViewById(R.id.choose_student_container_rl);
        chooseStudentClickView=findViewById(R.id.choose_student_click_view);
        confirmCreateTv=(TextView)findViewById(R.id.confirm_create_tv);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        recordSettingIv=(ImageView)findViewById(R.id.record_setting_iv);

        liveCoverImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cover from either source, the pick dialog writes into the local temp
                // path, using request code 1004 and offering the default URLs. Otherwise the cover
                // is previewed, and here the remote path wins over the local file.
                if (StringUtils.isEmpty(liveCoverImageRemotePath) && !FileUtils.isFileExists(liveCoverImageLocalPath)) { // 展示图片选择框
                    AlbumHelper.showCoverImagePickDialog(LiveClassCreateActivity.this, liveCoverImageLocalPath, defaultCoverUrls, 1004);
                } else {
                    if (!StringUtils.isEmpty(liveCoverImageRemotePath)) {
                        ImagePreviewDialog.start(mActivity, liveCoverImageRemotePath, true);
                    } else {
                        ImagePreviewDialog.start(mActivity, liveCoverImageLocalPath, true);
                    }
                }
            }
        });

        liveCoverDeleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both cover sources so that checkComplete and the next tap both see "no
                // cover".
                liveCoverImageIv.setImageResource(R.drawable.btn_chosethecover);
                liveCoverDeleteIv.setVisibility(View.GONE);
                liveCoverImageRemotePath = "";
                if (FileUtils.isFileExists(liveCoverImageLocalPath)) {
                    FileUtils.delete(liveCoverImageLocalPath);
                }
                checkComplete();
            }
        });

        liveStartTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLiveStartSelectDialog();
            }
        });

        chooseStudentTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip text and the overlay view both open the selector, seeded with the
                // current selection so that earlier picks stay checked.
                SelectStudentActivity.Start(selectedStudentMap,mActivity);
            }
        });

        chooseStudentClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectStudentActivity.Start(selectedStudentMap,mActivity);
            }
        });

        liveClassDurationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLiveClassDurationSelectDialog();
            }
        });

        liveTitleEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkComplete();
            }
        });

        confirmCreateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected state acts as the enable flag; it is true only after checkComplete
                // passes every check, which is also what guarantees the non-null start and
                // duration that createClassroom unboxes.
                if(!confirmCreateTv.isSelected()){
                    return;
                }

                // With a default cover, nothing is uploaded and an empty file name is sent
                // alongside the remote path. Otherwise the local file is uploaded first and
                // createClassroom receives the server's file name.
                if(StringUtils.isNotEmpty(liveCoverImageRemotePath)){
                    showLoading("",STYLE_TRANSPARENT);
                    createClassroom("");
                }else {
                    uploadLiveCoverImage();
                }

            }
        });

        liveTitleEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // keyEvent is null for plain IME actions, so it is checked before reading the key
                // code; consuming the event only hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent!=null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    KeyboardUtils.hideSoftInput(mActivity);
                    return true;
                }
                return false;
            }
        });

        recordSettingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggled locally only; its selected state is read once, as the record flag, when
                // the class is created.
                recordSettingIv.setSelected(!recordSettingIv.isSelected());
            }
        });

        // Runs once with the empty map, which shows the tip, hides the tag area and sets confirm
        // to unselected.
        updateChooseStudentView();
    }

    private void uploadLiveCoverImage() {
        // The loading shown here stays up through the upload and is hidden by the upload's failure
        // callback or by createClassroom's callbacks. Progress updates are ignored.
        showLoading("", STYLE_TRANSPARENT);
        UploadFileManager.getInstance().uploadFile(liveCoverImageLocalPath, new ProgressRequestListener<UploadResultResponse>() {
            @Override
            public void onSuccess(UploadResultResponse uploadResultResponse) {
                createClassroom (uploadResultResponse.fileName);
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(baseException, throwable);
            }

            @Override
            public void onProgress(float arg) {
            }
        });
    }

    private void getClassDefaultInfo(){
        // The form and confirm button become visible only on success. On failure, a no-network
        // hint is shown whose click simply repeats this request.
        showLoading(null);
        networkManager.getClassDefaultInfo(null, new RequestListener<ClassDefaultInfoResponse>() {
            @Override
            public void onSuccess(ClassDefaultInfoResponse classDefaultInfoResponse) {
                hideLoading();
                hideHintView();
                defaultCoverUrls=classDefaultInfoResponse.defaultCoverUrls;
                scrollView.setVisibility(View.VISIBLE);
                confirmCreateTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(BaseException baseException, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(baseException, throwable);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getClassDefaultInfo();
                    }
                });
            }
        });
    }

    private void createClassroom(String liveCoverImageRemoteFilename){
        String title=liveTitleEt.getText().toString().trim();
        // Example: a start of S with a 5,400,000 ms duration gives an end of S + 5,400,000, which
        // is 90 minutes later.
        long endTime=estimateStartTime+liveDuration;
        HashMap<Integer,ArrayList<Integer>> activatedStudentMap=new HashMap<>();
        // Converts each key's Student list into a list of ids. Keys whose list is null or empty
        // are left out, so only groups with at least one student are sent.
        for (Map.Entry<Integer, ArrayList<Student>> entry : selectedStudentMap.entrySet()) {
            ArrayList<Student> students=entry.getValue();
            if(!DataUtils.isListEmpty(students)){
                ArrayList<Integer> studentIds=new ArrayList<>();
                activatedStudentMap.put(entry.getKey(),studentIds);
                for(Student student:students){
                    studentIds.add(student.id);
                }
            }
        }

        // Both the remote cover path and the uploaded file name are sent; depending on the confirm
        // path, one of the two is empty.
        networkManager.createClassroom(
                title, liveCoverImageRemotePath, liveCoverImageRemoteFilename,
                estimateStartTime, endTime, activatedStudentMap,recordSettingIv.isSelected(),
                new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        hideLoading();
                        // The class-status event is posted before finish, so subscribers can
                        // refresh once this screen closes.
                        EventManager.GetInstance().post(new EventConsts.ClassroomStatusUpdateEvent());
                        finish();
                    }

                    @Override
                    public void onFailure(BaseException baseException, Throwable throwable) {
                        hideLoading();
                        networkManager.handleNetworkFailure(baseException, throwable);
                    }
                });
    }


    private void updateChooseStudentView(){
        // Decides from the flattened list, so a map whose lists are all empty still shows the tip;
        // a new adapter is built on every call.
        if(DataUtils.isListEmpty(getStudentList())){
            chooseStudentTipTv.setVisibility(View.VISIBLE);
            chooseStudentContainerRl.setVisibility(View.GONE);
        }else {
            chooseStudentTipTv.setVisibility(View.GONE);
            chooseStudentContainerRl.setVisibility(View.VISIBLE);
            chooseStudentContainerTfl.setAdapter(new StudentTagAdapter(getStudentList()));
        }
        checkComplete();
    }

    private void showLiveStartSelectDialog() {

        // The builder is created once and reused, so its ten-year upper bound is fixed from the
        // first time the dialog opens.
        if (timeBuilder == null) {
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
                    .setMaxMillseconds(System.currentTimeMillis() + TEN_YEARS)
                    .setThemeColor(getResources().getColor(R.color.te_blue_c))
                    .setType(Type.ALL)
                    .setWheelItemTextSelectorColor(getResources().getColor(R.color.te_blue_c))
                    .setWheelItemTextSize(12);
        }

        // The minimum and initial values are reset to "now" on every open, so past start times
        // cannot be picked.
        timeBuilder.setMinMillseconds(System.currentTimeMillis());
        timeBuilder.setCurrentMillseconds(System.currentTimeMillis());

        TimePickerDialog timePickerDialog = timeBuilder.build();
        timePickerDialog.show(getSupportFragmentManager(), "timeBuilder");
    }

    private void showLiveClassDurationSelectDialog() {
        // The options are built once and reused. Option indexes 0/24 preselect hour 0 and index 24
        // of hour 0's minute list, which holds 25 because that list starts at 1.
        if(liveDurationPickerOptions==null){
            liveDurationPickerOptions = new PickerOptions(1);
            liveDurationPickerOptions.context = mActivity;
            liveDurationPickerOptions.textContentConfirm=Utils.getApp().getString(R.string.te_string_id72);
            liveDurationPickerOptions.textContentCancel=Utils.getApp().getString(R.string.te_string_id40);
            liveDurationPickerOptions.textSizeSubmitCancel=14;
            liveDurationPickerOptions.bgColorTitle=getResources().getColor(R.color.te_blue_c);
            liveDurationPickerOptions.textColorConfirm=Color.WHITE;
            liveDurationPickerOptions.textColorCancel=Color.WHITE;
            liveDurationPickerOptions.bgColorWheel=Color.WHITE;
            liveDurationPickerOptions.textSizeContent=16;
            liveDurationPickerOptions.label1=Utils.getApp().getString(R.string.te_string_id2534);
            liveDurationPickerOptions.label2=Utils.getApp().getString(R.string.te_string_id2535);
            liveDurationPickerOptions.label3=Utils.getApp().getString(R.string.te_string_id2536);
            liveDurationPickerOptions.isCenterLabel=false;
            liveDurationPickerOptions.cyclic=false;
            liveDurationPickerOptions.option1=0;
            liveDurationPickerOptions.option2=24;
            liveDurationPickerOptions.option3=0;
            liveDurationPickerOptions.cancelable=false;
            liveDurationPickerOptions.optionsSelectListener =this;
            liveDurationPickerOptions.decorView=(ViewGroup) findViewById(android.R.id.content);
        }

        // A new picker is built on each open from the shared options and both item lists; the
        // picked indexes arrive in onOptionsSelect.
        OptionsPickerView pvOptions = new OptionsPickerView(liveDurationPickerOptions);
        pvOptions.setPicker(options1Items, options2Items);
        pvOptions.show();

    }

    private void updateLiveCoverImageView() {
        // Unlike the preview click, the display here prefers the local file over the remote path;
        // the delete icon is shown whenever either one exists.
        if (!FileUtils.isFileExists(liveCoverImageLocalPath) && StringUtils.isEmpty(liveCoverImageRemotePath)) {
            liveCoverImageIv.setImageResource(R.drawable.btn_chosethecover);
            liveCoverDeleteIv.setVisibility(View.GONE);
        } else {
            if (FileUtils.isFileExists(liveCoverImageLocalPath)) {  // 优先显示本地图片
                ImageManager.GetInstance().displayLocalImageWithSign(mActivity, liveCoverImageLocalPath, liveCoverImageIv);
            } else {
                ImageManager.GetInstance().displayLocalImageWithSign(mActivity, liveCoverImageRemotePath, liveCoverImageIv);
            }
            liveCoverDeleteIv.setVisibility(View.VISIBLE);
        }
        checkComplete();
    }

    /**
     * Each requirement is checked in turn: a cover from either source, a non-blank trimmed title,
     * a start time, a duration, and at least one student. The first failure leaves confirm
     * unselected and returns.
     */
    private void checkComplete(){
        if (!FileUtils.isFileExists(liveCoverImageLocalPath) && StringUtils.isEmpty(liveCoverImageRemotePath)){
            confirmCreateTv.setSelected(false);
            return;
        }

        if(StringUtils.isEmpty(liveTitleEt.getText().toString().trim())){
            confirmCreateTv.setSelected(false);
            return;
        }

        if(estimateStartTime == null){
            confirmCreateTv.setSelected(false);
            return;
        }

        if(liveDuration == null){
            confirmCreateTv.setSelected(false);
            return;
        }

        if(getStudentCount()==0){
            confirmCreateTv.setSelected(false);
            return;
        }

        confirmCreateTv.setSelected(true);
    }

    public int getStudentCount(){
        // Adds up the list sizes across all keys, skipping null or empty lists; the sum feeds
        // checkComplete's "at least one student" rule.
        int count=0;
        for (Map.Entry<Integer, ArrayList<Student>> entry : selectedStudentMap.entrySet()){
            ArrayList<Student> students=entry.getValue();
            if(!DataUtils.isListEmpty(students)){
                count+=students.size();
            }
        }
        return count;
    }

    public List<Student> getStudentList(){
        // Flattens all lists into one new list in the map's iteration order, which
        // ConcurrentHashMap does not fix, so tag order may not match selection order.
        List<Student> students=new ArrayList<>();
        for (Map.Entry<Integer, ArrayList<Student>> entry : selectedStudentMap.entrySet()){
            ArrayList<Student> tempStudents=entry.getValue();
            if(!DataUtils.isListEmpty(tempStudents)){
                students.addAll(tempStudents);
            }
        }

        return students;
    }

    /**
     * Renders each selected student as a plain bold name; the 14dp top and 20dp right padding
     * space the tags, since no margins are set.
     */
    public class StudentTagAdapter extends TagAdapter<Student> {
        public StudentTagAdapter(List<Student> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, Student student) {
            TextView tv=new TextView(mActivity);
            tv.setText(student.name);
            tv.setTextColor(ContextCompat.getColor(mActivity, R.color.te_black_d));
            tv.setTextSize(14);
            tv.setTypeface(Typeface.DEFAULT_BOLD);
            tv.setIncludeFontPadding(false);
            tv.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tv.setPadding(0,ViewUtils.dp2px(mActivity,14),ViewUtils.dp2px(mActivity,20),0);
            return tv;
        }
    }

}
