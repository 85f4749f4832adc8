/*
 * Carries one int inventoryItemCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class StudentInventoryEntranceResponse extends BaseResponse {
    public int inventoryItemCount;
}
