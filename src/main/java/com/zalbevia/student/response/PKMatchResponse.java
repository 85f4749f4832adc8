/*
 * Wraps one Battle in a BaseResponse subclass.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Battle;

public class PKMatchResponse extends BaseResponse {
    public Battle battle;

}
