/*
 * Carries top-level payment fields (app_id, method, charset, timestamp, version, notify_url, sign
 * and sign_type) around a nested BizContent, plus a signedStr string.
 */
package com.zalbevia.student.response;

import com.zalbevia.student.network.BaseResponse;

import java.math.BigDecimal;

public class AliPayPrecreateResponse extends BaseResponse {

    public BizContent biz_content;

    public String charset;

    public String method;

    public String sign;

    public String sign_type;

    public String app_id;

    public String product_code;

    public String notify_url;

    public String timestamp;

    public String version;

    public String signedStr;

    /**
     * Amounts use BigDecimal, so two-decimal values such as 0.10 are held exactly rather than as
     * binary doubles.
     */
    public static class BizContent{
        public String buyer_id; //买家的支付宝唯一用户号（2088开头的16位纯数字）。
        public String out_trade_no;//商户订单号
        public String subject;//订单标题商品的标题/交易标题/订单标题/订单关键字等。 注：使用特殊字符可能导致支付失败。可用下划线代替
        public BigDecimal total_amount;//该笔退款所对应的交易的订单金额
        public BigDecimal refund_amount;//需要退款的金额，该金额不能大于订单金额,单位为元，支持两位小数
        public String body;//订单描述
        public String timeout_express;//该笔订单允许的最晚付款时间
    }









}
