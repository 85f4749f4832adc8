/*
 * Keeps one shared list of stacked items and totals how many of a given item it holds: callers get
 * the single instance, pass it a list with setStackedItemList, then ask for counts.
 */
package com.zalbevia.student.pk;

import com.zalbevia.student.response.vo.Item;
import com.zalbevia.student.response.vo.StackedItem;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StackedItemsManager {

    private List<StackedItem> stackedItemList;

    private static StackedItemsManager instance;
    private StackedItemsManager(){}

    /**
     * Creates the instance lazily and checks for null again inside the class lock, so two threads
     * that both pass the first check still build only one instance.
     */
    public static StackedItemsManager getInstance(){
        if(instance==null){
            synchronized (StackedItemsManager.class){
                if(instance==null){
                    instance=new StackedItemsManager();
                }
            }
        }
        return instance;
    }

    public void setStackedItemList(List<StackedItem> stackedItemList){
        this.stackedItemList = stackedItemList;
    }


    /**
     * Adds up stackCount for each entry whose item identity matches. For example, entries ("a", 3)
     * and ("a", 2) give 5. A null list gives 0, and entries with no item are skipped.
     */
    public int getItemCount(String identity){
        if(stackedItemList==null) return 0;
        int count = 0;
        for(int i=0;i<stackedItemList.size();i++){
            StackedItem stackedItem = stackedItemList.get(i);
            Item item = stackedItem.item;
            if(item==null) continue;
            if(StringUtils.equals(identity,item.identity)){
                count+=stackedItem.stackCount;
            }
        }
        return count;
    }

}
