/*
 * Keeps the app's module tree and decorates it from two fixed tables keyed by module type: one
 * gives a link path and the other a badge position. setRootAppModuleNode stores the root, using an
 * empty node when given null. It then walks every node, filling linkPath and then badgePosition
 * wherever the node's type has an entry. The lookup methods search the tree depth first, parent
 * before children, and return the first node whose type or linkPath matches. BadgeManager builds
 * its tree from getRootAppModuleNode, so the root must be set before that build runs.
 */
package com.zalbevia.student.manager;

import com.zalbevia.student.response.vo.AppModuleNode;
import com.zalbevia.student.utils.DataUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AppModuleNodeManager {

    private static volatile AppModuleNodeManager instance = null;
    /**
     * Null until setRootAppModuleNode runs. The type lookups read its childList directly, so
     * calling them before then throws NullPointerException, while the linkPath lookup returns null
     * instead.
     */
    private AppModuleNode rootAppModuleNode;
    private static HashMap<Integer, Byte> badgeAppModuleMap = new HashMap<>();
    /**
     * Several types share a path: 112003, 110004 and 142103 all lead to "/event/list".
     */
    private static HashMap<Integer, String> globalNavPathAppModuleMap = new HashMap<>();

    static {
        // module type -> badge position
        badgeAppModuleMap.put(110000, (byte) 1);
        badgeAppModuleMap.put(120000, (byte) 2);
        badgeAppModuleMap.put(130000, (byte) 3);
        badgeAppModuleMap.put(140000, (byte) 4);
        badgeAppModuleMap.put(112001, (byte) 5);
        badgeAppModuleMap.put(112002, (byte) 6);
        badgeAppModuleMap.put(112003, (byte) 7);
        badgeAppModuleMap.put(112004, (byte) 8);
        badgeAppModuleMap.put(112005, (byte) 9);
        badgeAppModuleMap.put(112006, (byte) 24);
        badgeAppModuleMap.put(111002, (byte) 19);
        badgeAppModuleMap.put(130003, (byte) 11);
        badgeAppModuleMap.put(130004, (byte) 12);
        badgeAppModuleMap.put(130005, (byte) 13);
        badgeAppModuleMap.put(130006, (byte) 23);
        badgeAppModuleMap.put(142111, (byte) 14);
        badgeAppModuleMap.put(142103, (byte) 15);
        badgeAppModuleMap.put(142104, (byte) 16);
        badgeAppModuleMap.put(142107, (byte) 17);
        badgeAppModuleMap.put(142108, (byte) 18);
        badgeAppModuleMap.put(142106, (byte) 22);
        // Positions are stored as signed bytes, which reach 127. 103 fits, but a value such as 200
        // would be cast to -56.
        badgeAppModuleMap.put(142101, (byte) 103);

        // module type -> link path
        globalNavPathAppModuleMap.put(112001, "/hw_show/list");
        globalNavPathAppModuleMap.put(112002, "/announcement/list");
        globalNavPathAppModuleMap.put(112003, "/event/list");
        globalNavPathAppModuleMap.put(112004, "/liveroom/home");
        globalNavPathAppModuleMap.put(112007, "/interact/classroom/list");
        globalNavPathAppModuleMap.put(111002, "/message");
        globalNavPathAppModuleMap.put(111001, "/checkin");
        globalNavPathAppModuleMap.put(110004, "/event/list");
        globalNavPathAppModuleMap.put(130004, "/evaluation/home");
        globalNavPathAppModuleMap.put(142103, "/event/list");
        globalNavPathAppModuleMap.put(142101, "/credit/log");
        globalNavPathAppModuleMap.put(142107, "/profile");
        globalNavPathAppModuleMap.put(143001, "/checkin");
        globalNavPathAppModuleMap.put(142105, "/book/activate");
        globalNavPathAppModuleMap.put(142102, "/my_book/list");
        globalNavPathAppModuleMap.put(142104, "/exercise/list");
        globalNavPathAppModuleMap.put(142108, "/about");
        globalNavPathAppModuleMap.put(142109, "/setting");
        globalNavPathAppModuleMap.put(142110, "/add_class");
        globalNavPathAppModuleMap.put(142111, "/vip/home");
        globalNavPathAppModuleMap.put(142112, "/hw/list");
        globalNavPathAppModuleMap.put(142106, "/study_report/home");
    }

    private AppModuleNodeManager() {
    }

    public static AppModuleNodeManager GetInstance() {
        if (instance == null) {
            synchronized (AppModuleNodeManager.class) {
                if (instance == null)
                    instance = new AppModuleNodeManager();
            }
        }
        return instance;
    }

    /**
     * Recursive, visiting the parent before its children. Nodes whose type has no entry keep
     * whatever badgePosition they already had, because nothing is cleared.
     */
    private void setAppModuleNodeBadgePosition(AppModuleNode node) {

        if (badgeAppModuleMap.containsKey(node.type)) {

            node.badgePosition = badgeAppModuleMap.get(node.type);
        }

        List<AppModuleNode> childNodes = node.childList;
        // Recursion ends at nodes whose child list DataUtils.isListEmpty reports as empty.
        if (!DataUtils.isListEmpty(childNodes)) {
            for (int i = 0; i < childNodes.size(); i++) {
                setAppModuleNodeBadgePosition(childNodes.get(i));
            }
        }
    }

    private void setAppModuleNodeLinkPath(AppModuleNode node) {

        if (globalNavPathAppModuleMap.containsKey(node.type)) {

            node.linkPath = globalNavPathAppModuleMap.get(node.type);
        }

        List<AppModuleNode> childNodes = node.childList;
        if (!DataUtils.isListEmpty(childNodes)) {
            for (int i = 0; i < childNodes.size(); i++) {
                setAppModuleNodeLinkPath(childNodes.get(i));
            }
        }
    }

    public AppModuleNode getRootAppModuleNode() {
        return rootAppModuleNode;
    }

    /**
     * Both passes write fields on the node objects passed in, so the caller's tree is changed in
     * place.
     */
    public void setRootAppModuleNode(AppModuleNode rootAppModuleNode) {
        this.rootAppModuleNode = rootAppModuleNode;
        if (rootAppModuleNode == null)
            this.rootAppModuleNode = new AppModuleNode();

        //1. set app page linkPath, fill data from native code
        setAppModuleNodeLinkPath(this.rootAppModuleNode);

        //2. set the badge display position, fill data from native code
        setAppModuleNodeBadgePosition(this.rootAppModuleNode);
    }

    public AppModuleNode findAppModuleNodeByType(int type) {
        return findAppModuleNodeByType(rootAppModuleNode, type);
    }

    /**
     * Searches in pre-order: each child is checked and then its whole subtree, before moving on to
     * the next child. With root children A (type 5, with child C of type 7) and B (type 7), a
     * search for 7 returns C.
     */
    public AppModuleNode findAppModuleNodeByType(AppModuleNode node, int type) {
        List<AppModuleNode> childNodes = node.childList;

        if (node.type == type) return node;

        if (childNodes != null) {
            for (int i = 0; i < childNodes.size(); i++) {
                AppModuleNode child = childNodes.get(i);

                if (child.type == type) {
                    return child;
                }

                AppModuleNode result = findAppModuleNodeByType(child, type);

                if (result != null)
                    return result;
            }
        }

        return null;
    }

    public List<AppModuleNode> findAppModuleSubNodeListByType(int type) {
        return findAppModuleSubNodeListByType(rootAppModuleNode, type);
    }

    /**
     * Returns the child list of the first node with this type. Null means either that no such node
     * exists or that the match has no child list, and callers cannot tell these apart.
     */
    public List<AppModuleNode> findAppModuleSubNodeListByType(AppModuleNode node, int type) {
        List<AppModuleNode> childNodes = node.childList;

        if (node.type == type) return childNodes;

        if (childNodes != null) {
            for (int i = 0; i < childNodes.size(); i++) {
                AppModuleNode child = childNodes.get(i);

                if (child.type == type) {
                    return child.childList;
                }

                List<AppModuleNode> result = findAppModuleSubNodeListByType(child, type);

                if (result != null)
                    return result;
            }
        }

        return null;
    }

    public String getTitleByLinkPath(String linkPath) {
        // Only paths listed in the link-path table are searched; any other path returns "" at
        // once, even if some node carries it.
        if (linkPathNeedAppModule(linkPath)) {
            //先找到第一个匹配到linkPath的
            AppModuleNode appModuleNode = findFirstAppModuleNodeByLinkPath(linkPath);
            // A listed path with no matching node in the current tree also yields "".
            if (appModuleNode != null)
                return appModuleNode.title;
        }

        return "";
    }

    public AppModuleNode findFirstAppModuleNodeByLinkPath(String linkPath) {
        return findFirstAppModuleNodeByLinkPath(rootAppModuleNode, linkPath);
    }

    /**
     * Null input gives null. StringUtils.equals treats two nulls as equal, but linkPath is
     * non-null past this check, so nodes without a path never match.
     */
    public AppModuleNode findFirstAppModuleNodeByLinkPath(AppModuleNode node, String linkPath) {
        if (linkPath == null || node == null)
            return null;

        List<AppModuleNode> childNodes = node.childList;

        if (StringUtils.equals(linkPath, node.linkPath)) return node;

        if (childNodes != null) {
            for (int i = 0; i < childNodes.size(); i++) {
                AppModuleNode child = childNodes.get(i);

                if (StringUtils.equals(linkPath, child.linkPath)) {
                    return child;
                }

                AppModuleNode result = findFirstAppModuleNodeByLinkPath(child, linkPath);

                if (result != null)
                    return result;
            }
        }

        return null;
    }

    /**
     * containsValue scans every entry, so this check is linear in the size of the table.
     */
    public boolean linkPathNeedAppModule(String linkPath) {
        if (globalNavPathAppModuleMap.containsValue(linkPath))
            return true;
        return false;
    }

    public boolean isAppModuleExist(int type) {
        return isAppModuleExist(rootAppModuleNode, type);
    }

    /**
     * A null rootNode throws through findAppModuleNodeByType rather than returning false.
     */
    public boolean isAppModuleExist(AppModuleNode rootNode, int type) {
        return findAppModuleNodeByType(rootNode, type) != null;
    }
}
