/*
 * Displays a fixed list of students handed in at creation, in either enrolled or unenrolled mode.
 * newInstance stores the list as a JSON string in the arguments, along with a type byte, and
 * onCreate parses both back. initView runs from onActivityCreated and binds the list to the
 * adapter, with refresh and load-more both switched off. The type picks the empty-state image and
 * text, and whether rows show the remaining lesson count.
 */
package com.zalbevia.teacher.activity.customcourse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.OrganizationStudent;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.List;
import java.util.Optional;

public class StudentListFragment extends BaseFragment {

    public static final String ARG_STUDENT_LIST = "ARG_STUDENT_LIST";
    public static final String ARG_STUDENT_LIST_TYPE = "ARG_STUDENT_LIST_TYPE";

    /**
     * Any value other than TYPE_ENROLL is treated as unenrolled, both by the empty hint and by the
     * adapter.
     */
    public static final byte TYPE_ENROLL = 1;
    public static final byte TYPE_UNENROLL = 2;

    private SmartRefreshLayout studentListSrl;
    private RecyclerView studentListRv;

    private List<Student> studentList;
    private StudentAdapter studentAdapter;

    private byte studentListType;

    public static StudentListFragment newInstance(List<Student> studentList, byte type) {
        StudentListFragment fragment = new StudentListFragment();
        Bundle args = new Bundle();
        // The list crosses the Bundle as a JSON string rather than as parcelable objects.
        args.putString(ARG_STUDENT_LIST, DataUtils.Obj2JsonStr(studentList));
        args.putByte(ARG_STUDENT_LIST_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }


    public StudentListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the list stays null and the type stays 0, which makes the fragment
        // render as unenrolled.
        if (getArguments() != null) {
            studentList = DataUtils.Str2ObjList(getArguments().getString(ARG_STUDENT_LIST), Student.class);
            studentListType = getArguments().getByte(ARG_STUDENT_LIST_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_fragment_student_list, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs here because it calls getView(), which only has a value after onCreateView
        // has returned.
        initView();
    }

    private void initView() {
        studentListSrl = getView().findViewById(R.id.student_list_srl);
        studentListRv = getView().findViewById(R.id.student_list_rv);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(studentListSrl, activity);
        studentListRv.setLayoutManager(new LinearLayoutManager(activity));
        studentAdapter = new StudentAdapter(R.layout.te_item_class_course_student, studentList);
        studentListRv.setAdapter(studentAdapter);

        // Both gestures are off because the data comes only from the arguments; nothing is ever
        // re-requested.
        studentListSrl.setEnableLoadMore(false);
        studentListSrl.setEnableRefresh(false);

        // An empty list shows a mode-specific image and text, with no retry action, since there is
        // nothing to reload.
        if (DataUtils.isListEmpty(studentList)) {
            showFragHintView(getView().findViewById(R.id.hintview), studentListType == TYPE_ENROLL ? R.drawable.img_kongkongruye : R.drawable.bg_nonenrolled_students,
                    studentListType == TYPE_ENROLL ? Utils.getApp().getString(R.string.te_list_empty)
                            : Utils.getApp().getString(R.string.te_unenroll_student_empty), null);
        }
    }

    class StudentAdapter extends BaseQuickAdapter<Student, BaseViewHolder> {

        public StudentAdapter(int layoutResId, @Nullable List<Student> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, Student item) {
            // The row uses the organization-student name if present, otherwise the student's own
            // name, otherwise an empty string. Each Optional step turns a null item, a null
            // organization student or a null name into the next fallback.
            helper.setText(R.id.item_student_name_tv,
                    Optional.ofNullable(item)
                            .map(Student::getOrganizationStudent)
                            .map(OrganizationStudent::getStudentName)
                            .orElseGet(() ->
                                    Optional.ofNullable(item)
                                            .map(student -> student.name)
                                            .orElse("")));
            ImageView studentPortraitIv = helper.getView(R.id.item_student_portrait_riv);
            // With no portrait URL, a default image is chosen by sex; any value other than
            // SEX_MALE gets the girl image.
            if (StringUtils.isEmpty(item.portraitUrl)) {
                studentPortraitIv.setImageResource(item.sex == Student.SEX_MALE ? R.drawable.img_boy : R.drawable.img_girl);
            } else {
                ImageManager.GetInstance(mContext).displayPortrait(item.portraitUrl, studentPortraitIv);
            }
            // The remaining lesson count is shown only in enrolled mode and hidden otherwise, so
            // recycled rows never carry it over.
            if (studentListType == TYPE_ENROLL) {
                helper.setVisible(R.id.item_left_lesson_count_tv, true);
                helper.setText(R.id.item_left_lesson_count_tv, String.format(Utils.getApp().getString(R.string.te_lesson_left_count), item.unFinishedLessonCount));
            } else {
                helper.setVisible(R.id.item_left_lesson_count_tv, false);
            }
        }
    }
}
