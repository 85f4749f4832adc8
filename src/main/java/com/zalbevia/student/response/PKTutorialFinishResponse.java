/*
 * Carries one int credit value.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class PKTutorialFinishResponse extends BaseResponse {

    public int credit;
}
