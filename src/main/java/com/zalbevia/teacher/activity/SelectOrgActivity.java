/*
 * Lets the user pick one organization from a list passed in through start, then carries out the
 * follow-up that the action type selects. start copies each organization's id and name into JSON
 * intent extras. onCreate rebuilds the list, preselects the first entry and binds it to a
 * single-choice list. The confirm button calls nextStep, which opens the matching screen for the
 * chosen organization. For ACTION_PUBLISH_ACTIVITY the result goes back through the static
 * SELECT_ORG_RUNNABLE, which the caller must set before starting and which onDestroy clears.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.clazz.ClazzCreateUpdateActivity;
import com.zalbevia.teacher.activity.coursemanage.CourseManageActivity;
import com.zalbevia.teacher.activity.customcourse.ClazzSelectActivity;
import com.zalbevia.teacher.activity.studentmanage.StudentManageActivity;
import com.zalbevia.teacher.activity.teachermanage.TeacherManageActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.listener.CommonLambda;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.response.vo.courseplan.CourseplanBrief;
import com.zalbevia.teacher.response.vo.courseplan.ScheduledCourseplan;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class SelectOrgActivity extends BaseActivity
{
    /**
     * Values for actionType, which onCreate reads from the intent and nextStep switches on; any
     * other value, including the default 0, makes the confirm button do nothing.
     */
    public static final int ACTION_CREATE_CLAZZ = 1;
    public static final int ACTION_PUBLISH_ACTIVITY = 2;
    public static final int ACTION_COURSE_MANAGE = 3;
    public static final int ACTION_TEACHER_MANAGE = 4;
    public static final int ACTION_STUDENT_MANAGE = 5;
    public static final int ACTION_TIANTIANLIAN_CLAZZ_SELECT = 6;

    private static final String INTENT_ORG_LIST = "INTENT_ORG_LIST";
    private static final String INTENT_ACTION_TYPE = "INTENT_ACTION_TYPE";
    private static final String INTENT_EXTRA_DATA = "INTENT_EXTRA_DATA";

    /**
     * Static, so it is shared across instances: nextStep hands it the chosen organization for
     * ACTION_PUBLISH_ACTIVITY, and onDestroy resets it to null, so each caller has to set it
     * again.
     */
    public static CommonLambda.RunnableWithParam<Organization> SELECT_ORG_RUNNABLE;

    private final List<Organization> organizationList = new ArrayList<>();

    /**
     * Current choice; it starts as the first list entry and is replaced on each row click.
     */
    private Organization selectedOrg;

    private int actionType;
    private Map<String, String> extraData;
    /**
     * Each row shows the organization name and shows the filled select icon only when its id
     * equals selectedOrg's id, so after every notifyDataSetChanged only the chosen row looks
     * checked.
     */
    private final BaseQuickAdapter<Organization, BaseViewHolder> adapter = new BaseQuickAdapter<Organization, BaseViewHolder>(R.layout.te_item_create_clazz_select_org, organizationList) {
        @Override
        protected void convert(BaseViewHolder helper, Organization item) {
            helper.setText(R.id.iccso_title, item.name);
            ImageView imageView = helper.getView(R.id.iccso_image_view);

            imageView.setImageResource(selectedOrg.id == item.id ? R.drawable.ic_selectblue : R.drawable.ic_selectblue1);
        }
    };

    public static void start(Context context, int actionType, List<Organization> orgList){
        start(context,actionType,orgList,null);
    }

    /**
     * Only id and name are copied into fresh Organization objects before JSON encoding, so no
     * other field of the passed organizations reaches the new screen; extraData is encoded
     * separately and may be null.
     */
    public static void start(Context context, int actionType, List<Organization> orgList, HashMap<String,String> extraData) {
        Intent intent = new Intent(context, SelectOrgActivity.class);
        List<Organization> organizations = new ArrayList<>();
        for (Organization org : orgList) {
            Organization organization = new Organization();
            organization.id = org.id;
            organization.name = org.name;
            organizations.add(organization);
        }


        intent.putExtra(INTENT_ORG_LIST, DataUtils.Obj2JsonStr(organizations));
        intent.putExtra(INTENT_EXTRA_DATA,DataUtils.Obj2JsonStr(extraData));
        intent.putExtra(INTENT_ACTION_TYPE, actionType);
        context.startActivity(intent);
    }

    /**
     * Closes the picker when a CreateClassEvent is delivered; nextStep does not finish it for
     * ACTION_CREATE_CLAZZ, so in that flow this event is what removes it.
     */
    @Subscribe
    public void onEvent(EventConsts.CreateClassEvent event) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_select_org);

        organizationList.addAll(DataUtils.Str2ObjList(getIntent().getStringExtra(INTENT_ORG_LIST), Organization.class));

        // The list must hold at least one organization, because the first entry becomes the
        // default choice before any click.
        selectedOrg = organizationList.get(0);


        actionType = getIntent().getIntExtra(INTENT_ACTION_TYPE, 0);
        // Decodes the optional string map; only the ACTION_TIANTIANLIAN_CLAZZ_SELECT branch of
        // nextStep reads it.
        extraData = JSON.parseObject(getIntent().getStringExtra(INTENT_EXTRA_DATA), new TypeReference<HashMap<String, String>>() {});

        addBackBtn();

        setTitle(Utils.getApp().getString(R.string.te_string_id1270));

        RecyclerView recyclerView = findViewById(R.id.accso_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        adapter.bindToRecyclerView(recyclerView);
        // A click moves the choice and redraws every row, which clears the old checkmark.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            selectedOrg = organizationList.get(position);
            adapter.notifyDataSetChanged();
        });
        adapter.notifyDataSetChanged();

        findViewById(R.id.accso_confirm).setOnClickListener(view -> nextStep());
    }

    /**
     * 处理选择好机构之后应该执行的操作
     */
    private void nextStep() {
        // Only the publish branch calls finish; the other branches open the next screen and leave
        // the picker underneath it.
        if(actionType == ACTION_CREATE_CLAZZ){
            ClazzCreateUpdateActivity.start(mActivity, selectedOrg.id, null, 1);
        }else if(actionType ==ACTION_PUBLISH_ACTIVITY ){
            // A missing callback is skipped and an exception it throws is only printed, so the
            // picker finishes in either case.
            if(SELECT_ORG_RUNNABLE != null) {
                try {
                    SELECT_ORG_RUNNABLE.invoke(selectedOrg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            finish();
        }else if(actionType ==ACTION_COURSE_MANAGE ){
            CourseManageActivity.start(mActivity,selectedOrg.id);
        }else if(actionType ==ACTION_TEACHER_MANAGE ){
            TeacherManageActivity.start(mActivity,selectedOrg.id);
        }else if(actionType ==ACTION_STUDENT_MANAGE ){
            StudentManageActivity.start(mActivity,selectedOrg.id);
        }else if(actionType == ACTION_TIANTIANLIAN_CLAZZ_SELECT){
            // Expects extraData to carry JSON under INTENT_COURSEPLAN and
            // INTENT_SCHEDULECOURSEPLAN; these are decoded into the course plan and the scheduled
            // plan that are passed on with the organization.
            ClazzSelectActivity.start(mActivity,selectedOrg ,
                    DataUtils.JsonStr2Obj(extraData.get("INTENT_COURSEPLAN"),CourseplanBrief.class),
                    DataUtils.JsonStr2Obj(extraData.get("INTENT_SCHEDULECOURSEPLAN"),ScheduledCourseplan.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SELECT_ORG_RUNNABLE = null;
    }
}
