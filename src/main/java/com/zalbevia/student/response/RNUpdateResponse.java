/*
 * Holds three flags and an RNUpdateLog; the flags are independent booleans that read false until
 * assigned.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.RNUpdateLog;

public class RNUpdateResponse extends BaseResponse{

    //是否有新的更新
    public boolean hasUpdate;

    //是否强制更新
    public boolean forceUpdate;

    //是否前台WIFI状态下预加载Bundle
    public boolean shouldPreload;

    public RNUpdateLog rnUpdateLog;

}
