/*
 * Shows a full-screen bottom dialog with the class results of one quiz: a bar chart of how many
 * students picked each option, the correct answer, the number of submissions, the share answered
 * exactly right, and each student's answer in a list. Start packs the correct answers, the option
 * labels, the quiz id and the user list into the fragment arguments. onAttach keeps the activity,
 * then onCreateDialog reads the arguments, finds the views and requests the quiz detail. On
 * success the answers go into a shared list, updateData turns them into per-option counts, bar
 * colors and a right count, and updateView writes those into the text, chart and list.
 * updateDialog repeats the fetch, and the confirm button ends the quiz on the server before
 * dismissing.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog.answer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.tabs.TabLayout;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.QuizDetailResponse;
import com.zalbevia.teacher.response.vo.IMUser;
import com.zalbevia.teacher.response.vo.interact_class.ClassroomQuiz;
import com.zalbevia.teacher.response.vo.interact_class.ClassroomQuizAnswer;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateStudentAnswerDialog extends DialogFragment {

    private static final String QUIZ_CHOOSE = "QUIZ_CHOOSE";
    private static final String QUIZ_ANSWER = "QUIZ_ANSWER";
    private static final String QUIZ_ID = "QUIZ_ID";
    private static final String QUIZ_USERS = "QUIZ_USERS";

    Dialog dialog;
    TabLayout tablayout;
    RecyclerView listView;
    ArrayList<BarEntry> yVals1;
    BarChart barChart;
    BarDataSet set1;
    /**
     * One bar color per option, indexed like chooseItem and the chart's x positions; updateData
     * fills it before the chart first reads it.
     */
    int[] colors = new int[6];
    YAxis left;
    XAxis xl;
    TextView rightAnswer, rightnum, Answernum;
    /**
     * Maps each option label to its bar height; every updateData pass resets each option to 0.2
     * and then adds 1 per student pick.
     */
    Map<String, Float> map;

    ArrayList<String> answer;
    ArrayList<String> chooseItem;
    long quizId;
    List<IMUser> userlist;

    List<ClassroomQuizAnswer> answers;

    /**
     * The correct options joined in their given order, e.g. ["A","C"] becomes "AC"; built once in
     * initData, before updateData sorts answer.
     */
    String answerRight = "";
    int answerStudent = 0;
    /**
     * Number of students whose picks match answer exactly; updateView turns it into the
     * percentage.
     */
    int rightCount = 0;
    View nonData;

    ItemAdapter itemAdapter;
    BaseActivity context;

    NetworkManager networkManager;
    ClassroomQuiz classroomQuiz;

    public UpdateStudentAnswerDialog() {
        super();
    }

    /**
     * Returns null and shows a toast when context is not a BaseActivity, because the dialog is
     * shown through that activity's fragment manager and onAttach casts to it.
     */
    public static UpdateStudentAnswerDialog Start(Context context, ArrayList<String> answer, ArrayList<String> chooseItem,
                                                  long id, List<IMUser> userlist) {
        if (context instanceof BaseActivity) {
            UpdateStudentAnswerDialog dialog = new UpdateStudentAnswerDialog();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList(QUIZ_CHOOSE, chooseItem);
            bundle.putStringArrayList(QUIZ_ANSWER, answer);
            bundle.putLong(QUIZ_ID, id);
            // The user list travels as a JSON string and is turned back into IMUser objects in
            // initData.
            bundle.putString(QUIZ_USERS, DataUtils.Obj2JsonStr(userlist));
            dialog.setArguments(bundle);
            dialog.show(((BaseActivity)context).getSupportFragmentManager(), "");

            return dialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
        }
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {

        // context was set in onAttach, which the fragment lifecycle runs before onCreateDialog.
        dialog = new Dialog(context, R.style.dialog);

        dialog.setContentView(R.layout.te_dialog_student_answer_inf);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(false);

        // Returning true for the back key consumes it; with setCancelable(false) the dialog closes
        // only through the confirm button's successful finishQuiz call.
        dialog.setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK;
        });

        // Order matters: initData creates the adapter that initView attaches to the list, and
        // getData needs the views because its callback writes into them.
        initData();
        initView();
        getData();
        return dialog;
    }


    private void initData() {
        //获取数据列表
        answer = getArguments().getStringArrayList(QUIZ_ANSWER);
        chooseItem = getArguments().getStringArrayList(QUIZ_CHOOSE);
        quizId = getArguments().getLong(QUIZ_ID);
        String userListString = getArguments().getString(QUIZ_USERS);
        userlist = DataUtils.Str2ObjList(userListString, IMUser.class);

        answers = new ArrayList<>();
        networkManager = NetworkManager.getInstance();
        itemAdapter = new ItemAdapter(R.layout.te_item_student_answer, answers);

        map = new HashMap<>();
        yVals1 = new ArrayList<>();

        for(String i:answer){
            answerRight = answerRight + i;
        }

    }

    /**
     * Covers the root container with a loading view until the quiz detail request returns, then
     * fills the dialog or hands the error to the network manager. Each success replaces the whole
     * answer list, so calls through updateDialog show the latest submissions.
     */
    private void getData() {
        ViewUtils.showLoading((ViewGroup) dialog.findViewById(R.id.inf_root_container), null, ViewUtils.STYLE_NORMAL);
        networkManager.getQuizDetail(quizId, new RequestListener<QuizDetailResponse>() {
            @Override
            public void onSuccess(QuizDetailResponse response) {
                ViewUtils.hideLoading((ViewGroup) dialog.findViewById(R.id.inf_root_container));
                classroomQuiz = response.quiz;
                // A null quiz only hides the loading view and leaves the earlier answers and views
                // as they were.
                if (classroomQuiz != null) {
                    answers.clear();
                    answers.addAll(classroomQuiz.answers);
                    updateData();
                    updateView();
                }

            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                ViewUtils.hideLoading((ViewGroup) dialog.findViewById(R.id.inf_root_container));
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    /**
     * Derives the chart and score values from answers and writes them only to fields; updateView
     * displays them. Calling it again starts over, because the option counts, the entry list and
     * both counters are reset before counting.
     */
    public void updateData() {

        // Each bar starts at 0.2 rather than 0, so an option nobody chose still draws a short bar;
        // the data set's formatter truncates to int, so 0.2 shows as 0 and 2.2 as 2.
        for(String i:chooseItem){
            map.put(i,0.2f);
        }


        //统计学生答案情况
        for (ClassroomQuizAnswer quizAnswer:answers){
            if (quizAnswer.answer.solutions == null) {
                continue;
            }
            // A student who picked A and C adds 1 to both bars, so bar heights count picks, not
            // students.
            for (String j:quizAnswer.answer.solutions){
                map.put(j,map.get(j)+1);
            }
        }

        // Bar i sits at x = i, which MyAxisValueFormatter maps back to chooseItem.get(i) for its
        // label; options found in answer get green bars, all others red.
        yVals1.clear();
        for(int i = 0;i < chooseItem.size();i++) {
            yVals1.add(new BarEntry(i,map.get(chooseItem.get(i))));
            if(!isRight(chooseItem.get(i))){
                colors[i] = ContextCompat.getColor(context,R.color.te_red_k);
            }else{
                colors[i] = ContextCompat.getColor(context,R.color.te_green_a);
            }
        }
        answerStudent = 0;
        rightCount = 0;

        for(int i=0;i<answers.size();i++){
            // answerStudent counts answers whose solutions list is non-null, and it decides
            // whether the empty-state view is shown. The loops above and below skip answers
            // whose solutions list is null.
            if(answers.get(i).answer.solutions != null){
                answerStudent++;
            }
        }

        // A student counts as right only when their picks equal answer with the same size: answer
        // [C,A] and picks [A,C] both sort to [A,C] and match, picks [A] fail the size check, and
        // picks [A,B] fail at index 1.
        for(int i=0;i<answers.size();i++){
            List<String> answerList = answers.get(i).answer.solutions;
            if(answerList != null && answer.size() == answerList.size()){
                // Both sorts work in place, so answer and the student's solutions list stay sorted
                // afterwards; answerRight was joined before this and keeps the original order.
                Collections.sort(answer);
                Collections.sort(answerList);
                boolean isCorrect = true;
                for(int j=0;j<answer.size();j++){
                    if(!answer.get(j).equals(answerList.get(j))){
                        isCorrect = false;
                        break;
                    }
                }
                if(isCorrect){
                    rightCount++;
                }
            }
        }
    }

    public void updateView() {
        // The network callback can arrive after the fragment was removed, and getResources needs
        // an attached fragment, so nothing is drawn then.
        if (!isAdded()) {
            return;
        }

        rightAnswer.setText(answerRight);
        Answernum.setText(answers.size()+"");
        if(answers.size() == 0){
            rightnum.setText("0%");
            rightnum.setTextColor(getResources().getColor(R.color.te_red_a));
        }else {
            if(rightCount != 0){
                // Example: 2 right out of 3 submissions gives 2/3*100 = 66.67, shown as 66% after
                // the int cast and colored yellow by the checks below.
                rightnum.setText((int)(rightCount*1.0f / answers.size()*100) + "%");
            }else{
                rightnum.setText("0%");
            }
            // Under 60% is red, 60 up to under 80% yellow, 80% and above green; with no
            // submissions at all the text is 0% in red.
            if(rightCount*1.0f / answers.size()*100 < 60){
                rightnum.setTextColor(getResources().getColor(R.color.te_red_a));
            }else if(rightCount*1.0f / answers.size()*100 < 80){
                rightnum.setTextColor(getResources().getColor(R.color.te_yellow_d));
            }else {
                rightnum.setTextColor(getResources().getColor(R.color.te_green_a));
            }
        }
        // The empty-state image follows answerStudent, not answers.size(), so answers that all
        // have null solutions still show it while the count text shows their number.
        if(answerStudent == 0){
            nonData.setVisibility(View.VISIBLE);
        }else{
            nonData.setVisibility(View.GONE);
        }

        showBarChartAlong();
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Re-requests the quiz detail and redraws; counts are rebuilt from scratch each time.
     */
    public void updateDialog() {
        getData();
    }

    //初始化控件
    private void initView() {
        tablayout = dialog.findViewById(R.id.inf_tablayout);
        listView = dialog.findViewById(R.id.inf_list);
        barChart = (BarChart) dialog.findViewById(R.id.Bar_chat1);
        rightAnswer = dialog.findViewById(R.id.right_answer);
        rightnum = dialog.findViewById(R.id.right_num);
        Answernum = dialog.findViewById(R.id.answer_num);
        nonData = dialog.findViewById(R.id.nonecontent_iv);
        //设置tab的文字
        tablayout.addTab(tablayout.newTab().setText(Utils.getApp().getString(R.string.te_string_id1360)));
        tablayout.addTab(tablayout.newTab().setText(Utils.getApp().getString(R.string.te_string_id1361)));

        // Posted so the reflection tweaks run after the two tabs have been created and laid out.
        tablayout.post(() -> {
            setUpIndicatorWidth(context, tablayout);
            setUpTextSingleLine(tablayout);
        });
        // Tab 0 shows the tab1 container and hides tab2; any other tab does the reverse.
        tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    dialog.findViewById(R.id.tab1).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.tab2).setVisibility(View.GONE);
                } else {
                    dialog.findViewById(R.id.tab2).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.tab1).setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(itemAdapter);

        // The chart is display only: zoom, touch and drag are all off.
        barChart.setScaleEnabled(false);
        barChart.setTouchEnabled(false);
        barChart.setDragEnabled(false);

        //隐藏左下角那个说明
        Legend mLegend = barChart.getLegend();
        mLegend.setEnabled(false);

        //隐藏右下角的说明
        Description description = barChart.getDescription();
        description.setEnabled(false);
        //是否绘制右侧的轴线
        barChart.getAxisRight().setEnabled(false);

        //轴线设置
        left = barChart.getAxisLeft();
        //设置是否绘制Y轴上的标签
        left.setDrawLabels(false);
        //设置是否绘制Y轴线
        left.setDrawAxisLine(false);
        //设置是否绘制Y轴上的网格线
        left.setDrawGridLines(false);
        left.setAxisMinimum(0f);
        left.setAxisMaximum(9.2f);

        MyAxisValueFormatter formatter = new MyAxisValueFormatter();
        xl = barChart.getXAxis();
        //设置x轴显示在底部
        xl.setPosition(XAxis.XAxisPosition.BOTTOM);

        //设置是否绘制X轴上的网格线
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(false);
        // Granularity 1 keeps x labels on whole positions, so the formatter's int cast lands on an
        // option index.
        xl.setGranularity(1f);
        xl.setTextSize(12f);
        xl.setTextColor(ContextCompat.getColor(context,R.color.te_black_b));
        //x轴标签显示选项文字
        xl.setValueFormatter(formatter);

        //确定按钮
        dialog.findViewById(R.id.diws_confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat clicks within the 1000 ms window of ViewUtils.isFastClick are ignored, so
                // one tap sends one finishQuiz request.
                if (ViewUtils.isFastClick(v, 1000)) {
                    return;
                }
                // The dialog is dismissed only after the server confirms the quiz ended; on
                // failure it stays open and the button can be pressed again.
                networkManager.finishQuiz(quizId, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(BaseException exception, Throwable throwable) {
                        networkManager.handleNetworkFailure(exception,throwable);
                    }
                });
            }
        });
    }

    /**
     * Linear search of answer for the given option label; decides the bar color.
     */
    private boolean isRight(String i) {
        for(String j:answer){
            if(j.equals(i)){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the data set on the first call and on later calls only swaps in the new entries,
     * keeping the formatter, colors and bar width from the first build.
     */
    private void showBarChartAlong() {
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) barChart.getData().getDataSetByIndex(0);
            set1.setValues(yVals1);
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            // No label is given; the legend that would show one is disabled in initView.
            set1 = new BarDataSet(yVals1, null);
            set1.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return (int)value + "";
                }
            });
            set1.setDrawValues(true);
            set1.setColors(colors);
            // The bar width set below uses integer division: 4 options give 168/4 = 42 and width
            // 12/42 ≈ 0.29, 6 options give 168/6 = 28 and width ≈ 0.43, so bars widen as options
            // are added.
            BarData data = new BarData(set1);

            //数值多的话，会导致label等显示不全
            //数值越少，柱子越宽
            // 为了解决这个问题，动态设置柱子宽度
            //设置柱子宽度
            data.setBarWidth(12.0f / (168 / chooseItem.size()));
            barChart.setData(data);
            //让x轴刚好容纳所有柱子
            barChart.setFitBars(true);
            //设置数值的字体大小
            data.setValueTextSize(10f);
        }
        // Forces a redraw in both branches.
        barChart.invalidate();
    }

    //调整TabLayout指示器宽度的方法
    private void setUpIndicatorWidth(Context context, TabLayout tabLayout) {
        // Reads TabLayout's private mTabStrip field by reflection and gives each tab view zero
        // padding, equal weight and 30 dp start and end margins. Any failure is caught and
        // printed, leaving the tabs with their default layout.
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStrip.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        LinearLayout layout = null;
        try {
            if (tabStrip != null) {
                layout = (LinearLayout) tabStrip.get(tabLayout);
            }

            for (int i = 0; i < layout.getChildCount(); i++) {
                View child = layout.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.setMarginStart(ViewUtils.dp2px(context, 30));
                params.setMarginEnd(ViewUtils.dp2px(context, 30));
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置tabLayout只显示一行的方法
    private void setUpTextSingleLine(TabLayout tabLayo) {
        // Uses reflection on TabLayout's private tabs list and on each TabView's defaultMaxLines
        // and textView fields to force one line of 14sp text, cut with an ellipsis at the end and
        // not in all caps. A caught exception is printed and ends the loop, so later tabs keep
        // their default text.
        try {
            Field tabsField = TabLayout.class.getDeclaredField("tabs");
            tabsField.setAccessible(true);
            ArrayList<TabLayout.Tab> tabs = (ArrayList<TabLayout.Tab>) tabsField.get(tabLayo);
            for (int j = 0; j < tabs.size(); j++) {
                TabLayout.Tab tab = tabs.get(j);
                Class<?> tabClass = Class.forName("com.google.android.material.tabs.TabLayout$TabView", false, TabLayout.class.getClassLoader());
                Field defaultMaxLine = tabClass.getDeclaredField("defaultMaxLines");
                defaultMaxLine.setAccessible(true);
                defaultMaxLine.set(tab.view, 1);

                Field textView = tabClass.getDeclaredField("textView");
                textView.setAccessible(true);
                TextView mTextView = (TextView) textView.get(tab.view);
                mTextView.setTextSize(14);
                mTextView.setMaxLines(1);
                mTextView.setEllipsize(TextUtils.TruncateAt.END);
                mTextView.setAllCaps(false);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one row per submitted answer from the shared answers list; updateView calls
     * notifyDataSetChanged after each fetch.
     */
    class ItemAdapter extends BaseQuickAdapter<ClassroomQuizAnswer, BaseViewHolder> {
        public ItemAdapter(int layoutResId, @Nullable List<ClassroomQuizAnswer> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, ClassroomQuizAnswer answer) {
            TextView student_answer = holder.getView(R.id.student_answer);
            TextView student_name = holder.getView(R.id.student_name);
            CircleImageView student_icon = holder.getView(R.id.student_icon);

            // A student not found in userlist by identifier is shown with a fresh IMUser, so name
            // and portrait come from that object's defaults.
            IMUser user = new IMUser();
            for (IMUser i : userlist) {
                if (i.identifier.equals(answer.imUser.identifier)) {
                    user = i;
                    break;
                }
            }

            ImageManager.GetInstance().displayStudentPortrait(user.portraitUrl, student_icon);
            student_name.setText(user.name);
            // Picks are joined without a separator, e.g. [A,C] shows as "AC"; null solutions show
            // an empty answer.
            String solution = "";
            if (answer.answer.solutions != null) {
                for (String j : answer.answer.solutions) {
                    solution = solution + j;
                }
            }
            student_answer.setText(solution);

            // Even adapter positions get a gray background and odd ones white, giving striped
            // rows.
            if (holder.getAdapterPosition() % 2 == 0) {
                holder.getView(R.id.item_layout).setBackgroundColor(ContextCompat.getColor(UpdateStudentAnswerDialog.this.getContext(), R.color.te_gray_g));
            } else {
                holder.getView(R.id.item_layout).setBackgroundColor(ContextCompat.getColor(UpdateStudentAnswerDialog.this.getContext(), R.color.te_white));
            }
        }

    }

    /**
     * Turns an x-axis value into the option label at that index of chooseItem.
     */
    class MyAxisValueFormatter extends ValueFormatter {

        MyAxisValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value) {
            return chooseItem.get((int) value);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept as BaseActivity because dialog creation, colors and the list's layout manager use
        // it; the cast expects a BaseActivity host, as Start checks.
        this.context = (BaseActivity) context;
    }
}
