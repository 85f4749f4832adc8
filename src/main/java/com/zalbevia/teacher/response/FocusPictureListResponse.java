/*
 * Response holding a list of FocusPicture entries together with an integer setting type.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.FocusPicture;

import java.util.List;

public class FocusPictureListResponse extends BaseResponse {
    /**
     * Plain int, so it reads 0 when no value was assigned.
     */
    public int focusPictureSettingType;
    public List<FocusPicture> focusPictureList;
}
