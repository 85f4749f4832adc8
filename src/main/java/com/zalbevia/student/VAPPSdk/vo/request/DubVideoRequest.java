/*
 * Request pairing a source video path with a list of Question items used as audio entries.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import com.zalbevia.student.response.vo.Question;

import java.util.List;

public class DubVideoRequest extends BaseVappRequest{
    public String srcVideoPath;

    public List<Question> audioItemList;
}
