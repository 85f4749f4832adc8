/*
 * Wraps one BookSection object in the public bookSection field.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.BookSection;

public class BookSectionDetailResponse extends BaseResponse {

    public BookSection bookSection;

}
