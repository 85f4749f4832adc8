/*
 * Response bundling a teacher's profile with organization, focus pictures, micro-lesson cover
 * URLs, a reconnect liveroom and the last changelog version, all as public fields with no logic.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.FocusPicture;
import com.zalbevia.teacher.response.vo.Liveroom;
import com.zalbevia.teacher.response.vo.Organization;
import com.zalbevia.teacher.response.vo.Teacher;

import java.util.List;

public class TeacherInfoResponse extends BaseResponse {
    public Teacher teacher;
    public Organization organization;
    public List<FocusPicture> focusPictureList;
    public List<String> microLessonCoverUrlList;
    /**
     * Primitive boolean, so it reads false whenever nothing assigns it.
     */
    public boolean showCourseEntrance;
    public Liveroom reconnectLiveroom;
    public String lastChangelogVersion;
}
