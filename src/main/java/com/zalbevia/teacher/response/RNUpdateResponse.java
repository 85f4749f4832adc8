/*
 * Response with three update flags and an RNUpdateLog; every flag reads false when unset.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.RNUpdateLog;

public class RNUpdateResponse extends BaseResponse {
    public boolean forceUpdate;
    public boolean hasUpdate;
    public boolean shouldPreload;
    public RNUpdateLog rnUpdateLog;
}
