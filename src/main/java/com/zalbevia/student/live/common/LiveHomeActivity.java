/*
 * Shows a pull-to-refresh list of live rooms, with an optional class list as the list header.
 * onCreate builds the views, then refreshData loads the home response, and updateView rebuilds the
 * header and a new LiveListAdapter from it. Pulling up calls getMoreData, which appends further
 * pages while the adapter holds fewer rooms than the home response's moreLiveroomCount. The fields
 * liveHomeResponse, listAdapter and pullHeader are shared by these callbacks, and liveHomeResponse
 * is only set right before updateView creates listAdapter.
 */
package com.zalbevia.student.live.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.blankj.utilcode.util.Utils;
import com.iflytek.xiot.client.util.StringUtil;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.LiveHomeResponse;
import com.zalbevia.student.response.LiveroomListResponse;
import com.zalbevia.student.response.vo.Liveroom;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

public class LiveHomeActivity extends BaseActivity {


    public static void Start(Context context){
        context.startActivity(new Intent(context,LiveHomeActivity.class));
    }

    PullListView pullListView;
    View pullHeader;

    LiveHomeResponse liveHomeResponse;
    LiveListAdapter listAdapter;

    /**
     * Page size for getLiveroomList; getMoreData also uses it to work out the next page number
     * from the number of rooms already shown.
     */
    final int PAGE_SIZE = 16;
    int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_live_home);

        // init views
        initHeadView();
        // The list must exist before refreshData runs, because its callbacks call successRefresh
        // or failRefresh on pullListView.
        initListView();


        this.showLoading(null);
        refreshData();

        // 发布事件统计
        EventManager.GetInstance().post(new EventConsts.EnterPageEvent("LiveHomeActivity"));
    }

    private void initHeadView(){
        this.addBackBtn();
        // Uses the title field when it is not empty, and otherwise a string resource.
        this.setTitle(StringUtil.isNotEmpty(title) ? title :Utils.getApp().getString(R.string.st_string_id959));
        // 设置能够点监听器
        this.getRightTextView().setText(Utils.getApp().getString(R.string.st_string_id955));
        this.getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveHistoryActivity.Start(LiveHomeActivity.this);
            }
        });
    }

    private void initListView(){
        pullListView = (PullListView)findViewById(R.id.pullistview);
        pullListView = PullListViewUtils.InitPullListViewDefault(this,pullListView);

        pullListView.setRefreshListener(new PullListView.RefreshListener() {

            @Override
            public void requestRefresh() {
                refreshData();
            }
        });

        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // A non-null liveHomeResponse means updateView has already run, so listAdapter is
                // set. When the home count has been reached, loading stops and the list is marked
                // as having no more rows.
                if(liveHomeResponse != null && liveHomeResponse.moreLiveroomCount > listAdapter.getTotalCount()) {
                    getMoreData();
                }else{
                    pullListView.successMore();
                    pullListView.setNoMore(true);
                }
            }
        });
    }

    private void refreshData(){
        this.hideHintView();
        this.networkManager.getLiveHome(new RequestListener<LiveHomeResponse>() {


            @Override
            public void onSuccess(LiveHomeResponse resp) {
                hideLoading();
                pullListView.successRefresh();
                // A response with no classes and no rooms shows the empty hint and returns before
                // liveHomeResponse is assigned, so any earlier data is neither replaced nor
                // redrawn.
                if(!((resp.classes != null && resp.classes.size() > 0) || (resp.moreLiverooms !=null && resp.moreLiverooms.size() > 0))){
                    showHintView(R.drawable.bg_noneanydata,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading(null);
                            refreshData();
                        }
                    });
                    return;
                }

                liveHomeResponse = resp;
                updateView();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hideLoading();
                pullListView.failRefresh();
                networkManager.handleNetworkFailure(e, t);

                // The network hint only covers the screen when nothing has loaded yet; after an
                // earlier success, the old list stays visible.
                if(liveHomeResponse == null){
                    showHintView(R.drawable.bg_nonenet,new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading(null);
                            refreshData();
                        }
                    });
                }
            }
        });
    }
    private void getMoreData(){
        // The next page comes from the rooms already shown, for example 20 / 16 + 1 = 2 and 32 /
        // 16 + 1 = 3.
        pageNumber = listAdapter.getTotalCount()/PAGE_SIZE + 1;
        this.networkManager.getLiveroomList(pageNumber,PAGE_SIZE,new RequestListener<LiveroomListResponse>() {
            @Override
            public void onSuccess(LiveroomListResponse resp) {
                // Below 16 rooms the page number is 1, and that first page replaces the rows taken
                // from the home response instead of being appended to them.
                if(pageNumber == 1){
                    listAdapter.clear();
                }
                listAdapter.addAll(resp.liverooms);
                pullListView.successMore();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                networkManager.handleNetworkFailure(e, t);
                pullListView.failMore();
            }
        });
    }

    private void updateView(){

        // Removes the previous header so that repeated refreshes do not stack headers on the list.
        pullListView.removeHeaderView(pullHeader);
        // A new adapter on each refresh drops any pages loaded through getMoreData, so paging
        // restarts from the home data.
        listAdapter = new LiveListAdapter(this,R.layout.item_frag_livelist,new ArrayList<Liveroom>());

        // update class header
        if(liveHomeResponse.classes != null && liveHomeResponse.classes.size() > 0){
            pullHeader = LayoutInflater.from(this).inflate(R.layout.header_livehome,null);
            ListView listView = (ListView) pullHeader.findViewById(R.id.header_live_classList);
            LiveClassAdapter classAdapter = new LiveClassAdapter(this,R.layout.item_live_header,liveHomeResponse.classes);
            listView.setAdapter(classAdapter);

            pullListView.addHeaderView(pullHeader);
        }else{
            // With no classes, a 15-unit white divider takes the header's place, so pullHeader is
            // still set for the next removeHeaderView.
            pullHeader = CommonUtils.GetListViewDivider(this,15,R.color.white);
            pullListView.addHeaderView(pullHeader);
        }

        if(liveHomeResponse.moreLiverooms != null){
            listAdapter.addAll(liveHomeResponse.moreLiverooms);
        }
        listAdapter.setOnCoverClickListener(new LiveListAdapter.OnCoverClickListener() {
            @Override
            public void onCoverClick(Liveroom liveroom) {
                gotoWatchLive(liveroom.id);
            }
        });
        pullListView.setAdapter(listAdapter);
    }

}
