/*
 * Shows lessons as checkable rows and reads back the current selection from the adapter's data.
 * Each helper walks getData() in order, looks only at lesson.isChecked, and returns a fresh
 * result, so every call reflects the flags as they stand at that moment.
 */
package com.zalbevia.teacher.adapter.qb;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Lesson;

import java.util.ArrayList;
import java.util.List;

public class QBSelectLessonAdapter extends BaseQuickAdapter<Lesson, BaseViewHolder> {

    public QBSelectLessonAdapter(int layoutResId, List<Lesson> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Lesson item) {
        helper.setText(R.id.item_lesson_title, item.info);
        // The checkbox only mirrors the flag. Whatever toggles isChecked must also refresh the row
        // for the box to change.
        helper.setChecked(R.id.item_lesson_cb,item.isChecked);
    }


    /**
     * Keeps list order and returns an empty list when nothing is checked.
     */
    public ArrayList<Integer> getCheckedLessonIds() {
        ArrayList<Integer> checkedLessonIds = new ArrayList<>();
        List<Lesson> lessons = getData();
        for (int i = 0; i < lessons.size(); i++) {
            Lesson lesson = lessons.get(i);
            if (lesson.isChecked) {
                checkedLessonIds.add(lesson.id);
            }
        }
        return checkedLessonIds;
    }

    /**
     * Returns the same Lesson objects, not copies, so edits to them show up in the adapter's data.
     */
    public List<Lesson> getCheckedLessonList() {
        ArrayList<Lesson> lessonArrayList = new ArrayList<>();
        List<Lesson> lessons = getData();
        for (int i = 0; i < lessons.size(); i++) {
            Lesson lesson = lessons.get(i);
            if (lesson.isChecked) {
                lessonArrayList.add(lesson);
            }
        }
        return lessonArrayList;
    }

    /**
     * Sums qbQuestionCount over the checked lessons. For example, checked lessons with 5 and 7
     * questions give 12, and no checked lessons give 0.
     */
    public int getCheckQuestionCount(){
        int checkQuestionCount=0;
        List<Lesson> lessons = getData();
        for (int i = 0; i < lessons.size(); i++) {
            Lesson lesson = lessons.get(i);
            if (lesson.isChecked) {
              checkQuestionCount+=lesson.qbQuestionCount;
            }
        }
        return checkQuestionCount;
    }



}
