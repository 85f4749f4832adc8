/*
 * Shows the signed-in teacher's recorded live rooms in a pull-to-refresh list, under a header with
 * a blurred portrait background, the portrait and the name, plus a button that starts a new live.
 * onCreate reads the teacher info, builds the views in initView, then calls getData, which loads
 * page 1 and replaces the adapter contents. Scrolling to the end calls loadMore, which appends the
 * next page while the server's totalCount exceeds the loaded rows. Two event-bus events trigger a
 * fresh refresh. Creating a live fetches a cloud license, registers it with the Tencent live SDK,
 * asks for permissions and only then opens the live setting screen.
 */
package com.zalbevia.teacher.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.tencent.rtmp.TXLiveBase;
import com.zalbevia.common.SelectRoleActivity;
import com.zalbevia.student.R;
import com.zalbevia.student.utils.GlideApp.GlideApp;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.live.history.RecordListActivity;
import com.zalbevia.teacher.live.push.setting.LiveSettingActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LiveroomListResponse;
import com.zalbevia.teacher.response.QCloudLicenseResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.teacher.utils.PermissionUtils;
import com.zalbevia.teacher.view.pulllistview.PullListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class RecordManagerActivity extends BaseActivity {
    /**
     * Rows requested per call by both getData and loadMore; loadMore also derives the next page
     * number from it.
     */
    public static final int PAGE_SIZE = 15;
    /**
     * Created while the activity is being constructed, so posted work runs on the activity's
     * thread even if an event arrives on another thread.
     */
    private Handler handler = new Handler();
    private View.OnClickListener hintListener = v -> this.recordListView.startRefresh();

    private View netHintView;
    private ImageView backImageView;
    private ImageView headerBgView;
    private TextView rightTextView;
    private ImageView portraitImageView;
    private TextView nameTextView;
    private ImageView startLiveImageView;
    private PullListView recordListView;
    private RecordManagerAdapter recordListAdapter;

    private TeacherInfoResponse teacherInfoResponse;
    private LiveroomListResponse liveroomListResponse;

    public static void Start(Context context) {
        Intent i = new Intent(context, RecordManagerActivity.class);
        context.startActivity(i);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.CloseLiveSuccessEvent event) {
        // The null check is needed because onCreate returns before initView when no teacher info
        // exists, which leaves recordListView unset.
        handler.post(() -> {
            if (recordListView != null)
                recordListView.startRefresh();
        });
    }

    @Subscribe
    public void onEventMainThread(EventConsts.RecordLiveUpdateEvent event) {
        // Same deferred refresh as for the close event, with the same guard against an
        // uninitialised list.
        handler.post(() -> {
            if (recordListView != null)
                recordListView.startRefresh();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.te_activity_recordmanager);
        // The header and name fields read teacher data directly, so without this early exit
        // initView would dereference null.
        teacherInfoResponse = TeacherManager.GetInstance(this).getTeacherInfoResponse();
        if (teacherInfoResponse == null) {
            showText(Utils.getApp().getString(R.string.te_string_id210));
            SelectRoleActivity.QuitFromTeacher(mActivity);
            return;
        }

        initView();
        // The loading overlay shown here is hidden in both getData callbacks, so it never outlives
        // the first request.
        showLoading(null);
        getData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initView() {
        netHintView = findViewById(R.id.net_hintview);
        // Retry path: hides the hint and repeats the first-page load, which is the only way back
        // after an initial failure left no data.
        netHintView.setOnClickListener(v -> {
            showLoading(null);
            netHintView.setVisibility(View.GONE);
            getData();
        });
        findViewById(R.id.black_backBtn).setOnClickListener(v -> {
            finish();
        });

        headerBgView = (ImageView) findViewById(R.id.recordmanager_bg);
        // Falls back to a bundled image when there is no portrait URL, so the header background is
        // always blurred.
        if (teacherInfoResponse.teacher.portraitUrl != null)
            GlideApp.with(this).load(teacherInfoResponse.teacher.portraitUrl).transform(new BlurTransformation(25, 3)).into(headerBgView);
        else
            GlideApp.with(this).load(R.drawable.img_teacher).transform(new BlurTransformation(25, 3)).into(headerBgView);

        backImageView = (ImageView) findViewById(R.id.recordmanager_back);
        backImageView.setOnClickListener(v -> {
            finish();
        });
        rightTextView = (TextView) findViewById(R.id.recordmanager_record);
        rightTextView.setOnClickListener(v -> {
            RecordListActivity.Start(v.getContext());
        });
        portraitImageView = (ImageView) findViewById(R.id.recordmanager_teacher_portrait);
        if (teacherInfoResponse.teacher.portraitUrl != null)
            ImageManager.GetInstance().displayPortrait(teacherInfoResponse.teacher.portraitUrl, portraitImageView);
        nameTextView = (TextView) findViewById(R.id.recordmanager_teacher_name);
        nameTextView.setText(teacherInfoResponse.teacher.name);
        startLiveImageView = (ImageView) findViewById(R.id.recordmanager_startlive);
        startLiveImageView.setOnClickListener(v -> {
            gotoCreateLive();
        });

        recordListView = (PullListView) findViewById(R.id.pulllistview);
        // The helper's return value replaces the looked-up view, so later listeners attach to
        // whatever it returns.
        recordListView = PullListViewUtils.InitPullListViewDefault(this, recordListView, R.color.te_white);
        recordListView.setRefreshListener(() -> {
            getData();
        });
        recordListView.setMoreListener(() -> {
            // More pages exist only while the server's totalCount is above the rows already held;
            // otherwise the footer is marked as exhausted and its loading state is ended.
            if (liveroomListResponse != null && liveroomListResponse.totalCount > recordListAdapter.getCount()) {
                loadMore();
            } else {
                recordListView.setNoMore(true);
                recordListView.successMore();
            }
        });
        recordListAdapter = new RecordManagerAdapter(this, R.layout.te_item_recordmanager, new ArrayList<>());
        recordListView.setAdapter(recordListAdapter);
        recordListView.setOnItemClickListener((parent, view, position, id) -> {
            // The list's header rows shift click positions, so they are subtracted to index the
            // adapter correctly.
            Liveroom room = recordListAdapter.getItem(position - recordListView.getHeaderViewsCount());
            gotoWatchLive(room.id);
        });
    }

    private void getData() {
        // Always fetches page 1 and, on a non-empty result, clears and refills the adapter, so
        // refresh discards pages added by loadMore.
        networkManager.getRecordList(1, PAGE_SIZE, new RequestListener<LiveroomListResponse>() {
            @Override
            public void onSuccess(LiveroomListResponse response) {
                hideLoading();
                // An empty or missing result shows the empty-state hint but keeps the previous
                // liveroomListResponse and adapter rows.
                if (response == null || response.liverooms == null || response.liverooms.size() == 0) {
                    showHintView(R.drawable.bg_nonelive, null);
                    recordListView.successRefresh();
                } else {
                    liveroomListResponse = response;
                    recordListAdapter.clear();
                    recordListAdapter.addAll(response.liverooms);
                    recordListView.successRefresh();
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                hideLoading();
                recordListView.failRefresh();
                networkManager.handleNetworkFailure(e, tr);
                // The network hint only appears if no page has ever loaded; later failures keep
                // the stale list visible.
                if (liveroomListResponse == null)
                    netHintView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadMore() {
        // Assumes full pages were loaded so far: 15 rows gives page 2, 30 rows gives page 3.
        int page = recordListAdapter.getCount() / PAGE_SIZE + 1;
        networkManager.getRecordList(page, PAGE_SIZE, new RequestListener<LiveroomListResponse>() {
            @Override
            public void onSuccess(LiveroomListResponse response) {
                // A null response still ends the footer's loading state via successMore, just
                // without adding rows.
                if (response != null && response.liverooms != null)
                    recordListAdapter.addAll(response.liverooms);
                recordListAdapter.notifyDataSetChanged();
                recordListView.successMore();
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                recordListView.failMore();
                networkManager.handleNetworkFailure(e, tr);
            }
        });
    }

    private void gotoCreateLive() {
        // The transparent overlay blocks further taps while the license request is in flight and
        // is hidden in every callback.
        showLoading(null, STYLE_TRANSPARENT);
        networkManager.getQCloudLicense(new RequestListener<QCloudLicenseResponse>() {
            @Override
            public void onSuccess(QCloudLicenseResponse response) {
                hideLoading();
                // Both licenseUrl and key must be non-empty before the SDK is given the license;
                // otherwise only a message is shown and nothing opens.
                if (StringUtils.isNotEmpty(response.licenseUrl) && StringUtils.isNotEmpty(response.key)) {
                    TXLiveBase.getInstance().setLicence(mActivity, response.licenseUrl, response.key);
                    // Permissions are requested only after the license is set, and the setting
                    // screen opens only on grant.
                    getLivePermission(new PermissionUtils.PermissionGrant() {
                        @Override
                        public void onPermissionGranted(int requestCode) {
                            LiveSettingActivity.Start(RecordManagerActivity.this);
                        }

                        // A denied permission simply leaves the user on this screen.
                        @Override
                        public void onPermissionFailed(int requestCode) {

                        }
                    });
                } else {
                    showText(Utils.getApp().getString(R.string.te_string_id208));
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                hideLoading();
                networkManager.handleNetworkFailure(e, tr);
            }
        });
    }
}
