/*
 * Lists student homework submissions so a teacher can judge many at once, split into three page
 * levels by each submission's question-skip rate measured against thresholds from a fetched
 * config. StartFirst fetches that config and opens level one through StartMore, which passes the
 * list and config as JSON strings in the Intent; initData decodes them, sorts ids into medium-rate
 * and high-rate lists and fills the displayed list for the current level. fastJudge sends the
 * plain ids to the server and routes medium-rate and high-rate ones to a deeper level, which is a
 * new instance of this same activity; checkJumpNextPage then removes the judged rows and either
 * navigates or finishes. Levels two and three post FastJudgeHwEvent so the shallower levels drop
 * those rows or close. The adapter reads selectedIds directly to draw check marks, so each
 * selection or list change is followed by notifyDataSetChanged.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.FastJudgeConfigResponse;
import com.zalbevia.teacher.response.vo.FastJudgeConfig;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Each page level runs as its own instance of this activity, with its own decoded copy of the
 * submissions, its own selection and its own adapter.
 */
public class SystemJudgeHwListActivity extends BaseActivity {

    /**
     * Intent extra keys: the list and the config travel as JSON strings, the class homework id as
     * a Serializable Long, and the level as an int.
     */
    private static final String INTENT_STUDENT_HOMEWORK = "INTENT_STUDENT_HOMEWORK";
    private static final String INTENT_TITLE = "INTENT_TITLE";
    private static final String INTENT_FASTJUDGE_CONFIG = "INTENT_FASTJUDGE_CONFIG";
    private static final String INTENT_CLAZZHWID = "INTENT_CLAZZHWID";
    private static final String INTENT_PAGE_LEVEL = "INTENT_PAGE_LEVEL";

    /**
     * Level one shows every submission, level two only the medium skip-rate ones, and level three
     * only the high skip-rate ones.
     */
    static final int PAGE_LEVEL_ONE = 1;
    static final int PAGE_LEVEL_TWO = 2;
    static final int PAGE_LEVEL_THREE = 3;


    /**
     * Full list decoded from the Intent; level two looks up high-rate submissions here because its
     * displayed list holds none of them.
     */
    private List<StudentHomework> originStudentHomeworkList;
    //当前显示的的数据
    private List<StudentHomework> studentHomeworkList;

    private String title;
    private FastJudgeConfig fastJudgeConfig;
    /**
     * Stays null unless StartFirst was called with the key "classHwId"; it is handed on to deeper
     * levels and put into HwUpdateEvent.
     */
    private Long clazzHwId;
    private int pageLevel;

    //用于存储选中的id
    List<Long> selectedIds;
    /**
     * Ids whose skip rate lies in [medium, high) and ids at or above high; both are built from the
     * whole original list at every level.
     */
    private List<Long> mediumRateStudentHwIdList;
    private List<Long> highRateStudentHwIdList;

    /**
     * Shows selected only when every displayed row is selected.
     */
    private ImageView fullSelectIV;

    private SystemJudgeHwAdapter systemJudgeHwAdapter;

    /**
     * 页面第一级，选择页
     */
    public static void StartFirst(final BaseActivity activity,
                                  final List<StudentHomework> studentHomeworkList,
                                  final String title, final String key, final Long value) {
        // An empty list shows a message and never sends the config request.
        if (DataUtils.isListEmpty(studentHomeworkList)) {
            activity.showText(Utils.getApp().getString(R.string.te_string_id196));
            return;
        }

        activity.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        activity.getNetworkManager().getFastJudgeConfig(key, value, new RequestListener<FastJudgeConfigResponse>() {
            @Override
            public void onSuccess(FastJudgeConfigResponse response) {
                activity.hideLoading();
                // The request value doubles as the class homework id only for that key: key
                // "classHwId" with value 42 gives 42, while any other key gives null.
                Long clazzHwId = "classHwId".equals(key) ? value : null;
                SystemJudgeHwListActivity.StartMore(activity, studentHomeworkList,
                        title, response.fastJudgeConfig, clazzHwId, PAGE_LEVEL_ONE);
            }

            @Override
            public void onFailure(BaseException be, Throwable cause) {
                activity.hideLoading();
                // On failure no page opens, so the user stays on the calling screen.
                activity.getNetworkManager().handleNetworkFailure(be, cause);
            }
        });
    }

    /**
     * 按指定级别打开选择页
     */
    public static void StartMore(final BaseActivity activity,
                                 final List<StudentHomework> studentHomeworkList,
                                 final String title, final FastJudgeConfig fastJudgeConfig,
                                 final Long clazzHwId, final int pageLevel) {
        // The list goes through JSON, so the opened page decodes fresh objects, and removing rows
        // there leaves the caller's list as it was.
        Intent intent = new Intent(activity, SystemJudgeHwListActivity.class);
        intent.putExtra(INTENT_STUDENT_HOMEWORK, DataUtils.Obj2JsonStr(studentHomeworkList));
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_FASTJUDGE_CONFIG, DataUtils.Obj2JsonStr(fastJudgeConfig));
        intent.putExtra(INTENT_CLAZZHWID, clazzHwId);
        intent.putExtra(INTENT_PAGE_LEVEL, pageLevel);
        activity.startActivity(intent);
    }


    /**
     * Level one drops ids judged deeper and closes once nothing is left; level two closes only on
     * an event from level three, which means the last level is done; level three ignores these
     * events.
     */
    @Subscribe
    public void onEvent(FastJudgeHwEvent event) {
        if (pageLevel == PAGE_LEVEL_ONE) {
            if (DataUtils.isListNotEmpty(event.judgedIds)) {
                deleteJudgedHws(event.judgedIds);
            }

            if (DataUtils.isListEmpty(studentHomeworkList)) {
                finish();
            }
        } else if (pageLevel == PAGE_LEVEL_TWO) {
            if (event.fromPageType == PAGE_LEVEL_THREE) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_systemjudgehw);
        // initData must run first because the views read the title, the config, the level and the
        // lists it fills.
        initData();
        initView();
    }

    private void initData() {
        // An empty or undecodable list closes the screen and skips the rest of the data setup.
        originStudentHomeworkList = DataUtils.Str2ObjList(getIntent().getStringExtra(INTENT_STUDENT_HOMEWORK), StudentHomework.class);
        if (DataUtils.isListEmpty(originStudentHomeworkList)) {
            finish();
            return;
        }

        fastJudgeConfig = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_FASTJUDGE_CONFIG), FastJudgeConfig.class);
        // A missing level extra is treated as level one.
        pageLevel = getIntent().getIntExtra(INTENT_PAGE_LEVEL, PAGE_LEVEL_ONE);
        title = getIntent().getStringExtra(INTENT_TITLE);

        // putExtra with a boxed Long picks the Serializable overload, so the value is read back
        // the same way; it is absent when StartMore received null.
        if (getIntent().getSerializableExtra(INTENT_CLAZZHWID) != null) {
            clazzHwId = (Long) getIntent().getSerializableExtra(INTENT_CLAZZHWID);
        }

        selectedIds = new ArrayList<>();
        mediumRateStudentHwIdList = new ArrayList<>();
        highRateStudentHwIdList = new ArrayList<>();


        studentHomeworkList = new ArrayList<>();
        // Example with medium 0.3 and high 0.6: rate 0.1 goes into neither list and shows only at
        // level one; 0.45 is medium and shows at levels one and two; 0.7 is high and shows at
        // levels one and three.
        for (StudentHomework shw : originStudentHomeworkList) {
            if (pageLevel == PAGE_LEVEL_ONE) { //猜你想判的条目，先添加所有
                studentHomeworkList.add(shw);
            }

            //仅仅统计第二级或者第三级
            double skipRate = shw.resolveQuestionSkipRate();
            // The medium range is half-open, so a rate equal to the high threshold counts as high
            // only.
            if (skipRate >= fastJudgeConfig.skipQuestionRateMediumThreshold && skipRate < fastJudgeConfig.skipQuestionRateHighThreshold) {
                mediumRateStudentHwIdList.add(shw.id);

                if (pageLevel == PAGE_LEVEL_TWO) {
                    studentHomeworkList.add(shw);
                }

            } else if (skipRate >= fastJudgeConfig.skipQuestionRateHighThreshold) {
                highRateStudentHwIdList.add(shw.id);

                if (pageLevel == PAGE_LEVEL_THREE) {
                    studentHomeworkList.add(shw);
                }
            }
        }

        //第一，二级，自动选中当前页的所有列表项
        if (pageLevel == PAGE_LEVEL_ONE || pageLevel == PAGE_LEVEL_TWO) {
            // Levels one and two open fully selected; level three opens with nothing selected, so
            // the user picks rows there.
            for (StudentHomework shw : studentHomeworkList) {
                selectedIds.add(shw.id);
            }
        }
    }


    private void initView() {
        initHeadBottomView();
        initListView();
    }

    private void initHeadBottomView() {
        setTitle(title);
        addBackBtn();

        // Only level one judges from the title bar's right text; levels two and three use the
        // continue button set up below.
        if (pageLevel == PAGE_LEVEL_ONE) {
            getRightTextView().setText(Utils.getApp().getString(R.string.te_string_id197));
            getRightTextView().setOnClickListener(v -> fastJudge());
        }

        View leveloneHead = findViewById(R.id.systemjudge_level1_head);
        View leveloneTwoThreeHead = findViewById(R.id.systemjudge_level23_head);

        if (pageLevel == PAGE_LEVEL_ONE) {
            leveloneHead.setVisibility(View.VISIBLE);
            leveloneTwoThreeHead.setVisibility(View.GONE);
            TextView tipTv = (TextView) findViewById(R.id.systemjudge_level1_tip_tv);
            tipTv.setText(ViewUtils.getUnderLineString(Utils.getApp().getString(R.string.te_string_id198)));
            tipTv.setOnClickListener(v -> {
                // Opens a web page whose URL carries the two thresholds, built by generatePageUrl.
                LexueWebViewActivity.Start(mActivity, generatePageUrl(fastJudgeConfig), Utils.getApp().getString(R.string.te_string_id198));
            });

        } else {
            leveloneHead.setVisibility(View.GONE);
            leveloneTwoThreeHead.setVisibility(View.VISIBLE);
            TextView tipTv = (TextView) findViewById(R.id.systemjudge_level23_tip_tv);

            if (pageLevel == PAGE_LEVEL_TWO) {
                // The hint text at levels two and three comes from the fetched config.
                tipTv.setText(fastJudgeConfig.skipQuestionRateMediumHintText);
            } else if (pageLevel == PAGE_LEVEL_THREE) {
                tipTv.setText(fastJudgeConfig.skipQuestionRateHighHintText);
            }
        }

        findViewById(R.id.systemjudge_full_select_btn).setOnClickListener(v -> fullOrEmptySelect());

        fullSelectIV = (ImageView) findViewById(R.id.systemjudge_full_select_img);
        // Must run after fullSelectIV is assigned; initData has already filled selectedIds.
        updateFullSelectView();

        if (pageLevel == PAGE_LEVEL_TWO || pageLevel == PAGE_LEVEL_THREE) {
            findViewById(R.id.systemjudge_continue_judge_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.systemjudge_continue_judge_btn).setOnClickListener(v -> fastJudge());
        } else {
            findViewById(R.id.systemjudge_continue_judge_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Adds both thresholds as query parameters: a URL with no query gets "?" first, one with a
     * query gets "&" unless it already ends in "&", and then comes
     * skipQuestionRateMediumThreshold=0.3&skipQuestionRateHighThreshold=0.6 for the example
     * values.
     */
    private String generatePageUrl(FastJudgeConfig fastJudgeConfig) {
        String baseUrl = fastJudgeConfig.manualPageUrl;

        Uri uri = Uri.parse(baseUrl);
        Set<String> params = uri.getQueryParameterNames();
        if (params.isEmpty()) {
            baseUrl += "?";
        } else {
            if (!baseUrl.endsWith("&")) {
                baseUrl += "&";
            }
        }

        baseUrl += "skipQuestionRateMediumThreshold=" + fastJudgeConfig.skipQuestionRateMediumThreshold;
        baseUrl += "&skipQuestionRateHighThreshold=" + fastJudgeConfig.skipQuestionRateHighThreshold;
        return baseUrl;
    }

    private void updateFullSelectView() {
        // Comparing sizes works because selectedIds only ever holds ids of displayed rows; an
        // empty list therefore also shows as fully selected.
        fullSelectIV.setSelected(selectedIds.size() == studentHomeworkList.size());
    }

    private void initListView() {
        ListView listView = (ListView) findViewById(R.id.systemjudge_listview);

        // The adapter wraps studentHomeworkList itself, so removals from that list appear after
        // notifyDataSetChanged.
        systemJudgeHwAdapter = new SystemJudgeHwAdapter(this, R.layout.te_item_systemjudge_hw, studentHomeworkList);
        listView.setAdapter(systemJudgeHwAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            StudentHomework shw = systemJudgeHwAdapter.getItem(position);
            if (shw == null) {
                return;
            }

            // Toggles by value: remove receives a boxed id, so it takes the Object overload and
            // never removes by index.
            if (selectedIds.contains(shw.id)) {
                selectedIds.remove(shw.id);
            } else {
                selectedIds.add(shw.id);
            }
            updateFullSelectView();
            systemJudgeHwAdapter.notifyDataSetChanged();
        });
    }

    private void fullOrEmptySelect() {
        // With 3 rows and 2 selected, all 3 become selected; with all 3 selected, the selection is
        // cleared.
        if (selectedIds.size() < studentHomeworkList.size()) {
            selectedIds.clear();
            for (StudentHomework shw : studentHomeworkList) {
                selectedIds.add(shw.id);
            }
        } else {
            selectedIds.clear();
        }
        updateFullSelectView();
        systemJudgeHwAdapter.notifyDataSetChanged();
    }

    private void fastJudge() {
        // Ignores quick repeat taps so one press cannot send two judge requests.
        if (ViewUtils.isFastClick()) {
            return;
        }

        // Only level one needs a selection; at level two an empty selection still moves on to
        // level three, and at level three it just posts the event and closes.
        if (selectedIds.size() <= 0 && pageLevel == PAGE_LEVEL_ONE) {
            showText(Utils.getApp().getString(R.string.te_string_id201));
            return;
        }

        List<Long> judgedIds = new ArrayList<>();
        List<StudentHomework> nextStepStudentHwList = new ArrayList<>();
        Integer nextPageLevel = null;

        switch (pageLevel) {
            //需要执行判卷的和进入下一级的
            case PAGE_LEVEL_ONE:
                // Selected ids with no medium or high rate are judged now, and the others go to
                // the next page. Any medium id sets level two, while a high id sets level three
                // only if no level was set yet, so selecting ids A (plain), B (high) and C
                // (medium) judges A and opens level two with B and C.
                for (Long shwId : selectedIds) {
                    if (mediumRateStudentHwIdList.contains(shwId)) {
                        nextPageLevel = PAGE_LEVEL_TWO;
                        nextStepStudentHwList.add(getStudentHwById(shwId, studentHomeworkList));
                    } else if (highRateStudentHwIdList.contains(shwId)) {
                        if (nextPageLevel == null) {
                            nextPageLevel = PAGE_LEVEL_THREE;
                        }
                        nextStepStudentHwList.add(getStudentHwById(shwId, studentHomeworkList));
                    } else {
                        judgedIds.add(shwId);
                    }
                }
                //对剩余的列表进行排序,和原始列表保持一致
                if (DataUtils.isListNotEmpty(nextStepStudentHwList)) {
                    // Puts the forwarded rows in this page's display order, not the order in which
                    // they were selected.
                    Collections.sort(nextStepStudentHwList, (o1, o2) ->
                            studentHomeworkList.indexOf(o1) - studentHomeworkList.indexOf(o2));
                }
                break;
            case PAGE_LEVEL_TWO:
                // Selected medium rows are judged and unselected ones are not; if any high-rate
                // submissions were passed in, all of them go on to level three.
                judgedIds.addAll(selectedIds);

                if (DataUtils.isListNotEmpty(highRateStudentHwIdList)) {
                    nextPageLevel = PAGE_LEVEL_THREE;
                    for (Long shwId : highRateStudentHwIdList) {
                        // The original list is used because level two's displayed list holds no
                        // high-rate rows.
                        nextStepStudentHwList.add(getStudentHwById(shwId, originStudentHomeworkList));
                    }
                }
                break;
            case PAGE_LEVEL_THREE:
                judgedIds.addAll(selectedIds);
                break;
        }

        // With nothing to judge, no request is sent and navigation goes ahead at once.
        if (DataUtils.isListEmpty(judgedIds)) {
            checkJumpNextPage(nextStepStudentHwList, nextPageLevel, judgedIds);
        } else {
            showLoading(null, BaseActivity.STYLE_TRANSPARENT);
            // nextPageLevel is reassigned above, so the anonymous listener needs this final copy.
            final Integer finalNextPageLevel = nextPageLevel;
            networkManager.fastJudgeStudentHw(judgedIds, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse response) {
                    hideLoading();
                    showText(Utils.getApp().getString(R.string.te_string_id200));
                    // Carries clazzHwId, which may be null when the page was not opened by class
                    // homework id.
                    EventManager.GetInstance().post(new EventConsts.HwUpdateEvent(clazzHwId));
                    checkJumpNextPage(nextStepStudentHwList, finalNextPageLevel, judgedIds);
                }

                @Override
                public void onFailure(BaseException be, Throwable cause) {
                    hideLoading();
                    // Nothing is removed on failure, so the rows and the selection stay for a
                    // retry.
                    networkManager.handleNetworkFailure(be, cause);
                }
            });
        }
    }

    private void checkJumpNextPage(List<StudentHomework> nextStepStudentHwList, Integer nextPageLevel, List<Long> judgedIds) {
        // Judged rows are removed first so the emptiness checks below see only what remains.
        deleteJudgedHws(judgedIds);
        switch (pageLevel) {
            //需要执行判卷的和进入下一级的
            case PAGE_LEVEL_ONE:
                // Level one stays open while rows remain, even after opening a deeper page, and
                // later takes that page's events.
                if (nextPageLevel == null) {
                    if (DataUtils.isListEmpty(studentHomeworkList)) {
                        finish();
                    }
                } else {
                    navigateNextPage(nextStepStudentHwList, nextPageLevel);
                }
                break;
            case PAGE_LEVEL_TWO:
                // Lets level one remove the ids judged here; with no high-rate rows there is no
                // level three, so this page closes.
                EventManager.GetInstance().post(new FastJudgeHwEvent(judgedIds, PAGE_LEVEL_TWO));

                if (nextPageLevel == null) {
                    finish();
                } else {
                    // Level three opens over this page; this page stays open only if unselected
                    // medium rows remain.
                    navigateNextPage(nextStepStudentHwList, nextPageLevel);
                    //列表为空时关闭本页
                    if (DataUtils.isListEmpty(studentHomeworkList)) {
                        finish();
                    }
                }
                break;
            case PAGE_LEVEL_THREE:
                // Level two closes on this event and level one drops the judged ids, so the whole
                // chain above level one unwinds.
                EventManager.GetInstance().post(new FastJudgeHwEvent(judgedIds, PAGE_LEVEL_THREE));
                finish();
                break;
        }
    }

    private void navigateNextPage(List<StudentHomework> nextStepStudentHwList, Integer nextPageLevel) {
        // Deeper pages share one fixed title from resources and carry the same config and class
        // homework id.
        StartMore(mActivity, nextStepStudentHwList, Utils.getApp().getString(R.string.te_string_id202),
                fastJudgeConfig, clazzHwId, nextPageLevel);
    }


    /**
     * For an id not shown on this page, the lookup returns null and removing null leaves the list
     * unchanged.
     */
    private void deleteJudgedHws(List<Long> judgedIds) {
        for (Long judgedId : judgedIds) {
            selectedIds.remove(judgedId);
            studentHomeworkList.remove(getStudentHwById(judgedId, studentHomeworkList));
        }
        systemJudgeHwAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by id that returns null for an empty list or an id that is not found.
     */
    private StudentHomework getStudentHwById(long shwId, List<StudentHomework> homeworkList) {
        if (DataUtils.isListEmpty(homeworkList)) {
            return null;
        }
        for (StudentHomework shw : homeworkList) {
            if (shw.id == shwId) {
                return shw;
            }
        }
        return null;
    }

    /**
     * 事件封装
     */
    static class FastJudgeHwEvent extends EventConsts.BaseEvent {
        /**
         * Ids judged by the posting page; this list may be empty, for example when level two
         * judged nothing.
         */
        List<Long> judgedIds;
        /**
         * Level of the page that posted the event, compared against PAGE_LEVEL_THREE by the
         * receivers.
         */
        int fromPageType;

        FastJudgeHwEvent(List<Long> judgedIds, int fromPageType) {
            this.judgedIds = judgedIds;
            this.fromPageType = fromPageType;
        }
    }


    /**
     * Non-static inner class, so getView reads the activity's selectedIds directly when drawing
     * check marks.
     */
    class SystemJudgeHwAdapter extends ArrayAdapter<StudentHomework> {
        private final LayoutInflater inflater;
        private final SystemJudgeHwListActivity activity;

        SystemJudgeHwAdapter(final Context context, final int textViewResourceId,
                             final List<StudentHomework> shws) {
            super(context, textViewResourceId, shws);
            this.inflater = LayoutInflater.from(context);
            // The cast holds because the adapter is only built with this activity as its context.
            activity = (SystemJudgeHwListActivity) context;
        }

        class ViewHolder {
            ImageView studentPortraitImage;
            TextView studentNameTextView;
            TextView studentScoreTextView;
            ImageView studentHwCheckBtn;

            //skip
            TextView skipRateTextView;
            View skipRareContainer;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            StudentHomework item = getItem(position);
            View view;
            ViewHolder holder;
            // A new row view is inflated only when no recycled view is given; recycled views reuse
            // the holder stored in their tag.
            if (convertView == null) {
                view = inflater.inflate(R.layout.te_item_systemjudge_hw, parent, false);
                holder = new ViewHolder();
                view.setTag(holder);

                holder.studentPortraitImage = (ImageView) view.findViewById(R.id.item_systemjudge_img);
                holder.studentNameTextView = (TextView) view.findViewById(R.id.item_systemjudge_name);
                holder.studentScoreTextView = (TextView) view.findViewById(R.id.item_systemjudge_systemscore);
                holder.studentHwCheckBtn = (ImageView) view.findViewById(R.id.item_systemjudge_checkbtn);

                //skip
                holder.skipRateTextView = (TextView) view.findViewById(R.id.item_systemjudge_skiprate);
                holder.skipRareContainer = view.findViewById(R.id.item_systemjudge_skipContainer);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // Portrait order: use the URL when there is one, otherwise the boy image for a missing
            // or male sex, and the girl image for anything else.
            if (StringUtils.isNotEmpty(item.student.portraitUrl)) {
                ImageManager.GetInstance().displayPortrait(item.student.portraitUrl, holder.studentPortraitImage);
            } else if (item.student.sex == null) {
                holder.studentPortraitImage.setImageResource(R.drawable.img_boy);
            } else if (item.student.sex == Student.SEX_MALE) {
                holder.studentPortraitImage.setImageResource(R.drawable.img_boy);
            } else {
                holder.studentPortraitImage.setImageResource(R.drawable.img_girl);
            }

            //姓名
            String stuNmae = Optional.of(item).map(shw -> shw.student).map(Student::getOrganizationStudent)
                    .map(OrganizationStudent::getStudentName)
                    .orElseGet(() -> Optional.of(item).map(shw -> shw.student)
                            .map(t -> t.name)
                            .orElse(""));


            // Prefers the organization student name, falls back to the student's own name, and
            // then to an empty string.
            holder.studentNameTextView.setText(stuNmae);

            //分数和预估结果(建议分数)
            if (item.suggestScore != null) {
                //建议分数>=优秀分数
                if (item.suggestScore.intValue() >= getIflyExcellentThreshold(item) * 20) {
                    // Both thresholds are multiplied by 20 and compared with the truncated
                    // suggested score: with the defaults 4 and 2.5 the cutoffs are 80 and 50, so
                    // 85 is green, 79 is yellow and 49.9 truncates to 49 and shows red.
                    holder.studentScoreTextView.setTextColor(ContextCompat.getColor(activity, R.color.te_green_a));
                } else if (item.suggestScore.intValue() >= getIflyGoodThreshold(item) * 20) {
                    holder.studentScoreTextView.setTextColor(ContextCompat.getColor(activity, R.color.te_yellow_c));
                } else {
                    holder.studentScoreTextView.setTextColor(ContextCompat.getColor(activity, R.color.te_red_a));
                }
                holder.studentScoreTextView.setText("" + item.suggestScore);
            } else {
                // With no suggested score, the row shows a neutral color and placeholder text.
                holder.studentScoreTextView.setTextColor(ContextCompat.getColor(activity, R.color.te_black_d));
                holder.studentScoreTextView.setText(Utils.getApp().getString(R.string.te_string_id203));
            }


            //跳题信息
            holder.skipRateTextView.setText(Utils.getApp().getString(R.string.te_string_id204) + (int) (item.resolveQuestionSkipRate() * 100) + "%");
            // The percentage is truncated, so 0.456 shows as 45%; the skip block is hidden only
            // when the rate is exactly zero.
            holder.skipRareContainer.setVisibility(item.resolveQuestionSkipRate() == 0f ? View.GONE : View.VISIBLE);

            //选中
            holder.studentHwCheckBtn.setSelected(selectedIds.contains(item.id));
            return view;
        }


        /**
         * The current homework from HomeworkManager takes priority, then the submission's own
         * value, and 4 is used when both are null.
         */
        private double getIflyExcellentThreshold(StudentHomework shw) {
            if (HomeworkManager.GetInstance().getHomework() != null && HomeworkManager.GetInstance().getHomework().iflyExcellentThreshold != null) {
                return HomeworkManager.GetInstance().getHomework().iflyExcellentThreshold;
            }
            return shw.iflyExcellentThreshold != null ? shw.iflyExcellentThreshold : 4d;
        }


        /**
         * Uses the same lookup order as the excellent threshold, with 2.5 as the default.
         */
        private double getIflyGoodThreshold(StudentHomework shw) {
            if (HomeworkManager.GetInstance().getHomework() != null && HomeworkManager.GetInstance().getHomework().iflyGoodThreshold != null) {
                return HomeworkManager.GetInstance().getHomework().iflyGoodThreshold;
            }
            return shw.iflyGoodThreshold != null ? shw.iflyGoodThreshold : 2.5d;
        }
    }
}
