/*
 * Keeps badge records in a persistent preference store, one per key built from position, type and
 * a related/unrelated suffix. saveBadge merges an incoming badge with whatever is stored under its
 * key, and changeBadgeState marks the four type-1/type-2, related/unrelated records at a position
 * as consumed. Both methods go through the same store and the key layout, so they must agree on
 * it.
 */
package com.zalbevia.teacher.utils;

import com.zalbevia.student.utils.DataUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.teacher.response.vo.Badge;

import java.util.HashMap;

public class BadgeUtils {

    /**
     * Gives the key suffix for the related flag; it holds only the two Boolean keys.
     */
    public static final HashMap<Boolean,String> relateKeyMap=new HashMap<>();
    static {
        relateKeyMap.put(true,"related");
        relateKeyMap.put(false,"unrelated");
    }
    /**
     * Returns true if at least one of the four records went from unconsumed to consumed, and false
     * when none exist or all were already consumed.
     */
    public static boolean changeBadgeState(byte position){
        boolean isChange=false;
        // Mark badges of both types (related and unrelated) at this position as consumed
        String key="BADGE_INFO_"+position+"_2_"+relateKeyMap.get(true);
        Badge badge=(Badge)DataUtils.GetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key, Badge.class);
        // A null result means nothing is stored under this key, and an already consumed badge is
        // skipped, so neither case counts as a change.
        if(badge!=null&&!badge.isConsume){
            badge.isConsume=true;
            DataUtils.SetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key,badge);
            isChange=true;
        }
        key="BADGE_INFO_"+position+"_2_"+relateKeyMap.get(false);
        badge=(Badge)DataUtils.GetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key, Badge.class);
        if(badge!=null&&!badge.isConsume){
            badge.isConsume=true;
            DataUtils.SetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key,badge);
            isChange=true;
        }
        key="BADGE_INFO_"+position+"_1_"+relateKeyMap.get(true);
        badge=(Badge)DataUtils.GetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key, Badge.class);
        if(badge!=null&&!badge.isConsume){
            badge.isConsume=true;
            DataUtils.SetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key,badge);
            isChange=true;
        }
        key="BADGE_INFO_"+position+"_1_"+relateKeyMap.get(false);
        badge=(Badge)DataUtils.GetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key, Badge.class);
        if(badge!=null&&!badge.isConsume){
            badge.isConsume=true;
            DataUtils.SetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key,badge);
            isChange=true;
        }
        return isChange;
    }
    public static void saveBadge(Badge inputBadge){
        // The type is part of the key, so the stored badge read below always has the same type as
        // the input.
        String key="BADGE_INFO_"+inputBadge.position+"_"+inputBadge.type+"_"+relateKeyMap.get(inputBadge.isRelated);
        Badge badge=(Badge)DataUtils.GetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key, Badge.class);
        if(badge==null){
            DataUtils.SetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key,inputBadge);
        }else {
            // A stored type-1 badge is replaced only when the id differs, and its count is never
            // summed.
            if(badge.type==1){
                if(inputBadge.id!=badge.id){
                    DataUtils.SetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key,inputBadge);
                }
            }else {
                // A new id on an unconsumed badge adds the old count to the input object, which is
                // changed in place. Example: stored id 5 with count 2 and input id 6 with count 3
                // store count 5. A consumed badge is simply overwritten, and a matching id writes
                // nothing.
                if(inputBadge.id!=badge.id&&!badge.isConsume){
                    inputBadge.count=inputBadge.count+badge.count;
                    DataUtils.SetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key,inputBadge);
                }else if(inputBadge.id!=badge.id&&badge.isConsume){
                    DataUtils.SetPreferenceObject(Utils.getApp(),"com_tiantian_student_perpetual",key,inputBadge);
                }
            }
        }
    }

}
