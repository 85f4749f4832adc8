/*
 * Lets a teacher either create a class announcement or edit an existing one, and picks the mode
 * from whether an announcement arrives in the launching intent. onCreate parses the intent and
 * binds the views. In create mode it then fetches the class list over the network before calling
 * updateView; edit mode calls updateView at once with the announcement's own classes. updateView
 * wires each mode's controls: create mode sends title, content, an optional scheduled time and the
 * checked class ids, while edit mode sends only the id, title and content. The inner
 * ClassSelectAdapter keeps each class's checked flag on the Clazz objects and reports
 * all-or-not-all changes through ClassSelectListener, so the activity can redraw the select-all
 * row.
 */
package com.zalbevia.teacher.activity.announcement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.GradeClassListResponse;
import com.zalbevia.teacher.response.vo.Announcement;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：班级通知的更新创建界面
 */

public class AnnouncementEditActivity extends BaseActivity implements OnDateSetListener {
    /**
     * Intent extra key; the announcement travels as a JSON string and is parsed back in onCreate.
     */
    private static final String INTENT_ANNOUNCEMENT = "INTENT_ANNOUNCEMENT";

    private static final int MODE_CREATE_NOTICE = 0;    // 创建模式
    private static final int MODE_UPDATE_NOTICE = 1;    // 更新模式
    /**
     * Set once in onCreate and read by initView, updateView and the class item click handler, so
     * it must be assigned before initView runs.
     */
    int mode;
    Announcement announcement;  // 更新模式下的announcement, announcement为空时, 表示创建模式
    /**
     * Milliseconds from the time picker; 0 means no scheduled time, and 0 is what
     * createAnnouncement receives when nothing was picked or the pick was cleared.
     */
    long scheduleTime = 0;    // 预约发布时间
    /**
     * Filled only by a successful loadClassList in create mode; edit mode lists
     * announcement.classes instead and leaves this null.
     */
    List<Clazz> classList;  // 全部班级列表

    EditText titleEditText;
    EditText contentEditText;
    TextView scheduleTipTextView;
    TextView noScheduleTextView;
    TextView scheduleTimeTextView;
    View timeClearTextView;
    TextView selectClassTipTextView;
    TextView noClassTextView;
    View allClassContainer;
    ImageView allClassImageView;
    TextView allClassTextView;
    ListView classListView;
    ClassSelectAdapter classSelectAdapter;
    TextView confirmBtn;
    View loadingView;

    TimePickerDialog timePickerDialog;

    /**
     * Opens the screen in create mode: no extra is added, so onCreate finds no announcement.
     */
    public static void Start(Context context) {
        Intent intent = new Intent(context, AnnouncementEditActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in edit mode by serializing the announcement to JSON under
     * INTENT_ANNOUNCEMENT.
     */
    public static void Start(Context context, Announcement announcement) {
        Intent intent = new Intent(context, AnnouncementEditActivity.class);
        intent.putExtra(INTENT_ANNOUNCEMENT, DataUtils.Obj2JsonStr(announcement));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_notice_updateorcreate);
        // With no extra, getStringExtra returns null; the create path depends on this parse then
        // giving a null announcement.
        announcement = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_ANNOUNCEMENT), Announcement.class);
        mode = (announcement == null) ? MODE_CREATE_NOTICE : MODE_UPDATE_NOTICE;   // 如果announcement为空, 就是创建模式
        // Views must be bound before either branch below, since both loadClassList's callback and
        // updateView use them.
        initView();
        if (mode == MODE_CREATE_NOTICE) {   // 创建模式需要加载班级列表  更新模式下已经有了班级列表
            loadClassList();
        } else {
            // Edit mode fills the form at once from the passed announcement, without a network
            // call.
            updateView();
        }
    }

    private void initView() {
        addBackBtn();
        if (mode == MODE_CREATE_NOTICE) {
            setTitle(Utils.getApp().getString(R.string.te_string_id280));
        } else {
            setTitle(Utils.getApp().getString(R.string.te_string_id277));
        }
        titleEditText = (EditText) findViewById(R.id.notice_update_title);
        contentEditText = (EditText) findViewById(R.id.notice_update_content);

        scheduleTipTextView = (TextView) findViewById(R.id.notice_update_schedule_tip);
        noScheduleTextView = (TextView) findViewById(R.id.notice_update_no_schedule);
        scheduleTimeTextView = (TextView) findViewById(R.id.notice_update_schedule_time);
        timeClearTextView = findViewById(R.id.notice_update_time_clear);

        selectClassTipTextView = (TextView) findViewById(R.id.notice_update_class_tip);
        noClassTextView = (TextView) findViewById(R.id.notice_update_no_class);
        allClassContainer = findViewById(R.id.notice_update_allclass_container);
        allClassImageView = (ImageView) findViewById(R.id.notice_update_allclass_img);
        allClassTextView = (TextView) findViewById(R.id.notice_update_allclass_text);
        classListView = (ListView) findViewById(R.id.notice_update_classlist);
        // The adapter starts with an empty list; updateView adds items later from classList or
        // announcement.classes.
        classSelectAdapter = new ClassSelectAdapter(this, R.layout.te_item_mixpublish, new ArrayList<Clazz>());
        classListView.setAdapter(classSelectAdapter);
        confirmBtn = (TextView) findViewById(R.id.notice_update_confirm_btn);
        loadingView = findViewById(R.id.loadingview);

        // Picker bounds are fixed when the view is built: the earliest time is now and the latest
        // is now plus ten 365-day years. The (long) cast matters because 1000*3600*24*365 is
        // 31,536,000,000, beyond the int maximum of 2,147,483,647. Computed as a long, that value
        // times 10 is 315,360,000,000 ms. Picks come back through onDateSet, since the activity is
        // the callback.
        timePickerDialog = new TimePickerDialog.Builder()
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
                .setMinMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(System.currentTimeMillis() + (long)1000 * 3600 * 24 * 365 * 10)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.te_blue_c))
                .setType(Type.ALL)
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.te_blue_c))
                .setWheelItemTextSize(12)
                .build();
    }

    /**
     * Fetches the classes a new announcement can target. updateView for create mode runs only from
     * the success path, so the form's listeners are not wired until the list arrives.
     */
    private void loadClassList() {
        showLoadingView(loadingView);
        networkManager.getAnnouncementClassList(new RequestListener<GradeClassListResponse>() {
            @Override
            public void onSuccess(GradeClassListResponse response) {
                hideLoadingView(loadingView);
                // Stored before updateView so that its addAll call sees the loaded classes.
                classList = response.classes;
                updateView();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoadingView(loadingView);
                networkManager.handleNetworkFailure(e, throwable);
                // On failure, a hint view is shown; tapping it calls loadClassList again, which
                // retries with a fresh loading indicator.
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadClassList();
                    }
                });
            }
        });
    }

    /**
     * Called once per screen: after the class list loads in create mode, or straight from onCreate
     * in edit mode. Each call sets click listeners and appends to the adapter, so a second call
     * would add the classes twice.
     */
    private void updateView() {
        if (mode == MODE_CREATE_NOTICE) {
            interceptEditEnter(titleEditText);
            interceptEditEnter(contentEditText);

            scheduleTipTextView.setText(Utils.getApp().getString(R.string.te_string_id289));
            noScheduleTextView.setVisibility(View.GONE);
            // Tapping the time text opens the picker; a chosen time lands in onDateSet, which sets
            // scheduleTime and shows the clear control.
            scheduleTimeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timePickerDialog.show(getSupportFragmentManager(), "all");
                }
            });
            // Clearing resets scheduleTime to 0, so a later create sends no scheduled time, and
            // hides the clear control until another pick.
            timeClearTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scheduleTimeTextView.setText("");
                    scheduleTime = 0;
                    timeClearTextView.setVisibility(View.GONE);
                }
            });

            selectClassTipTextView.setText(Utils.getApp().getString(R.string.te_string_id290));
            noClassTextView.setVisibility(View.GONE);
            allClassContainer.setVisibility(View.VISIBLE);
            // Toggles on the adapter's current flag. If any class is unchecked the flag is false,
            // so a tap checks every class; if all are checked, a tap unchecks them all.
            allClassContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    classSelectAdapter.checkAllClass(!classSelectAdapter.isAllClassChecked);
                }
            });
            allClassImageView.setImageResource(R.drawable.btn_none);
            allClassTextView.setTextColor(ContextCompat.getColor(this, R.color.te_black_a));
            // The adapter holds the same Clazz objects, so the isChecked flags it changes are the
            // ones on classList's items.
            classSelectAdapter.addAll(classList);
            // Keeps the select-all icon and text in step with taps on single items and with
            // checkAllClass.
            classSelectAdapter.setClassSelectListener(new ClassSelectListener() {
                @Override
                public void onNotAllClassSelected() {
                    allClassImageView.setImageResource(R.drawable.btn_none);
                    allClassTextView.setTextColor(ContextCompat.getColor(AnnouncementEditActivity.this, R.color.te_black_a));
                }
                @Override
                public void onAllClassSelected() {
                    allClassImageView.setImageResource(R.drawable.btn_full);
                    allClassTextView.setTextColor(ContextCompat.getColor(AnnouncementEditActivity.this, R.color.te_black_d));
                }
            });

            confirmBtn.setText(Utils.getApp().getString(R.string.te_string_id291));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Title and content are trimmed but not checked for emptiness; only an empty
                    // class selection stops the send.
                    String title = titleEditText.getText().toString().trim();
                    String content = contentEditText.getText().toString().trim();
                    List<Integer> classIds = classSelectAdapter.getCheckedClassIds();
                    // With no checked class, the request is not sent and a message is shown
                    // instead.
                    if (classIds.size() == 0) {
                        showText(Utils.getApp().getString(R.string.te_string_id292));
                        return;
                    }
                    showLoading(null, STYLE_TRANSPARENT);
                    // scheduleTime is sent as is, which is 0 when no time was chosen.
                    networkManager.createAnnouncement(title, content, scheduleTime, classIds, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            showText(Utils.getApp().getString(R.string.te_string_id187));
                            // Posted before finish so that screens listening for announcement
                            // changes can refresh.
                            EventManager.GetInstance().post(new EventConsts.AnnounceUpdateEvent());
                            finish();
                        }
                        @Override
                        public void onFailure(BaseException e, Throwable throwable) {
                            hideLoading();
                            networkManager.handleNetworkFailure(e, throwable);
                        }
                    });
                }
            });
        } else {
            interceptEditEnter(titleEditText);
            titleEditText.setText(announcement.title);
            interceptEditEnter(contentEditText);
            contentEditText.setText(announcement.message);

            // Status 20 gets the same tip text as create mode; every other status gets a different
            // tip.
            if(announcement.status ==20){
                scheduleTipTextView.setText(Utils.getApp().getString(R.string.te_string_id289));
            }else{
                scheduleTipTextView.setText(Utils.getApp().getString(R.string.te_string_id295));
            }
            noScheduleTextView.setVisibility(View.VISIBLE);
            // The time is shown grey and in regular weight as read-only text; no click listener is
            // set on it in this mode.
            scheduleTimeTextView.setTextColor(ContextCompat.getColor(this, R.color.te_gray_b));
            scheduleTimeTextView.setTextSize(14);
            scheduleTimeTextView.getPaint().setFakeBoldText(false);
            // Status 1 shows updateTime and status 20 shows scheduledTime; for any other status
            // the time text keeps its layout default.
            if(announcement.status ==1){
                scheduleTimeTextView.setText(CommonUtils.GetChineseAllDataString(announcement.updateTime));
            }else if(announcement.status ==20){
                scheduleTimeTextView.setText(CommonUtils.GetChineseAllDataString(announcement.scheduledTime));
            }

            selectClassTipTextView.setText(Utils.getApp().getString(R.string.te_string_id290));
            noClassTextView.setVisibility(View.VISIBLE);
            // Select-all is hidden in edit mode, and item taps return early, so the listed classes
            // are for display only.
            allClassContainer.setVisibility(View.GONE);
            classSelectAdapter.addAll(announcement.classes);

            confirmBtn.setText(Utils.getApp().getString(R.string.te_string_id192));
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = titleEditText.getText().toString().trim();
                    String content = contentEditText.getText().toString().trim();
                    showLoading(null, STYLE_TRANSPARENT);
                    // Only id, title and content are sent, so the schedule and the classes cannot
                    // change here.
                    networkManager.updateAnnouncement(announcement.id, title, content, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse response) {
                            hideLoading();
                            showText(Utils.getApp().getString(R.string.te_string_id298));
                            EventManager.GetInstance().post(new EventConsts.AnnounceUpdateEvent());
                            finish();
                        }
                        @Override
                        public void onFailure(BaseException e, Throwable throwable) {
                            hideLoading();
                            networkManager.handleNetworkFailure(e, throwable);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerDialog, long l) {
        scheduleTime = l;
        scheduleTimeTextView.setText(CommonUtils.GetChineseAllDataString(l));
        scheduleTimeTextView.setTextColor(ContextCompat.getColor(this, R.color.te_black_d));
        timeClearTextView.setVisibility(View.VISIBLE);
    }

    interface ClassSelectListener {
        void onNotAllClassSelected();   // 不是全选的时候被调用
        void onAllClassSelected();  // 全部选择时被调用
    }

    /**
     * Shows classes as tappable labels. The checked state lives in each Clazz's isChecked field,
     * and isAllClassChecked mirrors whether every item is checked.
     */
    class ClassSelectAdapter extends ArrayAdapter<Clazz> {

        /**
         * Read by the activity's select-all row to decide which way to toggle.
         */
        boolean isAllClassChecked = false;

        public ClassSelectAdapter(Context context, int resource, List<Clazz> objects) {
            super(context, resource, objects);
        }

        class ViewHolder {
            TextView textView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ClassSelectAdapter.ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.te_item_mixpublish, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.textView = convertView.findViewById(R.id.im_select);
                viewHolder.textView.setOnClickListener(onClickListener);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Clazz clazz = getItem(position);
            // The label is the grade info when a grade is present, then the class info, then the
            // student count formatted into a resource string.
            if(clazz.grade != null){
                viewHolder.textView.setText(clazz.grade.info + clazz.info + String.format(Utils.getApp().getString(R.string.te_string_id299), clazz.studentCount));
            }else {
                viewHolder.textView.setText(clazz.info + String.format(Utils.getApp().getString(R.string.te_string_id299), clazz.studentCount));
            }
            viewHolder.textView.setTag(clazz);
            // Selected state and text color show the checked flag: white text on selected rows,
            // dark text otherwise.
            if (clazz.isChecked) {
                viewHolder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.te_white));
                viewHolder.textView.setSelected(true);
            } else {
                viewHolder.textView.setTextColor(ContextCompat.getColor(getContext(), R.color.te_black_c));
                viewHolder.textView.setSelected(false);
            }
            return convertView;
        }

        ClassSelectListener selectListener;

        public void setClassSelectListener(ClassSelectListener selectListener) {
            this.selectListener = selectListener;
        }

        /**
         * Sets every item and the flag to the same value, tells the listener if one is set, then
         * redraws the list. Example: three classes with one checked, called with true, end with
         * all three checked and onAllClassSelected fired.
         */
        public void checkAllClass(boolean checked) {
            isAllClassChecked = checked;
            for (int i = 0; i < getCount(); i++) {
                getItem(i).isChecked = checked;
            }
            if (selectListener != null) {
                if (checked) {
                    selectListener.onAllClassSelected();
                } else {
                    selectListener.onNotAllClassSelected();
                }
            }
            notifyDataSetChanged();
        }

        /**
         * One listener is shared by all rows; the tapped row's Clazz is read from the view tag set
         * in getView.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode == MODE_UPDATE_NOTICE) {   // 更新模式下的组不可选
                    return;
                }
                Clazz clz = (Clazz) view.getTag();
                clz.isChecked = !clz.isChecked;
                // Checking an item scans the whole list and sets the flag only if nothing is left
                // unchecked. Example: with classes A and B and only A checked, tapping B checks
                // it, the scan finds no unchecked item, and onAllClassSelected fires. Checking an
                // item while others stay unchecked fires nothing.
                if (clz.isChecked) {
                    isAllClassChecked = true;
                    for (int i = 0; i < getCount(); i++) {  // 全部选中才显示全选
                        if (!getItem(i).isChecked) {
                            isAllClassChecked = false;
                            break;
                        }
                    }
                    if (isAllClassChecked) {
                        selectListener.onAllClassSelected();
                    }
                } else {
                    // Unchecking any item clears select-all, since at least one item is now
                    // unchecked.
                    isAllClassChecked = false;
                    if (selectListener != null) {
                        selectListener.onNotAllClassSelected();
                    }
                }
                notifyDataSetChanged();
            }
        };

        /**
         * Collects the ids of checked items in list order. It returns an empty list when none are
         * checked, which the create handler treats as a reason not to send.
         */
        public List<Integer> getCheckedClassIds() {
            List<Integer> resultList = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                if (getItem(i).isChecked) {
                    resultList.add(getItem(i).id);
                }
            }
            return resultList;
        }
    }
}
