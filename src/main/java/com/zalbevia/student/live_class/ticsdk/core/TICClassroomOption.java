/*
 * Holds the single classroom option, with a setter that returns this for chaining.
 */
package com.zalbevia.student.live_class.ticsdk.core;

/**
 * Options for entering a classroom with TICManager.login. The class id is the TRTC room id and,
 * as a string, the id of the classroom's IM group.
 */
public class TICClassroomOption {

    /**
     * -1 marks an id that was never set; login rejects any negative id.
     */
    private long classId = -1;

    public long getClassId() {
        return classId;
    }

    public TICClassroomOption setClassId(long classId) {
        this.classId = classId;
        return this;
    }
}
