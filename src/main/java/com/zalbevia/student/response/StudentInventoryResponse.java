/*
 * Wraps a list of StackedItem entries, the same item type PKStartResponse uses.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StackedItem;

import java.util.List;

public class StudentInventoryResponse extends BaseResponse {
    public List<StackedItem> stackedItems;


}
