/*
 * Shows the teacher's live rooms in a pull-to-refresh list that loads 16 rooms per page, and
 * offers a "my live" entry and a prompt to resume or close an unfinished room. A refresh reloads
 * page 1, replaces the adapter contents and keeps the response, whose totalCount decides whether
 * load-more asks for another page. The "my live" tap runs a certificate check first, and its
 * result picks the screen that opens. checkLiveroom asks for the teacher info and, when it names a
 * room to reconnect, shows one confirm dialog that either resumes pushing that room or closes it.
 */
package com.zalbevia.teacher.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.TabActivity;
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

public class LiveFragment extends BaseFragment {
    private TabActivity activity;
    private LiveListAdapter liveListAdapter;
    private PullListView liveListView;
    /**
     * Used both as the request size and as the divisor in loadMore when it works out the next page
     * number.
     */
    private static final int PAGE_SIZE = 16;    // 上拉刷新每页16个

    /**
     * Stays null until the first refresh succeeds. requestMore reads a null value as "nothing more
     * to load", and a failed refresh uses it to tell whether any list has been shown yet.
     */
    private LiveroomListResponse liveroomListResponse;
    private View netHintView;
    private View dataHintView;  // 数据为空时的dataHintView

    private TextView myLiveTextView;
    private View myLiveContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a TabActivity, or the cast throws. The fragment later calls its
        // loading, dialog and gotoWatchLive methods.
        this.activity = (TabActivity) context;

    }

    /**
     * Set once, so only the first time the fragment becomes visible runs checkLiveroom from here;
     * a pull refresh still runs it again.
     */
    boolean hasChecked;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hasChecked && !hidden) {
            hasChecked = true;
            checkLiveroom();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.te_frag_live, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        // Starts the first load through the list's refresh, the same call the hint views use to
        // retry.
        liveListView.startRefresh();
    }

    private void initView() {

        myLiveTextView = (TextView) getView().findViewById(R.id.frag_live_mylive);
        myLiveContainer = getView().findViewById(R.id.frag_live_mylive_container);
        myLiveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks below hide this overlay before they navigate.
                activity.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
                networkManager.liveCertCheck(new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        RecordManagerActivity.Start(activity);
                    }

                    @Override
                    public void onFailure(BaseException ex, Throwable error) {
                        hideLoading();
                        // Only error code 100214 opens ProtocolActivity; any other failure goes to
                        // the shared network failure handler.
                        if (ex.code == 100214) {
                            ProtocolActivity.Start(activity);
                        } else {
                            networkManager.handleNetworkFailure(ex, error);
                        }
                    }
                });
            }
        });

        // live pullListView
        liveListView = (PullListView) getView().findViewById(R.id.pulllistview);
        // The list returned by the helper replaces the one found by id, so all later setup uses
        // the returned instance.
        liveListView = PullListViewUtils.InitPullListViewDefault(activity, liveListView, R.color.te_white);
        liveListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                // Each pull both reloads page 1 and checks again for a room to reconnect.
                refreshData();
                checkLiveroom();
            }
        });
        liveListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // For example, with totalCount 40 and 32 rows loaded, loadMore runs. With all 40
                // loaded, the list is marked as having no more rows, and successMore ends its
                // loading state without sending a request.
                if (liveroomListResponse == null || liveroomListResponse.totalCount <= liveListAdapter.getTotalCount()) {
                    // 已经全部加载完，无更多数据
                    liveListView.setNoMore(true);
                    liveListView.successMore();
                    return;
                }
                loadMore();
            }
        });
        // live liveListAdapter
        liveListAdapter = new LiveListAdapter(activity, R.layout.te_item_frag_livelist, new ArrayList<Liveroom>());
        liveListAdapter.setOnCoverClickListener(new LiveListAdapter.OnCoverClickListener() {
            @Override
            public void onCoverClick(Liveroom liveroom) {
                activity.gotoWatchLive(liveroom.id);
            }
        });
        liveListView.setAdapter(liveListAdapter);

        netHintView = getView().findViewById(R.id.net_hintview);
        dataHintView = getView().findViewById(R.id.data_hintview);
    }

    /**
     * Hides both hints, resets to page 1 and asks for the first PAGE_SIZE rooms.
     */
    private void refreshData() {
        hideFragHintView(netHintView);
        hideFragHintView(dataHintView);
        pageNumber = 1;
        networkManager.getMoreLiveroomList(pageNumber, PAGE_SIZE, new RequestListener<LiveroomListResponse>() {
            @Override
            public void onSuccess(LiveroomListResponse response) {
                // On an empty result the old list is cleared and the response stored, so no stale
                // rows stay under the empty hint and loadMore sees the new totalCount.
                liveroomListResponse = response;
                liveListAdapter.clear();
                if (response.liverooms == null || response.liverooms.size() == 0) {
                    // 数据加载为空
                    showFragHintView(dataHintView, R.drawable.bg_nonelive, hintListener);
                } else {
                    liveListAdapter.addAll(response.liverooms);
                }
                // Called on both the empty and the filled path, so the refresh indicator always
                // stops.
                liveListView.successRefresh();
            }

            @Override
            public void onFailure(BaseException ex, Throwable error) {
                networkManager.handleNetworkFailure(ex, error);
                liveListView.failRefresh();
                // After any refresh has succeeded, a later failure keeps the rows already shown
                // and only stops the refresh indicator.
                if (liveroomListResponse == null) {
                    // 第一次刷新就失败
                    showFragHintView(netHintView, R.drawable.bg_nonenet, hintListener);
                }
            }
        });
    }

    /**
     * Tapping either hint view retries by starting a fresh refresh.
     */
    private View.OnClickListener hintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            liveListView.startRefresh();
        }
    };

    int pageNumber;

    private void loadMore() {
        // Derives the page from the rows already loaded. For example, 32 rows / 16 + 1 = page 3.
        pageNumber = liveListAdapter.getTotalCount() / PAGE_SIZE + 1;
        networkManager.getMoreLiveroomList(pageNumber, PAGE_SIZE, new RequestListener<LiveroomListResponse>() {

            @Override
            public void onSuccess(LiveroomListResponse response) {
                // Appends the new page after the rows already loaded.
                liveListAdapter.addAll(response.liverooms);
                liveListView.successMore();
            }

            @Override
            public void onFailure(BaseException ex, Throwable error) {
                networkManager.handleNetworkFailure(ex, error);
                liveListView.failMore();
            }
        });
    }


    /**
     * Set while the reconnect dialog is open, so a second checkLiveroom, for example from a pull
     * refresh, does not stack another dialog. Either button clears it.
     */
    boolean isShowingDialog;

    private void checkLiveroom() {
        networkManager.getTeacherInfo(new RequestListener<TeacherInfoResponse>() {
            @Override
            public void onSuccess(final TeacherInfoResponse response) {
                // When there is no room to reconnect, nothing is shown.
                if (response.reconnectLiveroom != null && !isShowingDialog) {
                    isShowingDialog = true;
                    activity.showNewConfirmCancelDialog(null, Utils.getApp().getString(R.string.te_string_id205), null,
                            Utils.getApp().getString(R.string.te_string_id206), Utils.getApp().getString(R.string.te_string_id207), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            isShowingDialog = false;
                            // Resume path: fetches the room detail, then starts
                            // RecordManagerActivity and LivePusherActivity with that room, the
                            // pusher last.
                            networkManager.getLiveroomDetail(response.reconnectLiveroom.id, new RequestListener<LiveroomDetailResponse>() {
                                @Override
                                public void onSuccess(LiveroomDetailResponse response) {
                                    RecordManagerActivity.Start(activity);
                                    LivePusherActivity.Start(activity, response.liveroom);
                                }

                                @Override
                                public void onFailure(BaseException ex, Throwable error) {
                                    networkManager.handleNetworkFailure(ex, error);
                                }
                            });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Close path: closes the room behind a loading overlay, then opens
                            // RecordManagerActivity and the push result for the closed room.
                            isShowingDialog = false;
                            activity.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
                            networkManager.closeLiveRoom(response.reconnectLiveroom.id, new RequestListener<LiveroomDetailResponse>() {
                                @Override
                                public void onSuccess(LiveroomDetailResponse response) {
                                    activity.hideLoading();
                                    RecordManagerActivity.Start(activity);
                                    PushResultActivity.Start(activity, response.liveroom);
                                }

                                @Override
                                public void onFailure(BaseException ex, Throwable error) {
                                    activity.hideLoading();
                                    networkManager.handleNetworkFailure(ex, error);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onFailure(BaseException ex, Throwable error) {
                networkManager.handleNetworkFailure(ex, error);
            }
        });
    }

}
