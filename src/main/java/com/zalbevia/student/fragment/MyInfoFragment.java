/*
 * Renders the student's my-info tab from the StudentInfoResponse held by studentManager: avatar,
 * alias, VIP state, level and experience, star, time and medal counts, credit, and a settings
 * block whose rows open other activities. The refresh and reload events fetch student info and
 * store it in studentManager. An update event that carries a profile calls refreshProfile, which
 * reads the stored response back and rebinds every view, or shows a no-network hint.
 * refreshProfile also decides the about-row red dot by posting ChangeLogRedDotEvent, which
 * onDisplayChangeLogRedDot applies once the dot view has been looked up. onActivityCreated must
 * run first, because it finds the scroll and hint views and hides the scroll view until a profile
 * is shown.
 */
package com.zalbevia.student.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.smtt.sdk.WebView;
import com.zalbevia.network.BaseException;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.R;
import com.zalbevia.student.StudentApp;
import com.zalbevia.student.activity.AboutActivity;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.activity.ConfigActivity;
import com.zalbevia.student.activity.DuiBaCreditActivity;
import com.zalbevia.student.activity.ExerciseListActivity;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.activity.MyMedalActivity;
import com.zalbevia.student.activity.MyProfileActivity;
import com.zalbevia.student.activity.vip.VIPPayActivity;
import com.zalbevia.student.event.Events;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.response.CreditMallHomeResponse;
import com.zalbevia.student.response.ShareInfoResponse;
import com.zalbevia.student.response.StudentInfoResponse;
import com.zalbevia.student.response.UpdateCheckResponse;
import com.zalbevia.student.response.vo.Medal;
import com.zalbevia.student.utils.DataUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class MyInfoFragment extends BaseFragment {

    /**
     * Built with the looper of the thread that constructs the fragment; ProfileUpdateEvent
     * handling posts to it, so the view changes run on a later turn of that looper instead of
     * inside the event dispatch.
     */
    private Handler handler = new Handler();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as BaseActivity for its loading overlay and as the context for started activities;
        // the cast throws ClassCastException if the host is any other Activity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_myinfo, null);
        return view;
    }

    @Subscribe
    public void onDisplayChangeLogRedDot(Events.ChangeLogRedDotEvent event) {
        // The dot view is only found inside refreshProfile, so events that arrive before the first
        // profile bind are ignored instead of dereferencing null.
        if (changeLogRedDot != null)
            changeLogRedDot.setVisibility(event.visible ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEventMainThread(Events.ProfileRefreshEvent event) {
        // Only stores the fetched info in studentManager and rebinds no views here; refreshProfile
        // is what reads it back when an update event arrives.
        showLoading(null);
        getNetworkManager().getStudentInfo(new ResponseCallback<StudentInfoResponse>() {
            @Override
            public void onSuccess(StudentInfoResponse response) {
                hideLoading();
                studentManager.setStudentInfoResponse(response);
            }

            @Override
            public void onFailure(BaseException ex, Throwable err) {
                hideLoading();
                // Both paths hide the loading overlay; on failure the error goes to the network
                // manager's shared handler and the stored response stays as it was.
                getNetworkManager().handleError(ex, err);
            }
        });
    }


    @Subscribe
    public void onEventMainThread(final Events.ProfileUpdateEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null profile means there is nothing to show, so the content is hidden and the
                // no-network hint offers a retry.
                if (event.getProfile() != null) {
                    refreshProfile();
                    hideFragHintView(hintView);
                } else {
                    scrollView.setVisibility(View.GONE);
                    showNoNetwork();
                }
            }
        });

    }

    @Subscribe
    public void onEventMainThread(Events.ProfileReloadEvent event) {
        // Same fetch-and-store as the refresh event; both event types end in
        // studentManager.setStudentInfoResponse.
        showLoading(null);
        getNetworkManager().getStudentInfo(new ResponseCallback<StudentInfoResponse>() {
            @Override
            public void onSuccess(StudentInfoResponse response) {
                hideLoading();
                studentManager.setStudentInfoResponse(response);
            }

            @Override
            public void onFailure(BaseException ex, Throwable err) {
                hideLoading();
                getNetworkManager().handleError(ex, err);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups need getView(), so they run after onCreateView; the scroll view stays
        // hidden until refreshProfile makes it visible.
        scrollView = (ScrollView) getView().findViewById(R.id.myinfo_scroll);
        hintView = getView().findViewById(R.id.hintview);

        scrollView.setVisibility(View.GONE);

    }

    /**
     * Set in onAttach and used as the context for started activities, the medal adapter and the
     * changelog preference read.
     */
    private BaseActivity activity;
    private ScrollView scrollView;
    private View hintView;
    /**
     * Stays null until refreshProfile finds it in the about row, which is why
     * onDisplayChangeLogRedDot checks it.
     */
    private View changeLogRedDot;

    @SuppressLint("SetTextI18n")
    private void refreshProfile() {

        // Events can arrive after the view has been destroyed; without this guard every
        // findViewById call below would throw.
        if (getView() == null)
            return;

        scrollView.setVisibility(View.VISIBLE);
        // Reads the cached response, not the network, so the retry in showNoNetwork redraws
        // whatever was stored last.
        final StudentInfoResponse studentInfoResponse = studentManager.getStudentInfoResponse();

        // A response without a student has nothing to bind, so the hint is shown and none of the
        // sections below is touched.
        if (studentInfoResponse == null || studentInfoResponse.student == null) {
            showNoNetwork();
            return;
        }


        //portrait container
        View myInfoPortrait = getView().findViewById(R.id.myinfo_portrait);
        {
            ImageView portraitImage = (ImageView) myInfoPortrait.findViewById(R.id.item_myinfo_portrait_img);
            ImageLoader.getInstance().display(studentInfoResponse.student.portraitUrl, portraitImage);

            TextView nameText = (TextView) myInfoPortrait.findViewById(R.id.item_myinfo_portrait_name);
            nameText.setText(studentInfoResponse.student.alias);

            ImageView vipImage = (ImageView) myInfoPortrait.findViewById(R.id.item_myinfo_portrait_vip);
            ImageView vipExpireImage = (ImageView)myInfoPortrait.findViewById(R.id.item_myinfo_portrait_vip_expire);
            // The VIP badge shows for VIP students, and the expiry mark only when 1 to 15 days
            // remain: 15 shows it, while 16 or 0 hide it. For non-VIP students the badge is
            // INVISIBLE, keeping its space, and the expiry mark is GONE.
            if (studentInfoResponse.student.isVIP){
                vipImage.setVisibility(View.VISIBLE);
                if (studentInfoResponse.student.VIPLeftDays <= 15 && studentInfoResponse.student.VIPLeftDays > 0)
                    vipExpireImage.setVisibility(View.VISIBLE);
                else
                    vipExpireImage.setVisibility(View.INVISIBLE);
            }
            else {
                vipImage.setVisibility(View.INVISIBLE);
                vipExpireImage.setVisibility(View.GONE);
            }

            TextView levelText = (TextView) myInfoPortrait.findViewById(R.id.item_myinfo_portrait_level_text);
            levelText.setText(studentInfoResponse.student.level);

            TextView expText = (TextView) myInfoPortrait.findViewById(R.id.item_myinfo_portrait_exp_text);
            expText.setText(studentInfoResponse.student.currentExp + "/" + studentInfoResponse.student.nextLevelExp);

            ProgressBar expProgress = (ProgressBar) myInfoPortrait.findViewById(R.id.item_myinfo_portrait_exp_progressbar);
            // The percentage uses integer division, e.g. 30 of 120 gives 25; a zero next-level
            // value would divide by zero, so it is drawn as a full bar instead.
            if (studentInfoResponse.student.nextLevelExp != 0) {
                expProgress.setProgress(studentInfoResponse.student.currentExp * 100 / studentInfoResponse.student.nextLevelExp);
            } else {
                expProgress.setProgress(100);
            }

            TextView hearTxt = (TextView) getView().findViewById(R.id.item_myinfo_praise_count);
            // Concatenating an empty string turns the number into text; passing the int straight
            // to setText would make Android treat it as a string resource id.
            hearTxt.setText(studentInfoResponse.student.likeCount + "");

        }

        View myinfoGlory = getView().findViewById(R.id.myinfo_glory);
        {
            TextView starCountText = (TextView) myinfoGlory.findViewById(R.id.item_myinfo_glory_star_text);
            // Both counts use integer truncation: a score of 130 divided by 20 shows 6, and a
            // study length of 150000 divided by 60000 shows 2.
            starCountText.setText(studentInfoResponse.student.score / 20 + "");
            TextView timeCountText = (TextView) myinfoGlory.findViewById(R.id.item_myinfo_glory_time_text);
            timeCountText.setText(studentInfoResponse.student.totalStudyLength / 60000l + "");

            TextView goodHwCountText = (TextView) myinfoGlory.findViewById(R.id.item_myinfo_glory_goodhw_text);
            goodHwCountText.setText(studentInfoResponse.hwMedalCount + "");

            View medalContainer = myinfoGlory.findViewById(R.id.item_myinfo_medal_container);
            // With a medal list, the container opens MyMedalActivity and a horizontal strip shows
            // each medal next to an unlocked/total ratio; without one, the whole container is
            // hidden.
            if (studentInfoResponse.medals != null) {

                medalContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyMedalActivity.Start(activity);
                    }
                });

                RecyclerView medalRecycleView = (RecyclerView) myinfoGlory.findViewById(R.id.item_myinfo_medal_recycleview);
                TextView medalRatio = (TextView) myinfoGlory.findViewById(R.id.item_myinfo_medal_ratio);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                medalRecycleView.setLayoutManager(linearLayoutManager);
                // Every rebind sets a new adapter, which replaces the previous one with the
                // current medal list.
                medalRecycleView.setAdapter(new MedalAdapter(studentInfoResponse.medals, activity));

                medalRatio.setText(studentInfoResponse.unlockedMedalCount + "/" + studentInfoResponse.totalMedalCount);
            } else {
                medalContainer.setVisibility(View.GONE);
            }

        }

        View myInfoVIP = getView().findViewById(R.id.myinfo_vip);
        myInfoVIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VIPPayActivity.Start(getActivity());
            }
        });

        View myInfoCredit = getView().findViewById(R.id.myinfo_credit);
        myInfoCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreditMall();
            }
        });
        if (studentInfoResponse.student != null) {
            TextView creditText = (TextView) myInfoCredit.findViewById(R.id.item_myinfo_credit_count);
            creditText.setText(studentInfoResponse.student.credit + "积分");
        }


        View myInfoSetting = getView().findViewById(R.id.myinfo_setting);
        {
            View reportContainer = myInfoSetting.findViewById(R.id.myinfo_setting_report_container);
            // The report row exists only when the response carries a front-page ad. A tap fetches
            // share info for the ad's share page type and opens the ad's web page with that info
            // only after the fetch succeeds, so a failed fetch opens nothing.
            if (studentInfoResponse.frontPageAd != null) {
                reportContainer.setVisibility(View.VISIBLE);
                reportContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener captures the studentInfoResponse from this bind, so a tap
                        // uses the ad of the response that was current when the row was bound.
                        activity.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
                        getNetworkManager().getShareInfo(studentInfoResponse.frontPageAd.sharePageType, new ResponseCallback<ShareInfoResponse>() {
                            @Override
                            public void onSuccess(ShareInfoResponse response) {
                                activity.hideLoading();
                                LexueWebViewActivity.Start(activity, studentInfoResponse.frontPageAd.webUrl, studentInfoResponse.frontPageAd.title, response, null);
                            }

                            @Override
                            public void onFailure(BaseException ex, Throwable err) {
                                activity.hideLoading();
                                getNetworkManager().handleError(ex, err);
                            }
                        });
                    }
                });
            } else {
                reportContainer.setVisibility(View.GONE);
            }


            View workContainer = myInfoSetting.findViewById(R.id.myinfo_setting_work_container);
            workContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ExerciseListActivity.Start(view.getContext());
                }
            });

            View profileContainer = myInfoSetting.findViewById(R.id.myinfo_setting_profile_container);
            profileContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyProfileActivity.Start(v.getContext());
                }
            });

            View setContainer = myInfoSetting.findViewById(R.id.myinfo_setting_set_container);
            setContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigActivity.Start(activity);
                }
            });

            View aboutContainer = myInfoSetting.findViewById(R.id.myinfo_setting_about_container);
            aboutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AboutActivity.Start(v.getContext());
                }
            });
            // Looked up here so onDisplayChangeLogRedDot can toggle it; until this line runs,
            // those events do nothing.
            changeLogRedDot = aboutContainer.findViewById(R.id.myinfo_setting_about_redDot);


            // An unread changelog shows the red dot; otherwise an available update decides it
            boolean hasRead = true;
            // An empty changelog version leaves hasRead true and goes straight to the update
            // check. Otherwise the per-version preference key decides, and its false default means
            // a version never marked as read counts as unread.
            if (StringUtils.isNotEmpty(studentInfoResponse.lastChangelogVersion)) {
                hasRead = DataUtils.GetPreference(activity, "com_tiantian_student_perpetual", "HAS_READ_CHANGELOG" + studentInfoResponse.lastChangelogVersion, false);
            }
            if (!hasRead) {
                EventManager.getInstance().post(new Events.ChangeLogRedDotEvent(true));
            } else {
                getNetworkManager().checkUpdate(new ResponseCallback<UpdateCheckResponse>() {
                    @Override
                    public void onSuccess(UpdateCheckResponse response) {
                        // An update counts only when the flag is set and the download address is
                        // non-empty; StudentApp.hasNewVersion is set here and never cleared in
                        // this class.
                        boolean updateAvaiable = (response.hasUpdate && !StringUtils.isEmpty(response.downloadAddress));
                        if (updateAvaiable) {
                            StudentApp.hasNewVersion = true;
                            EventManager.getInstance().post(new Events.ChangeLogRedDotEvent(true));
                        } else {
                            EventManager.getInstance().post(new Events.ChangeLogRedDotEvent(false));
                        }
                    }

                    // A failed update check posts no event, so the dot keeps its current state.
                    @Override
                    public void onFailure(BaseException ex, Throwable err) {

                    }
                });
            }
        }

    }

    /**
     * Fetches the credit mall URL and opens DuiBaCreditActivity with it, plus fixed navigation-bar
     * and title colours.
     */
    private void openCreditMall() {

        getNetworkManager().getCreditMall(new ResponseCallback<CreditMallHomeResponse>() {
            @Override
            public void onSuccess(CreditMallHomeResponse response) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DuiBaCreditActivity.class);
                intent.putExtra("navColor", "#ffffff");
                intent.putExtra("titleColor", "#4d4d4d");
                intent.putExtra("url", response.url);
                startActivity(intent);
                // The callback goes into a static field, so all instances share it and each
                // successful open replaces it. Both dialogs pass null button listeners, so either
                // button only dismisses the dialog.
                DuiBaCreditActivity.creditCallback = new DuiBaCreditActivity.CreditCallback() {
                    @Override
                    public void onJumpToLogin(WebView webView, String currentUrl) {
                        new AlertDialog.Builder(webView.getContext())
                                .setTitle("跳转登录")
                                .setMessage("跳转到登录页面？")
                                .setPositiveButton("是", null)
                                .setNegativeButton("否", null).show();
                    }

                    @Override
                    public void onCouponCopied(WebView webView, String code) {
                        new AlertDialog.Builder(webView.getContext())
                                .setTitle("复制券码")
                                .setMessage("已复制，券码为：" + code)
                                .setPositiveButton("是", null)
                                .setNegativeButton("否", null).show();
                    }

                    @Override
                    public void onOtherAction(WebView webView, String action) {

                    }
                };


            }

            @Override
            public void onFailure(BaseException ex, Throwable err) {
                // On failure no activity is started and the error goes to the shared handler.
                getNetworkManager().handleError(ex, err);
            }
        });

    }


    /**
     * The retry only rebinds from the stored response and starts no new fetch, so it shows content
     * only if something has stored a response in the meantime.
     */
    private void showNoNetwork() {
        showFragHintView(hintView, R.drawable.bg_nonenet, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFragHintView(hintView);
                refreshProfile();
            }
        });
    }

    /**
     * Adapter for the horizontal medal strip: each item is one medal image, and a tap on any of
     * them opens MyMedalActivity with the context passed in.
     */
    class MedalAdapter extends RecyclerView.Adapter {

        List<Medal> medals;
        Context context;

        public MedalAdapter(List<Medal> medals, Context context) {
            this.medals = medals;
            this.context = context;
        }

        public MedalViewHolder createMedalViewHolder(ViewGroup parent, int viewType) {
            View holder = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myinfo_medal, null);
            return new MedalViewHolder(holder);
        }

        public void bindMedal(MedalViewHolder viewHolder, int position) {
            final Medal medal = medals.get(position);
            viewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyMedalActivity.Start(context);
                }
            });

            // The unlocked flag picks which of the two image URLs is loaded; displayWithDefault is
            // used in both cases.
            if (medal.unlocked)
                ImageLoader.getInstance().displayWithDefault(medal.imageUnlockedUrl, viewHolder.image);
            else
                ImageLoader.getInstance().displayWithDefault(medal.imageLockedUrl, viewHolder.image);

        }


        @Override
        public int getItemCount() {
            // Counts the list passed to the constructor; the adapter is only built when that list
            // is non-null.
            return medals.size();
        }


        class MedalViewHolder extends RecyclerView.ViewHolder {
            ImageView image;

            public MedalViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.item_myinfo_medal_img);

            }
        }


        /**
         * The framework's bind and create hooks hand off to the typed helpers above; the cast
         * holds because createMedalViewHolder is the only way this adapter makes holders.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMedal((MedalViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createMedalViewHolder(parent, viewType);
        }

    }

}
