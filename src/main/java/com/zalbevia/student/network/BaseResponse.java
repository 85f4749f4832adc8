/*
 * Base for parsed server responses and for BaseException, so both can carry medals unlocked by the
 * call.
 */
package com.zalbevia.student.network;

import com.zalbevia.student.response.vo.Medal;

import java.util.List;

/**
 * 基础的Response与Exception混合出来的
 */
public class BaseResponse {
    public List<Medal> unlockMedals;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "unlockMedals=" + unlockMedals +
                '}';
    }
}
