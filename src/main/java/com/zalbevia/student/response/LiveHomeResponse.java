/*
 * Holds the class list plus extra live rooms, with moreLiveroomCount kept apart from the size of
 * moreLiverooms.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Clazz;
import com.zalbevia.student.response.vo.Liveroom;

import java.util.List;

public class LiveHomeResponse extends BaseResponse{
    public List<Clazz> classes;
    public List<Liveroom> moreLiverooms;
    public int moreLiveroomCount;
}
