/*
 * Shows one teacher's fast-judge screen, where homework is grouped by student, and submits all of
 * it in a single request. Start turns the grouped list into a JSON string extra, and initData
 * parses it back under the same key. initView then builds a list with a header showing the
 * caller's total count. The submit button takes the homework ids from every group, sends them in
 * one fast-judge call, and on success posts a homework update event and closes.
 */
package com.zalbevia.teacher.activity.hw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.adapter.studenthw.HwJudgeVOAdapter;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.teacher.response.vo.StudentHwJudgeVO;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 快速批改activity
 * @package: com.zalbevia.teacher.activity.hw
 */
public class StudentHwJudgeActivity extends BaseActivity {

    private static final String TAG = "StudentHwJudgeActivity";

    /**
     * Intent extra keys shared by Start, which writes them, and initData, which reads them; a
     * change to either side must match the other.
     */
    private static final String TOTAL_COUNT = "TOTAL_COUNT";
    private static final String HW_JUDGEVO_LIST = "HW_JUDGEVO_LIST";

    /**
     * Total count as given by the caller; it is shown only in the header label and is never
     * recomputed from the grouped list.
     */
    int totalCount;
    List<StudentHwJudgeVO> studentHwJudgeVOList;

    TextView submitJudgeBtn;
    ListView listView;

    HwJudgeVOAdapter adapter;

    public static void Start(Activity activity, int totalCount, List<StudentHwJudgeVO> studentHwJudgeVOs) {
        Intent intent = new Intent(activity, StudentHwJudgeActivity.class);
        intent.putExtra(TOTAL_COUNT, totalCount);
        // The list travels as a JSON string, so each StudentHwJudgeVO reaches this screen as a
        // fresh object parsed in initData.
        intent.putExtra(HW_JUDGEVO_LIST, DataUtils.Obj2JsonStr(studentHwJudgeVOs));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_studenthw_judge);
        // initData must run before initView, since initListView reads totalCount and
        // studentHwJudgeVOList to build the header and the adapter.
        initData();
        initView();
    }

    private void initData() {
        // Falls back to 0 when the extra is missing, so the header would read zero.
        totalCount = getIntent().getIntExtra(TOTAL_COUNT, 0);
        studentHwJudgeVOList = DataUtils.Str2ObjList(getIntent().getStringExtra(HW_JUDGEVO_LIST), StudentHwJudgeVO.class);
        Log.i(TAG, "initData -> studentHwJudgeVOList: " + studentHwJudgeVOList);
    }

    private void initView() {

        submitJudgeBtn = (TextView) findViewById(R.id.submit_judge_btn);

        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id490));

        initListView();

        submitJudgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flattens the groups in list order. For example, groups holding 2 and 1 homework
                // give three ids: the first group's two, then the second group's one.
                List<StudentHomework> studentHws = new ArrayList<StudentHomework>();
                List<Long> studentHwIds = new ArrayList<Long>();

                for(StudentHwJudgeVO vo: studentHwJudgeVOList) {
                    studentHws.addAll(vo.studentHomeworkList);
                }

                for(StudentHomework studentHw: studentHws) {
                    studentHwIds.add(studentHw.id);
                }

                showLoading(null, STYLE_TRANSPARENT);
                // All ids go in one call, so the whole batch succeeds or fails together from this
                // screen's view.
                networkManager.fastJudgeStudentHw(studentHwIds, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        showText(Utils.getApp().getString(R.string.te_string_id491));
                        // The update event is posted on the shared EventManager bus before
                        // finish(), so subscribers get it while this screen is still closing.
                        EventManager.GetInstance().post(new EventConsts.HwUpdateEvent());
                        finish();
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        hideLoading();
                        // On failure the screen stays open with its list unchanged, so the button
                        // can be pressed again.
                        networkManager.handleNetworkFailure(e, throwable);
                    }
                });
            }
        });

    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listview);

        View headerView = LayoutInflater.from(this).inflate(R.layout.te_header_judgevo_list, null);
        TextView countLabel = (TextView) headerView.findViewById(R.id.header_judgevo_count);
        // The header text is formatted with totalCount, for example 12 homework in total whatever
        // the number of student rows.
        countLabel.setText(String.format(Utils.getApp().getString(R.string.te_string_id492), totalCount));
        listView.addHeaderView(headerView);

        listView.addFooterView(CommonUtils.GetListViewDivider(this, 50, R.color.te_white));

        // The adapter gets the same list instance that the submit click later reads ids from.
        adapter = new HwJudgeVOAdapter(this, R.layout.te_item_hwjudge_vo, studentHwJudgeVOList);
        listView.setAdapter(adapter);
    }


}
