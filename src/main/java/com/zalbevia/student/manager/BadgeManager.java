/*
 * Builds a tree of BadgeNodes that mirrors the modules having a badge position, and routes badge
 * counts to those nodes by position. buildBadgeNodeTree reads the decorated module tree from
 * AppModuleNodeManager. It creates a node for each module with a badgePosition and records each
 * module–badge pair for lookups in both directions. The setters and consume methods fetch a node
 * by position from rootBadgeNode and change it. They can then post a BadgesChangedEvent naming
 * that node and its ancestors below the root.
 */
package com.zalbevia.student.manager;

import com.zalbevia.teacher.manager.EventManager;
import android.util.Pair;

import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.manager.vo.BadgeNode;
import com.zalbevia.student.response.vo.AppModuleNode;
import com.zalbevia.student.response.vo.Badge;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BadgeManager {

    private static BadgeManager instance = null;

    /**
     * Null until buildBadgeNodeTree runs. getBadgeData(byte) and consumeBadge check for that, but
     * the other setters and consumers dereference it directly.
     */
    public BadgeNode rootBadgeNode;

    /**
     * Pairs are matched by object identity, so lookups succeed only with the module objects of the
     * tree that was last built.
     */
    List<Pair<AppModuleNode, BadgeNode>> moduleBadgePairList = new ArrayList<>();

    private BadgeManager() {
    }

    public static BadgeManager GetInstance() {
        if (instance == null) {
            synchronized (BadgeManager.class) {
                if (instance == null)
                    instance = new BadgeManager();
            }
        }

        return instance;
    }

    public void buildBadgeNodeTree(AppModuleNodeManager manager) {
        moduleBadgePairList.clear();
        // The root holds position -1, which no badge-table entry uses, and only groups the
        // top-level badges.
        rootBadgeNode = new BadgeNode((byte) -1);
        recurseBuildTree(manager.getRootAppModuleNode(), rootBadgeNode);
    }

    /**
     * The parameter shadows the field and means the current parent. Modules without a position add
     * no node, so their badged descendants attach to the nearest badged ancestor. For example, A
     * (position 3) over B (none) over C (position 12) makes 12 a child of 3.
     */
    private void recurseBuildTree(AppModuleNode appModuleNode, BadgeNode rootBadgeNode) {
        //find if badge is needed
        if (appModuleNode.badgePosition != null) {
            //if needed, add new node to rootBadgeNode's children
            BadgeNode badgeNode  = new BadgeNode(appModuleNode.badgePosition);

            if(appModuleNode.badgePosition.byteValue() == 18){
                //badge position 18 gets two extra child badges (101, 102)
                Byte [] children = new Byte []{(byte) 101, (byte) 102};
                badgeNode.addChild(Arrays.asList(children));
            }

            //add to moduleBadgePairList
            moduleBadgePairList.add(new Pair<>(appModuleNode, badgeNode));

            rootBadgeNode.addChild(badgeNode);

            // Reassigning the local parent puts this module's descendants under its badge.
            // Siblings are unaffected because the caller's variable is unchanged.
            rootBadgeNode = badgeNode;
        }

        //recurse to appModuleNode's children
        if (!DataUtils.isListEmpty(appModuleNode.childList)) {
            for (AppModuleNode node : appModuleNode.childList) {
                recurseBuildTree(node, rootBadgeNode);
            }
        }

    }

    public Badge getBadgeData(AppModuleNode appModuleNode){

        BadgeNode badgeNode = getBadgeNodeByAppNode(appModuleNode);

        if (badgeNode != null)
            return badgeNode.getBadgeData();

        return null;
    }

    public Badge getBadgeData(byte position){

        if (rootBadgeNode == null)
            return null;

        BadgeNode badgeNode = rootBadgeNode.getChild(position);

        if (badgeNode != null)
            return badgeNode.getBadgeData();

        return null;
    }

    public void setServerBadgeData(byte position,Badge badge,boolean shouldPostEvent){
        BadgeNode badgeNode = rootBadgeNode.getChild(position);

        if (badgeNode != null) {
            badgeNode.setServerBadge(badge);
            if(shouldPostEvent)
                sendBadgesChangedEvent(badgeNode);
        }
    }

    public void setExtraBadgeData(byte position,Integer count,boolean shouldPostEvent){
        BadgeNode badgeNode = rootBadgeNode.getChild(position);

        if (badgeNode != null) {
            // A null count is stored as 0.
            badgeNode.setExtraBadge(count == null ? 0 : count);
            if(shouldPostEvent)
                sendBadgesChangedEvent(badgeNode);
        }
    }

    public void consumeBadge(byte position,boolean shouldPostEvent) {

        if (rootBadgeNode == null)
            return;

        BadgeNode badgeNode = rootBadgeNode.getChild(position);
        if (badgeNode != null) {
            badgeNode.consumeBadge();
            if(shouldPostEvent)
                sendBadgesChangedEvent(badgeNode);
        }
    }

    public void consumeServerBadge(byte position,boolean shouldPostEvent) {
        BadgeNode badgeNode = rootBadgeNode.getChild(position);
        if (badgeNode != null) {
            badgeNode.consumeServerBadge();
            if(shouldPostEvent)
                sendBadgesChangedEvent(badgeNode);
        }
    }

    public void consumeExtraBadge(byte position,boolean shouldPostEvent) {
        BadgeNode badgeNode = rootBadgeNode.getChild(position);
        if (badgeNode != null){
            badgeNode.consumeExtraBadge();
            if(shouldPostEvent)
                sendBadgesChangedEvent(badgeNode);
        }
    }

    public BadgeNode getBadgeNodeByAppNode(AppModuleNode appModuleNode) {
        for (int i = 0; i < moduleBadgePairList.size(); i++) {
            Pair<AppModuleNode, BadgeNode> pair = moduleBadgePairList.get(i);
            if (pair.first == appModuleNode) {
                return pair.second;
            }
        }
        return null;
    }

    public AppModuleNode getAppNodeByBadgeNode(BadgeNode badgeNode) {
        for (int i = 0; i < moduleBadgePairList.size(); i++) {
            Pair<AppModuleNode, BadgeNode> pair = moduleBadgePairList.get(i);
            if (pair.second == badgeNode) {
                return pair.first;
            }
        }
        return null;
    }

    private void sendBadgesChangedEvent(BadgeNode badgeNode) {

        List<BadgeNode> changedBadgeList = new ArrayList<>();
        changedBadgeList.add(badgeNode);
        // Collects the node and then each ancestor, stopping before the root: if 101 sits under 18
        // and 18 sits directly under the root, the list is [101, 18].
        while(badgeNode.parent != null && badgeNode.parent != rootBadgeNode){
            changedBadgeList.add(badgeNode.parent);
            badgeNode = badgeNode.parent;
        }

        EventManager.GetInstance().post(new BadgesChangedEvent(changedBadgeList));
    }

    /**
     * changedBadgeNodes is ordered from the changed node outward to its highest non-root ancestor.
     */
    public static class BadgesChangedEvent extends EventConsts.BaseEvent {
        public List<BadgeNode> changedBadgeNodes;

        public BadgesChangedEvent(List<BadgeNode> changedBadgeList) {
            this.changedBadgeNodes = changedBadgeList;
        }
    }
}
