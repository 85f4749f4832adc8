/*
 * Flattens a two-level list of groups and their children into the single run of positions a
 * RecyclerView expects, showing a group's children only while that group is expanded. Subclasses
 * supply the groups, child counts and binding; this class maps each flat position back to a group
 * or a child. Per-group state lives in expandableMap, keyed by the object getGroup returns, so
 * expansion follows the group object rather than its index. getViewItem, expandGroup and
 * collapseGroup each walk the groups in order to find positions, and the expand and collapse calls
 * send change notices that keep RecyclerView in step with getItemCount.
 */
package com.zalbevia.teacher.activity.coursestats;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

abstract class ExpandableRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Created lazily, either on the first lookup of a group's position or when a group is
     * expanded, so a group missing here counts as collapsed; HashMap lookup relies on the equals
     * and hashCode of the group objects.
     */
    private HashMap<Object,ViewItem> expandableMap;

    private int groupLayoutRes;

    private int childLayoutRes;

    public ExpandableRecyclerViewAdapter(Context context,int groupLayoutRes,int childLayoutRes){
        this.context=context;
        this.layoutInflater= LayoutInflater.from(context);
        expandableMap =new HashMap<>();
        this.groupLayoutRes=groupLayoutRes;
        this.childLayoutRes=childLayoutRes;
    }

    @Override
    public final int getItemCount() {
        int result=getGroupCount();
        for (int i=0;i<getGroupCount();i++){
            ViewItem viewItem= expandableMap.get(getGroup(i));
            if (viewItem!=null&&viewItem.isExpanded){
                result+=getChildrenCount(i);
            }
        }
        Log.e("taggggg", "getItemCount: "+result );
        return result;
    }

    @Override
    public final int getItemViewType(int position) {
        return getViewItem(position).type;
    }

    /**
     * Walks the groups while counting flat rows and returns the group or child entry at that row,
     * or null when the index passes the last row; with A expanded (3 children) and B collapsed,
     * index 2 is A's child 1 and index 4 is B.
     */
    private ViewItem getViewItem(int index) {
        int position=0;
        for (int i=0;i<getGroupCount();i++){
            Object groupKey=getGroup(i);
            ViewItem viewItem= expandableMap.get(groupKey);
            if (viewItem==null){
                if (position==index){
                    viewItem=new ViewItem();
                    viewItem.type= ViewItem.TYPE_GROUP;
                    viewItem.groupPosition=i;
                    viewItem.isExpanded=false;
                    expandableMap.put(groupKey,viewItem);
                    return viewItem;
                }
                position++;
            }else {
                // Refreshed on every walk because the map entry outlives any single ordering of
                // the groups.
                viewItem.groupPosition=i;
                if (position==index){
                    return viewItem;
                }else {
                    position++;
                    // Past the group row, position is the flat index of this group's first child.
                    if (viewItem.isExpanded){
                        // the requested index falls within this group's children
                        if (position+ getChildrenCount(i)>index){
                            // The cached child entries are brought in line with the current child
                            // count, adding new entries or trimming the list, so the offset below
                            // always finds an entry.
                            final int item_count = viewItem.childViewItemList!=null?viewItem.childViewItemList.size():0;
                            if (viewItem.childViewItemList==null){
                                viewItem.childViewItemList=new ArrayList<>();
                            }
                            if (getChildrenCount(i)>item_count){
                                for (int j=item_count;j<getChildrenCount(i);j++){
                                    ViewItem childViewItem=new ViewItem();
                                    childViewItem.type=ViewItem.TYPE_CHILD;
                                    childViewItem.groupPosition=i;
                                    childViewItem.childPosition=j;
                                    viewItem.childViewItemList.add(childViewItem);
                                }
                            }else if (getChildrenCount(i)<item_count){
                                viewItem.childViewItemList = viewItem.childViewItemList.subList(0, getChildrenCount(i));
                            }
                            Log.e("Tagggg", "getViewItem: "+position+"****"+index );
                            // index - position is the child's offset within its group; in the
                            // example above, 2 - 1 = 1.
                            ViewItem childViewItem=viewItem.childViewItemList.get(index-position);
                            childViewItem.groupPosition=i;
                            return childViewItem;
                        }else{
                            // Skips over this group's children so position lands on the next
                            // group's row.
                            position+= getChildrenCount(i);
                        }
                    }
                }
            }
        }
        return null;
    }

    public abstract Object getGroup(int groupPosition);

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract Object getChild(int groupPosition, int childPosition);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder viewHolder=null;
        switch (viewType){
            case ViewItem.TYPE_GROUP:
                itemView=layoutInflater.inflate(groupLayoutRes,parent,false);
                viewHolder=new GroupViewHolder(itemView);
                break;
            case ViewItem.TYPE_CHILD:
                itemView=layoutInflater.inflate(childLayoutRes,parent,false);
                viewHolder=new ChildViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Looks up the same flattened entry as getItemViewType, so the holder cast in each case
        // matches the type it was created for.
        ViewItem viewItem=getViewItem(position);
        switch (viewItem.type){
            case ViewItem.TYPE_GROUP:
                convertGroupView((GroupViewHolder) holder,viewItem.groupPosition,viewItem.isExpanded);
                break;
            case ViewItem.TYPE_CHILD:
                convertChildView((ChildViewHolder) holder,viewItem.groupPosition, viewItem.childPosition);
                break;
        }
    }

    public abstract void convertGroupView(GroupViewHolder viewHolder, int groupPosition,boolean isExpand);

    public abstract void convertChildView(ChildViewHolder viewHolder, int groupPosition, int childPosition);

    /**
     * With now false the state changes but no notice is sent, and the caller must notify the
     * adapter itself; with now true the whole list is refreshed.
     */
    public void expandGroup(int groupPosition,boolean now){
        expandGroup(groupPosition,false,now);
    }

    public void expandGroupWithAnimate(int groupPosition){
        expandGroup( groupPosition, true,true);
    }

    /**
     * Does nothing if the group is already expanded; otherwise viewPosition counts rows up to the
     * target group so an animated expand can report the changed group row and insert its children
     * directly after it.
     */
    private void expandGroup(int groupPosition,boolean animate, boolean now){
        int viewPosition=0;
        for (int i=0;i<getGroupCount();i++){
            Log.e("tagggg", "expandGroup: "+i);
            ViewItem groupView= expandableMap.get(getGroup(i));
            // Groups are registered as the walk passes them, so every group up to and including
            // the target has a map entry afterwards.
            if (groupView==null){
                groupView=new ViewItem();
                groupView.type= ViewItem.TYPE_GROUP;
                groupView.groupPosition=i;
                groupView.isExpanded=false;
                expandableMap.put(getGroup(i),groupView);
            }
            if (i==groupPosition&&!groupView.isExpanded){
                groupView.isExpanded=true;
                if (now){
                    if (animate){
                        // The group row changes (its expanded flag is passed to convertGroupView)
                        // and its children are inserted starting one row below it.
                        notifyItemChanged(viewPosition);
                        notifyItemRangeInserted(viewPosition+1,getChildrenCount(i));
                    }else{
                        notifyDataSetChanged();
                    }
                }
                break;
            }
            // Rows of an expanded earlier group shift later groups down by its child count.
            if (groupView.isExpanded){
                viewPosition+= getChildrenCount(i);
            }
            viewPosition++;
        }
    }

    public void collapseGroup(int groupPosition){
        collapseGroup(groupPosition,false);
    }

    /**
     * A group with no map entry yet, never bound or expanded, counts as collapsed.
     */
    public void collapseGroup(int groupPosition,boolean animate){
        int viewPosition=0;
        for (int i=0;i<getGroupCount();i++){
            ViewItem groupView = expandableMap.get(getGroup(i));
            if (groupView==null){
                viewPosition++;
                continue;
            }
            if (i==groupPosition&&groupView.isExpanded){
                groupView.isExpanded=false;
                if (animate){
                    notifyItemChanged(viewPosition);
                    // Moves past the group row so the removed range begins at its first child.
                    viewPosition++;
                    notifyItemRangeRemoved(viewPosition, getChildrenCount(i));
                }else{
                    notifyDataSetChanged();
                }
                break;
            }
            if (groupView.isExpanded){
                viewPosition+= getChildrenCount(i);
            }
            viewPosition++;
        }
    }

    public void collapseGroupWithAnimate(int groupPosition){
        collapseGroup( groupPosition, true);
    }

    /**
     * One entry per group row or child row; isExpanded and childViewItemList only have meaning for
     * group entries, and the type codes double as RecyclerView view types.
     */
    static class ViewItem{
        public static final byte TYPE_GROUP=1;
        public static final byte TYPE_CHILD=2;

        public byte type;
        public int groupPosition;
        public int childPosition;
        public boolean isExpanded;
        public List<ViewItem> childViewItemList;
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder{

        public GroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The cast is unchecked, so a wrong expected type shows up where the returned view is
         * used.
         */
        public<K extends View> K getView(int resId) {
            return (K) itemView.findViewById(resId);
        }
    }

    static class ChildViewHolder extends RecyclerView.ViewHolder{

        public ChildViewHolder(View itemView) {
            super(itemView);
        }

        public<K extends View> K getView(int resId) {
            return (K) itemView.findViewById(resId);
        }
    }

}
