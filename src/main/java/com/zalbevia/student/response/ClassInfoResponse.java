/*
 * Wraps one Clazz object in the public clazz field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Clazz;

public class ClassInfoResponse extends BaseResponse {

    public Clazz clazz;

}
