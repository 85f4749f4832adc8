/*
 * Keeps badge records in a persistent preference store and derives badge counts and red-dot
 * visibility from them. Each record is stored under the key
 * "BADGE_INFO_<position>_<type>_<related|unrelated>". Type 2 records supply counts and type 1
 * records drive the red dot, and a record counts only while its isConsume flag is false. For
 * related records the lookups also descend into the child positions listed in badgeTreeHashMap, so
 * a tree position sums or checks its children too. saveBadge writes incoming records and merges
 * unconsumed counts, while changeBadgeState marks a position's own records consumed.
 */
package com.zalbevia.student.utils;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.response.vo.Badge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class BadgeUtils {
    /**
     * Maps a tree position to its child positions. Position 2 has no children, and no child listed
     * here is itself a key, so the recursive lookups below stop after one level.
     */
    public static final HashMap<Byte, ArrayList<Byte>> badgeTreeHashMap;
    /**
     * Turns Badge.isRelated into the last segment of a preference key; for example position 3,
     * type 2, related gives "BADGE_INFO_3_2_related".
     */
    public static final HashMap<Boolean, String> relateKeyMap;

    static {
        badgeTreeHashMap = new HashMap<>();
        relateKeyMap = new HashMap<>();

        ArrayList<Byte> huoliArrayList = new ArrayList<>(Arrays.asList((byte) 5, (byte) 6, (byte) 7, (byte) 8, (byte) 9, (byte) 19, (byte) 24));
        badgeTreeHashMap.put((byte) 1, huoliArrayList);

        ArrayList<Byte> yinghe = new ArrayList<>();
        badgeTreeHashMap.put((byte) 2, yinghe);

        ArrayList<Byte> donaoArrayList = new ArrayList<>(Arrays.asList((byte) 11, (byte) 12, (byte) 13, (byte) 23));
        badgeTreeHashMap.put((byte) 3, donaoArrayList);

        ArrayList<Byte> jianshenArrayList = new ArrayList<>(Arrays.asList((byte) 14, (byte) 15, (byte) 16, (byte) 17, (byte) 18, (byte) 20, (byte) 22));
        badgeTreeHashMap.put((byte) 4, jianshenArrayList);


        relateKeyMap.put(true, "related");
        relateKeyMap.put(false, "unrelated");
    }

    /**
     * 返回某个徽章树的奖章数
     *
     * @param badgePosition 某个徽章树
     * @return 某个徽章树的奖章数
     */
    public static int getBadgeCountOfBadgeNum(byte badgePosition) {
        int count = 0;
        Badge badge;

        // Only the top position's unrelated record is read here; children contribute through their
        // related records alone.
        String unrelatedKey = "BADGE_INFO_" + badgePosition + "_2_" + BadgeUtils.relateKeyMap.get(false);
        badge = (Badge) DataUtils.GetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", unrelatedKey, Badge.class);
        if (badge != null && !badge.isConsume) {
            count += badge.count;
        }

        String key = "BADGE_INFO_" + badgePosition + "_2_" + BadgeUtils.relateKeyMap.get(true);
        badge = (Badge) DataUtils.GetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, Badge.class);
        if (badge != null && !badge.isConsume) {
            count += badge.count;
        }


        // Example: an own unrelated count of 2 and related count of 1, both unconsumed, plus child
        // 11 with an unconsumed related count of 4 and child 12 consumed, gives 2 + 1 + 4 = 7.
        ArrayList<Byte> byteArrayList = BadgeUtils.badgeTreeHashMap.get(badgePosition);
        if (byteArrayList != null) {
            for (int i = 0; i < byteArrayList.size(); i++) {
                count += BadgeUtils.getBadgeCountOfRelatedBadgeNum(byteArrayList.get(i));
            }
        }
        return count;
    }

    /**
     * Adds the unconsumed related type 2 count at badgeNum to the same sum for each of its
     * children, recursing through badgeTreeHashMap. A missing or consumed record adds 0.
     */
    private static int getBadgeCountOfRelatedBadgeNum(byte badgeNum) {
        int count = 0;
        String key = "BADGE_INFO_" + badgeNum + "_2_" + BadgeUtils.relateKeyMap.get(true);
        Badge badge = (Badge) DataUtils.GetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, Badge.class);
        if (badge != null && !badge.isConsume) {
            count += badge.count;
        }
        ArrayList<Byte> byteArrayList = BadgeUtils.badgeTreeHashMap.get(badgeNum);
        if (byteArrayList != null) {
            for (int i = 0; i < byteArrayList.size(); i++) {
                count += BadgeUtils.getBadgeCountOfRelatedBadgeNum(byteArrayList.get(i));
            }
        }
        return count;
    }

    /**
     * 是否显示某个徽章树的小红点
     *
     * @param badgePosition 某个徽章树
     * @return 是否显示某个徽章树的小红点
     * <p>
     * 先判断无关系的徽章，再判断有关系的徽章
     */

    public static boolean isShowOfBadgeRedDot(byte badgePosition) {
        // Short-circuits, so the related keys and the child records are read only when the
        // unrelated type 1 record is absent or consumed.
        return isShowOfUnrelatedBadgeRedDot(badgePosition) || isShowOfRelatedBadgeRedDot(badgePosition);
    }

    private static boolean isShowOfUnrelatedBadgeRedDot(byte badgePosition) {
        String relateKey = "BADGE_INFO_" + badgePosition + "_1_" + BadgeUtils.relateKeyMap.get(false);
        Badge badge = (Badge) DataUtils.GetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", relateKey, Badge.class);
        if (badge != null && !badge.isConsume) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as an unconsumed related type 1 record is found at badgeNum or,
     * recursively, at any child. It returns false only after every child has been checked.
     */
    private static boolean isShowOfRelatedBadgeRedDot(byte badgeNum) {
        String key = "BADGE_INFO_" + badgeNum + "_1_" + BadgeUtils.relateKeyMap.get(true);
        Badge badge = (Badge) DataUtils.GetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, Badge.class);
        if (badge != null && !badge.isConsume) {
            return true;
        }

        ArrayList<Byte> byteArrayList = BadgeUtils.badgeTreeHashMap.get(badgeNum);
        if (byteArrayList != null) {
            for (int i = 0; i < byteArrayList.size(); i++) {
                if (BadgeUtils.isShowOfRelatedBadgeRedDot(byteArrayList.get(i))) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * 把某个徽章树的所有未消费徽章标记为已消费
     *
     * @param badgePosition 某个徽章树
     * @return 是否有徽章状态被改变
     */
    public static boolean changeBadgeState(byte badgePosition) {
        // Each of the four records is handled on its own, so result is true if any one of them was
        // unconsumed and got written back.
        boolean result = false;
        String key;
        Badge badge;

        // Only the keys of badgePosition itself are changed. Records of child positions keep their
        // state, so their counts and dots still feed the lookups above.
        key = "BADGE_INFO_" + badgePosition + "_2_" + BadgeUtils.relateKeyMap.get(true);
        badge = (Badge) DataUtils.GetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, Badge.class);
        if (badge != null && !badge.isConsume) {
            badge.isConsume = true;
            DataUtils.SetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, badge);
            result = true;
        }

        key = "BADGE_INFO_" + badgePosition + "_2_" + BadgeUtils.relateKeyMap.get(false);
        badge = (Badge) DataUtils.GetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, Badge.class);
        if (badge != null && !badge.isConsume) {
            badge.isConsume = true;
            DataUtils.SetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, badge);
            result = true;
        }

        // 判断小红点
        key = "BADGE_INFO_" + badgePosition + "_1_" + BadgeUtils.relateKeyMap.get(true);
        // The type 1 records behind the red dot are consumed in the same call as the type 2 count
        // records.
        badge = (Badge) DataUtils.GetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, Badge.class);
        if (badge != null && !badge.isConsume) {
            badge.isConsume = true;
            DataUtils.SetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, badge);
            result = true;
        }

        key = "BADGE_INFO_" + badgePosition + "_1_" + BadgeUtils.relateKeyMap.get(false);
        badge = (Badge) DataUtils.GetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, Badge.class);
        if (badge != null && !badge.isConsume) {
            badge.isConsume = true;
            DataUtils.SetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, badge);
            result = true;
        }
        return result;
    }

    public static void saveBadge(Badge badge) {
        // badge.isRelated picks the key segment, so related and unrelated records of the same
        // position and type are stored apart.
        String key = "BADGE_INFO_" + badge.position + "_" + badge.type + "_" + BadgeUtils.relateKeyMap.get(badge.isRelated);
        Badge realBadge = (Badge) DataUtils.GetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, Badge.class);
        if (realBadge == null) {
            DataUtils.SetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, badge);
        } else if (realBadge.type == 1) {
            if (badge.id != realBadge.id) {
                DataUtils.SetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, badge);
            }
        } else {

            //id变了更新数据
            if (badge.id != realBadge.id) {

                // For count records with a different id, an unconsumed stored count is added into
                // the incoming badge object before writing; for example, a stored count of 2 and
                // an incoming count of 3 store 5. A consumed stored record is overwritten with the
                // incoming count as is. When the ids compare equal, nothing is written.
                if (!realBadge.isConsume) {
                    badge.count += realBadge.count;
                    DataUtils.SetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, badge);
                } else {
                    DataUtils.SetPreferenceObject(Utils.getApp(), "com_tiantian_student_perpetual", key, badge);
                }
            }
        }
    }
}
