/*
 * Wraps a list of FocusPicture entries.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.FocusPicture;

import java.util.List;

public class StudentDiscoverResponse extends BaseResponse{

    public List<FocusPicture> focusPictureList;
}
