/*
 * Shows a settings-style panel for one class: a fixed set of rows, each an included layout with a
 * left icon, label, right text and right arrow, filled from a class-info request. initData defines
 * the rows and initView starts the fetch; each successful response stores the class and rebinds
 * every row. Three event handlers repeat that fetch when class info, course binding or the
 * schedule changes. Row clicks go to onClick, which dispatches on the row id to open a screen,
 * copy the invite code or show a message, and since listeners are attached only while binding,
 * rows do nothing before the first successful load.
 */
package com.zalbevia.teacher.activity.hw.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.aiexercise.AIExerciseStatActivity;
import com.zalbevia.teacher.activity.clazz.ClassCoverActivity;
import com.zalbevia.teacher.activity.clazz.ClassMembersActivity;
import com.zalbevia.teacher.activity.clazz.UpdateClassInfoActivity;
import com.zalbevia.teacher.activity.courseschedule.ClassScheduleActivity;
import com.zalbevia.teacher.compose.ui.reissueCourse.ReissueCourseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.live.utils.ClipboardUtils;
import com.zalbevia.teacher.manager.TeacherOrganizationManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClassZoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root of the inflated layout, and also the container the loading overlay is shown in and
     * hidden from.
     */
    ViewGroup root;

    View hintView;
    List<IncludeItem> includeItemList;

    /**
     * Last class returned by the server; it is null until the first success, which is why most
     * click branches check it.
     */
    Clazz clazz;
    /**
     * Read from the arguments; 0 when none were given.
     */
    int clazzId;

    /**
     * Refetches the class so the rows show fresh values after its info changes.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.UpdateClassInfo event) {
        getClazzData();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.CourseBindEvent event) {
        getClazzData();
    }

    /**
     * Runs on the main thread, because the refetch touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oneEvent(ClassScheduleActivity.ScheduleChangeEvent scheduleChangeEvent) {
        getClazzData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.te_frag_class_zone, container,false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        initView();
    }

    private void initData() {

        clazzId = (getArguments() != null) ? getArguments().getInt("ARG_CLAZZ_ID") : 0;

        // Rows are bound in this order; right text starts empty and every arrow starts visible
        // until a response changes them.
        includeItemList = new ArrayList<>();
        includeItemList.add(new IncludeItem(R.id.fcz_class_name, R.drawable.ic_classname, Utils.getApp().getString(R.string.te_string_id307),"", true));
        includeItemList.add(new IncludeItem(R.id.fcz_class_inviteCode, R.drawable.ic_invitation, Utils.getApp().getString(R.string.te_string_id308),"", true));
        includeItemList.add(new IncludeItem(R.id.fcz_class_course, R.drawable.ic_classcourse, Utils.getApp().getString(R.string.te_class_course),"", true));
        includeItemList.add(new IncludeItem(R.id.fcz_class_members, R.drawable.ic_member, Utils.getApp().getString(R.string.te_members_management),"", true));
        includeItemList.add(new IncludeItem(R.id.fcz_class_cover, R.drawable.ic_classcover, Utils.getApp().getString(R.string.te_class_cover),"", true));
        includeItemList.add(new IncludeItem(R.id.fcz_class_schedule, R.drawable.ic_classschedule, Utils.getApp().getString(R.string.te_class_schedule),"", true));
        includeItemList.add(new IncludeItem(R.id.fcz_entrance_test, R.drawable.ic_ruxueceshi, Utils.getApp().getString(R.string.te_entrance_test),"", true));
        includeItemList.add(new IncludeItem(R.id.fcz_ai, R.drawable.img_zhishidian, Utils.getApp().getString(R.string.te_ai_entrance),"", true));

        includeItemList.add(new IncludeItem(R.id.fcz_reissue_class, R.drawable.ic_reissue, Utils.getApp().getString(R.string.te_reissue_class),"", true));
    }

    private void initView() {
        // Without a view there is no root for the loading overlay or hint, so nothing is fetched.
        if(getView() == null) {
            return;
        }
        root = (ViewGroup) getView();
        hintView =root.findViewById(R.id.hintview);
        hintView.setBackgroundResource(R.color.te_white);
        getClazzData();
    }

    private void getClazzData() {

        // A transparent loading overlay covers the root until either callback hides it.
        ViewUtils.showLoading(root, null, ViewUtils.STYLE_TRANSPARENT);
        networkManager.getCoursePlanClazzInfo(clazzId, false, true, new RequestListener<ClassInfoResponse>() {
            @Override
            public void onSuccess(ClassInfoResponse response) {
                ViewUtils.hideLoading(root);
                updateIncludeItems(response.clazz);
            }

            @Override
            public void onFailure(BaseException e, Throwable caught) {
                ViewUtils.hideLoading(root);
                // On failure the hint view offers a retry: tapping it hides the hint and repeats
                // this request, and this can repeat for as long as requests keep failing.
                showFragHintView(hintView, R.drawable.bg_nonenet, v -> {
                    hideFragHintView(hintView);
                    getClazzData();
                });
                networkManager.handleNetworkFailure(e,caught);
            }
        });
    }



    /**
     * Only the name, invite code, course and schedule rows get server values; the rest keep the
     * empty right text from initData.
     */
    private void updateIncludeItems(Clazz clazz) {
        ClassZoneFragment.this.clazz = clazz;
        getItemByViewId(R.id.fcz_class_name).rightText = clazz.info;
        getItemByViewId(R.id.fcz_class_inviteCode).rightText = clazz.invitationCode;
        // With no bound course, the course row keeps its previous right text, which is empty on
        // the first load.
        if(DataUtils.isListNotEmpty(clazz.courseList)) {
            getItemByViewId(R.id.fcz_class_course).rightText = clazz.courseList.get(0).title;
        }
        if(DataUtils.isListNotEmpty(clazz.lessonList)) {
            // Any non-empty lesson list shows one fixed string; only emptiness is checked, not the
            // lessons themselves.
            getItemByViewId(R.id.fcz_class_schedule).rightText = Utils.getApp().getString(R.string.te_course_schedule_always);
        } else {
            getItemByViewId(R.id.fcz_class_schedule).rightText = Utils.getApp().getString(R.string.te_course_no_schedule);
        }

        for (int i =0; i< includeItemList.size(); i++) {

            IncludeItem includeItem = includeItemList.get(i);
            View rootView = root.findViewById(includeItem.viewId);
            // The invite row replaces its arrow with a copy icon, unless the code equals the fixed
            // marker string also checked in onClick, in which case the right icon is hidden.
            if(includeItem.viewId == R.id.fcz_class_inviteCode) {
                ImageView rightIcon = rootView.findViewById(R.id.right_icon);
                if("激活码关闭".equals(clazz.invitationCode)) {
                    includeItem.showRightArrow = false;
                } else {
                    rightIcon.setImageResource(R.drawable.ic_copy);
                }
            }
            ImageView leftIcon = rootView.findViewById(R.id.left_icon);
            leftIcon.setImageResource(includeItem.leftIconResId);
            // INVISIBLE rather than GONE keeps the icon's space in the row.
            rootView.findViewById(R.id.right_icon).setVisibility(includeItem.showRightArrow?View.VISIBLE:View.INVISIBLE);
            TextView leftText = rootView.findViewById(R.id.left_text);
            leftText.setText(includeItem.leftText);
            TextView rightText = rootView.findViewById(R.id.right_text);
            rightText.setText(includeItem.rightText);

            // One listener serves every row; onClick tells them apart by view id.
            rootView.setOnClickListener(this);
        }


    }


    /**
     * Linear search by row id; returns null when no row has that id.
     */
    private IncludeItem getItemByViewId(int viewId) {
        for (int i=0;i<includeItemList.size();i++) {
            IncludeItem includeItem = includeItemList.get(i);
            if(includeItem.viewId == viewId) {
                return includeItem;
            }
        }

        return null;
    }

    @Override
    public void onClick(View v) {

        // Branches that need class data do nothing while clazz is null, but the members branch
        // needs only clazzId.
        if(v.getId() == R.id.fcz_class_name) {
            if(clazz != null) {
                UpdateClassInfoActivity.Start(v.getContext(), clazz);
            }

        } else if(v.getId() == R.id.fcz_class_members) {
            ClassMembersActivity.start(v.getContext(), clazzId);
        } else if(v.getId() == R.id.fcz_class_cover) {
            if(clazz != null) {
                ClassCoverActivity.start(v.getContext(), clazz);
            }
        } else if(v.getId() == R.id.fcz_class_inviteCode) {
            // Copies the code to the clipboard and confirms with a toast, except when the code
            // equals the marker string.
            if(clazz != null && !"激活码关闭".equals(clazz.invitationCode)) {
                ClipboardUtils.copyText(clazz.invitationCode);
                ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1180));
            }
        } else if(v.getId() == R.id.fcz_class_course) {
            if(clazz != null) {
                // A course that is already bound can't be reselected here; binding is allowed only
                // when the teacher is master of the class's organization.
                if(DataUtils.isListNotEmpty(clazz.courseList)) {
                    showText(Utils.getApp().getString(R.string.te_courseplan_reject_select_course_tip));
                } else {
                    if(!TeacherOrganizationManager.getInstance().isMasterByOrgId(clazz.organizationId)) {
                        showText(Utils.getApp().getString(R.string.te_no_org_permission));
                        return;
                    }
                    CourseBindActivity.start(activity,clazzId,clazz.organizationId);
                }
            }
        } else if(v.getId() == R.id.fcz_class_schedule) {
            if(clazz != null) {
                if(DataUtils.isListNotEmpty(clazz.courseList)) {
                    // The schedule opens for the first bound course only.
                    ClassScheduleActivity.start(activity, clazzId, clazz.organizationId,clazz.courseList.get(0).id);
                } else {
                    showText(Utils.getApp().getString(R.string.te_not_yet_bound_course));
                }
            }
        } else if(v.getId() == R.id.fcz_entrance_test) {
            if(clazz != null) {
                EntranceTestActivity.Start(activity, clazz.id);
            }
        } else if(v.getId() == R.id.fcz_ai) {
            if(clazz != null) {
                AIExerciseStatActivity.Start(activity, clazz.id);
            }
        }else if (v.getId() == R.id.fcz_reissue_class) {
            // With no loaded class or no course, a fixed toast is shown; otherwise reissue opens
            // for the first course.
            if (clazz == null || CollectionUtils.isEmpty(clazz.courseList)) {
                ToastUtils.showShort("没有需要补发的学生");
                return;
            }
            ReissueCourseActivity.Companion.start(activity, clazz.courseList.get(0).id);
        }
    }

    /**
     * Display state for one row; rightText and showRightArrow change after responses, while the
     * other fields stay as set in initData.
     */
    static class IncludeItem {
        int viewId;
        int leftIconResId;
        String leftText;
        String rightText;
        boolean showRightArrow;

        public IncludeItem(int viewId, int leftIconResId, String leftText, String rightText, boolean showRightArrow) {
            this.viewId = viewId;
            this.leftIconResId = leftIconResId;
            this.leftText = leftText;
            this.rightText = rightText;
            this.showRightArrow = showRightArrow;
        }
    }
}
