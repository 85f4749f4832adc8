/*
 * Checked-hierarchy error from the BaseException family that always carries code 5000 with the
 * given message.
 */
package com.zalbevia.teacher.exception;

import com.zalbevia.teacher.network.BaseException;

public class TencentCloudException extends BaseException {
    /**
     * The name is used as it stands; it is the only code this exception passes to BaseException.
     */
    public static final int ALIYUN_ERROR_CODE = 5000;

    public TencentCloudException(String message) {
        super(ALIYUN_ERROR_CODE, message);
    }
}
