/*
 * Holds BookTag entries in a concrete ArrayList field named tags.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.BookTag;

import java.util.ArrayList;

public class BookTagListResponse extends BaseResponse{
    public ArrayList<BookTag> tags;
}
