/*
 * Holds the app's module tree and decorates it from two fixed tables keyed by module type. One
 * table gives listed types a badge position byte, the other a navigation link path.
 * setRootAppModuleNode replaces the root's children with the tab-type nodes of a server list, then
 * walks the whole tree twice: first for badge positions, then for link paths. The lookup methods
 * search that same tree depth-first, by type or by link path, and getTitleByLinkPath combines the
 * path table with the path search. The root is a fixed container whose child list is cleared and
 * refilled, so references to it or its list stay valid across updates.
 */
package com.zalbevia.teacher.manager;

import com.zalbevia.teacher.response.vo.AppModuleNode;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AppModuleNodeManager {
    private static volatile AppModuleNodeManager instance;

    /**
     * Several types can share a path: 212001 and 242102 both map to "/event/list", so a path
     * search returns whichever of them comes first in the tree.
     */
    private static final HashMap<Integer, String> globalNavPathAppModuleMap = new HashMap<>();
    /**
     * These bytes are the positions BadgeManager builds its tree from; there, position 18 (type
     * 242105) also gets two extra child badges.
     */
    private static final HashMap<Integer, Byte> badgeAppModuleMap = new HashMap<>();

    private final AppModuleNode rootAppModuleNode = new AppModuleNode();

    static {
        badgeAppModuleMap.put(210000, (byte) 1);//首页红点
        badgeAppModuleMap.put(250000, (byte) 19);//推广
        badgeAppModuleMap.put(230000, (byte) 3);//我
        badgeAppModuleMap.put(240000, (byte) 4);//工作
        badgeAppModuleMap.put(212002, (byte) 5);//通知
        badgeAppModuleMap.put(212003, (byte) 7);//作业布置
        badgeAppModuleMap.put(211001, (byte) 8);//信息
        badgeAppModuleMap.put(212004, (byte) 17);//点评
        badgeAppModuleMap.put(251005, (byte) 6);//我的学生、班级
        badgeAppModuleMap.put(251006, (byte) 9);//名牌榜-头像
        badgeAppModuleMap.put(251004, (byte) 10);//奖品
        badgeAppModuleMap.put(251001, (byte) 11);//名牌
        badgeAppModuleMap.put(251003, (byte) 12);//积分
        badgeAppModuleMap.put(251007, (byte) 13);//评级
        badgeAppModuleMap.put(242105, (byte) 18);//班级公约

        globalNavPathAppModuleMap.put(211001, "/message");
        globalNavPathAppModuleMap.put(212001, "/event/list");
        globalNavPathAppModuleMap.put(221001, "/live/list");
        globalNavPathAppModuleMap.put(221003, "/announcement/list");
        globalNavPathAppModuleMap.put(242103, "/question/bank");
        globalNavPathAppModuleMap.put(242101, "/material/book");
        globalNavPathAppModuleMap.put(242104, "/profile");
        globalNavPathAppModuleMap.put(242102, "/event/list");
        globalNavPathAppModuleMap.put(212003, "/hw/publish/home");
    }



    private AppModuleNodeManager(){
        rootAppModuleNode.childList = new ArrayList<>();
    }

    public static AppModuleNodeManager GetInstance(){
        if(instance==null){
            synchronized (AppModuleNodeManager.class){
                if(instance==null){
                    instance = new AppModuleNodeManager();
                }
            }
        }
        return instance;
    }

    public AppModuleNode getRootAppModuleNode() {
        return rootAppModuleNode;
    }

    public void setRootAppModuleNode(List<AppModuleNode> appModuleList) {
        // Clearing instead of replacing the list keeps a list obtained earlier from getTabNodeList
        // in step with the new data.
        rootAppModuleNode.childList.clear();
        if(DataUtils.isListNotEmpty(appModuleList)) {
            for (AppModuleNode node : appModuleList) {
                // Only top-level nodes are filtered; children of accepted tabs are kept whatever
                // their type.
                if (AppModuleNode.tabTypes.contains(node.type)) {
                    this.rootAppModuleNode.childList.add(node);
                }
            }
        }

        // Runs after the list is filled because BadgeManager reads badgePosition from this root
        // when it builds its tree.
        this.setAppModuleNodeBadgePosition(this.rootAppModuleNode);
        this.setAppModuleNodeLinkPath(this.rootAppModuleNode);
    }

    private void setAppModuleNodeLinkPath(AppModuleNode node){
        // A type missing from the table leaves any linkPath already on the node untouched.
        if(globalNavPathAppModuleMap.containsKey(node.type)){
            node.linkPath = globalNavPathAppModuleMap.get(node.type);
        }
        List<AppModuleNode> childList = node.childList;
        if(DataUtils.isListEmpty(childList)){
            return;
        }
        for (int i=0;i<childList.size();i++){
            this.setAppModuleNodeLinkPath(childList.get(i));
        }
    }

    public List<AppModuleNode> getTabNodeList(){
        return rootAppModuleNode.childList;
    }

    public void setAppModuleNodeBadgePosition(AppModuleNode node){
        // Types without an entry likewise keep their existing badgePosition; e.g. a 212003 node
        // gets position 7 here and "/hw/publish/home" from the link pass.
        if(badgeAppModuleMap.containsKey(node.type)){
            node.badgePosition = badgeAppModuleMap.get(node.type);
        }
        List<AppModuleNode> childList = node.childList;
        if(DataUtils.isListEmpty(childList)){
            return;
        }
        for (int i=0;i<childList.size();i++){
            this.setAppModuleNodeBadgePosition(childList.get(i));
        }
    }

    public AppModuleNode findAppModuleNodeByType(int type){
        return findAppModuleNodeByType(rootAppModuleNode, type);
    }

    public AppModuleNode findAppModuleNodeByType(AppModuleNode node, int type){
        List<AppModuleNode> childList = node.childList;
        // Search order is depth-first pre-order: the node itself, then each child checked directly
        // before descending into it, so the first match in that order wins.
        if( node.type == type){
            return node;
        }
        if( childList == null ){
            return null;
        }
        for(int i=0;i<childList.size();i++){
            AppModuleNode tempNode = childList.get(i);
            if(tempNode.type == type ){
                return tempNode;
            }else{
                AppModuleNode targetNode = this.findAppModuleNodeByType(tempNode,type);
                if(targetNode!=null){
                    return targetNode;
                }
            }
        }
        return null;
    }


    public String getTitleByLinkPath(String linkPath){
        // Paths absent from the table yield "" even if some node carries that path; "" is also
        // returned when no node matches.
        if(this.linkPathNeedAppModule(linkPath)){
            AppModuleNode node = this.findFirstAppModuleNodeByLinkPath(linkPath);
            if( node != null ){
                return node.title;
            }else{
                return "";
            }
        }else {
            return "";
        }
    }

    public AppModuleNode findFirstAppModuleNodeByLinkPath(String linkPath){
        return findFirstAppModuleNodeByLinkPath(rootAppModuleNode, linkPath);
    }

    public AppModuleNode findFirstAppModuleNodeByLinkPath(AppModuleNode node, String linkPath){
        // A null path returns null at once; StringUtils.equals is null-safe, so nodes without a
        // linkPath never match a non-null path.
        if(linkPath==null){
            return null;
        }
        List<AppModuleNode> childList = node.childList;
        if(StringUtils.equals(linkPath,node.linkPath)){
            return node;
        }

        if( childList == null ){
            return null;
        }
        for(int i=0;i<childList.size();i++){
            AppModuleNode tempNode = childList.get(i);
            if(StringUtils.equals(linkPath,tempNode.linkPath)){
                return tempNode;
            }else{
                AppModuleNode targetNode = this.findFirstAppModuleNodeByLinkPath(tempNode,linkPath);
                if(targetNode!=null){
                    return targetNode;
                }
            }
        }
        return null;
    }

    public boolean linkPathNeedAppModule(String linkPath){
        // containsValue scans every table entry, so the cost grows with the table size.
        return globalNavPathAppModuleMap.containsValue(linkPath);
    }


    public boolean isAppModuleExist(int type){
        return isAppModuleExist(rootAppModuleNode,type);
    }

    public boolean isAppModuleExist(AppModuleNode node, int type){
        // The starting node itself counts as a match, not only its descendants.
        return this.findAppModuleNodeByType(node,type)!=null;
    }

}
