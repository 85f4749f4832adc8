/*
 * Adds a launcher for StudentHwCoverActivity's subclass: it passes type 1, the student homework as
 * a JSON string and the next student homework id as intent extras, then starts the activity from
 * the given context.
 */
package com.zalbevia.teacher.activity.hw;

import android.content.Context;
import android.content.Intent;

import com.zalbevia.teacher.response.vo.StudentHomework;
import com.zalbevia.student.utils.DataUtils;

public class StudentHwCoverActivityMultiTask extends StudentHwCoverActivity {

    public static void Start(Context mContext, StudentHomework homework, Long nextStudentHwId) {
        Intent intent = new Intent(mContext, StudentHwCoverActivityMultiTask.class);
        intent.putExtra("INTENT_TYPE", 1);
        intent.putExtra("INTENT_STUDENT_HOMEWORK", DataUtils.Obj2JsonStr(homework));
        intent.putExtra("INTENT_NEXT_STUDENT_HW_ID", nextStudentHwId);
        mContext.startActivity(intent);
    }
}
