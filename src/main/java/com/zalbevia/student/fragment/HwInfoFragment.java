/*
 * Shows the student's home screen as a pull-to-refresh list whose only visible content is one
 * header. The header summarizes the profile, check-in state, school and class, up to three
 * homework items, a live room, an evaluation entry and an arena entrance. loadData sends two
 * independent requests. The student-info result is stored in StudentManager and bindHeader reads
 * it back from there, while the arena result goes to bindPkEntrance. EventBus events either rebind
 * the header or reload both requests, and both paths use the views that onActivityCreated looks
 * up.
 */
package com.zalbevia.student.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalbevia.network.BaseException;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.homework.HomeworkAdapter;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.CheckInActivity;
import com.zalbevia.student.activity.MyMedalActivity;
import com.zalbevia.student.activity.OrgHomeActivity;
import com.zalbevia.student.activity.RankingActivity;
import com.zalbevia.student.activity.SetMyClassActivity;
import com.zalbevia.student.activity.evaluation.EvaluationHPActivity;
import com.zalbevia.student.activity.hw.HwJumpCoverActivity;
import com.zalbevia.student.activity.hw.HwListActivity;
import com.zalbevia.student.event.Events;
import com.zalbevia.student.live.common.LiveHomeActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.pk.PKHomeActivity;
import com.zalbevia.student.response.EvalIndexResponse;
import com.zalbevia.student.response.PKEntranceResponce;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.vo.Season;
import com.zalbevia.student.response.vo.StudentHomework;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.view.pulllistview.PullListHelper;
import com.zalbevia.view.pulllistview.PullListView;

import org.greenrobot.eventbus.Subscribe;

public class HwInfoFragment extends BaseFragment {

    private boolean needsRefresh;
    private PullListView listView;
    private View headerView;
    private View loadingView;
    private View hintView;
    protected BaseActivity activity;
    /**
     * Last successful student-info response; failure handling checks it only to tell whether
     * anything has loaded yet.
     */
    private StudentInfoResponse studentInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity, otherwise attaching throws
        // ClassCastException; the live, loading and navigation calls below rely on this reference.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_hwinfo, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here rather than in onCreateView; getView() is non-null by now
        // because onCreateView returned the inflated layout.
        loadingView = getView().findViewById(R.id.frag_loadingview);
        hintView = getView().findViewById(R.id.frag_hwinfo_hintview);

        listView = (PullListView) getView().findViewById(R.id.pulllistview);
        PullListHelper.initialize(activity, listView);
        // All screen content lives in this header, since the list is given no rows of its own.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_hwinfo, null);
        listView.addHeaderView(headerView);
        // Loading more is switched off because there are no pages to fetch; only pull-to-refresh
        // is used, and it reruns loadData.
        listView.setMoreEnable(false);
        listView.setRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // Kept invisible until bindHeader finds a stored student-info response, so empty widgets
        // are never shown.
        headerView.setVisibility(View.INVISIBLE);
        // An empty adapter gives the list no rows, so only the header is displayed; with no items
        // the zero layout id is never inflated.
        listView.setAdapter(new ArrayAdapter(getActivity(), 0));

        showFragLoadingView(loadingView);
        loadData();

    }

    /**
     * Marker event with no fields; receiving it starts the list's automatic refresh instead of
     * reloading directly.
     */
    public static class RefreshEvent extends Events.BaseEvent {
    }

    /**
     * A profile change only rebinds the header from the response already stored in StudentManager,
     * with no network request.
     */
    @Subscribe
    public void onEventMainThread(Events.ProfileUpdateEvent profileEvent){
        bindHeader();
    }

    /**
     * Class and live changes reload everything behind the loading overlay and also set
     * needsRefresh.
     */
    @Subscribe
    public void onEventMainThread(Events.ClassUpdateEvent classEvent) {
        needsRefresh = true;
        showFragLoadingView(loadingView);
        loadData();
    }

    @Subscribe
    public void onEventMainThread(Events.HomeworkUpdateEvent hwEvent) {
        showFragLoadingView(loadingView);
        loadData();
    }

    @Subscribe
    public void onEventMainThread(Events.LiveUpdateEvent liveEvent) {
        needsRefresh = true;
        showFragLoadingView(loadingView);
        loadData();
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // The event can arrive before onActivityCreated has assigned the list, so it is ignored in
        // that case.
        if(listView != null) {
            listView.autoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Both requests are started at once and their callbacks may arrive in either order; each
     * writes to different widgets of the same header.
     */
    private void loadData() {

        getNetworkManager().getStudentInfo(new ResponseCallback<StudentInfoResponse>() {
            @Override
            public void onSuccess(StudentInfoResponse response) {

                hideFragLoadingView(loadingView);

                studentInfo = response;

                // bindHeader takes no argument and reads the response from StudentManager's
                // singleton, so the response is stored before it is called.
                studentManager.setStudentInfoResponse(response);
                bindHeader();

                // The student id is passed both as the sequence number and, as text, as the push
                // alias, so pushes can be addressed to this student.
                JPushInterface.setAlias(activity, response.student.id, response.student.id + "");

                // Ends the pull-to-refresh animation, whether the load came from a pull, an event
                // or the first load.
                listView.refreshComplete();
            }

            @Override
            public void onFailure(BaseException e, Throwable thr) {
                hideFragLoadingView(loadingView);

                getNetworkManager().handleError(e, thr);
                listView.refreshFailed();
                // The full-screen error is shown only when nothing has loaded yet; after an
                // earlier success the old header stays on screen.
                if (studentInfo == null) {
                    showNetworkError();
                }
            }
        });

        // On failure the entrance is still bound with null, which shows a fallback message instead
        // of hiding it.
        getNetworkManager().getPkEntrance(new ResponseCallback<PKEntranceResponce>() {
            @Override
            public void onSuccess(PKEntranceResponce responce) {
                bindPkEntrance(responce);
            }

            @Override
            public void onFailure(BaseException e, Throwable thr) {
                bindPkEntrance(null);
            }
        });

    }

    /**
     * Fills every header widget and reattaches every click listener on each call; when no response
     * is stored it does nothing and the header keeps its previous state.
     */
    private void bindHeader() {
        final StudentInfoResponse response = StudentManager.GetInstance().getStudentInfoResponse();
        if(response != null) {
            headerView.setVisibility(View.VISIBLE);
            ImageView table_portrait = (ImageView) headerView.findViewById(R.id.header_hwinfo_student_portrait);
            ImageView table_badge = (ImageView) headerView.findViewById(R.id.header_hwinfo_student_badge);
            TextView table_name = (TextView) headerView.findViewById(R.id.header_hwinfo_student_name);
            TextView table_star_text = (TextView) headerView.findViewById(R.id.header_hwinfo_start_text);
            TextView table_grade = (TextView) headerView.findViewById(R.id.header_hwinfo_student_level);
            if(response.student != null) {
                ImageLoader.getInstance().loadImage(response.student.portraitUrl, table_portrait);
                // Without a medal the badge view is left as it was, so it may still show an image
                // from an earlier bind.
                if(response.student.showMedal != null) {
                    ImageLoader.getInstance().loadImage(response.student.showMedal.imageUnlockedUrl, table_badge);
                }
                // Name, star count and level come from the student record; the star count uses
                // integer division, so a score of 95 shows 4.
                table_name.setText(response.student.alias);
                // Stars shown are the score divided by 20
                table_star_text.setText(response.student.score / 20 + "");
                table_grade.setText(response.student.level);
            }

            final TextView headerHwinfoCheckBtn = (TextView) headerView.findViewById(R.id.header_hwinfo_check_btn);
            // A missing student record is treated as not checked in, and either way the button
            // opens the check-in screen.
            if(response.student != null && response.student.isCheckin) {
                headerHwinfoCheckBtn.setText("已签到");
            } else {
                headerHwinfoCheckBtn.setText("签 到");
            }
            headerHwinfoCheckBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckInActivity.Start(v.getContext());
                }
            });

            View my_medal_container = headerView.findViewById(R.id.header_hwinfo_my_badge_container);
            my_medal_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyMedalActivity.Start(getActivity());
                }
            });

            View hwinfo_rank_container = headerView.findViewById(R.id.header_hwinfo_rank_container);
            hwinfo_rank_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RankingActivity.Start(activity);
                }
            });

            TextView schoolTitleText = (TextView) headerView.findViewById(R.id.header_school_title);
            ImageView schoolhomeImg = (ImageView) this.headerView.findViewById(R.id.header_school_home_img);

            ImageView classImg = (ImageView) this.headerView.findViewById(R.id.header_hwinfo_class_img);
            TextView classNameText = (TextView) this.headerView.findViewById(R.id.header_hwinfo_classname_text);

            // The school title and class type are published on the event bus each time the header
            // is bound, so other subscribers follow the same data.
            Events.SchoolInfoEvent schoolInfoEvent = new Events.SchoolInfoEvent();
            Events.ClassLevelEvent classLevelEvent = new Events.ClassLevelEvent();
            // 0: the student belongs to an organization, 1: no organization
            int index = 0;

            // With an organization, its abbreviation titles both the header and the event;
            // otherwise the app name does and the class type becomes 1.
            if(response.organization != null) {
                schoolInfoEvent.setTitle(response.organization.abbreviation);
                schoolTitleText.setText(response.organization.abbreviation);
            }else {
                schoolInfoEvent.setTitle(getResources().getString(R.string.app_name));
                schoolTitleText.setText(R.string.app_name);
                index = 1;
            }

            classLevelEvent.setType(index);

            EventManager.getInstance().post(schoolInfoEvent);
            EventManager.getInstance().post(classLevelEvent);

            // A final copy is needed because index is reassigned above and the click listener can
            // only capture an unchanging local.
            final int finalIndex = index;
            schoolhomeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The condition is checked again at click time against the currently stored
                    // response, so an organization removed after binding sends the user to the
                    // class-setting screen instead.
                    if(finalIndex == 0 && studentManager.getStudentInfoResponse() != null&& studentManager.getStudentInfoResponse().organization != null){
                        OrgHomeActivity.Start(activity);
                    }else {
                        SetMyClassActivity.Start(activity);
                    }
                }
            });


            // Without a class a placeholder name and the default picture are shown; a class
            // without a portrait also gets the default picture.
            if(response.clazz == null) {
                classNameText.setText("暂无班级");
                classImg.setImageResource(R.drawable.img_classdefaultgraph);
            }else {
                classNameText.setText(response.clazz.info != null ? response.clazz.info : "");
                if(response.clazz.portraitUrl != null) {
                    ImageLoader.getInstance().loadImage(response.clazz.portraitUrl, classImg);
                } else {
                    classImg.setImageResource(R.drawable.img_classdefaultgraph);
                }
            }

            TextView todoHwCount = (TextView) headerView.findViewById(R.id.header_hwinfo_todo_hw);
            // A count of zero or less hides the label instead of showing a zero.
            if(response.hwUnfinishedCount > 0) {
                todoHwCount.setText("待完成：" + response.hwUnfinishedCount);
            }else {
                todoHwCount.setVisibility(View.GONE);
            }

            final View homeworkNumContainer = headerView.findViewById(R.id.header_hwinfo_homeworknum_container);
            homeworkNumContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HwListActivity.Start(v.getContext(), null);
                }
            });

            final ListView homeworkListView = (ListView) headerView.findViewById(R.id.header_hwinfo_homework_list);

            View noTaskContainer = headerView.findViewById(R.id.header_hwinfo_no_task_container);

            // A null or empty homework list shows the no-task view and hides both the count row
            // and the list.
            if(response.homeworkList != null && response.homeworkList.size() > 0){
                noTaskContainer.setVisibility(View.GONE);
                homeworkNumContainer.setVisibility(View.VISIBLE);
                homeworkListView.setVisibility(View.VISIBLE);
                // With five items subList(0,3) passes items 0, 1 and 2; with three or fewer the
                // whole list is passed, so no more than three items appear.
                HomeworkAdapter homeworkAdapter;
                // The header shows at most three homework items
                if(response.homeworkList.size() >= 4) {
                    homeworkAdapter = new HomeworkAdapter(getActivity(),R.layout.item_hwinfo_homework, response.homeworkList.subList(0,3));
                }else {
                    homeworkAdapter = new HomeworkAdapter(getActivity(),R.layout.item_hwinfo_homework, response.homeworkList);
                }
                homeworkListView.setAdapter(homeworkAdapter);
                final HomeworkAdapter finalAdapter = homeworkAdapter;
                homeworkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Quick repeated taps are dropped so a homework cover screen is not opened
                        // twice.
                        if (!ViewUtils.isFastClick()) {
                            // The tapped position includes any header rows, so the header count is
                            // subtracted to reach the adapter's item index.
                            StudentHomework sh = (StudentHomework) finalAdapter.getItem(position - homeworkListView.getHeaderViewsCount());
                            HwJumpCoverActivity.Start(activity, sh.id);
                        }
                    }
                });
            }else {
                noTaskContainer.setVisibility(View.VISIBLE);
                homeworkNumContainer.setVisibility(View.GONE);
                homeworkListView.setVisibility(View.GONE);
            }

            final View liveDefaultImg = headerView.findViewById(R.id.hwinfo_live_defaultImg);
            final View layout = headerView.findViewById(R.id.hwinfo_liveDetail_layout);
            final ImageView coverImg = (ImageView) headerView.findViewById(R.id.hwinfo_live_coverImg);
            final TextView title = (TextView) headerView.findViewById(R.id.hwinfo_live_title);
            final TextView owner = (TextView) headerView.findViewById(R.id.hwinfo_live_owner);
            final TextView tag = (TextView) headerView.findViewById(R.id.hwinfo_live_tag);
            View moreBtn = headerView.findViewById(R.id.hwinfo_live_moreBtn);


            // A live room replaces the default image with its detail card, and tapping the card
            // opens that room by id.
            if (response.liveroom != null) {
                layout.setVisibility(View.VISIBLE);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.gotoWatchLive(response.liveroom.id);
                    }
                });

                liveDefaultImg.setVisibility(View.GONE);
                // The cover is loaded through loadCoverImage, unlike the portraits above, which
                // use loadImage.
                ImageLoader.getInstance().loadCoverImage(response.liveroom.coverUrl, coverImg);
                title.setText(response.liveroom.title);
                // This branch expects the live room to have a teacher. The first tag, if any, is
                // the only one shown.
                owner.setText(response.liveroom.teacher.name + "的直播");
                tag.setText(response.liveroom.tags.isEmpty() ? "" : response.liveroom.tags.get(0).name);
            } else {
                layout.setVisibility(View.GONE);
                liveDefaultImg.setVisibility(View.VISIBLE);
                liveDefaultImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LiveHomeActivity.Start(activity);
                    }
                });
            }

            // The more button opens the live home screen whether or not a live room was shown.
            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveHomeActivity.Start(activity);
                }
            });

            View evalContainer = headerView.findViewById(R.id.header_hw_eval_container);
            ImageView evalCoverImg = (ImageView) headerView.findViewById(R.id.header_hw_eval_cover_img);
            TextView evalTitle = (TextView) headerView.findViewById(R.id.header_hw_eval_title);
            TextView evalDesc = (TextView) headerView.findViewById(R.id.header_hw_eval_desc);
            // Tapping shows a transparent loading overlay and fetches the evaluation index; the
            // evaluation home opens only on success, and the fetched data itself is not used here.
            evalContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    activity.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
                    getNetworkManager().getEvalIndex(new ResponseCallback<EvalIndexResponse>() {
                        @Override
                        public void onSuccess(EvalIndexResponse response) {
                            activity.hideLoading();
                            EvaluationHPActivity.Start(v.getContext());
                        }

                        @Override
                        public void onFailure(BaseException e, Throwable thr) {
                            activity.hideLoading();
                            getNetworkManager().handleError(e, thr);
                        }
                    });

                }
            });
            // The evaluation card is hidden without evaluation data; a missing image falls back to
            // a bundled placeholder.
            if(response.evaluation != null) {
                evalContainer.setVisibility(View.VISIBLE);
                if(response.evaluation.imageUrl != null) {
                    ImageLoader.getInstance().loadCoverImage(response.evaluation.imageUrl, evalCoverImg);
                }else {
                    evalCoverImg.setImageResource(R.drawable.img_nonebook_3);
                }
                evalTitle.setText(response.evaluation.title);
                evalDesc.setText(response.evaluation.info);
            }else {
                evalContainer.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Retrying hides the error hint and shows the loading overlay before reloading, matching the
     * first load in onActivityCreated.
     */
    private void showNetworkError() {
        showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFragHintView(hintView);
                showFragLoadingView(loadingView);
                loadData();
            }
        });
    }

    /**
     * Three outcomes: a null response keeps the entrance with a fallback message, a missing season
     * hides it, and status 1 shows the season-ended text without a count.
     */
    private void bindPkEntrance(PKEntranceResponce responce) {
        RelativeLayout entranceLayout = (RelativeLayout) headerView.findViewById(R.id.pk_entrance_layout);
        TextView battleCountView = (TextView) headerView.findViewById(R.id.battle_count_tv);
        TextView battleInfoView = (TextView) headerView.findViewById(R.id.battle_info_tv);
        entranceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               PKHomeActivity.start(v.getContext());
            }
        });
        // Made visible first so that only the missing-season branch needs to hide it again.
        entranceLayout.setVisibility(View.VISIBLE);
        if (responce == null) {
            battleCountView.setVisibility(View.GONE);
            battleInfoView.setText("暂时未获取到竞技场信息");
        } else {
            Season season = responce.season;
            if (season == null) {
                entranceLayout.setVisibility(View.GONE);
            } else if (season.status == 1) {
                battleCountView.setVisibility(View.GONE);
                battleInfoView.setText("赛季结束啦，快去围观英雄榜！");
            } else {
                battleCountView.setVisibility(View.VISIBLE);
                // Counts from 0 to 9999 are shown exactly, for example 523 as "523"; 10000 to
                // 99999 show "1w+"; anything larger, for example 150000, or negative shows "10w+".
                if (responce.onlineStudentCount >= 0 && responce.onlineStudentCount <= 9999) {
                    battleCountView.setText(responce.onlineStudentCount + "");
                } else if (responce.onlineStudentCount > 9999 && responce.onlineStudentCount <= 99999) {
                    battleCountView.setText("1w+");
                } else {
                    battleCountView.setText("10w+");
                }

                battleInfoView.setText("位勇士正在战斗，快来加入！");
            }
        }
    }

}
