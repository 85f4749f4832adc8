/*
 * Returns the id of a newly created entity. The no-arg constructor leaves the id at 0.
 */
package com.zalbevia.teacher.response.vo.qb_question.response;

public class EntityCreateResponse {

    private long id;

    /**
     * The int argument is widened to the long field.
     */
    public EntityCreateResponse(int id) {
        this.id = id;
    }

    public EntityCreateResponse() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
