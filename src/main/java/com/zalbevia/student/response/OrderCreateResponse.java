/*
 * Wraps one StudentOrder in a BaseResponse subclass.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentOrder;

public class OrderCreateResponse extends BaseResponse {
    public StudentOrder studentOrder;
}
