/*
 * Asks to close a VApp page, naming in routePage where to go next and optionally carrying an
 * ExtraEvent.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

import com.zalbevia.teacher.VAPPSdk.vo.ExtraEvent;

public class CloseVAppRequest extends BaseVappRequest {

    public static final String PAGE_TAB = "page_tab";

    public static final String PAGE_PREVIOUS = "page_previous";

    public static final String PAGE_HW_PUBLISH_HOME = "page_hw_publish_home";

    /**
     * Stays null unless set; holds the type and details defined by ExtraEvent.
     */
    public ExtraEvent extraEvent;

    // page_tab, page_previous,app直播间关闭,internalScan
    public String routePage;
}
