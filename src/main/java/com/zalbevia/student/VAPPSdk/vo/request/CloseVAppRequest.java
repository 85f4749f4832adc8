/*
 * Close request: routePage is a string whose named values are PAGE_TAB and PAGE_PREVIOUS, and
 * extraEvent may carry an event.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import com.zalbevia.student.VAPPSdk.vo.ExtraEvent;

public class CloseVAppRequest extends  BaseVappRequest{

    public static final  String PAGE_TAB="page_tab";
    public static final  String PAGE_PREVIOUS="page_previous";

    public String routePage;
    public ExtraEvent extraEvent;
}
