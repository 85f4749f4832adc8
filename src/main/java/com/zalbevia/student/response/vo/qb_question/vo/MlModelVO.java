/*
 * Id, name and model file URL behind plain getters and setters. The id is a primitive long, so an
 * unset id reads 0, while an unset name or url reads null.
 */
package com.zalbevia.student.response.vo.qb_question.vo;

/**
 * A recognition model a question uses; url points at the model file.
 */
public class MlModelVO extends BaseVO {

    private long id;
    private String name;
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
