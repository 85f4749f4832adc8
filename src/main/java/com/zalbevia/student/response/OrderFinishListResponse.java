/*
 * Pairs StudentOrder entries with a separately stored totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.StudentOrder;

import java.util.List;

public class OrderFinishListResponse extends BaseResponse{
    public int totalCount;
    public List<StudentOrder> studentOrderList;
}
