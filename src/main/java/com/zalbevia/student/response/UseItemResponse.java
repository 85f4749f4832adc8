/*
 * A response that adds only a toast text to the BaseResponse fields.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class UseItemResponse extends BaseResponse {
    public String toast;
}
