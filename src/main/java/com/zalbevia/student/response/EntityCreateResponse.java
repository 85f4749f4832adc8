/*
 * Holds one long id, which reads 0 if never assigned.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class EntityCreateResponse extends BaseResponse {

    public long id;

}
