/*
 * Response pairing a list of Organization entries with one Clazz held in studentSubmitClass.
 */
package com.zalbevia.teacher.response;

import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.teacher.response.vo.Organization;

import java.util.List;

public class HwHomeResponse extends BaseResponse {

    public List<Organization> orgList;
    public Clazz studentSubmitClass;
}
