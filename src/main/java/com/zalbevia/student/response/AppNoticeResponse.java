/*
 * Wraps a single AppNotice object in its one public field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.AppNotice;

public class AppNoticeResponse extends BaseResponse {

    public AppNotice appNotice;

}
