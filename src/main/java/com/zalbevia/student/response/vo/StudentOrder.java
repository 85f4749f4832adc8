/*
 * Describes a student's purchase order, such as a VIP purchase, with prices as BigDecimal, a
 * payment channel code, a status code and the time of each stage. isPaid, isRefunded and
 * isRefundable are boxed and may be null, while the long timestamps default to 0.
 */
package com.zalbevia.student.response.vo;

import java.math.BigDecimal;

public class StudentOrder {
    public static final byte TYPE_VIP = 1;

    public static final byte PAYMENT_TYPE_NONE = 0;

    public static final byte PAYMENT_TYPE_ALIPAY = 1;

    public static final byte PAYMENT_TYPE_WXPAY = 2;

    public static final byte PAYMENT_TYPE_APPLE_IAP = 3;

    // 待支付
    public static final byte STATUS_NEED_TO_PAY = 1;

    // 退款中
    public static final byte STATUS_REFUNDING = 6;

    public static final byte STATUS_CLOSED = 21;

    public static final byte STATUS_FINISHED = 20;

    public static final byte STATUS_REFUNDED = 22;

    public int id;

    public String serialNumber;

    public int studentId;

    public byte type;

    public int vipPriceId;

    public BigDecimal totalPrice;

    public BigDecimal paidPrice;

    public byte paymentType;

    public String title;

    public int quantity;

    public byte status;

    public Boolean isPaid;

    public Boolean isRefunded;

    public Boolean isRefundable;

    public int VIPDays;

    public long createTime;

    public long paymentTime;

    public long finishTime;

    public long refundTime;

    public BigDecimal refundPrice;

    /**
     * Unlike the other times, which are long values, closeTime is a String.
     */
    public String closeTime;

    // 苹果的交易ID
    public String appleTransactionId;
}
