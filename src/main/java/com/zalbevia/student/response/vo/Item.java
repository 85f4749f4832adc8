package com.zalbevia.student.response.vo;

/**
 * Describes an inventory item using byte codes for type, category, expiry, inventory stacking and
 * time use, each drawn from the constant groups declared here.
 */
public class Item {

    /**
     * Values for the type field.
     */
    public static final byte TYPE_EQUIPMENT = 1;
    public static final byte TYPE_CONSUMABLE = 2;
    public static final byte TYPE_NONCONSUMABLE = 3; // 不会无限堆叠的特定持续时间效果

    /**
     * Values for category.
     */
    public static final byte CATEGORY_CARD = 1;                     // 卡片
    public static final byte CATEGORY_PORTRAIT_FRAME = 2;         // 头像框

    /**
     * Values for expireType.
     */
    public static final byte EXPIRE_TYPE_PERMANENT = 1;         //  永久有效
    public static final byte EXPIRE_TYPE_TIMING = 2;            //  有限期有效

    /**
     * Values for useTimingType.
     */
    public static final byte USE_TIMING_TYPE_ALL_TIME = 1;              //  追加的时间消耗的是全时间
    public static final byte USE_TIMING_TYPE_SEASON_ACTIVE = 2;         //  追加的时间消耗的是赛季活跃时间
    public static final byte USE_TIMING_TYPE_IN_GAME = 3;               //  追加的时间消耗的是在游戏时间

    /**
     * Values for stackInInventoryType.
     */
    public static final byte STACK_IN_INVENTORY_TYPE_STACK = 1;     //  库存，可以堆叠
    public static final byte STACK_IN_INVENTORY_TYPE_DO_NOT_STACK = 2;       //  库存，不可堆叠

    public long id;
    public String identity;
    public byte type;
    public byte category;        //  道具种类
    public String name;
    public String summary;
    public String description;
    public String imageUrl;
    public long expireMillis;
    public byte expireType;
    public byte stackInInventoryType;
    /**
     * Declared as an int although its constants are bytes, so a byte constant widens to int when
     * assigned or compared.
     */
    public int useTimingType; // expireType=2时有效
}
