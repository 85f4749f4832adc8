/*
 * Teacher's rejection of a student answer by studentAnswerId. Every field is boxed or a reference,
 * so unset values stay null.
 */
package com.zalbevia.teacher.response.vo;

import java.util.List;

public class RejectAnswer {

    public static final byte TYPE_MARK = 1;

    public Long studentAnswerId;
    public Integer score;
    public String comment;
    public String audioName;
    public Integer length;
    public List<Byte> markTypes;
    public Boolean deleteAudio;
}
