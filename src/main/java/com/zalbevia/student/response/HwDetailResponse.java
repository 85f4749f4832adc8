/*
 * Pairs one Homework with the hwChecksum string, the same pairing HwInfoResponse carries alongside
 * its student data.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.response.vo.Homework;

public class HwDetailResponse extends BaseResponse{
    public String hwChecksum;
    public Homework homework;
}
