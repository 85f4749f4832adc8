/*
 * Holds the long id of a created entity; the int constructor widens its argument, so ids above int
 * range must go through setId.
 */
package com.zalbevia.student.response.vo.qb_question.response;

public class EntityCreateResponse {
    private long id;

    public EntityCreateResponse(int id) {
        this.id = id;
    }

    public EntityCreateResponse(){};

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
