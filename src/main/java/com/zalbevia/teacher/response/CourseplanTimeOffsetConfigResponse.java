/*
 * Identifies an organization and a course plan by long ids and gives them three
 * ModuleTypeTimeOffset settings, one each for preview, review and exam, each null until set.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.courseplan.ModuleTypeTimeOffset;

public class CourseplanTimeOffsetConfigResponse extends BaseResponse {

    public long orgId;
    public long courseplanId;

    public ModuleTypeTimeOffset previewConfig;     // 预习配置
    public ModuleTypeTimeOffset reviewConfig;      // 复习配置
    public ModuleTypeTimeOffset examConfig;        // 考试配置

}
