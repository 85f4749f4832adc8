/*
 * Wraps one BeforeLessonPackage as a reply body; the getter returns whatever
 * setBeforeLessonPackage last stored, or null if it was never called.
 */
package com.zalbevia.student.response.vo.qb_question.response;

import com.zalbevia.student.response.vo.qb_question.structures.BeforeLessonPackage;

public class BeforeLessonPackageResponse {
    private BeforeLessonPackage beforeLessonPackage;

    public BeforeLessonPackage getBeforeLessonPackage() {
        return beforeLessonPackage;
    }

    public void setBeforeLessonPackage(BeforeLessonPackage beforeLessonPackage) {
        this.beforeLessonPackage = beforeLessonPackage;
    }
}
