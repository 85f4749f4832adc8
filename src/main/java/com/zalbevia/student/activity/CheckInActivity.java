/*
 * Shows the student's monthly check-in calendar and lets them check in for today. onCreate builds
 * the views and the empty grid adapter, then getCheckInfo fetches the month's data. On success,
 * dealData rebuilds the grid cells and updateView refreshes the button, credit text and counters
 * from the stored checkinInfoResponse. A successful check-in from the button, or a retry from the
 * failure view, runs the same fetch again so the screen is redrawn from fresh server data.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.CheckInAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.CheckinInfoResponse;
import com.zalbevia.student.response.CheckinResponse;
import com.zalbevia.student.response.vo.CheckinInfo;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class CheckInActivity extends BaseActivity
{
    private GridView gridView;
    private ImageView checkinBtn;
    private TextView checkinTextView;
    private TextView creditTextView;
    private TextView checkinTipTextView;
    private TextView checkinNumTextView;
    private TextView monthTextView;
    private LinearLayout checkinTipContainerLl;

    private CheckInAdapter checkInAdapter;

    /**
     * Last successful check-in info. It stays null until the first fetch succeeds, and a failed
     * fetch checks it to decide whether to show the full-screen retry view.
     */
    private CheckinInfoResponse checkinInfoResponse;

    public static void Start(Context context)
    {
        Intent intent = new Intent(context, CheckInActivity.class);
        context.startActivity(intent);
    }

    /**
     * When a push notification is tapped while this screen is open, and its type is one of the
     * response's jumpCoverTypes, the inherited gotoHwCover handles it. Null data and other types
     * are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PushClickEvent event)
    {

        BasePushResponse basePushResponse = (BasePushResponse) event.getData();
        if ( basePushResponse != null && basePushResponse.jumpCoverTypes.contains(basePushResponse.type) ) {
            gotoHwCover(CheckInActivity.this, basePushResponse);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin);
        initView();
        showLoading(null);
        getCheckInfo();
    }

    private void initView()
    {
        initHeaderView();
        initCheckInView();
    }

    private void initHeaderView()
    {
        addBackBtn();
        // Uses the inherited title when it is non-empty, otherwise the string resource.
        setTitle(StringUtils.isNotEmpty(title) ? title : Utils.getApp().getString(R.string.st_string_id107));
        getTitleTextView().setTextSize(18);
        setHeaderBgColor(R.color.yellow_b);
        hideDivideView();
    }

    private void initCheckInView()
    {
        creditTextView = (TextView) findViewById(R.id.checkin_credit);
        monthTextView = (TextView) findViewById(R.id.checkin_month_text);
        checkinTextView = (TextView) findViewById(R.id.checkin_checked_text);
        checkinBtn = (ImageView) findViewById(R.id.checkin_btn);
        checkinBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A successful check-in only shows a message and triggers a refetch. The button
                // and calendar change only when the new info arrives through getCheckInfo.
                // Failures go to the shared network error handling.
                networkManager.checkin(new RequestListener<CheckinResponse>()
                {
                    @Override
                    public void onSuccess(CheckinResponse rsp)
                    {
                        showText(Utils.getApp().getString(R.string.st_string_id109));
                        showLoading(null, STYLE_TRANSPARENT);
                        getCheckInfo();
                        // Tells other subscribers that a check-in happened, so screens showing
                        // check-in state can refresh.
                        EventManager.GetInstance().post(new EventConsts.CheckInEvent());
                    }

                    @Override
                    public void onFailure(BaseException be, Throwable ue)
                    {
                        networkManager.handleNetworkFailure(be, ue);
                    }
                });
            }
        });
        gridView = (GridView) findViewById(R.id.checkin_gridview);
        // Starts with an empty list. dealData replaces its whole contents after each successful
        // fetch.
        checkInAdapter = new CheckInAdapter(this, R.layout.item_checkin, new ArrayList<CheckinInfo>());
        gridView.setAdapter(checkInAdapter);
        checkinTipTextView = (TextView) findViewById(R.id.checkin_tip);
        checkinNumTextView = (TextView) findViewById(R.id.checkin_num);

        checkinTipContainerLl = (LinearLayout) findViewById(R.id.checkin_tip_container_ll);
    }

    private void getCheckInfo()
    {
        networkManager.getCheckinInfo(new RequestListener<CheckinInfoResponse>()
        {
            @Override
            public void onSuccess(CheckinInfoResponse rsp)
            {
                checkinInfoResponse = rsp;
                hideLoading();
                dealData();
                updateView();
            }

            @Override
            public void onFailure(BaseException be, Throwable ue)
            {
                hideLoading();
                networkManager.handleNetworkFailure(be, ue);
                // A failed refresh after earlier data was shown keeps the old calendar visible.
                // Only a failure before any data has loaded replaces the screen with the retry
                // view.
                if ( checkinInfoResponse == null ) {
                    showFailView();
                }
            }
        });
    }

    private void dealData()
    {
        List<CheckinInfo> checkinInfoList = new ArrayList<>();
        for ( int i = 0 ; i < 7 ; i++ ) {
            CheckinInfo checkinInfo = new CheckinInfo();
            checkinInfo.dataType = 1;
            checkinInfo.weekday = CommonUtils.getWeekStr(i);
            checkinInfoList.add(checkinInfo);
        }

        // Requires the response list to hold at least one day. The weekday value of the first day
        // is the number of leading blanks. For example, a value of 3 inserts three blanks, so the
        // first day follows them after the seven headers.
        CheckinInfo firstCheckinInfo = checkinInfoResponse.checkinInfoList.get(0);
        int weekday = CommonUtils.getWeekOfDate(checkinInfoResponse.year, checkinInfoResponse.month, firstCheckinInfo.day);
        for ( int i = 0 ; i < weekday ; i++ ) {
            CheckinInfo checkinInfo = new CheckinInfo();
            checkinInfo.dataType = 2;
            checkinInfoList.add(checkinInfo);
        }
        checkinInfoList.addAll(checkinInfoResponse.checkinInfoList);

        CheckinInfo lastCheckinInfo = checkinInfoResponse.checkinInfoList.get(checkinInfoResponse.checkinInfoList.size() - 1);
        int end = CommonUtils.getWeekOfDate(checkinInfoResponse.year, checkinInfoResponse.month, lastCheckinInfo.day);
        // Pads after the last day up to index 6. For example, if the last day's weekday value is
        // 4, the loop runs for 4 and 5 and adds two blanks. A value of 6 adds none.
        for ( int i = end ; i < 6 ; i++ ) {
            CheckinInfo checkinInfo = new CheckinInfo();
            checkinInfo.dataType = 2;
            checkinInfoList.add(checkinInfo);
        }
        // Clearing before adding keeps repeated fetches from stacking a second month onto the
        // grid.
        checkInAdapter.clear();
        checkInAdapter.addAll(checkinInfoList);
        checkInAdapter.notifyDataSetChanged();
    }

    private void updateView()
    {
        boolean showCredit = Boolean.TRUE;
        // Once today is checked in, the button is replaced by text that shows this month's day
        // count.
        if ( checkinInfoResponse.todayIsCheckin ) {
            checkinBtn.setVisibility(View.GONE);
            checkinTextView.setVisibility(View.VISIBLE);
            String daysText = checkinInfoResponse.monthlyCheckinDays + "";
            String checkinText = String.format(Utils.getApp().getString(R.string.st_string_id110), checkinInfoResponse.monthlyCheckinDays);
            // The highlight span starts at the first occurrence of the count inside the formatted
            // text and covers its length. For example, a count of 12 colours two characters.
            SpannableString spannableString = ViewUtils.getColorStringWithIndex(checkinText, getResources().getColor(R.color.yellow_b), checkinText.indexOf(daysText), (checkinText.indexOf(daysText) + daysText.length()));
            checkinTextView.setText(spannableString);
        } else {
            checkinBtn.setVisibility(View.VISIBLE);
            checkinTextView.setVisibility(View.GONE);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if ( checkinInfoResponse.todayIsCheckin ) {
            spannableStringBuilder.append(Utils.getApp().getString(R.string.st_string_id112));
            spannableStringBuilder.append(ViewUtils.getColorString("+" + checkinInfoResponse.todayCheckinCredit, getResources().getColor(R.color.yellow_b)));
            spannableStringBuilder.append(checkinInfoResponse.creditName);
            // A negative credit value hides the credit text instead of showing a "+-n" amount.
            if ( checkinInfoResponse.todayCheckinCredit < 0 ) {
                showCredit = Boolean.FALSE;
            }
        } else {
            spannableStringBuilder.append(Utils.getApp().getString(R.string.st_string_id114));
            spannableStringBuilder.append(ViewUtils.getColorString("+" + checkinInfoResponse.tomorrowCheckinCredit, getResources().getColor(R.color.yellow_b)));
            spannableStringBuilder.append(checkinInfoResponse.creditName);
            if ( checkinInfoResponse.tomorrowCheckinCredit < 0 ) {
                showCredit = Boolean.FALSE;
            }
        }
        creditTextView.setText(spannableStringBuilder);
        if ( !showCredit ) {
            // INVISIBLE rather than GONE keeps the credit line's space in the layout.
            creditTextView.setVisibility(View.INVISIBLE);
        } else {
            creditTextView.setVisibility(View.VISIBLE);
        }

        // The month label is rebuilt on each refresh from the month number in the response.
        monthTextView.setText("- " + CommonUtils.GetMonthStr(checkinInfoResponse.month) + "-");

        SpannableStringBuilder spannableStringBuilder1 = new SpannableStringBuilder();
        spannableStringBuilder1.append(Utils.getApp().getString(R.string.st_string_id117));
        spannableStringBuilder1.append(ViewUtils.getBoldSpannableString(this, checkinInfoResponse.monthlyFullAttendanceCredit + checkinInfoResponse.creditName));
        checkinTipTextView.setText(spannableStringBuilder1);

        // Shows checked-in days out of the number of days returned. For example, 12 check-ins in a
        // 30-day list shows "- 12/30 -".
        checkinNumTextView.setText("- " + checkinInfoResponse.monthlyCheckinDays + "/" + checkinInfoResponse.checkinInfoList.size() + " -");

        // A negative full-attendance credit hides the whole tip row, not just the amount.
        if ( checkinInfoResponse.monthlyFullAttendanceCredit < 0 ) {
            checkinTipContainerLl.setVisibility(View.INVISIBLE);
        }
    }

    private void showFailView()
    {
        // The retry hides the hint view and shows a transparent loading state before fetching
        // again. If the fetch fails again and still no data has been loaded, the same view comes
        // back.
        showHintView(R.drawable.bg_nonenet, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideHintView();
                showLoading(null, STYLE_TRANSPARENT);
                getCheckInfo();
            }
        });
    }
}
