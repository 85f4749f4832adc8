/*
 * Gathers a small icon image URL, FocusPicture entries and BookSection entries; the two lists are
 * independent, and either stays null until assigned.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.BookSection;
import com.zalbevia.student.response.vo.FocusPicture;

import java.util.List;

public class NewBookHomeResponse extends BaseResponse{
    public String classSmallIconImageUrl;
    public List<FocusPicture> focusPictureList;
    public List<BookSection> bookSections;
}
