/*
 * Builds a tree of badge positions and rolls badge counts up it: each node holds a badge fetched
 * from the server and a locally set extra badge, and getBadgeData merges a node's own badges with
 * every descendant's related badges. Consuming a server badge stores it as JSON in the preference
 * file under a key per position. setServerBadge then ignores a server badge whose id matches the
 * stored one, so a consumed badge stays hidden until the server sends a new id.
 */
package com.zalbevia.student.manager.vo;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.response.vo.Badge;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class BadgeNode {
    public byte badgePosition;
    public Badge serverBadge;//这个是从服务器请求下来的，会不用本地已经消费掉了的
    public List<BadgeNode> childList;
    public BadgeNode parent;
    public Badge extraBadge;
    public BadgeNode(byte badgePosition) {
        this.badgePosition = badgePosition;
    }
    /**
     * A null on either side passes the other badge through unchanged. Otherwise the result takes
     * the larger type and leaves out type-1 counts, so (type 1, count 3) with (type 2, count 4)
     * gives (type 2, count 4).
     */
    private static Badge combineBadge(Badge badge1, Badge badge2) {
        if (badge1 == null) return badge2;
        if (badge2 == null) return badge1;
        Badge result = new Badge();
        result.type = (byte) Math.max(badge1.type, badge2.type);
        int combineCount = 0;
        // type 为 1 的徽章不计入数量
        if(badge1.type != 1){
            combineCount = combineCount+badge1.count;
        }
        if(badge2.type != 1){
            combineCount = combineCount+badge2.count;
        }
        result.count = combineCount;
        return result;
    }
    //添加初始化树
    public void addChild(List<Byte> childPosList){
        if(childList==null){
            childList = new ArrayList<>();
        }
        // Appends one new child per position without checking for duplicates, so getChild returns
        // only the first match.
        for(int bi=0;bi<childPosList.size();bi++){
            BadgeNode subChild = new BadgeNode(childPosList.get(bi));
            subChild.parent = this;
            childList.add(subChild);
        }
    }
    public void addChild(BadgeNode badgeNode){
        if(childList==null){
            childList = new ArrayList<>();
        }
        badgeNode.parent = this;
        childList.add(badgeNode);
    }

    /**
     * Searches depth-first, checking this node before its children in list order, and returns null
     * if no node has the position.
     */
    public BadgeNode getChild(byte badgeId) {
        if (badgePosition == badgeId) {
            //找自己
            return this;
        } else {
            if (!DataUtils.isListEmpty(childList)) {
                for (BadgeNode badgeNode : childList) {
                    BadgeNode get = badgeNode.getChild(badgeId);
                    if (get != null) return get;
                }
            }
        }
        return null;
    }


    public void setServerBadge(Badge serverBadge) {
        Badge weKnow = DataUtils.JsonStr2Obj(DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student_perpetual", getBadgePrefKey(badgePosition)), Badge.class);
        // When the ids match, any serverBadge this node already holds is left in place rather than
        // cleared.
        if (weKnow == null || weKnow.id != serverBadge.id) this.serverBadge = serverBadge;
        return;
    }

    public void setExtraBadge(int count) {
        if (extraBadge == null) extraBadge = new Badge();
        extraBadge.count = count;
    }

    public void consumeBadge() {
        consumeServerBadge();
        consumeExtraBadge();
    }

    public void consumeServerBadge() {
        if (serverBadge != null)
            DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", getBadgePrefKey(badgePosition), DataUtils.Obj2JsonStr(serverBadge));
        serverBadge = null;
    }

    public void consumeExtraBadge() {
        extraBadge = null;
    }


    public Badge getBadgeData() {
        return getInnerCombinedBadge(false);
    }

    /**
     * The node asked directly counts both of its badges; every descendant counts its server badge
     * only when isRelated is set, plus its extra badge.
     */
    private Badge getInnerCombinedBadge(boolean justRelated) {
        // 求 badge，是从人顶向下
        Badge badge = null;
        if (justRelated) badge = getRelatedCombinedBadge();
        else badge = combineBadge(serverBadge, extraBadge);
        if (!DataUtils.isListEmpty(childList)) {
            for (BadgeNode child : childList) {
                badge = combineBadge(badge, child.getInnerCombinedBadge(true));
            }
        }
        return badge;
    }

    private Badge getRelatedCombinedBadge() {
        boolean serverCalRelate = serverBadge != null && serverBadge.isRelated;
        return combineBadge(serverCalRelate ? serverBadge : null, extraBadge);
    }

    private String getBadgePrefKey(int badgePosition) {
        return "TeacherBadge_consumed_position_" + badgePosition;
    }
}
