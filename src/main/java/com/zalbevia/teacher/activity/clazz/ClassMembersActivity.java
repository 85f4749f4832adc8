/*
 * Shows a teacher the students of one class and lets them remove a student or open the add-student
 * screen. The class-info request fills a shared list that backs the recycler adapter, and the list
 * is reloaded on create, on each UpdateClassStudent event and from the retry hints. Removing a
 * student asks for confirmation, calls the delete request, then drops the matching row locally by
 * student id. Each row's remove button carries its student id as a tag, which one shared click
 * listener reads.
 */
package com.zalbevia.teacher.activity.clazz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ClassInfoResponse;
import com.zalbevia.teacher.response.vo.ClassStudent;
import com.zalbevia.teacher.response.vo.Student;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

public class ClassMembersActivity extends BaseActivity {
    /* --------- Constants ---------- */
    private static final String INTENT_CLAZZ_ID = "INTENT_CLAZZ_ID";

    /* --------- Public Method ---------- */
    public static void start(Context c, int clazzId) {
        // The class id travels as an int extra, which onCreate reads back with a default of 0.
        Intent intent = new Intent(c, ClassMembersActivity.class);
        intent.putExtra(INTENT_CLAZZ_ID, clazzId);
        c.startActivity(intent);
    }

    /* -------- Member Declaration ----------- */
    int clazzId;
    RecyclerView recyclerView;
    /**
     * Converted once, when the activity is constructed, and reused as the row corner radius.
     */
    int DP_10 = ConvertUtils.dp2px(10);
    /**
     * The adapter is built over this same list instance, so loads and removals change it in place
     * rather than replacing it.
     */
    List<ClassStudent> studentList = new ArrayList<>();
    View.OnClickListener deleteListener = v -> {
        // The tag is the student id that convert stores on the remove button; a view without a tag
        // does nothing.
        Integer id = (Integer) v.getTag();
        if (id != null) {
            showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id309), v1 -> {
                showLoading(null, STYLE_TRANSPARENT);
                networkManager.delClassStudent(clazzId, id, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        hideLoading();
                        // The index is looked up only after the server answers, so a reload during
                        // the request cannot shift it; -1 means the student is no longer listed,
                        // so no toast is shown and the list is left unchanged.
                        int index = getStudentIndexById(id);
                        if (index >= 0) {
                            showText(Utils.getApp().getString(R.string.te_string_id310));
                            studentList.remove(index);
                            // A full refresh rebinds every row, so the new first or last row also
                            // gets its corner rounding updated.
                            adapter.notifyDataSetChanged();
                            // If that was the last student, this shows the empty hint.
                            showEmptyView();
                        }
                    }

                    @Override
                    public void onFailure(BaseException e, Throwable t) {
                        hideLoading();
                        networkManager.handleNetworkFailure(e, t);
                    }
                });
            }, null);

        }
    };

    BaseQuickAdapter<ClassStudent, BaseViewHolder> adapter = new BaseQuickAdapter<ClassStudent, BaseViewHolder>(R.layout.te_item_class_members, studentList) {
        @Override
        protected void convert(BaseViewHolder helper, ClassStudent item) {
            int position = helper.getAdapterPosition();
            RoundedImageView riv = helper.getView(R.id.icm_round_image_view);
            // Rows form one rounded card, based on the current list size: a lone row rounds all
            // corners, the first row its top, the last row its bottom, and middle rows none. With
            // 3 students, row 0 rounds its top, row 2 its bottom and row 1 stays square.
            if (position == 0 && position == studentList.size() - 1) {
                riv.setCornerRadius(DP_10, DP_10, DP_10, DP_10);
            } else if (position == 0) {
                riv.setCornerRadius(DP_10, DP_10, 0, 0);
            } else if (position == studentList.size() - 1) {
                riv.setCornerRadius(0, 0, DP_10, DP_10);
            } else {
                riv.setCornerRadius(0, 0, 0, 0);
            }
            ImageView iv = helper.getView(R.id.icm_portrait_iv);
            if (!StringUtils.isEmpty(item.student.portraitUrl)) {
                ImageManager.GetInstance(mActivity).displayPortrait(item.student.portraitUrl, iv);
            } else {
                // Without a portrait URL, the placeholder image depends on the student's sex.
                if (item.student.sex == Student.SEX_FEMALE) {
                    iv.setImageResource(R.drawable.img_girl);
                } else {
                    iv.setImageResource(R.drawable.img_boy);
                }
            }

            // Prefers the organization's name for the student, then the student's own name, then
            // an empty string; a null at any step of the Optional chain falls through to the next
            // choice.
            String name = Optional.of(item)
                    .map(x -> x.student)
                    .map(Student::getOrganizationStudent)
                    .map(OrganizationStudent::getStudentName)
                    .orElseGet(() -> {
                        return Optional.of(item)
                                .map(y -> y.student)
                                .map(student -> student.name)
                                .orElse("");
                    });

            String mobile = Optional.of(item)
                    .map(x -> x.student)
                    .map(student -> student.mobile)
                    .orElse("");

            helper.setText(R.id.icm_name_tv, name);
            helper.setText(R.id.icm_mobile_tv, mobile);

            View removeBtn = helper.getView(R.id.icm_remove_btn);
            // The id is read back in deleteListener and is used both for the delete request and
            // for finding the row locally.
            removeBtn.setTag(Integer.valueOf(item.student.id));
            removeBtn.setOnClickListener(deleteListener);
        }
    };

    /* --------- Life cycle ---------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_class_members);
        clazzId = getIntent().getIntExtra(INTENT_CLAZZ_ID, 0);
        setTitle(Utils.getApp().getString(R.string.te_members_management));
        addBackBtn();
        recyclerView = findViewById(R.id.acm_recyclerView);
        findViewById(R.id.acm_add_student_btn).setOnClickListener(v -> {
            StudentAddActivity.Start(mActivity, clazzId);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // count is the index of the last row. Every row gets 16dp side margins, the first
                // row gets 20dp above it and the last row 20dp below it; a single row gets both.
                int pos = parent.getChildAdapterPosition(view);
                int count = parent.getAdapter().getItemCount() - 1;
                outRect.left = outRect.right = ConvertUtils.dp2px(16f);
                if (pos == 0) {
                    outRect.top = ConvertUtils.dp2px(20f);
                }
                if (pos == count) {
                    outRect.bottom = ConvertUtils.dp2px(20f);
                }
            }
        });
        // Attaches the adapter to the recycler view before the first load.
        adapter.bindToRecyclerView(recyclerView);
        getStudentList();
    }

    /* --------- Event bus ---------- */
    @Subscribe
    public void onEventMainThread(EventConsts.UpdateClassStudent updateClassStudent) {
        // Posted when the class's students change elsewhere, such as after adding one; this
        // reloads the whole roster.
        getStudentList();
    }

    /* --------- Private Method ---------- */
    private void showEmptyView() {
        // Only an empty list shows the hint; its click hides the hint and reloads.
        if (studentList.isEmpty()) {
            showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_string_id361), v -> {
                hideHintView();
                getStudentList();
            });
        }
    }

    private void getStudentList() {
        showLoading(null);
        // Clears any earlier empty or network hint before the new request.
        hideHintView();
        networkManager.getClassInfo(clazzId, new RequestListener<ClassInfoResponse>() {
            @Override
            public void onSuccess(ClassInfoResponse response) {
                hideLoading();
                // Replaces the whole roster with the server's copy.
                studentList.clear();
                studentList.addAll(response.clazz.classStudents);
                adapter.notifyDataSetChanged();
                showEmptyView();
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                networkManager.handleNetworkFailure(e, t);
                hideLoading();
                // On failure, the network hint offers a retry that runs this same load again.
                showHintView(R.drawable.bg_nonenet, v -> {
                    hideHintView();
                    getStudentList();
                });
            }
        });
    }

    /**
     * Linear scan that returns the first row whose student id matches, or -1 when none does.
     */
    private int getStudentIndexById(int id) {
        for (int i = 0; i < studentList.size(); i++) {
            if (studentList.get(i).student.id == id) {
                return i;
            }
        }
        return -1;
    }
}
