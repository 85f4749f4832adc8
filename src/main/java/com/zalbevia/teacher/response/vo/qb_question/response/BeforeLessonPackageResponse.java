/*
 * Wraps one BeforeLessonPackage behind a getter and setter. The field stays null until it is set,
 * so readers must handle a null package.
 */
package com.zalbevia.teacher.response.vo.qb_question.response;

import com.zalbevia.teacher.response.vo.qb_question.structures.BeforeLessonPackage;

public class BeforeLessonPackageResponse {

    private BeforeLessonPackage beforeLessonPackage;

    public BeforeLessonPackage getBeforeLessonPackage() {
        return beforeLessonPackage;
    }

    public void setBeforeLessonPackage(BeforeLessonPackage beforeLessonPackage) {
        this.beforeLessonPackage = beforeLessonPackage;
    }
}
