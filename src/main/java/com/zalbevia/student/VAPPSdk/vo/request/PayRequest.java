/*
 * Payment request: type holds PAY_TYPE_WX or PAY_TYPE_ALI, and each type has its own precreate
 * response field, so the field that does not match the type can stay null.
 */
package com.zalbevia.student.VAPPSdk.vo.request;

import com.zalbevia.student.response.AliPayPrecreateResponse;
import com.zalbevia.student.response.WxPayPreCreateResponse;

public class PayRequest extends BaseVappRequest {
    public static final String PAY_TYPE_WX = "vapp_pay_wx";
    public static final String PAY_TYPE_ALI = "vapp_pay_ali";

    public String type;
    public WxPayPreCreateResponse wxPayPreCreateResponse;
    public AliPayPrecreateResponse aliPayPrecreateResponse;
}
