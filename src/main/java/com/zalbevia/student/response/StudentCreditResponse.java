/*
 * Holds the credit as a long, unlike the int credit fields in other responses.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class StudentCreditResponse extends BaseResponse{
    public long credit;
}
