/*
 * Requests a payment whose type is PAY_TYPE_WX or PAY_TYPE_ALI.
 */
package com.zalbevia.teacher.VAPPSdk.vo.request;

/**
 * 支付请求
 */
public class PayRequest extends BaseVappRequest {

    public static final String PAY_TYPE_WX = "vapp_pay_wx";

    public static final String PAY_TYPE_ALI = "vapp_pay_ali";

    public String type;


}
