/*
 * Carries book home content as a list of BookTag entries and a list of FocusPicture entries.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.BookTag;
import com.zalbevia.student.response.vo.FocusPicture;

import java.util.List;

public class BookHomeResponse extends BaseResponse {

    public List<BookTag> bookTags;

    public List<FocusPicture> focusPictureList;


}
