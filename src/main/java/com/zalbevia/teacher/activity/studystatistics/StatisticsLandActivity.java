/*
 * Shows a landscape, two-pane statistics table for teachers, classes or students, chosen by the
 * view type passed to Start. onCreate reads the intent, picks one of three column sets and builds
 * the header row; getTableData then fetches rows for the date range and wraps them as ViewItem
 * objects in originalViewItemList. sortViewItemList filters those items by the Compose filter's
 * selected index, sorts them by the selected column, and refreshes both adapters. The left list
 * shows one name per row, and the right list, inside a horizontal scroll view, shows one cell per
 * column; both are backed by the same viewItemList, and scroll listeners keep their vertical
 * positions in step. Cell values are read reflectively from public fields named by each header's
 * property string, so those strings must match fields on the matching stat class.
 */
package com.zalbevia.teacher.activity.studystatistics;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.VAPPSdk.VAPPWebViewActivity;
import com.zalbevia.teacher.VAPPSdk.vo.VAppParams;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.compose.ui.statisticsFilter.StatisticsFilterKt;
import com.zalbevia.teacher.compose.ui.statisticsFilter.StatisticsFilterStateHolder;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.GlobalSettingManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassStatListResponse;
import com.zalbevia.teacher.response.ClassStudentStatListResponse;
import com.zalbevia.teacher.response.TeacherStatListResponse;
import com.zalbevia.teacher.response.vo.ClassStat;
import com.zalbevia.teacher.response.vo.StudentListStat;
import com.zalbevia.teacher.response.vo.TeacherListStat;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.StudyStatisticsUtil;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.GradientView;
import com.zalbevia.teacher.view.HorizontalScrollListenView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Optional;


/**
 * Implements View.OnClickListener only for the help icon in the header bar; every other click is
 * wired with its own listener.
 */
public class StatisticsLandActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra keys written by Start and read in onCreate; INTENT_DATE carries the date list
     * as a JSON string and INTENT_FILTER_SELECTED the initial filter index.
     */
    static final String INTENT_TITLE = "INTENT_TITLE";
    static final String INTENT_DATE = "INTENT_DATE";
    static final String INTENT_ID = "INTENT_ID";
    static final String INTENT_VIEW_TYPE = "INTENT_VIEW_TYPE";
    static final String INTENT_TEACHER_ID = "INTENT_TEACHER_ID";
    static final String INTENT_FILTER_SELECTED = "INTENT_FILTER_SELECTED";
    /**
     * leftRL holds the fixed name column and rightRL the value cells. The scrolling flags record
     * which list the user is moving, so each list forwards scroll deltas and blocks touches only
     * according to the other list's flag.
     */
    RecyclerView leftRL, rightRL;
    boolean rightScrolling, leftScrolling;
    View verticalLine;
    GradientView verticalGradientView, horizontalGradientView;
    HorizontalScrollListenView horizontalScrollView;

    /**
     * Sizes in dp. Every header and value cell is cellWidth wide and 50dp tall, and extraWidth
     * adds room for sortable columns when TableHeader derives its rightPadding.
     */
    static int extraWidth = 9;
    static int cellWidth = 76;//dp

    LayoutInflater layoutInflater;

    /**
     * Holds one header view per entry of tableHeaderList, in the same order; sortViewItemList
     * relies on child i pairing with header i.
     */
    LinearLayout tableHeaderLL;

    /**
     * 1.老师 2.班级 3.学生
     */
    int viewType;

    /**
     * Passed as the first argument to each of the three stat requests; it is 0 when the extra is
     * missing.
     */
    int id;

    /**
     * Sent only with the class list request; it defaults to 0.
     */
    Long teacherId;


    /**
     * Parsed from the JSON extra. The date label reads one element when the list has one and the
     * first two otherwise, and StudyStatisticsUtil turns the list into the from/to pair used by
     * every request.
     */
    List<Date> dateList;


    /**
     * Launch helper. It serializes dateList to JSON with DataUtils so the list can travel as a
     * string extra, and passes statusSelected as the filter index that onCreate applies when it is
     * non-zero.
     */
    public static void Start(Context context, String title, List<Date> dateList, int id, Long teacherId, int viewType, Integer statusSelected) {
        Intent starter = new Intent(context, StatisticsLandActivity.class);
        starter.putExtra(INTENT_FILTER_SELECTED, statusSelected);
        starter.putExtra(INTENT_TITLE, title);
        starter.putExtra(INTENT_DATE, DataUtils.Obj2JsonStr(dateList));
        starter.putExtra(INTENT_ID, id);
        starter.putExtra(INTENT_VIEW_TYPE, viewType);
        starter.putExtra(INTENT_TEACHER_ID, teacherId);
        context.startActivity(starter);
    }

    /**
     * 老师
     */
    List<TableHeader> teacherTableHeaders = Arrays.asList(
            new TableHeader(Utils.getApp().getString(R.string.te_string_id729), "evaluation", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id730), "classCount", false),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id720), "studentCount", false),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id732), "avgHwFinishedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id733), "classHwPublishedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id723), "hwPublishedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id724), "hwFinishedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id725), "hwFinishedRate", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id737), "hwJudgedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id721), "avgScore", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id739), "hwAudioJudgedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id740), "hwTextJudgedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id741), "hwFastJudgedCount", true)
    );
    /**
     * 班级
     */
    List<TableHeader> clazzTableHeaders = Arrays.asList(
            new TableHeader(Utils.getApp().getString(R.string.te_string_id719), "headTeacher", false),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id720), "studentCount", false),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id721), "avgScore", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id722), "classHwPublishedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id723), "hwPublishedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id724), "hwFinishedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id725), "hwFinishedRate", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id726), "hwJudgedRate", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id727), "hwFinishedBeforeDLRate", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id728), "hwPassedRate", true)
    );
    /**
     * 学生
     */
    List<TableHeader> studentTableHeaders = Arrays.asList(
            new TableHeader(Utils.getApp().getString(R.string.te_string_id742), "hwPublishedCount", false),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id724), "hwFinishedCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id725), "hwFinishedRate", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id721), "avgScore", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id746), "hwFinishedBeforeDLCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id728), "hwPassedRate", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id748), "finishQuestionCount", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id749), "studyLength", true),
            new TableHeader(Utils.getApp().getString(R.string.te_string_id750), "hwSharedCount", true)
    );

    //选择的表头
    List<TableHeader> tableHeaderList;

    //默认排序表头，第一项
    int curSelectedSortIndex = 0;

    /**
     * Both adapters are bound to this one list. sortViewItemList clears and refills it in place,
     * so the adapters keep the same reference and only need notifyDataSetChanged.
     */
    List<ViewItem> viewItemList = new ArrayList<>();

    /**
     * The Compose filter popup and its state holder. The holder's selected index (0, 1 or 2)
     * drives the status filter in sortViewItemList.
     */
    private ComposeView composeFilter;
    private StatisticsFilterStateHolder filterStateHolder;
    /**
     * Switched to the selected icon once a filter entry is picked; hidden for the teacher table.
     */
    ImageView filterIv;

    /**
     * Every item loaded from the server, unfiltered. sortViewItemList rebuilds viewItemList from
     * this list each time, so changing the filter can bring back rows that an earlier filter hid.
     */
    List<ViewItem> originalViewItemList = new ArrayList<>();

    /**
     * Describes one column: the display text, the public field name read by reflection, and the
     * sort state. Only sortViewItemList changes isSortSelected and isAsc.
     */
    static class TableHeader {
        String tableName;
        String tableProp;
        boolean isSortSelected, isAsc;
        boolean needSort;
        /**
         * In dp; rightAdapter applies it as the right padding of every value cell in this column.
         */
        float rightPadding;//每个单元格的右间隔


        public TableHeader(String tableName, String tableProp, boolean needShort) {
            this.tableName = tableName;
            this.tableProp = tableProp;
            this.needSort = needShort;
            // Estimates the header text width as 12dp per character and sets the padding to half
            // of the space that remains. For example, a 4-character sortable name gives width 48
            // and (76 + 9 - 48) / 2 = 18.5dp; the same name unsortable gives (76 - 48) / 2 = 14dp.
            float width = (tableName.length()) * 12;

            // A negative result, as with an 8-character name (width 96), becomes extraWidth (9dp)
            // for sortable columns and 0 for the rest.
            if (needShort) {
                rightPadding = (cellWidth + extraWidth - width) / 2;
                if (rightPadding < 0) {
                    rightPadding = extraWidth;
                }
            } else {
                rightPadding = (cellWidth - width) / 2;
                if (rightPadding < 0) {
                    rightPadding = 0;
                }
            }


        }
    }

    /**
     * Wraps one table row. Only the stat field matching viewType is set, by addTeachers, addClazzs
     * or addStudents; the other two stay null.
     */
    public static class ViewItem {
        final public static byte TYPE_TEACHER = 1, TYPE_CLASS = 2, TYPE_STUDENT = 3;
        TeacherListStat teacherStat;
        ClassStat classStat;
        StudentListStat studentStat;
        byte viewType;

    }


    /**
     * Fills the fixed left column. Rows alternate white and #F6F6F6, the same striping as the
     * right adapter, so each name lines up visually with its cells.
     */
    BaseQuickAdapter<ViewItem, BaseViewHolder> leftAdapter = new BaseQuickAdapter<ViewItem, BaseViewHolder>(R.layout.te_item_land_statistics_left, viewItemList) {
        @Override
        protected void convert(BaseViewHolder helper, ViewItem item) {
            TextView nameTv = helper.getView(R.id.ilsl_text);
            // The organisation name stays as the text only when viewType is none of 1, 2 or 3;
            // otherwise the switch overwrites it.
            nameTv.setText(GlobalSettingManager.getOrgName());
            if (helper.getAdapterPosition() % 2 == 0) {
                nameTv.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_white));
            } else {
                nameTv.setBackgroundColor(Color.parseColor("#F6F6F6"));
            }
            switch (viewType) {

                case 1:
                    nameTv.setText(item.teacherStat.teacherName);
                    break;
                case 2:
                    nameTv.setText(item.classStat.className);
                    break;
                case 3:
                    // For students, the name comes from the nested organisation student record. If
                    // the stat, that record or its name is null, it falls back to stuName, and
                    // then to an empty string.
                    nameTv.setText(Optional.ofNullable(item).map(viewItem ->  viewItem.studentStat).map(StudentListStat::getOrganizationStudent).map(OrganizationStudent::getStudentName).orElseGet(() -> {
                        return Optional.ofNullable(item).map(viewItem -> viewItem.studentStat).map(studentListStat -> studentListStat.stuName).orElse("");
                    }));
                    break;
            }
        }
    };

    /**
     * Fills one right-hand row with one TextView per column of tableHeaderList.
     */
    BaseQuickAdapter<ViewItem, BaseViewHolder> rightAdapter = new BaseQuickAdapter<ViewItem, BaseViewHolder>(R.layout.te_item_land_statistics_right, viewItemList) {


        @Override
        protected void convert(BaseViewHolder helper, ViewItem item) {

            LinearLayout linearLayout = helper.getView(R.id.ilsr_ll);

            if (helper.getAdapterPosition() % 2 == 0) {
                linearLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.te_white));
            } else {
                linearLayout.setBackgroundColor(Color.parseColor("#F6F6F6"));
            }

            // A recycled holder keeps its children, so cells are inflated and sized only on the
            // first bind and later binds just rewrite their text. This relies on tableHeaderList
            // not changing after onCreate.
            if (linearLayout.getChildCount() == 0) {
                for (TableHeader tableHeader : tableHeaderList) {
                    TextView textView = (TextView) layoutInflater.inflate(R.layout.te_inflate_land_statistics_right_text, null);
                    textView.setPadding(0, 0, ConvertUtils.dp2px(tableHeader.rightPadding), 0);
                    linearLayout.addView(textView, new LinearLayout.LayoutParams(ConvertUtils.dp2px(cellWidth), ConvertUtils.dp2px(50)));
                }
            }

            for (int i = 0; i < tableHeaderList.size(); i++) {
                TableHeader tableHeader = tableHeaderList.get(i);

                TextView textView = (TextView) linearLayout.getChildAt(i);
                try {
                    Object specialStat = null;

                    // Chooses the stat object that matches viewType; the reflection below reads
                    // the column's field from it.
                    switch (viewType) {

                        case 1:
                            specialStat = item.teacherStat;
                            break;
                        case 2:
                            specialStat = item.classStat;
                            break;
                        case 3:
                            specialStat = item.studentStat;
                            break;
                    }


                    // getField finds only public fields (inherited ones included), so tableProp
                    // must name a public field of the stat class.
                    Field field = specialStat.getClass().getField(tableHeader.tableProp);
                    Object value = field.get(specialStat);

                    // Whole numbers and strings are shown unchanged.
                    if (value instanceof Long || value instanceof Integer || value instanceof String) {
                        textView.setText(String.valueOf(value));
                    } else if (value instanceof Float || value instanceof Double) {
                        // Rate columns are shown as whole percentages, so a stored 0.853f becomes
                        // "85%". Other decimals keep one digit, so 3.14 becomes "3.1".
                        if (tableHeader.tableProp.contains("Rate")) {
                            textView.setText(String.format("%.0f", ((float) value) * 100) + "%");
                        } else {
                            textView.setText(String.format("%.1f", value));
                        }
                    }


                } catch (Exception e) {
                    // Reflection and cast failures are shown as a short message and logged rather
                    // than thrown, so one bad column does not stop the rest of the row from
                    // binding.
                    showText("tableHeaderList:" + e.getMessage());
                    Log.e("tableHeaderList", e.getMessage());
                    e.printStackTrace();
                }

            }


        }
    };

    /**
     * The order matters: tableHeaderList must be chosen before the header row and the right
     * adapter's cells are built. The filter state holder must also exist before data arrives,
     * because sortViewItemList reads its selected index.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.te_activity_statistics_land);
        layoutInflater = LayoutInflater.from(mActivity);
        // Missing extras fall back to id 0, teacherId 0 and the teacher view.
        id = getIntent().getIntExtra(INTENT_ID, 0);
        teacherId=getIntent().getLongExtra(INTENT_TEACHER_ID,0);
        viewType = getIntent().getIntExtra(INTENT_VIEW_TYPE, ViewItem.TYPE_TEACHER);
        // Picks the column set for the view type; the header row, the right-hand cells and the
        // sort comparator all index into this same list.
        switch (viewType) {
            case ViewItem.TYPE_TEACHER:
                tableHeaderList = teacherTableHeaders;
                break;
            case ViewItem.TYPE_CLASS:
                tableHeaderList = clazzTableHeaders;
                break;
            case ViewItem.TYPE_STUDENT:
                tableHeaderList = studentTableHeaders;
                break;
        }

        addBackBtn();
        setTitle(getIntent().getStringExtra(INTENT_TITLE));
        // The help icon in the header bar. Clicking it reaches onClick, which opens a description
        // page for the current view type; an 8dp left margin separates it from the title.
        ImageView headerDescImg = findViewById(R.id.header_desc_img);
        headerDescImg.setVisibility(View.VISIBLE);
        headerDescImg.setBackground(null);
        headerDescImg.setImageResource(R.drawable.icon_explain);
        headerDescImg.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerDescImg.getLayoutParams();
        layoutParams.leftMargin = ViewUtils.dp2px(mActivity, 8);

        // Builds the date label at the right of the header bar. One date shows just that date; two
        // dates show start and end joined by the te_string_id410 separator. The te_string_id2518
        // format is used when the shown dates fall in the current year, and te_string_id2519
        // otherwise.
        dateList = DataUtils.Str2ObjList(getIntent().getStringExtra(INTENT_DATE), Date.class);
        getRightTextView().setTextColor(Color.parseColor("#8B9DC3"));
        if (dateList.size() == 1) {
            if (CommonUtils.isSameYear(dateList.get(0).getTime(), System.currentTimeMillis())) {
                getRightTextView().setText(CommonUtils.GetCommonDateAndTimeString(dateList.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2518)));
            } else {
                getRightTextView().setText(CommonUtils.GetCommonDateAndTimeString(dateList.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2519)));
            }
        } else {
            // Both ends of a range must fall in the current year to use the te_string_id2518
            // format; if either end is in another year, both ends switch to te_string_id2519.
            long curTimeMillis = System.currentTimeMillis();
            if (CommonUtils.isSameYear(dateList.get(0).getTime(), curTimeMillis) && CommonUtils.isSameYear(dateList.get(1).getTime(), curTimeMillis)) {
                getRightTextView().setText(CommonUtils.GetCommonDateAndTimeString(dateList.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2518)) +
                        Utils.getApp().getString(R.string.te_string_id410) +
                        CommonUtils.GetCommonDateAndTimeString(dateList.get(1).getTime(), Utils.getApp().getString(R.string.te_string_id2518)));
            } else {
                getRightTextView().setText(CommonUtils.GetCommonDateAndTimeString(dateList.get(0).getTime(), Utils.getApp().getString(R.string.te_string_id2519)) +
                        Utils.getApp().getString(R.string.te_string_id410) +
                        CommonUtils.GetCommonDateAndTimeString(dateList.get(1).getTime(), Utils.getApp().getString(R.string.te_string_id2519)));
            }
        }
        horizontalScrollView = findViewById(R.id.asl_horizontal_scrollview);
        verticalLine = findViewById(R.id.asl_vertical_line);


        // The vertical gradient replaces the divider line while the table scrolls sideways. The
        // horizontal gradient shows while either list is dragged or settling.
        verticalGradientView = findViewById(R.id.asl_vertical_gradientView);
        horizontalGradientView = findViewById(R.id.asl_horizontal_gradientView);

        findViewById(R.id.header_bottom_line).setVisibility(View.GONE);

        View headerContainerView = findViewById(R.id.table_header_container);
        // The initial filter index comes from the launcher. A value of 0 keeps the holder's
        // default selection and the unselected icon.
        int selected = getIntent().getIntExtra(INTENT_FILTER_SELECTED, 0);
        composeFilter = findViewById(R.id.compose_filter);
        filterIv = findViewById(R.id.filter_iv);
        // setContent mounts the filter UI in the ComposeView and returns the state holder used to
        // read and change its selection.
        filterStateHolder = StatisticsFilterKt.setContent(composeFilter);
        if (selected != 0) {
            filterStateHolder.setSelectedIdx(selected);
            filterIv.setImageResource(R.drawable.t_scavenger11_btn_screen_s);
        }
        // Picking a different entry refilters without touching the sort direction (sortByHeader
        // false). It also posts a FilterUpdateEvent with the new index so other listeners can
        // follow it. Picking the same entry only updates the icon.
        filterStateHolder.setOnSelected(integer -> {
            if (integer != filterStateHolder.getSelectedIdx()) {
                filterStateHolder.setSelectedIdx(integer);
                sortViewItemList(false);
                EventManager.GetInstance().post(new EventConsts.FilterUpdateEvent(integer));
            }
            filterIv.setImageResource(R.drawable.t_scavenger11_btn_screen_s);
        });
        // Places the popup under the header. The window position in pixels is divided by the
        // system density to get dp, and 20dp is added to the y offset. For example, at density 2 a
        // header at (40, 100)px gives offsets 20 and 70.
        headerContainerView.setOnClickListener(v -> {

            int[] location = new int[2];
            headerContainerView.getLocationInWindow(location);
            float headerPaddingStart = location[0] / Resources.getSystem().getDisplayMetrics().density;
            float headerHeight = location[1] / Resources.getSystem().getDisplayMetrics().density + 20f;
            filterStateHolder.setOffsetX(headerPaddingStart);
            filterStateHolder.setOffsetY(headerHeight);

            // The teacher table has no status filter, so its popup is never shown.
            if (viewType != ViewItem.TYPE_TEACHER) {
                filterStateHolder.setShowPopup(true);
            }
        });
        switch (viewType) {
            case ViewItem.TYPE_TEACHER:
                ((TextView) findViewById(R.id.asl_table_header_name)).setText(Utils.getApp().getString(R.string.te_string_id753));
                filterIv.setVisibility(View.GONE);
                break;
            case ViewItem.TYPE_CLASS:
                ((TextView) findViewById(R.id.asl_table_header_name)).setText(Utils.getApp().getString(R.string.te_string_id307));
                // Entries in index order are all, current and deleted classes. sortViewItemList
                // treats index 1 as status != -1 and index 2 as status == -1.
                filterStateHolder.setItems(Arrays.asList("全部班级", "当前班级", "已删除班级"));
                break;
            case ViewItem.TYPE_STUDENT:
                ((TextView) findViewById(R.id.asl_table_header_name)).setText(Utils.getApp().getString(R.string.te_string_id755));
                filterStateHolder.setItems(Arrays.asList("全部学生", "当前学生", "已删除学生"));
                break;
        }


        tableHeaderLL = findViewById(R.id.asl_table_header_container);

        // Adds one header cell per column, the same size as the value cells so columns line up.
        // Only sortable headers show the sort icon and respond to clicks.
        for (int i = 0; i < tableHeaderList.size(); i++) {
            final TableHeader tableHeader = tableHeaderList.get(i);
            View view = layoutInflater.inflate(R.layout.te_inflate_statastivs_header_item, null);
            ((TextView) view.findViewById(R.id.ishi_col_name)).setText(tableHeader.tableName);
            view.findViewById(R.id.ishi_col_sort_img).setVisibility(tableHeader.needSort ? View.VISIBLE : View.GONE);
            if (tableHeader.needSort) {
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sorting with sortByHeader true flips the direction when this column is
                        // already selected; otherwise it selects the column in descending order.
                        curSelectedSortIndex = finalI;
                        sortViewItemList(true);
                    }
                });
            } else {
                view.setOnClickListener(null);
            }
            tableHeaderLL.addView(view, new LinearLayout.LayoutParams(ConvertUtils.dp2px(cellWidth), ConvertUtils.dp2px(50)));
        }
        // The adapters are bound before the request starts, so the first notifyDataSetChanged
        // after loading reaches them.
        initRecyclerView();
        getTableData();
    }

    /**
     * Binds both adapters to their lists and ties the two lists' vertical scrolling together. It
     * also links the horizontal scroll view to the divider and gradient effects.
     */
    private void initRecyclerView() {

        leftRL = findViewById(R.id.asl_left_rl);
        rightRL = findViewById(R.id.asl_right_rl);

        leftRL.setLayoutManager(new LinearLayoutManager(mActivity));
        rightRL.setLayoutManager(new LinearLayoutManager(mActivity));
        leftAdapter.bindToRecyclerView(leftRL);
        rightAdapter.bindToRecyclerView(rightRL);
        // SCROLL_STATE_IDLE is the only state that clears leftScrolling, so the flag stays true
        // through a fling (settling) until the list stops.
        leftRL.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    leftScrolling = true;
                    horizontalGradientView.setVisibility(View.VISIBLE);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    leftScrolling = false;
                    horizontalGradientView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // When the right list is the one being dragged, these deltas came from its own
                // forwarding, so copying them back is skipped; otherwise the right list follows
                // the left list by the same amount.
                if (rightScrolling) {

                } else {
                    rightRL.scrollBy(dx, dy);
                }
            }
        });
        rightRL.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    rightScrolling = true;
                    horizontalGradientView.setVisibility(View.VISIBLE);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    rightScrolling = false;
                    horizontalGradientView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (leftScrolling) {

                } else {
                    leftRL.scrollBy(dx, dy);
                }
            }
        });

        // While the right list is moving, the left list intercepts touches and its empty
        // onTouchEvent drops them, so both lists cannot be dragged at once; the right list does
        // the same in reverse.
        leftRL.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return rightScrolling;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        rightRL.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return leftScrolling;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        // Restores the divider line once horizontal scrolling has paused.
        Runnable verticalNRunnable = new Runnable() {
            @Override
            public void run() {
                verticalGradientView.setVisibility(View.GONE);
                verticalLine.setVisibility(View.VISIBLE);
            }
        };

        horizontalScrollView.setScrollListener(new HorizontalScrollListenView.ScrollListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Each scroll step cancels the pending restore and schedules a new one 500ms
                // later. The gradient therefore stays while scrolling continues, and the line
                // returns 500ms after the last step.
                verticalGradientView.removeCallbacks(verticalNRunnable);

                verticalGradientView.setVisibility(View.VISIBLE);
                verticalLine.setVisibility(View.GONE);
                verticalGradientView.postDelayed(verticalNRunnable, 500);
            }
        });

    }

    /**
     * Shows loading and requests rows for the from/to times built from dateList. Each success
     * appends rows, sets the initial sort column and sorts; each failure shows a network hint
     * whose click calls this method again.
     */
    private void getTableData() {
        showLoading(null);
        final Pair<Long, Long> fromToTime = StudyStatisticsUtil.getFromTimeAndToTime(dateList);
        switch (viewType) {

            case ViewItem.TYPE_TEACHER:
                networkManager.getTeacherStatList(id, fromToTime.first, fromToTime.second, new RequestListener<TeacherStatListResponse>() {
                    @Override
                    public void onSuccess(TeacherStatListResponse response) {
                        hideLoading();
                        // An empty list shows a no-data hint with a retry click; the add and sort
                        // steps below still run afterwards.
                        if (DataUtils.isListEmpty(response.teacherStatListVOList)) {
                            showHintView(R.drawable.img_metadata_g, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideHintView();
                                    getTableData();
                                }
                            });
                        }

                        addTeachers(response.teacherStatListVOList);
                        // Initial sort column per type: index 0 here (evaluation), 2 for classes
                        // (avgScore) and 1 for students (hwFinishedCount), all sortable headers.
                        curSelectedSortIndex = 0;
                        calculateHeightAndSort();

                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable throwable) {
                        hideLoading();
                        showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideHintView();
                                getTableData();
                            }
                        });
                        networkManager.handleNetworkFailure(exception, throwable);
                    }
                });
                break;
            case ViewItem.TYPE_CLASS:
                networkManager.getClassStatList(id, fromToTime.first, fromToTime.second, teacherId, new RequestListener<ClassStatListResponse>() {
                    @Override
                    public void onSuccess(ClassStatListResponse response) {
                        hideLoading();
                        if (DataUtils.isListEmpty(response.classList)) {
                            showHintView(R.drawable.img_metadata_g, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideHintView();
                                    getTableData();
                                }
                            });
                        }

                        addClazzs(response.classList);

                        curSelectedSortIndex = 2;
                        calculateHeightAndSort();

                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable throwable) {
                        hideLoading();
                        showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideHintView();
                                getTableData();
                            }
                        });
                        networkManager.handleNetworkFailure(exception, throwable);
                    }
                });
                break;
            case ViewItem.TYPE_STUDENT:
                networkManager.getClassStudentStatList(id, fromToTime.first, fromToTime.second, new RequestListener<ClassStudentStatListResponse>() {
                    @Override
                    public void onSuccess(ClassStudentStatListResponse response) {
                        hideLoading();
                        if (DataUtils.isListEmpty(response.studentList)) {
                            showHintView(R.drawable.img_metadata_g, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideHintView();
                                    getTableData();
                                }
                            });
                        }

                        addStudents(response.studentList);

                        curSelectedSortIndex = 1;
                        calculateHeightAndSort();

                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable throwable) {
                        hideLoading();
                        showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hideHintView();
                                getTableData();
                            }
                        });
                        networkManager.handleNetworkFailure(exception, throwable);
                    }
                });
                break;
        }
    }

    /**
     * Sorts with a header update, then sizes the vertical divider and its gradient to the table:
     * one 50dp row per shown item plus one for the header. For example, 10 rows give (10 + 1) × 50
     * = 550dp before dp2px.
     */
    private void calculateHeightAndSort() {

        sortViewItemList(true);

        RelativeLayout.LayoutParams may_layoutParams = (RelativeLayout.LayoutParams) verticalGradientView.getLayoutParams();
        RelativeLayout.LayoutParams vl_layoutParams = (RelativeLayout.LayoutParams) verticalLine.getLayoutParams();
        int vlHeight = ConvertUtils.dp2px((viewItemList.size() + 1) * 50);
        vl_layoutParams.height = vlHeight;
        may_layoutParams.height = vlHeight;
        verticalGradientView.setLayoutParams(may_layoutParams);
        verticalLine.setLayoutParams(vl_layoutParams);
    }

    /**
     * Each stat gets its own ViewItem, added to both the shown list and originalViewItemList. The
     * two lists share these objects, so filtering and sorting only reorder references.
     */
    private void addTeachers(List<TeacherListStat> teacherStats) {
        for (TeacherListStat stat : teacherStats) {
            ViewItem viewItem = new ViewItem();
            viewItem.teacherStat = stat;
            viewItem.viewType = ViewItem.TYPE_TEACHER;
            viewItemList.add(viewItem);
            originalViewItemList.add(viewItem);
        }
    }

    private void addClazzs(List<ClassStat> classStats) {
        for (ClassStat stat : classStats) {
            ViewItem viewItem = new ViewItem();
            viewItem.classStat = stat;
            viewItem.viewType = ViewItem.TYPE_CLASS;
            viewItemList.add(viewItem);
            originalViewItemList.add(viewItem);
        }
    }

    private void addStudents(List<StudentListStat> studentListStats) {
        for (StudentListStat stat : studentListStats) {
            ViewItem viewItem = new ViewItem();
            viewItem.studentStat = stat;
            // Divides studyLength by 1000 × 60 in place on the response object, so 180000 becomes
            // 3. Display and sorting both see the divided value.
            viewItem.studentStat.studyLength = viewItem.studentStat.studyLength / (1000 * 60);
            viewItem.viewType = ViewItem.TYPE_STUDENT;
            viewItemList.add(viewItem);
            originalViewItemList.add(viewItem);
        }
    }

    /**
     * Rebuilds viewItemList from originalViewItemList, filtering first and then sorting by
     * curSelectedSortIndex. With sortByHeader true it first updates every header's sort state and
     * icon; with false it keeps the current direction.
     */
    private void sortViewItemList(boolean sortByHeader) {

        if (sortByHeader) {
            for (int i = 0; i < tableHeaderLL.getChildCount(); i++) {
                View childView = tableHeaderLL.getChildAt(i);
                TableHeader tableHeader = tableHeaderList.get(i);
                // Selecting the current column again flips isAsc, a newly selected column starts
                // descending, and every other header is deselected.
                if (curSelectedSortIndex == i) {
                    if (tableHeader.isSortSelected) {
                        tableHeader.isAsc = !tableHeader.isAsc;
                    } else {
                        tableHeader.isSortSelected = true;
                        tableHeader.isAsc = false;
                    }
                } else {
                    tableHeader.isSortSelected = false;
                }

                ImageView sortImageView = childView.findViewById(R.id.ishi_col_sort_img);

                // icon_pullup_c marks ascending, icon_pullup_b descending and icon_pullup_a an
                // unselected column.
                if (tableHeader.isSortSelected) {
                    if (tableHeader.isAsc) {
                        sortImageView.setImageResource(R.drawable.icon_pullup_c);
                    } else {
                        sortImageView.setImageResource(R.drawable.icon_pullup_b);
                    }

                } else {
                    sortImageView.setImageResource(R.drawable.icon_pullup_a);
                }
            }
        }

        //先筛选
        List<ViewItem> filterViewItems = new ArrayList<>();
        // Teachers are never filtered. For classes and students, index 0 keeps every item, 1 keeps
        // status other than -1, 2 keeps status -1, and any other index keeps none.
        for (ViewItem viewItem : originalViewItemList) {
            switch (viewType) {
                case ViewItem.TYPE_TEACHER:
                    filterViewItems.add(viewItem);
                    break;
                case ViewItem.TYPE_CLASS:
                    if (filterStateHolder.getSelectedIdx() == 0) {
                        filterViewItems.add(viewItem);
                    } else if (filterStateHolder.getSelectedIdx() == 1) {
                        if (viewItem.classStat.status != -1) {
                            filterViewItems.add(viewItem);
                        }
                    } else if (filterStateHolder.getSelectedIdx() == 2) {
                        if (viewItem.classStat.status == -1) {
                            filterViewItems.add(viewItem);
                        }
                    }
                    break;
                case ViewItem.TYPE_STUDENT:
                    if (filterStateHolder.getSelectedIdx() == 0) {
                        filterViewItems.add(viewItem);
                    } else if (filterStateHolder.getSelectedIdx() == 1) {
                        if (viewItem.studentStat.status != -1) {
                            filterViewItems.add(viewItem);
                        }
                    } else if (filterStateHolder.getSelectedIdx() == 2) {
                        if (viewItem.studentStat.status == -1) {
                            filterViewItems.add(viewItem);
                        }
                    }
                    break;
            }
        }

        //再排序
        viewItemList.clear();
        viewItemList.addAll(filterViewItems);

        TableHeader tableHeader = tableHeaderList.get(curSelectedSortIndex);
        // Collections.sort is stable, so rows with equal values keep their order from
        // originalViewItemList.
        Collections.sort(viewItemList, new Comparator<ViewItem>() {
            @Override
            public int compare(ViewItem o1, ViewItem o2) {
                try {
                    Field field;
                    Object o1Result;
                    Object o2Result;
                    switch (viewType) {

                        case ViewItem.TYPE_TEACHER:
                            field = TeacherListStat.class.getField(tableHeader.tableProp);
                            o1Result = o1.teacherStat;
                            o2Result = o2.teacherStat;
                            break;
                        case ViewItem.TYPE_CLASS:
                            field = ClassStat.class.getField(tableHeader.tableProp);
                            o1Result = o1.classStat;
                            o2Result = o2.classStat;
                            break;
                        case ViewItem.TYPE_STUDENT:
                            field = StudentListStat.class.getField(tableHeader.tableProp);
                            o1Result = o1.studentStat;
                            o2Result = o2.studentStat;
                            break;
                        default:
                            return 0;
                    }

                    // Each value is turned into text and parsed as a double, so integer, long,
                    // float and numeric-string fields all compare the same way. A non-numeric
                    // value throws, and that pair then compares as equal.
                    double o1Obj = Double.valueOf(String.valueOf(field.get(o1Result)));
                    double o2Obj = Double.valueOf(String.valueOf(field.get(o2Result)));

                    double result;
                    if (tableHeader.isAsc) {
                        result = o1Obj - o2Obj;
                    } else {
                        result = o2Obj - o1Obj;
                    }


                    // The difference is mapped to -1, 0 or 1 rather than cast to int, so a gap
                    // such as 0.3 is not truncated to 0. In descending order, o1 = 80 and o2 = 92
                    // give 12 > 0 and return 1, so o2 sorts first.
                    if (result > 0) {
                        return 1;
                    } else if (result < 0) {
                        return -1;
                    } else {
                        return 0;
                    }


                } catch (Exception e) {
                    showText("viewItemList: " + e.getMessage());
                    Log.e("viewItemList", e.getMessage());
                    e.printStackTrace();
                }
                return 0;
            }
        });
        // Both adapters read the same list, so both must refresh for names and cells to stay
        // aligned.
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();

    }

    /**
     * Registered only on the help icon. It opens a landscape web page whose description key
     * matches the view type: TeacherListDesc, ClassListDesc or StudentListDesc.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_desc_img) {
            VAppParams vAppParams = new VAppParams();
            vAppParams.isLandScape = true;

            if (viewType == ViewItem.TYPE_TEACHER) {
                VAPPWebViewActivity.Start(mActivity, StudyStatisticsUtil.getWebUrl(StudyStatisticsUtil.getInstructParams("TeacherListDesc")), vAppParams);
            } else if (viewType == ViewItem.TYPE_CLASS) {
                VAPPWebViewActivity.Start(mActivity, StudyStatisticsUtil.getWebUrl(StudyStatisticsUtil.getInstructParams("ClassListDesc")), vAppParams);
            } else if (viewType == ViewItem.TYPE_STUDENT) {
                VAPPWebViewActivity.Start(mActivity, StudyStatisticsUtil.getWebUrl(StudyStatisticsUtil.getInstructParams("StudentListDesc")), vAppParams);
            }

        }
    }
}
