/*
 * One VIP price option: days granted, original and actual price, WeChat and Alipay prices, an
 * Apple product id, a discount flag and status, with amounts as BigDecimal.
 */
package com.zalbevia.student.response.vo;

import java.math.BigDecimal;

public class VIPPrice {
    public int id;
    public int VIPDays;
    public BigDecimal originPrice;
    public boolean hasDiscount;
    public BigDecimal actualPrice;
    public String type; // 这个是按什么档来划分的
    public String name;
    public BigDecimal wechatPrice;
    public BigDecimal alipayPrice;
    public String appleProductId;
    public byte status;
    public long createTime;
}
