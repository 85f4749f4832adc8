package com.zalbevia.student.response.vo;

public class CommodityDetails {

     /**
      * Key whose value is EXCHANGE_ALL_TIME or EXCHANGE_SEASON_ACTIVE.
      */
     public static final String KEY_EXCHANGETIMING="exchangeTiming"; // 兑换频率
    //  "all_time"//不限时长 "season_active"//每赛季开始时限购
    public static final String EXCHANGE_ALL_TIME="all_time";
    public static final String EXCHANGE_SEASON_ACTIVE="season_active";


    public String picture; // 图片
    /**
     * Sent as a string, while primeCost is a long amount in fen.
     */
    public String creditValue; // 学币价格
    public long primeCost; //真实价格 分
    public int commodityId; // 商品Id
    public String commodityName; // 商品名称
    public String summary; // 商品详情
    public String provider; // 商品来源
    public String clientParams; // 一些参数
    public long exchangedNums; // 已兑换的数量
    /**
     * A value of -1 means unlimited, so check for it before subtracting or comparing stock.
     */
    public long stock; // 现有库存 -1时表示无限库存
    /**
     * Boxed, so it may be null as well as 0, 1 or 2.
     */
    public Byte status; // 商品状态 0 初始化 1 在售 2 下架
    public String companyName; // 商品所属公司名称
    public String commodityCode; // 编码
    public boolean showStudentStock; // 是否显示学生可兑换剩余 -1时无限库存
    public String tag; // 商品备注
    public String orgName; // 校区名称

}
