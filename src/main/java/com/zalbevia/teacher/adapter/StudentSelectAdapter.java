/*
 * Drives an expandable list where each group is a class (Clazz) and each child is a student, and
 * keeps a map from class id to the students picked under that class. Tapping a student row toggles
 * it, taking it out of any other class list first. The select-all and clear buttons in an expanded
 * group header fill or empty a whole class at once. Every addition is capped by maxStudentCount,
 * which is checked against the total over all lists from getStudentCount. Each change is followed
 * by the host activity's updateTotalTextView and notifyDataSetChanged, so the total and the
 * checkboxes redraw.
 */
package com.zalbevia.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.SelectStudentActivity;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Student;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 选学员
 */
public class StudentSelectAdapter extends BaseExpandableListAdapter {

    /**
     * Class list backing the groups; each Clazz's students list backs its children, and a null
     * students list counts as zero children.
     */
    private ArrayList<Clazz> clazzes;
    private SelectStudentActivity selectStudentActivity;
    private View.OnClickListener studentClickListener, allSelectListener;
    private LayoutInflater inflater;
    /**
     * Selection state keyed by class id; a click removes the student from other class lists before
     * adding it, so one id sits in one list, and a cleared class keeps its key with an empty list.
     */
    private ConcurrentHashMap<Integer, ArrayList<Student>> selectedStudentMap;
    /**
     * Cap on the total of all selected lists; both single clicks and select-all test it before
     * adding.
     */
    private int maxStudentCount;

    public StudentSelectAdapter(Context context, ArrayList<Clazz> classes, ConcurrentHashMap<Integer, ArrayList<Student>> studentMap, int maxStudentCount) {
        // The context must be a SelectStudentActivity, otherwise this cast throws
        // ClassCastException.
        this.selectStudentActivity = (SelectStudentActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.clazzes = classes;
        this.maxStudentCount=maxStudentCount;
        // A passed map is used as is and shared with the caller, so earlier selections show as
        // checked; null starts from an empty map.
        this.selectedStudentMap = studentMap;
        if(null==studentMap){
            this.selectedStudentMap=new ConcurrentHashMap<>();
        }
        /**
         * 学员选中事件
         */
        studentClickListener = (View v) -> {
            StudentViewHolder holder = (StudentViewHolder) v.getTag();
            final Student student = holder.student;
            Clazz clazz = holder.clazz;
            // Limit check: with a max of 5 and 5 already selected, 5 > 4 holds, so a student not
            // selected anywhere is refused with a message, while tapping an already selected one
            // still goes on to deselect or move it.
            if(getStudentCount()>this.maxStudentCount-1){
                if(!isSelected(student.id)){
                    selectStudentActivity.showText(Utils.getApp().getString(R.string.te_string_id793));
                    return;
                }
            }
            // A second tap on a student selected under this class removes it; otherwise it is
            // taken out of every other class list before being appended here.
            if (isSelectedByCurrentClazz(clazz.id, student.id)) {
                removeByIdFromCurrentClazz(clazz.id, student.id);
            } else {
                removeByIdFromAnotherClazz(clazz.id, student.id);
                ArrayList<Student> currentStudents = selectedStudentMap.get(clazz.id);
                if (null == currentStudents) {
                    currentStudents = new ArrayList<>();
                    selectedStudentMap.put(clazz.id, currentStudents);
                }
                currentStudents.add(student);
            }

            ((SelectStudentActivity) context).updateTotalTextView();
            notifyDataSetChanged();
        };


        /**
         * 选择组
         *
         * 1. 全选
         * 2. 全清
         */
        allSelectListener = (View allbtn) -> {
            // allbtn  父亲为 selectAll  爷爷为group
            View groupView = (View) allbtn.getParent().getParent();
            // The group row's tag holds the ClazzViewHolder; this relies on each button sitting
            // inside selectAll, which sits directly in the inflated group row.
            ClazzViewHolder groupViewHolder = (ClazzViewHolder) groupView.getTag();
            Clazz group = groupViewHolder.clazz;

            // Branches on the view id, not on which holder field stored the button.
            int id = allbtn.getId();
            if (id == R.id.allclear_btn) {
                doAllClear(group);
            } else if (id == R.id.allselect_btn) {
                doAllSelect(group);
            }
        };
    }

    /**
     * True only if studentId is in the list kept under groupId; a missing or empty list gives
     * false.
     */
    public Boolean isSelectedByCurrentClazz(int groupId, int studentId) {
        ArrayList<Student> students = selectedStudentMap.get(groupId);
        if(DataUtils.isListEmpty(students)){
            return false;
        }
        for (Student s : students) {
            if (s.id == studentId) {
                return true;
            }
        }
        return false;
    }

    public ConcurrentHashMap<Integer, ArrayList<Student>> getSelectedStudentMap(){
        return this.selectedStudentMap;
    }


    /**
     * Empties this class's list in place and keeps its key in the map; a class with no students
     * returns before any refresh.
     */
    public void doAllClear(Clazz group){
        if(DataUtils.isListEmpty(group.students)){
            return;
        }else{
            ArrayList<Student> currentStudents = selectedStudentMap.get(group.id);
            if(!DataUtils.isListEmpty(currentStudents)){
                currentStudents.clear();
            }
        }
        selectStudentActivity.updateTotalTextView();
        notifyDataSetChanged();
    }

    public void doAllSelect(Clazz group){

        if(DataUtils.isListEmpty(group.students)){
            return;
        }else{
            //------------------和最大总数比较----------------
            int count = 0;
            // Counts the group's students not selected under any class, since only those raise the
            // total. Example: with a max of 10 and 7 selected, a class of 5 with 2 already chosen
            // gives 3, and 3 + 7 = 10 passes because the test is strictly greater.
            for (int i = 0; i <group.students.size(); i++) {
                if( !isSelected(group.students.get(i).id))
                    count++;
            }
            int nowCount = getStudentCount();
            if((count+nowCount)>this.maxStudentCount){
                selectStudentActivity.showText(Utils.getApp().getString(R.string.te_string_id793));
                return;
            }


            //step1 排除本班被选择过的数据
            Iterator<Map.Entry<Integer, ArrayList<Student>>> iterator= selectedStudentMap.entrySet().iterator();
            // Step 1 strips every selected entry whose id belongs to this class from all lists,
            // this class's own list included, using the iterator's remove so the list can shrink
            // during the walk.
            while (iterator.hasNext()){
                Map.Entry<Integer, ArrayList<Student>> entry = iterator.next();
                ArrayList<Student> selectedStudents =entry.getValue();
                if(!DataUtils.isListEmpty(selectedStudents)){
                    for (Iterator<Student> itr = selectedStudents.iterator(); itr.hasNext();) {
                        Student selectedStudent = itr.next();
                        for(Student curStudent:group.students){
                            if(selectedStudent.id==curStudent.id){
                                itr.remove();
                                // The entry is gone, so the remaining class students need not be
                                // compared with it.
                                break;
                            }
                        }
                    }
                }
            }




            // Step 2 appends the group's students to this class's list, creating the list if
            // absent; the isSelectedByCurrentClazz test skips an id already added here.
            for (int i = 0; i < group.students.size(); i++) {
                Student student = group.students.get(i);
                if(!isSelectedByCurrentClazz(group.id,student.id)){
                    ArrayList<Student> currentStudents = selectedStudentMap.get(group.id);
                    if(null==currentStudents){
                        currentStudents=new ArrayList<Student>();
                        selectedStudentMap.put(group.id,currentStudents);
                    }
                    currentStudents.add(student);
                }
            }

            selectStudentActivity.updateTotalTextView();
            notifyDataSetChanged();
        }
    }

    /**
     * Sums list sizes over all classes, so the result counts selected entries; lists that
     * isListEmpty reports as empty add nothing.
     */
    public int getStudentCount(){
        int leng =0;
        Iterator<Map.Entry<Integer, ArrayList<Student>>> iterator= selectedStudentMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer, ArrayList<Student>> entry = iterator.next();
            ArrayList<Student> selectedStudents =entry.getValue();
            if(!DataUtils.isListEmpty(selectedStudents)){
                leng=leng+selectedStudents.size();
            }
        }
        return leng;
    }


    public void removeByIdFromCurrentClazz(int groupId, int studentId) {
        ArrayList<Student> currentStudents = selectedStudentMap.get(groupId);
        if (!DataUtils.isListEmpty(currentStudents)) {
            for (Student s : currentStudents) {
                if (s.id == studentId) {
                    currentStudents.remove(s);
                    // Leaving right after the removal matters, since going on with a for-each over
                    // a list just changed would throw ConcurrentModificationException.
                    break;
                }
            }
        }

    }

    /**
     * Answers whether the id is selected under any class; the limit checks use it so an already
     * chosen student does not count as an addition.
     */
    public boolean isSelected(int studentId) {

        Iterator<Map.Entry<Integer, ArrayList<Student>>> iterator= selectedStudentMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer, ArrayList<Student>> entry = iterator.next();
            ArrayList<Student> selectedStudents =entry.getValue();
            if(!DataUtils.isListEmpty(selectedStudents)){
                for (Student s : selectedStudents) {
                    if (s.id == studentId) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public void removeByIdFromAnotherClazz(int groupId, int studentId) {

        // Removes the first entry with studentId from each class list other than groupId; the
        // Integer key is unboxed for the comparison.
        Iterator<Map.Entry<Integer, ArrayList<Student>>> iterator= selectedStudentMap.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<Integer, ArrayList<Student>> entry = iterator.next();
		    if (groupId!=entry.getKey()) {
                ArrayList<Student> selectedStudents =entry.getValue();
                if(!DataUtils.isListEmpty(selectedStudents)){
                    for (Iterator<Student> itr = selectedStudents.iterator(); itr.hasNext();) {
                        Student selectedStudent = itr.next();
                        if(selectedStudent.id==studentId){
                            itr.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return clazzes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A class with a null students list shows no children.
        if (clazzes.get(groupPosition).students == null) {
            return 0;
        }
        return clazzes.get(groupPosition).students.size();
    }

    @Override
    public Clazz getGroup(int groupPosition) {
        return clazzes.get(groupPosition);
    }

    @Override
    public Student getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).students.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ClazzViewHolder groupViewHolder = null;
        Clazz group = getGroup(groupPosition);
        // Records the expanded state on the Clazz itself, so the header can show or hide its
        // buttons.
        group.isExpanded = isExpanded;
        if (convertView == null) {
            groupViewHolder = new ClazzViewHolder();
            convertView = inflater.inflate(R.layout.te_item_booklesson, null);
            groupViewHolder.group = (TextView) convertView.findViewById(R.id.item_booklesson_title);
            groupViewHolder.arrow = (ImageView) convertView.findViewById(R.id.ietm_booklesson_arrow);
            groupViewHolder.selectAll = (RelativeLayout) convertView.findViewById(R.id.item_select_all);
            groupViewHolder.checkedAll = (TextView) convertView.findViewById(R.id.allclear_btn);
            groupViewHolder.clearAll = (TextView) convertView.findViewById(R.id.allselect_btn);
            // Setting even a null listener makes the bar clickable in Android, so taps on its
            // empty area stop there instead of reaching the group row.
            groupViewHolder.selectAll.setOnClickListener(null);

            // Both header buttons share one listener, which tells them apart by view id.
            groupViewHolder.checkedAll.setOnClickListener(allSelectListener);
            groupViewHolder.clearAll.setOnClickListener(allSelectListener);


            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (ClazzViewHolder) convertView.getTag();
        }
        // Rebound on every call, so a recycled header's buttons act on the class now shown.
        groupViewHolder.clazz = group;
        // The arrow's selected state and the select-all bar follow expansion, so the buttons are
        // only reachable while the group is open.
        if (group.isExpanded) {
            groupViewHolder.arrow.setSelected(true);
            groupViewHolder.selectAll.setVisibility(View.VISIBLE);
        } else {
            groupViewHolder.arrow.setSelected(false);
            groupViewHolder.selectAll.setVisibility(View.GONE);
        }
        groupViewHolder.group.setText(group.info);
        return convertView;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        StudentViewHolder childViewHolder = null;
        Student child = getChild(groupPosition, childPosition);
        Clazz clazz = getGroup(groupPosition);
        // 如果没有convertView，需要手动填充一个，findViewById并且设置tag，否则可以直接使用
        if (convertView == null) {
            childViewHolder = new StudentViewHolder();
            convertView = inflater.inflate(R.layout.te_item_booktopic, null);
            // 设置convertView的tag，将布局元素的引用保存到holder中，childViewHolder中不止一个元素，所以我们把他封装在一个对象中，方便快捷。
            convertView.setOnClickListener(studentClickListener);
            // The row layout's type view is hidden in this list.
            convertView.findViewById(R.id.item_booktopic_type).setVisibility(View.GONE);
            childViewHolder.studentNameTextView = (TextView) convertView.findViewById(R.id.item_booktopic_textview);
            childViewHolder.childCheckbox = (CheckBox) convertView.findViewById(R.id.item_booktopic_checkbox);
            childViewHolder.topDivider = convertView.findViewById(R.id.item_booktopic_topdivider);
            childViewHolder.studentDivider = (ImageView) convertView.findViewById(R.id.item_booktopic_divider);


            convertView.setTag(childViewHolder);
        } else {
            // 注意这里，如果有convertView，直接通过Tag来取出保存的引用对象，而不是通过findViewById来取得元素引用。
            childViewHolder = (StudentViewHolder) convertView.getTag();
        }

        // Rebinding student and class on every call keeps a recycled row's click listener pointed
        // at the student now shown.
        childViewHolder.student = child;
        childViewHolder.clazz = clazz;

        // The top divider shows only above the first child, and the bottom divider is hidden for
        // the last child.
        if (childPosition == 0) {
            childViewHolder.topDivider.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.topDivider.setVisibility(View.GONE);
        }

        if (isLastChild) {
            childViewHolder.studentDivider.setVisibility(View.GONE);
        } else {
            childViewHolder.studentDivider.setVisibility(View.VISIBLE);
        }

        // Checked only when selected under this same class; a student chosen under another class
        // shows unchecked here.
        childViewHolder.childCheckbox.setChecked(isSelectedByCurrentClazz(clazz.id, child.id));
        childViewHolder.studentNameTextView.setText(getChild(groupPosition, childPosition).name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Returning false keeps the list's own child selection out of the way; toggling happens in
        // studentClickListener.
        return false;
    }

    /**
     * Header holder kept as the group row's tag; clazz is what the select-all listener acts on.
     */
    public final class ClazzViewHolder {
        public ImageView arrow;
        public TextView group, checkedAll, clearAll;
        public RelativeLayout selectAll;
        public Clazz clazz;
    }

    /**
     * Child holder kept as the row's tag; student and clazz are read by studentClickListener.
     */
    public final class StudentViewHolder {
        public TextView studentNameTextView;
        public CheckBox childCheckbox;
        public View topDivider;
        public ImageView studentDivider;
        public Student student;
        public Clazz clazz;
    }


}
