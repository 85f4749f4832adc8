/*
 * Carries an encouragement text, a boxed credit that can be null, and a creditName.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

public class CreditResponse extends BaseResponse {
    public String encourageText; //鼓励语句
    public Integer credit; //学分数
    public String creditName;

}
