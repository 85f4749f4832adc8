/*
 * Mirrors the module tree as a tree of badge nodes and posts a change event whenever a badge is
 * altered. buildBadgeNodeTree must run before any other method, since all of them read
 * rootBadgeNode, which starts null. Only modules with a badge position get a badge node; modules
 * without one are skipped, and their descendants attach to the nearest ancestor that has one. The
 * setters and consumers find a node by position and change it. If asked, they post a
 * BadgesChangedEvent naming that node and each ancestor up to, but not including, the root.
 */
package com.zalbevia.teacher.manager;

import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.vo.BadgeNode;
import com.zalbevia.teacher.response.vo.AppModuleNode;
import com.zalbevia.teacher.response.vo.Badge;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BadgeManager {

    private static BadgeManager instance;
    /**
     * Synthetic root with position -1, made anew on every buildBadgeNodeTree call.
     */
    BadgeNode rootBadgeNode;

    public static BadgeManager GetInstance(){
        if(instance==null){
            synchronized (BadgeManager.class){
                if(instance==null){
                    instance = new BadgeManager();
                }
            }
        }
        return instance;
    }

    public void buildBadgeNodeTree(AppModuleNodeManager appModuleNodeManager){
        AppModuleNode appRootNode = appModuleNodeManager.getRootAppModuleNode();
        // Each rebuild discards the previous nodes and any badge data stored on them.
        rootBadgeNode = new BadgeNode((byte) -1);
        recurseBuildTree(appRootNode,rootBadgeNode);
    }


    public void updateBadgeNodeTree(AppModuleNode rootNode){
        BadgeNode badgeNode = getBadgeNodeByAppNode(rootNode);
        if(badgeNode == null){
            return;
        }

        // Only this subtree is rebuilt: the node keeps its own badge data, while its children are
        // replaced by new nodes built from the module's current children.
        badgeNode.removeAllChild();
        // Position 18 gets the same two fixed children, 101 and 102, that recurseBuildTree adds,
        // so a refresh does not lose them.
        if(rootNode.badgePosition != null && rootNode.badgePosition.byteValue() == 18){
            badgeNode.addChild(Arrays.asList(new Byte[]{(byte) 101,(byte) 102}));
        }
        if(DataUtils.isListNotEmpty(rootNode.childList)){
            for(AppModuleNode node : rootNode.childList){
                recurseBuildTree(node,badgeNode);
            }
        }
        sendBadgesChangedEvent(badgeNode);
    }

    private void recurseBuildTree(AppModuleNode node, BadgeNode parent){

        // badgeNode keeps the original parent while parent is reassigned to the new node, which
        // becomes the parent for this module's children; e.g. tab 240000 (position 4) with child
        // 242105 (position 18) gives root, then 4, then 18 with children 101 and 102.
        BadgeNode badgeNode = parent;
        if(node.badgePosition != null){
            parent = new BadgeNode(node.badgePosition.byteValue());

            if(node.badgePosition.byteValue() == 18){
                parent.addChild(Arrays.asList(new Byte[]{(byte) 101,(byte) 102}));
            }

            parent.attachAppModuleNode(node);
            badgeNode.addChild(parent);
        }
        if(DataUtils.isListNotEmpty(node.childList)){
            for(AppModuleNode child:node.childList){
                recurseBuildTree(child,parent);
            }
        }
    }


    public Badge getBadgeData(AppModuleNode node ){
        BadgeNode tn = getBadgeNodeByAppNode(node);
        if(tn!=null) {
            return tn.getBadgeData();
        }else{
            return null;
        }

    }

    public Badge getBadgeData(byte nodePosition){
        BadgeNode badgeNode = rootBadgeNode.getChild(nodePosition);
        if( badgeNode != null ){
            return badgeNode.getBadgeData();
        }else {
            return null;
        }
    }

    public void setServerBadgeData(byte nodePosition,Badge badge,boolean isSendEvent) {

        BadgeNode badgeNode = rootBadgeNode.getChild(nodePosition);
        if (badgeNode != null) {
            badgeNode.setServerBadge(badge);
            // When isSendEvent is false the change is stored silently, and listeners see it only
            // through a later event.
            if (isSendEvent) {
                sendBadgesChangedEvent(badgeNode);
            }
        }
    }

    public void setExtraBadgeData(byte nodePosition,Integer count,boolean isSendEvent){
        BadgeNode badgeNode = rootBadgeNode.getChild(nodePosition);
        if(badgeNode != null){
            // A null count is stored as 0.
            badgeNode.setExtraBadge(count==null?0:count);
            if(isSendEvent){
                sendBadgesChangedEvent(badgeNode);
            }
        }
    }

    public void consumeBadge( byte nodePosition ,boolean isSendEvent){
        BadgeNode badgeNode = rootBadgeNode.getChild(nodePosition);
        if(badgeNode != null){
            badgeNode.consumeBadge();
            if(isSendEvent){
                sendBadgesChangedEvent(badgeNode);
            }
        }
    }

    public void consumeServerBadge(byte nodePosition ,boolean isSendEvent){
        BadgeNode badgeNode = rootBadgeNode.getChild(nodePosition);
        if(badgeNode != null){
            badgeNode.consumeServerBadge();
            if(isSendEvent){
                sendBadgesChangedEvent(badgeNode);
            }
        }
    }

    public void consumeExtraBadge(byte nodePosition ,boolean isSendEvent){
        BadgeNode badgeNode = rootBadgeNode.getChild(nodePosition);
        if(badgeNode != null){
            badgeNode.consumeExtraBadge();
            if(isSendEvent){
                sendBadgesChangedEvent(badgeNode);
            }
        }
    }

    public BadgeNode getBadgeNodeByAppNode(AppModuleNode node){
        BadgeNode tn = rootBadgeNode.getChildByAppModuleNode(node);
        return tn;
    }

    public AppModuleNode getAppNodeByBadgeNode(BadgeNode node){
        return node.getAppModuleNode();
    }

    // collects the node and its ancestors below the root
    private void sendBadgesChangedEvent(BadgeNode badgeNode){
        List<BadgeNode> badgeNodeList = new ArrayList<>();
        badgeNodeList.add(badgeNode);
        BadgeNode current = badgeNode;
        // Stopping at the root keeps the synthetic -1 node out of the event; e.g. a change at 18
        // under 4 yields [18, 4], with the changed node first.
        while(current.parent!=null && current.parent!=rootBadgeNode){
            badgeNodeList.add(current.parent);
            current = current.parent;
        }
        EventManager.GetInstance().post(new BadgesChangedEvent(badgeNodeList));
    }

    public static class BadgesChangedEvent extends EventConsts.BaseEvent<Object>{
        /**
         * Ordered from the changed node upward through its ancestors.
         */
        public List<BadgeNode> changedBadgeNodes;

        public BadgesChangedEvent(List<BadgeNode> changedBadgeNodes){
            this.changedBadgeNodes = changedBadgeNodes;
        }
    }
}
