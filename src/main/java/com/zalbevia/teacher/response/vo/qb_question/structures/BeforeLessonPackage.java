/*
 * Wraps an ordered list of BeforeLessonPackageGroup entries. The list is stored as given and is
 * null until set.
 */
package com.zalbevia.teacher.response.vo.qb_question.structures;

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
