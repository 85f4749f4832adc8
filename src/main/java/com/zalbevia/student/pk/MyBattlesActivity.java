/*
 * Shows the player's finished battles for one arena season, with a season picker, a summary of
 * total and won battles, a paged list and a share button. Loading runs as a chain: getSeasonData
 * fetches the seasons and picks the first one, getBattleBriefData fetches that season's counts and
 * then calls refreshBattleListData to load page one, and getMoreBattleList appends later pages
 * when the list asks for more. currentSeasonId, battlesCount and myBattleList are shared by these
 * steps, so the summary and the list follow the season last passed to getBattleBriefData. Two
 * failure layouts exist: one hides the whole screen when the seasons fail to load, and the other
 * hides only the battle area when the summary or first page fails.
 */
package com.zalbevia.student.pk;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.adapter.MyBattleListAdapter;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.BattleFinishedBriefResponse;
import com.zalbevia.student.response.BattleFinishedListResponse;
import com.zalbevia.student.response.SeasonListResponse;
import com.zalbevia.student.response.vo.Battle;
import com.zalbevia.student.response.vo.Season;
import com.zalbevia.student.response.vo.arena.BattleCompetitor;
import com.zalbevia.student.response.vo.arena.BattleGroup;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyBattlesActivity extends BaseActivity {

    /**
     * Page length sent with every list request; a page that comes back with exactly this many
     * battles is taken as a sign that more may follow.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Rows shown by listAdapter; the adapter is built over this same list, so it is cleared and
     * appended in place and then notified, never replaced.
     */
    private final List<MyBattle> myBattleList = new ArrayList<>();
    private final List<Season> seasonList = new ArrayList<>();
    private MyBattleListAdapter listAdapter;
    private BaseQuickAdapter<Season, BaseViewHolder> selectAdapter;
    /**
     * Last page response received; requestMore reads its totalCount to decide whether another page
     * exists.
     */
    private BattleFinishedListResponse currentBattleResponse;
    /**
     * Number of battles appended since the last refresh; it drives the next page number and the
     * comparison with totalCount.
     */
    private int battlesCount = 0;
    private int pageNumber;
    /**
     * True while the season list is expanded; toggled by the picker header and cleared when a
     * season is chosen.
     */
    private boolean isSelectSeason = false;

    /**
     * Taken from the summary response; after the first page loads it also decides whether the
     * share button shows.
     */
    private boolean canShare;
    private int finishedCount;
    private int winCount;
    /**
     * Season whose summary and battles are loaded or loading; set before the summary request so
     * retries and paging reuse it.
     */
    private long currentSeasonId;
    private SoundManager soundManager;

    private View hintView;
    private View shareView;
    private View emptyView;
    private TextView emptyTextView;
    private View noNetBattleView;

    private RecyclerView selectRecyclerView;
    private View selectLayout;
    private View collapseView;
    private View expandView;
    private View backView;
    private TextView selectedTextView;

    private View winTextLayout;
    private TextView winNumTextView;
    private TextView totalTextView;

    private PullListView pullListView;

    /**
     * Status of the chosen season; a status of 1 sets isEnd, which turns the share button into a
     * prompt and is copied into each row.
     */
    private byte seasonStatus;
    private boolean isEnd;


    /**
     * Opens this screen from any context; no extras are passed, because the season list is fetched
     * on create.
     */
    public static void Start(Context context) {
        context.startActivity(new Intent(context, MyBattlesActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_battles);

        soundManager = SoundManager.getInstance(this);

        // initView must run before getSeasonData because the request callbacks write into the
        // views and adapters it creates.
        initView();
        getSeasonData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Background sound follows the activity's visible state, resuming here and pausing in
        // onPause.
        soundManager.resumeBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();

        soundManager.pauseBackground();
    }


    // 屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed only while a view with the dialog id is attached to the
        // content frame; otherwise the default handling runs.
        FrameLayout mContentView = findViewById(android.R.id.content);

        View view = mContentView.findViewById(R.id.pk_commen_dialog);
        if (view != null && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }



    // 赛季列表数据
    private void getSeasonData() {
        showPKLoading(null);
        networkManager.getArenaSeasonList(new RequestListener<SeasonListResponse>() {
            @Override
            public void onSuccess(SeasonListResponse response) {
                hidePKLoading();
                hideNoNetView();

                // Seasons are copied into the picker adapter's own list so it sees the new data
                // after notify; the first entry is treated as the current season.
                seasonList.clear();
                for (Season season : response.seasons) {
                    seasonList.add(season);
                }
                selectAdapter.notifyDataSetChanged();

                // With no seasons nothing further is requested, so no summary or battles load.
                if (seasonList.size() > 0) {
                    Season season = seasonList.get(0);
                    selectedTextView.setText(season.name + CommonUtils.GetDateDotString(season.startTime) + "-" +
                                             CommonUtils.GetDateDotString(season.endTime));
                    seasonStatus = seasonList.get(0).status;
                    isEnd = seasonStatus == 1;
                    // Passing true as isInit marks the first load; retry and season-switch calls
                    // pass false.
                    getBattleBriefData(season.id, true);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                networkManager.handleNetworkFailure(e, t);
                hidePKLoading();
                // This failure replaces the whole screen with hintView, whose click reruns this
                // method.
                showNoNetView();
            }
        });
    }


    // 顶部的简要信息
    private void getBattleBriefData(long seasonId, boolean isInit) {
        // Stored before the request so the retry view and paging use this season even if the
        // request fails.
        currentSeasonId = seasonId;
        showPKLoading(null, isInit);
        networkManager.getBattleFinishedBrief(seasonId, new RequestListener<BattleFinishedBriefResponse>() {
            @Override
            public void onSuccess(BattleFinishedBriefResponse response) {
                if (response != null) {
                    canShare = response.canShare;
                    finishedCount = response.finishedBattleCount;
                    // Draws are counted with wins; for example 5 wins and 2 draws show 7.
                    winCount = response.wonBattleCount + response.drawBattleCount;
                    updateBattlesBrief();

                    // The list reload starts only after the summary arrives, so canShare is
                    // already set when the first page decides the share button's visibility.
                    refreshBattleListData(currentSeasonId);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hidePKLoading();
                // This failure hides only the battle area; noNetBattleView's click retries this
                // method for currentSeasonId.
                showNoBattleNetView();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }


    private void refreshBattleListData(long seasonId) {
        // Clearing the rows and battlesCount first makes the date grouping in addAllItems start
        // fresh and restarts page numbering at one.
        myBattleList.clear();
        battlesCount = 0;
        pageNumber = 1;
        networkManager.getBattleFinishedList(seasonId, pageNumber, PAGE_SIZE, new RequestListener<BattleFinishedListResponse>() {
            @Override
            public void onSuccess(BattleFinishedListResponse response) {
                hidePKLoading();
                if (response != null) {
                    currentBattleResponse = response;
                    addAllItems(response.battles);
                    // Paging is switched on only when a full page arrived: 20 battles enable it,
                    // 13 disable it.
                    pullListView.setMoreEnable(response.battles != null && response.battles.size() == PAGE_SIZE);
                    listAdapter.notifyDataSetChanged();
                    updateBattlesView();

                    // Sharing needs at least one battle and the server's canShare flag; this
                    // overrides the VISIBLE that hideNoBattleNetView set inside updateBattlesView
                    // just before.
                    if (myBattleList.size() == 0 || !canShare) {
                        shareView.setVisibility(View.GONE);
                    } else {
                        shareView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                hidePKLoading();
                showNoBattleNetView();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }


    // 查看更多战斗列表
    private void getMoreBattleList(long seasonId) {
        // The next page follows from how many battles are held; for example 40 loaded battles give
        // page 3.
        pageNumber = battlesCount / PAGE_SIZE + 1;
        networkManager.getBattleFinishedList(seasonId, pageNumber, PAGE_SIZE, new RequestListener<BattleFinishedListResponse>() {
            @Override
            public void onSuccess(BattleFinishedListResponse response) {
                // Unlike the first page, this path leaves setMoreEnable alone; requestMore turns
                // paging off once totalCount is reached.
                pullListView.successMore();
                if (response != null) {
                    currentBattleResponse = response;
                    addAllItems(response.battles);
                    listAdapter.notifyDataSetChanged();
                    updateBattlesView();
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                pullListView.failMore();
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }


    private void updateBattlesBrief() {
        // The total fills a format string read from the app resources through the application
        // context.
        totalTextView.setText(String.format(Utils.getApp().getString(R.string.st_string_id1218), finishedCount));
        winNumTextView.setText(winCount + "");
    }


    /**
     * A successful page clears both the battle-level error and the empty state, then shows the
     * empty view again only if no rows exist.
     */
    private void updateBattlesView() {
        hideNoBattleNetView();
        hideEmptyView();
        if (myBattleList.isEmpty()) {
            showEmptyView();
        }
    }


    private void initView() {
        initHeaderView();
        initSelectView();
        initBodyView();
    }


    private void initBodyView() {
        totalTextView = findViewById(R.id.my_battle_num_season);
        winNumTextView = findViewById(R.id.my_battle_num_win);
        winTextLayout = findViewById(R.id.my_battle_win_text);
        emptyView = findViewById(R.id.my_battle_empty);
        emptyTextView = findViewById(R.id.my_battle_empty_text);
        hintView = findViewById(R.id.hintview);
        noNetBattleView = findViewById(R.id.no_net_battle_view);

        // Retrying from the full-screen error restarts the whole chain from the season list.
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                getSeasonData();
            }
        });

        noNetBattleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                getBattleBriefData(currentSeasonId, false);
            }
        });

        // 去战斗
        emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the empty view of the first season closes the screen; for an older season
                // the click does nothing, which matches the different text set in showEmptyView.
                if (seasonList == null || seasonList.size() <= 0 || seasonList.get(0).id != currentSeasonId) {
                    return;
                }
                soundManager.playSound(2);
                finish();
            }
        });


        pullListView = findViewById(R.id.my_battle_listview);
        listAdapter = new MyBattleListAdapter(mActivity, R.layout.item_my_battles, myBattleList);

        //去掉刷新功能，使之只有翻页功能
        PullListViewUtils.InitPullListViewLottieAnim(this, pullListView);
        pullListView.addFooterView(CommonUtils.GetListViewDivider(this, 20, R.color.full_trans));
        pullListView.setRefreshEnable(false);
        pullListView.setAdapter(listAdapter);
        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // More pages are fetched while the server's totalCount exceeds the rows held; once
                // it is reached a message shows, paging turns off and successMore ends the pending
                // request.
                if (currentBattleResponse != null && currentBattleResponse.totalCount > battlesCount) {
                    getMoreBattleList(currentSeasonId);
                } else {
                    showText(Utils.getApp().getString(R.string.st_string_id105));
                    pullListView.setMoreEnable(false);
                    pullListView.successMore();
                }

            }
        });
    }

    private void initHeaderView() {
        backView = findViewById(R.id.my_battle_back);
        shareView = findViewById(R.id.my_battle_share);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                soundManager.playSound(2);
                finish();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                // For a season with isEnd set a prompt replaces sharing; otherwise a dialog offers
                // two share targets, both for currentSeasonId.
                if (isEnd) {
                    DialogUtils.showPKPromptDialog(MyBattlesActivity.this, "", Utils.getApp().getString(R.string.st_string_id1221), "", null);
                } else {
                    showPKShareDialog(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              shareSeasonTo(currentSeasonId, ShareUtils.ShareType.WxFriends);
                                          }
                                      }, new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              shareSeasonTo(currentSeasonId, ShareUtils.ShareType.WxTimeline);
                                          }
                                      },
                            -1, ContextCompat.getColor(MyBattlesActivity.this.mActivity, R.color.yellow_b));
                }
            }
        });
    }

    private void initSelectView() {
        selectRecyclerView = findViewById(R.id.my_battle_select_list);
        selectedTextView = findViewById(R.id.my_battle_select_text);
        collapseView = findViewById(R.id.my_battle_collapse);
        expandView = findViewById(R.id.my_battle_expand);
        selectLayout = findViewById(R.id.my_battle_select_layout);

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playSound(2);
                isSelectSeason = !isSelectSeason;
                updateSelectView();
            }
        });

        selectAdapter = new BaseQuickAdapter<Season, BaseViewHolder>(R.layout.item_my_battle_season, seasonList) {
            @Override
            protected void convert(BaseViewHolder holder, Season item) {
                TextView season = holder.getView(R.id.item_my_battles_season_text);
                final String seasonName = item.name + CommonUtils.GetDateDotString(item.startTime) + "-" + CommonUtils.GetDateDotString(item.endTime);
                season.setText(seasonName);
                season.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rows ignore clicks while the picker is collapsed, since the list is only
                        // scaled to zero height and stays in the layout.
                        if (!isSelectSeason) {
                            return;
                        }
                        soundManager.playSound(2);
                        isSelectSeason = false;
                        updateSelectView();
                        // Choosing the season already shown only collapses the picker; a different
                        // one updates the label and status, then reloads its summary, which in
                        // turn reloads the list.
                        if (currentSeasonId != item.id) {
                            selectedTextView.setText(seasonName);
                            seasonStatus = item.status;
                            isEnd = seasonStatus == 1;
                            getBattleBriefData(item.id, false);
                        }
                    }
                });
            }
        };

        selectRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        selectRecyclerView.setAdapter(selectAdapter);
        // Runs once with isSelectSeason false, so the picker starts collapsed by animating from
        // full height to zero.
        updateSelectView();
    }

    private void updateSelectView() {
        if (isSelectSeason) {
            collapseView.setVisibility(View.VISIBLE);
            expandView.setVisibility(View.GONE);
            // The pivot at the top makes the list unfold downward from the picker header; each
            // toggle runs a 200 ms scaleY animation between 0 and 1.
            selectRecyclerView.setPivotY(0);
            ValueAnimator valueAnimator = ObjectAnimator.ofFloat(selectRecyclerView, "scaleY", 0, 1);
            valueAnimator.setDuration(200);
            valueAnimator.start();
        } else {
            collapseView.setVisibility(View.GONE);
            expandView.setVisibility(View.VISIBLE);
            selectRecyclerView.setPivotY(0);
            ValueAnimator valueAnimator = ObjectAnimator.ofFloat(selectRecyclerView, "scaleY", 1, 0);
            valueAnimator.setDuration(200);
            valueAnimator.start();
        }
    }


    private void showEmptyView() {
        pullListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        // The text depends on whether the shown season is the first one in the list, the same test
        // the empty view's click uses.
        if (seasonList != null && seasonList.size() > 0) {
            if (seasonList.get(0).id == currentSeasonId) {
                emptyTextView.setText("当前没有战绩，快去战斗吧 >");
            } else {
                emptyTextView.setText(Utils.getApp().getString(R.string.st_string_id1222));
            }
        }
    }


    private void hideEmptyView() {
        pullListView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }


    /**
     * Hides the bottom and content containers along with the share button; hideNoNetView restores
     * them on each successful season load.
     */
    private void showNoNetView() {
        hintView.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.GONE);
        findViewById(R.id.my_battle_bottom).setVisibility(View.GONE);
        findViewById(R.id.my_battle_contain).setVisibility(View.GONE);
    }


    private void hideNoNetView() {
        hintView.setVisibility(View.GONE);
        shareView.setVisibility(View.VISIBLE);
        findViewById(R.id.my_battle_bottom).setVisibility(View.VISIBLE);
        findViewById(R.id.my_battle_contain).setVisibility(View.VISIBLE);
    }


    private void showNoBattleNetView() {
        // hideEmptyView runs first to drop the empty state, and the later lines then hide the list
        // it just showed, so the retry view replaces the battle area.
        hideEmptyView();
        totalTextView.setText(" ");
        winTextLayout.setVisibility(View.GONE);
        shareView.setVisibility(View.GONE);
        pullListView.setVisibility(View.GONE);
        selectLayout.setVisibility(View.GONE);
        noNetBattleView.setVisibility(View.VISIBLE);
    }


    private void hideNoBattleNetView() {
        noNetBattleView.setVisibility(View.GONE);
        winTextLayout.setVisibility(View.VISIBLE);
        pullListView.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);
    }


    /**
     * Converts a page of battles into rows and appends them, counting each in battlesCount. The
     * first row after a refresh always shows its date; later rows, including the first of a new
     * page, show it only when their end time falls on a different calendar day, in the default
     * time zone, from the previous row.
     */
    private void addAllItems(List<Battle> battles) {
        boolean isShowDate = false;
        boolean isToday;

        MyBattle lastItem = null;
        if (myBattleList != null && myBattleList.size() != 0) {
            lastItem = myBattleList.get(myBattleList.size() - 1);
        }
        for (Battle battle : battles) {
            battlesCount++;
            // 与上一条日期不同时显示日期，相同时不显示
            if (lastItem != null) {
                Calendar lastItemCal = Calendar.getInstance();
                Calendar currentItemCal = Calendar.getInstance();
                lastItemCal.setTimeInMillis(lastItem.date);
                currentItemCal.setTimeInMillis(battle.endTime);
                // isToday is true when era, year, month or day differ; for battles ending at 09:00
                // and 21:00 of the same day, the second row hides its date.
                isToday = (lastItemCal.get(Calendar.ERA) != currentItemCal.get(Calendar.ERA) ||
                           lastItemCal.get(Calendar.YEAR) != currentItemCal.get(Calendar.YEAR) ||
                           lastItemCal.get(Calendar.MONTH) != currentItemCal.get(Calendar.MONTH) ||
                           lastItemCal.get(Calendar.DAY_OF_MONTH) != currentItemCal.get(Calendar.DAY_OF_MONTH));
                isShowDate = isToday;
            } else {
                isShowDate = true;
            }

            List<String> portraitUrls = new ArrayList<>();
            BattleCompetitor competitor;
            // Index 0 is read as the player's group and index 1 as the opponents', so each battle
            // needs at least two groups.
            BattleGroup myGroup = battle.battleGroupList.get(0);
            BattleGroup otherGroup = battle.battleGroupList.get(1);
            int myScore = 0;
            int otherScore = 0;
            // Each score sums point over a group's competitors, skipping those without a
            // resultDetail; for example points 3, none and 4 give 7.
            for (int i = 0; i < myGroup.competitorList.size(); i++) {
                competitor = myGroup.competitorList.get(i);
                if (competitor.resultDetail == null) {
                    continue;
                }
                myScore += competitor.resultDetail.point;
            }
            for (int i = 0; i < otherGroup.competitorList.size(); i++) {
                competitor = otherGroup.competitorList.get(i);
                // Opponent portraits are collected for every competitor, including those skipped
                // for scoring.
                portraitUrls.add(competitor.competitor.portraitUrl);
                if (competitor.resultDetail == null) {
                    continue;
                }
                otherScore += competitor.resultDetail.point;
            }

            // isEnd is copied from the season state when the page is added; battle.endTime feeds
            // both the raw date used for grouping and its formatted text.
            MyBattle myBattle = new MyBattle(battle.id, isShowDate, isEnd, battle.endTime, CommonUtils.GetDateString(battle.endTime),
                    portraitUrls, myScore, otherScore, battle.gameMode, battle.battleResult);
            // Tracking the new row keeps the day comparison chained through the rest of this page.
            lastItem = myBattle;
            myBattleList.add(myBattle);
        }
    }


    /**
     * One row of the battle list, built only in addAllItems; as a non-static inner class each
     * instance holds a reference to the activity.
     */
    public class MyBattle {
        public long id;
        public boolean isShowDate;
        public boolean isEnd;
        public long date;
        public String dateString;
        public List<String> portraitUrls;
        public int myScore;
        public int otherScore;
        public byte gameMod;
        public byte result;

        public MyBattle(long id, boolean isShowDate, boolean isEnd,
                        long date, String dateString, List<String> portraitUrls,
                        int myScore, int otherScore, byte gameMod, byte result) {
            this.id = id;
            this.isShowDate = isShowDate;
            this.isEnd = isEnd;
            this.dateString = dateString;
            this.portraitUrls = portraitUrls;
            this.myScore = myScore;
            this.otherScore = otherScore;
            this.gameMod = gameMod;
            this.result = result;
            this.date = date;
        }
    }


}
