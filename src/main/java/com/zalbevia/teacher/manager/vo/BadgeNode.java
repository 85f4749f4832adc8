/*
 * Builds a tree of badge counters keyed by byte position; each node has a server badge and a local
 * extra count. getBadgeData merges a node's own badges with its descendants' badges, adding counts
 * and keeping the larger type. Descendants add their server badge only when it is marked
 * isRelated. Consuming a server badge saves it under a per-position key in the
 * "com_tiantian_student_perpetual" preferences, and setServerBadge then ignores any badge with the
 * same id. Nodes can be found depth-first by position or by the AppModuleNode attached to them.
 */
package com.zalbevia.teacher.manager.vo;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.teacher.response.vo.AppModuleNode;
import com.zalbevia.teacher.response.vo.Badge;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Badge node
 */
public class BadgeNode {

    private AppModuleNode appModuleNode;
    /**
     * Null until the first addChild; removeAllChild sets it back to null.
     */
    public List<BadgeNode> childList;
    public Badge serverBadge;
    /**
     * Memory only; cleared by consumeExtraBadge or consumeBadge.
     */
    public Badge extraBadge; // consume after used

    public BadgeNode parent;
    public byte badgePosition;

    public BadgeNode(byte badgePosition) {
        this.badgePosition = badgePosition;
    }

    public void attachAppModuleNode(AppModuleNode appModuleNode) {
        this.appModuleNode = appModuleNode;
    }

    public AppModuleNode getAppModuleNode() {
        return appModuleNode;
    }

    public void removeAllChild() {
        childList = null;
    }

    /**
     * Adds one new child per position after any existing children and links each child back to
     * this node.
     */
    public void addChild(List<Byte> badgePositionList) {
        if (childList == null) {
            childList = new ArrayList<>();
        }
        for (int i = 0; i < badgePositionList.size(); i++) {
            BadgeNode bn = new BadgeNode(badgePositionList.get(i));
            bn.parent = this;
            childList.add(bn);
        }
    }

    public void addChild(BadgeNode badgeNode) {
        if (childList == null) {
            childList = new ArrayList<>();
        }
        badgeNode.parent = this;
        childList.add(badgeNode);
    }

    /**
     * Pre-order depth-first search that includes this node; with repeated positions, the first
     * match found wins.
     */
    public BadgeNode getChild(byte badgePosition) {

        if (this.badgePosition == badgePosition) {
            return this;
        }
        if (DataUtils.isListNotEmpty(childList)) {
            for (BadgeNode node : childList) {
                BadgeNode target = node.getChild(badgePosition);
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Matches by reference, not by equals.
     */
    public BadgeNode getChildByAppModuleNode(AppModuleNode child) {

        if (child == null) {
            return null;
        }

        if (getAppModuleNode() == child) {
            return this;
        }

        if (DataUtils.isListNotEmpty(childList)) {

            for (BadgeNode node : childList) {

                BadgeNode target = node.getChildByAppModuleNode(child);
                if (target != null) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * badge must be non-null. If a consumed record with id 7 exists, an incoming id 7 is ignored
     * and the previous serverBadge stays, while id 8 replaces it.
     */
    public void setServerBadge(Badge badge) {
        Badge consumedBadge = DataUtils.JsonStr2Obj(DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student_perpetual", getBadgePrefKey(badgePosition)), Badge.class);
        if (consumedBadge == null || consumedBadge.id != badge.id) {
            serverBadge = badge;
        }
    }

    /**
     * Reuses an existing extra badge and changes only its count.
     */
    public void setExtraBadge(int count) {
        if (extraBadge == null) {
            extraBadge = new Badge();
        }
        extraBadge.count = count;
    }

    public void consumeBadge() {
        consumeServerBadge();
        consumeExtraBadge();
    }

    /**
     * The badge is saved before the field is cleared; saving it is what stops setServerBadge from
     * showing it again.
     */
    public void consumeServerBadge() {
        if (serverBadge != null) {
            DataUtils.SetPreference(Utils.getApp(), "com_tiantian_student_perpetual", getBadgePrefKey(badgePosition), DataUtils.Obj2JsonStr(serverBadge));
        }
        serverBadge = null;
    }

    public void consumeExtraBadge() {
        extraBadge = null;
    }

    /**
     * May return null when the whole subtree has no badges.
     */
    public Badge getBadgeData() {
        return getInnerCombinedBadge(false);
    }

    /**
     * @param isRelated 是否为related节点
     * @return Badge
     */
    private Badge getInnerCombinedBadge(boolean isRelated) {
        // The starting node counts its server badge even when it is not related. For example, own
        // server count 2, plus a child with related server count 3 and extra 1, gives 6. A child's
        // unrelated server badge adds nothing, but its extra still counts.
        Badge combinedBadge;
        if (isRelated) {
            combinedBadge = getRelatedCombinedBadge();
        } else {
            combinedBadge = combineBadge(serverBadge, extraBadge);
        }

        if (DataUtils.isListNotEmpty(childList)) {
            for (BadgeNode node : childList) {
                combinedBadge = combineBadge(combinedBadge, node.getInnerCombinedBadge(true));
            }
        }
        return combinedBadge;
    }


    /**
     * @return Badge
     */
    private Badge getRelatedCombinedBadge() {

        Badge combinedBadge = null;
        if (serverBadge != null && serverBadge.isRelated) {
            combinedBadge = serverBadge;
        }
        return combineBadge(combinedBadge, extraBadge);
    }


    /**
     * When one side is null, the other object is returned itself, not a copy. Type 1 count 2
     * merged with type 3 count 4 gives type 3 count 6.
     */
    private static Badge combineBadge(Badge a, Badge b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }

        Badge newBadge = new Badge();
        newBadge.type = (byte) Math.max((byte) a.type, (byte) b.type);
        newBadge.count = a.count + b.count;

        return newBadge;
    }

    /**
     * Position 3 gives "TeacherBadge_consumed_position_3".
     */
    private String getBadgePrefKey(int badgePosition) {
        return "TeacherBadge_consumed_position_" + badgePosition;
    }
}
