/*
 * Binds each Clazz to a row with its class name, its teacher name (empty when there is no teacher)
 * and a member line. The member line puts " / " before the student count only when a teacher
 * exists. It uses the singular string for counts up to 1, so 0 is singular too. A to-do badge with
 * te_string_id2345 and needJudgedCount appears only when that count is positive.
 */
package com.zalbevia.teacher.adapter.classhw;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Clazz;

import java.util.List;

/**
 * 作业班级列表适配器
 */
public class HwClazzAdapter extends BaseQuickAdapter<Clazz, BaseViewHolder> {
    public HwClazzAdapter(int layoutResId, List<Clazz> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Clazz item) {
        helper.setText(R.id.ihc_clazz_name_tv, item.info)
                .setText(R.id.ihc_teacher_name_tv, item.teacher != null ? item.teacher.name : "");
        StringBuilder builder = new StringBuilder();
        if (item.teacher != null) {
            builder.append(" / ");
        }
        // For example, 1 student uses te_students_count, while 3 students use
        // te_students_count_plural.
        if (item.studentCount <= 1) {
            builder.append(String.format(Utils.getApp().getString(R.string.te_students_count), item.studentCount));
        } else {
            builder.append(String.format(Utils.getApp().getString(R.string.te_students_count_plural), item.studentCount));
        }
        // The badge text is set even when it is hidden, so it is already correct if a later bind
        // shows it.
        helper.setText(R.id.ihc_class_member_tv, builder.toString())
                .setVisible(R.id.ihc_class_todo_count, item.needJudgedCount > 0)
                .setText(R.id.ihc_class_todo_count, Utils.getApp().getString(R.string.te_string_id2345) + item.needJudgedCount);
    }
}
