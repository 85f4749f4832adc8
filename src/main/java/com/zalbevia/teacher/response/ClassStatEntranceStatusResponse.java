/*
 * Extends BaseResponse with one boolean flag, false unless set.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;

public class ClassStatEntranceStatusResponse extends BaseResponse {

    public boolean teacherStatEntranceOpen;

}
