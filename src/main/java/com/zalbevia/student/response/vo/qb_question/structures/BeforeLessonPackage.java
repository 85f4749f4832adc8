/*
 * A before-lesson package is an ordered list of BeforeLessonPackageGroup entries; the list is null
 * until setGroups is called.
 */
package com.zalbevia.student.response.vo.qb_question.structures;

import java.util.List;

public class BeforeLessonPackage extends BaseStructure {
    private List<BeforeLessonPackageGroup> groups;

    public List<BeforeLessonPackageGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<BeforeLessonPackageGroup> groups) {
        this.groups = groups;
    }
}
