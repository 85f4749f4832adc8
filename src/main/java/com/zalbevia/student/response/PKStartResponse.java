/*
 * Wraps the list of usable StackedItem entries.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StackedItem;

import java.util.List;

public class PKStartResponse extends BaseResponse {
    public List<StackedItem> usableItems;
}
