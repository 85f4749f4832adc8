/*
 * Lists live rooms page by page in a pull-to-refresh list and gives the teacher a way into their
 * own live management. Each pull-down refresh reloads page 1 through refreshData. Alongside it,
 * checkLiveroom asks whether an unfinished room is waiting and offers to resume or close it.
 * Pull-up loading goes through loadMore only while the totalCount stored from the last refresh
 * exceeds the rows already in the adapter. initView must run before any refresh, since the
 * callbacks use the list, adapter and hint views it assigns.
 */
package com.zalbevia.teacher.live.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.adapter.LiveListAdapter;
import com.zalbevia.teacher.live.ProtocolActivity;
import com.zalbevia.teacher.live.RecordManagerActivity;
import com.zalbevia.teacher.live.push.camera.LivePusherActivity;
import com.zalbevia.teacher.live.push.camera.PushResultActivity;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LiveroomDetailResponse;
import com.zalbevia.teacher.response.LiveroomListResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.teacher.view.pulllistview.PullListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class LiveActivity extends BaseActivity {
    private LiveListAdapter liveListAdapter;
    private PullListView liveListView;
    private View myLiveContainer;
    private TextView myLiveTextView;
    private View netHintView;
    private View dataHintView;
    /**
     * Rows requested per page; loadMore also divides the adapter's row count by it to pick the
     * next page number.
     */
    private final int PAGE_SIZE = 16;
    int pageNumber = 0;

    /**
     * Response of the last successful refresh, and null until one succeeds, which is how a refresh
     * failure decides whether to show the no-network hint. loadMore never replaces it, so
     * requestMore always compares against the latest refresh's totalCount.
     */
    private LiveroomListResponse liveroomListResponse;

    /**
     * Set while the resume-or-close dialog is up so that repeated refreshes don't open a second
     * one; each of its two buttons clears it.
     */
    boolean isShowingDialog;
    boolean hasChecked;

    public static void Start(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_live);
        initView();
    }

    private void initView() {
        // title is inherited from BaseActivity; when it is empty a default string resource is
        // shown instead.
        if(StringUtils.isEmpty(title)) {
            setTitle(Utils.getApp().getString(R.string.te_string_id1134));
        }
        else {
            setTitle(title);
        }
        addBackBtn();

        myLiveTextView = findViewById(R.id.frag_live_mylive);
        myLiveContainer = findViewById(R.id.frag_live_mylive_container);
        myLiveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading overlay covers the certification check and is hidden on both
                // outcomes before anything else happens.
                showLoading(null,STYLE_TRANSPARENT);
                networkManager.liveCertCheck(new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        RecordManagerActivity.Start(mActivity);
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable throwable) {
                        hideLoading();
                        // Code 100214 opens the protocol screen instead of going to the shared
                        // failure handler; every other error goes to that handler.
                        if(e.code == 100214){
                            ProtocolActivity.Start(mActivity);
                        }
                        else{
                            networkManager.handleNetworkFailure(e, throwable);
                        }
                    }
                });

            }
        });

        liveListView = findViewById(R.id.pulllistview);
        // The helper returns the list to use, so the field is reassigned with its result.
        liveListView = PullListViewUtils.InitPullListViewDefault(mActivity, liveListView, R.color.te_white);
        liveListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                // The unfinished-room check runs on every refresh, so the prompt can reappear on
                // each pull-down while the server still reports such a room.
                refreshData();
                checkLiveroom();
            }
        });
        liveListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // Stops paging when nothing has loaded yet or the adapter already holds totalCount
                // rows. With totalCount 20 and 16 rows shown, loadMore runs; with 20 shown, the
                // list is marked as having no more, and successMore still ends the spinner.
                if (liveroomListResponse == null || liveroomListResponse.totalCount <= liveListAdapter.getTotalCount()) {
                    liveListView.setNoMore(true);
                    liveListView.successMore();
                } else {
                    loadMore();
                }
            }
        });

        liveListAdapter = new LiveListAdapter(mActivity, R.layout.te_item_frag_livelist, new ArrayList<Liveroom>());
        liveListAdapter.setOnCoverClickListener(new LiveListAdapter.OnCoverClickListener() {
            @Override
            public void onCoverClick(Liveroom liveroom) {
                mActivity.gotoWatchLive(liveroom.id);
            }
        });
        liveListView.setAdapter(liveListAdapter);

        netHintView = findViewById(R.id.net_hintview);
        dataHintView = findViewById(R.id.data_hintview);
        ((ImageView) netHintView.findViewById(R.id.hintview_image)).setImageResource(R.drawable.bg_nonenet);
        netHintView.setOnClickListener(hintListener);
        ((ImageView) dataHintView.findViewById(R.id.hintview_image)).setImageResource(R.drawable.bg_nonelive);
        dataHintView.setOnClickListener(hintListener);

        // Starts the first load; the refresh listener then calls refreshData and checkLiveroom.
        liveListView.startRefresh();
    }

    /**
     * Shared by both hint views, so tapping either empty state retries with a full refresh.
     */
    private View.OnClickListener hintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            liveListView.startRefresh();
        }
    };

    /**
     * Reloads from page 1, replacing the adapter contents with the rooms the server returns.
     */
    private void refreshData() {
        netHintView.setVisibility(View.GONE);
        dataHintView.setVisibility(View.GONE);
        // A refresh always restarts paging at page 1.
        pageNumber = 1;
        networkManager.getMoreLiveroomList(pageNumber, PAGE_SIZE, new RequestListener<LiveroomListResponse>() {
            @Override
            public void onSuccess(LiveroomListResponse liveroomListResponse) {
                // On an empty result the old rows are cleared and the response stored, so no stale
                // rows stay under the empty-data hint and loadMore sees the new totalCount.
                LiveActivity.this.liveroomListResponse = liveroomListResponse;
                liveListAdapter.clear();
                if(liveroomListResponse.liverooms == null || liveroomListResponse.liverooms.size() == 0){
                    dataHintView.setVisibility(View.VISIBLE);
                }
                else{
                    liveListAdapter.addAll(liveroomListResponse.liverooms);
                }
                liveListView.successRefresh();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
                liveListView.failRefresh();
                // This reads the field, not a callback parameter, so the no-network hint appears
                // only if no refresh has succeeded yet; otherwise the earlier rows stay visible.
                if (liveroomListResponse == null) {
                    netHintView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadMore() {
        // The page comes from the rows already shown: 16 rows gives page 2 and 32 rows gives page
        // 3. Because of integer division, 20 rows also yields page 2.
        pageNumber = liveListAdapter.getTotalCount() / PAGE_SIZE + 1;
        networkManager.getMoreLiveroomList(pageNumber, PAGE_SIZE, new RequestListener<LiveroomListResponse>() {
            @Override
            public void onSuccess(LiveroomListResponse liveroomListResponse) {
                // The parameter shadows the field here, so the stored refresh response is left
                // unchanged. A null room list just ends the load.
                if (liveroomListResponse.liverooms != null)
                    liveListAdapter.addAll(liveroomListResponse.liverooms);
                liveListView.successMore();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
                liveListView.failMore();
            }
        });
    }

    private void checkLiveroom(){
        networkManager.getTeacherInfo(new RequestListener<TeacherInfoResponse>() {
            @Override
            public void onSuccess(final TeacherInfoResponse response) {
                // reconnectLiveroom is set when a room was left open; only then is the dialog
                // shown, and only if none is showing already.
                if (response.reconnectLiveroom != null && !isShowingDialog) {
                    isShowingDialog = true;
                    showNewConfirmCancelDialog(null, Utils.getApp().getString(R.string.te_string_id205),null,
                            Utils.getApp().getString(R.string.te_string_id206), Utils.getApp().getString(R.string.te_string_id207), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isShowingDialog = false;
                                    // The first button reloads the room's details. It then opens
                                    // record management, with the camera pusher for that room on
                                    // top of it.
                                    networkManager.getLiveroomDetail(response.reconnectLiveroom.id, new RequestListener<LiveroomDetailResponse>() {
                                        @Override
                                        public void onSuccess(LiveroomDetailResponse liveroomDetailResponse) {
                                            RecordManagerActivity.Start(mActivity);
                                            LivePusherActivity.Start(mActivity, liveroomDetailResponse.liveroom);
                                        }

                                        @Override
                                        public void onFailure(BaseException e, Throwable throwable) {
                                            networkManager.handleNetworkFailure(e, throwable);
                                        }
                                    });
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isShowingDialog = false;
                                    // The second button closes the room on the server, with a
                                    // loading overlay until the reply. It then opens record
                                    // management and the push result screen for the closed room.
                                    showLoading(null,STYLE_TRANSPARENT);
                                    networkManager.closeLiveRoom(response.reconnectLiveroom.id, new RequestListener<LiveroomDetailResponse>() {
                                        @Override
                                        public void onSuccess(LiveroomDetailResponse liveroomDetailResponse) {
                                            hideLoading();
                                            RecordManagerActivity.Start(mActivity);
                                            PushResultActivity.Start(mActivity, liveroomDetailResponse.liveroom);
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
            public void onFailure(BaseException e, Throwable throwable) {
                // A failure of the teacher info call is only reported; the list refresh runs
                // independently of it.
                networkManager.handleNetworkFailure(e, throwable);
            }
        });
    }
}
