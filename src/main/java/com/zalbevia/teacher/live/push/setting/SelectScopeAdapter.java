/*
 * Lists classes and organizations together as a multi-select scope list. Each ClassAndOrg row
 * wraps either a Clazz or an Organization, and the code treats a null clazz as meaning the row is
 * an organization. A tap flips the row's isChecked flag, calls the optional selectScopeListener
 * and restyles that row's TextView directly. The query methods walk every row to report whether
 * anything is checked and which ids are, while setCheckedClasses and setCheckedOrgs pre-check rows
 * from earlier choices.
 */
package com.zalbevia.teacher.live.push.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Organization;

import java.util.ArrayList;
import java.util.List;

public class SelectScopeAdapter extends ArrayAdapter<SelectScopeAdapter.ClassAndOrg> {
    private Context context;

    public SelectScopeAdapter(Context context, int resource, List<ClassAndOrg> objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ClassAndOrg classAndOrg = getItem(position);
        final TextView textView;
        View itemView;
        if (convertView == null) {
            // New rows keep their TextView in the tag, so recycled rows restyle it without calling
            // findViewById.
            View view = LayoutInflater.from(context).inflate(R.layout.te_item_select_class, null);
            textView = (TextView) view.findViewById(R.id.textView);
            view.setTag(textView);
            itemView = view;
        } else {
            textView = (TextView) convertView.getTag();
            itemView = convertView;
        }

        // The listener is attached again on each bind so it flips the item now shown. The flag is
        // toggled before selectScopeListener runs, so the listener already sees the new state.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (classAndOrg.clazz != null) {
                    classAndOrg.clazz.isChecked = !classAndOrg.clazz.isChecked;
                } else {
                    classAndOrg.organization.isChecked = !classAndOrg.organization.isChecked;
                }

                if (selectScopeListener != null) {
                    selectScopeListener.onClick(v);
                }

                // Only this row is restyled, with no notifyDataSetChanged, because a tap changes
                // no other row.
                updateView(classAndOrg, textView);
            }
        });

        updateView(classAndOrg, textView);
        return itemView;
    }

    /**
     * Checked rows get the selected state and white text, and unchecked rows get te_black_c. A
     * class label is the grade info followed by the class info when a grade is set, plus the
     * student count formatted through te_string_id823. For example, grade info "G1" and class info
     * "C2" give "G1C2" followed by the count text. Organization rows show only the name.
     */
    private void updateView(ClassAndOrg classAndOrg, TextView textView) {
        if (classAndOrg.clazz != null) {
            textView.setSelected(classAndOrg.clazz.isChecked);
            if (classAndOrg.clazz.isChecked) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.te_white));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.te_black_c));
            }
            String text = classAndOrg.clazz.grade != null ? (classAndOrg.clazz.grade.info + classAndOrg.clazz.info) : classAndOrg.clazz.info;
            text += String.format(Utils.getApp().getString(R.string.te_string_id823), classAndOrg.clazz.studentCount);
            textView.setText(text);
        } else {
            textView.setSelected(classAndOrg.organization.isChecked);
            if (classAndOrg.organization.isChecked) {
                textView.setTextColor(ContextCompat.getColor(context, R.color.te_white));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, R.color.te_black_c));
            }
            textView.setText(classAndOrg.organization.name);
        }
    }

    /**
     * 是否有选择任意一个班级或者学校
     */
    public boolean isAtLeastOneSelected() {
        // Returns true at the first checked row, and returns false for an empty adapter.
        for (int i = 0; i < getCount(); i++) {
            ClassAndOrg classAndOrg = getItem(i);
            if (classAndOrg.clazz != null) {
                if (classAndOrg.clazz.isChecked) {
                    return true;
                }
            } else {
                if (classAndOrg.organization.isChecked) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取选中的班级ids
     */
    public List<Integer> getCheckedClazzIds() {
        // Only class rows add ids, in adapter order, and the result is an empty list when none are
        // checked.
        List<Integer> checkedIds = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            ClassAndOrg classAndOrg = getItem(i);
            if (classAndOrg.clazz != null) {
                if (classAndOrg.clazz.isChecked) {
                    checkedIds.add(classAndOrg.clazz.id);
                }
            }
        }
        return checkedIds;
    }

    /**
     * This is the counterpart for organizations: it tests organization for null directly, so only
     * organization rows are read.
     */
    public List<Integer> getCheckedOrgIds() {
        List<Integer> checkedIds = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            ClassAndOrg classAndOrg = getItem(i);
            if (classAndOrg.organization != null) {
                if (classAndOrg.organization.isChecked) {
                    checkedIds.add(classAndOrg.organization.id);
                }
            }
        }
        return checkedIds;
    }

    /**
     * The ids are gathered first, then each organization row is matched through List.contains on
     * boxed ints. For example, ids [3, 7] check the rows with id 3 or 7 and leave a row with id 5
     * as it was. Flags are only ever set to true here, so rows already checked stay checked.
     */
    public void setCheckedOrgs(List<Organization> organizations) {
        List<Integer> ids = new ArrayList<>();
        for (Organization organization : organizations) {
            ids.add(organization.id);
        }

        for (int i = 0; i < getCount(); i++) {
            ClassAndOrg classAndOrg = getItem(i);
            if (classAndOrg.organization != null) {
                if (ids.contains(classAndOrg.organization.id)) {
                    classAndOrg.organization.isChecked = true;
                }
            }
        }
        // A redraw is needed because the flags changed outside getView.
        notifyDataSetChanged();
    }

    /**
     * Works like setCheckedOrgs for class rows and likewise only adds checks.
     */
    public void setCheckedClasses(List<Clazz> clazzList) {
        List<Integer> ids = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            ids.add(clazz.id);
        }

        for (int i = 0; i < getCount(); i++) {
            ClassAndOrg classAndOrg = getItem(i);
            if (classAndOrg.clazz != null) {
                if (ids.contains(classAndOrg.clazz.id)) {
                    classAndOrg.clazz.isChecked = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One of the two fields is expected to be set; the code reads organization whenever clazz is
     * null.
     */
    public static class ClassAndOrg {
        Clazz clazz;
        Organization organization;
    }

    /**
     * This listener is optional, and while it is null a tap only toggles and restyles the row.
     */
    private View.OnClickListener selectScopeListener;

    public void setSelectScopeListener(View.OnClickListener listener) {
        this.selectScopeListener = listener;
    }
}
