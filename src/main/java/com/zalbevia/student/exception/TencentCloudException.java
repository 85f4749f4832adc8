/*
 * BaseException subclass that always carries the fixed code 10001 with the caller's message.
 */
package com.zalbevia.student.exception;

import com.zalbevia.student.network.BaseException;

public class TencentCloudException extends BaseException {


    public static final int TENCENT_ERROR_CODE = 10001;

    public TencentCloudException(String message) {
        super(TENCENT_ERROR_CODE, message);
    }
}
