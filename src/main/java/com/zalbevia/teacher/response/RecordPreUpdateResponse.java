/*
 * Response bundling one Liveroom held as recordVideo with tag, organization, show type and class
 * lists, the same lists as LiveroomPreCreateResponse without its cover URLs and hint.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.teacher.response.vo.LiveroomTag;
import com.zalbevia.teacher.response.vo.Organization;

import java.util.List;

public class RecordPreUpdateResponse extends BaseResponse {
    public Liveroom recordVideo;

    public List<LiveroomTag> liveroomTags;

    public List<Organization> orgs;
    /**
     * Byte elements, so match them with byte values rather than int literals.
     */
    public List<Byte> showTypes;
    public List<Clazz> classes;
}
