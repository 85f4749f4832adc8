/*
 * Carries a Medal list with totalCount and unlockCount; both ints are stored rather than computed,
 * so nothing here ties unlockCount to totalCount.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Medal;

import java.util.List;

public class MyMedalListResponse extends BaseResponse{
    public int totalCount;
    public int unlockCount;
    public List<Medal> medalList;
}
