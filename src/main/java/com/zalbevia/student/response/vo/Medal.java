package com.zalbevia.student.response.vo;

/**
 * Describes a medal with separate image URLs for the unlocked and locked states, a credit value, a
 * tip and whether the medal is unlocked.
 */
public class Medal {

    public int id;
    public String name;
    public String imageUnlockedUrl;//点亮状态
    public String imageLockedUrl;  //未点亮状态

    public long createTime; //created time

    public int credit;

    public String tip;
    public boolean unlocked;

    /**
     * Wraps string fields in single quotes. String concatenation renders an unset field as the
     * text null, so an unset name prints as name='null'.
     */
    @Override
    public String toString() {
        return "Medal{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", imageUnlockedUrl='" + imageUnlockedUrl + '\'' +
                ", imageLockedUrl='" + imageLockedUrl + '\'' +
                ", createTime=" + createTime +
                ", credit=" + credit +
                ", tip='" + tip + '\'' +
                ", unlocked=" + unlocked +
                '}';
    }
}
