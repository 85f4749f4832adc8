/*
 * Shows a competition event's introduction page in a VAppWebView, with a join button whose colour,
 * text and action depend on whether the event has ended. onCreate runs initData before initView,
 * because initView uses the event id and end flag to style the button and build the page URL.
 * Tapping the button while the event is open calls joinEvent. On success, joinEvent posts a
 * refresh event, opens EventDetailActivity and closes this screen.
 */
package com.zalbevia.student.activity.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.VAPPSdk.VAppWebView;
import com.zalbevia.student.VAPPSdk.vo.VAppParams;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.fragment.TabCourseFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.GlobalSettingManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.view.RoundTextView;

/**
 *
 * 竞赛赛事简介（引用h5链接）
 *
 */

public class EventIntroductionActivity extends BaseActivity {

    public static final String INTENT_EVENT_ID = "INTENT_EVENT_ID";
    /**
     * Intent extra key that tells the screen whether the event has ended.
     */
    public static final String INTENT_EVENT_END = "INTENT_EVENT_END";

    private RoundTextView joinedRtv;
    private VAppWebView eventIntroductionVawv;

    public long eventId;

    public boolean isEnd;

    public static void Start(Context ctx, long eventId, boolean isEnd) {
        Intent intent = new Intent(ctx, EventIntroductionActivity.class);
        intent.putExtra(INTENT_EVENT_ID, eventId);
        intent.putExtra(INTENT_EVENT_END, isEnd);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_introduction);

        initData();
        initView();
    }

    private void initData() {
        eventId = getIntent().getLongExtra(INTENT_EVENT_ID, 0);
        // A missing extra defaults to true, so the button is styled as ended and taps do nothing.
        isEnd = getIntent().getBooleanExtra(INTENT_EVENT_END, true);
    }

    private void initView() {

        setTitle(Utils.getApp().getString(R.string.st_event_introduction));
        addBackBtn();

        joinedRtv = (RoundTextView) findViewById(R.id.joined_rtv);
        eventIntroductionVawv = (VAppWebView) findViewById(R.id.event_introduction_vawv);

        // An ended event gets a gray button with its own string; an open event gets a yellow
        // button with the join text.
        if (isEnd) {
            joinedRtv.setSolidColor(ContextCompat.getColor(mActivity, R.color.gray_b));
            joinedRtv.setText(Utils.getApp().getString(R.string.st_string_id2133));
        } else {
            joinedRtv.setSolidColor(ContextCompat.getColor(mActivity, R.color.yellow_o));
            joinedRtv.setText(Utils.getApp().getString(R.string.st_join_event1));
        }

        joinedRtv.setVisibility(View.VISIBLE);

        // The listener is always set, but it only acts while the event is not ended.
        joinedRtv.setOnClickListener(v -> {
            if (!isEnd) {
                joinEvent();
            }
        });

        VAppParams vAppParams = new VAppParams();
        // noReady is set on the params before the page load starts.
        vAppParams.noReady = true;
        // replace removes "/api/" from the base URL, so the page path is appended to what is left.
        // The event id, the student's token and the custom config id travel as query parameters.
        String url = GlobalSettingManager.GetBaseUrl(mActivity).replace("/api/", "") + String.format("/web/student/act_detail.html?eventId=%s&token=%s&customConfigId=%s", eventId + "", StudentManager.GetInstance().getToken(), GlobalSettingManager.GetCustomConfigId(mActivity));
        eventIntroductionVawv.startLoadUrl(url, vAppParams);

    }


    // 报名
    private void joinEvent() {
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.joinEvent(eventId, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                // Posts the refresh event before leaving, so anything listening for
                // TabCourseFragment.RefreshEvent can reload.
                EventManager.GetInstance().post(new TabCourseFragment.RefreshEvent());
                hideLoading();
                showText(Utils.getApp().getString(R.string.st_join_event_success));
                // Opens the event detail screen in place of this one; finish removes the
                // introduction from the back stack.
                EventDetailActivity.Start(mActivity, eventId);
                finish();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                // On failure the screen stays as it was, so the button can be tapped again.
                networkManager.handleNetworkFailure(e, t);

            }
        });
    }


}
