/*
 * Response supplying several lists: cover URL strings, LiveroomTag, Organization, Byte show type
 * codes and Clazz, plus a hint string.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.LiveroomTag;
import com.zalbevia.teacher.response.vo.Organization;

import java.util.List;

public class LiveroomPreCreateResponse extends BaseResponse {
    public List<String> defaultCoverUrls;
    public List<LiveroomTag> liveroomTags;

    public List<Organization> orgs;
    /**
     * Byte elements, so contains() needs a byte or Byte argument; an int literal boxes to Integer
     * and never matches.
     */
    public List<Byte> showTypes;
    public List<Clazz> classes;

    public String hintText;
}
