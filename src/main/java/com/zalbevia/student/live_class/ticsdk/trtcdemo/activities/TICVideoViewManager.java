/*
 * Splits a class's IM users into two groups: on-stage users shown as video tiles in a two-column
 * grid inside a header, and down-stage users shown in a two-column RecyclerView list. The
 * constructor builds the views, then sorts the given IDs by each user's isOnStage flag.
 * changeImUserStageStatus moves one user between the groups, and refreshIMUSerList rebuilds both.
 * The shared state is the grid's children and downStageIMIdList. Each tile's tag holds its user
 * ID, which every lookup and removal matches on, and the header counts are rewritten after each
 * move. Tile size is read from the measured root view, so until the root is measured the sizes
 * come out as zero.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.IMUser;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TICVideoViewManager {

    /**
     * Tile width is the container width divided by this. Grid positions use the literal 2 (index %
     * 2, index / 2), so changing this constant alone resizes tiles but does not move them.
     */
    public static final int MAX_COLUMN_COUNT = 2;

    /**
     * Each tile is one fifth of the container height.
     */
    public static final int MAX_LINEAR_COUNT = 5;

    /**
     * Fired only for the main user's tile when a removal shifts it to a new grid cell; left and
     * top are the offsets from its old cell.
     */
    public interface OnChildViewLayoutChangeListener {
        void onMainChildViewLayoutChange(View view, int left,int top);
    }

    public interface OnItemClickListener {
        void onItemClick(View container, String identifier);
    }

    private GridLayout onStageUserVideoContainer;
    private ViewGroup imUserListContainer;
    private LinearLayout headerView;
    private TICClassMainLandScopeActivity ticActivity;
    private LayoutInflater layoutInflater;
    private AppBarLayout appBarLayout;


    /**
     * addOnStageIMUser refuses to add a tile once the grid holds this many children, showing a
     * toast instead.
     */
    private int maxOnStageCount;
    /**
     * Each ID is resolved through ticActivity.getIMUser when the groups are built.
     */
    private List<String> imUserIdList;
    /**
     * The same list object is handed to IMUserAdapter, so in-place edits followed by
     * notifyDataSetChanged update the visible list. This is why refreshIMUSerList clears it rather
     * than replacing it.
     */
    private List<String> downStageIMIdList;
    private IMUserAdapter imUserAdapter;
    private OnChildViewLayoutChangeListener childViewLayoutChangeListener;
    /**
     * Set separately from the constructor; it still receives offsets because the AppBarLayout
     * lambda reads this field on every callback.
     */
    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;

    public void setChildViewLayoutChangeListener(OnChildViewLayoutChangeListener childListener) {
        this.childViewLayoutChangeListener = childListener;
    }


    public void setOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener onOffsetChangedListener) {
        this.onOffsetChangedListener = onOffsetChangedListener;
    }

    /**
     * The order matters: initIMUserRecycleView creates headerView, the grid and the adapter, which
     * initOnStateUserVideo then uses.
     */
    public TICVideoViewManager(TICClassMainLandScopeActivity activity, ViewGroup listContainer, List<String> imUserList, int maxOnStageCount) {
        ticActivity = activity;
        imUserListContainer = listContainer;
        layoutInflater = LayoutInflater.from(ticActivity);
        imUserIdList = imUserList;
        downStageIMIdList = new ArrayList<>();
        this.maxOnStageCount = maxOnStageCount;

        initIMUserRecycleView();
        initOnStateUserVideo();
    }

    /**
     * 初始化用户列表容器
     */
    private void initIMUserRecycleView() {
        // Inflated without a parent and attached to the caller's container at the end of this
        // method.
        View imContainer = layoutInflater.inflate(R.layout.tic_landscope_user_container, null);
        appBarLayout = imContainer.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, i) -> {
            if (onOffsetChangedListener != null) {
                onOffsetChangedListener.onOffsetChanged(appBarLayout1, i);

            }
        });

        RecyclerView recyclerView = imContainer.findViewById(R.id.tluc_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(ticActivity, 2));
        recyclerView.setClipChildren(false);
        recyclerView.setClipToPadding(false);

        // The adapter is backed by downStageIMIdList itself, not by a copy.
        imUserAdapter = new IMUserAdapter(R.layout.item_down_stage_imuser, downStageIMIdList);

        recyclerView.setAdapter(imUserAdapter);

        headerView = imContainer.findViewById(R.id.htvl_container);
        // The on-stage grid lives inside the list's header area, so both groups share one
        // scrolling container.
        onStageUserVideoContainer = headerView.findViewById(R.id.on_stage_video_container);
        imUserListContainer.addView(imContainer);
    }

    /**
     * 初始化在麦的视频
     */
    private void initOnStateUserVideo() {
        // On-stage users are added with isInitial true, which skips the down-stage membership
        // check. If the grid is already full, that user gets a toast and ends up in neither group.
        for (int i = 0; i < imUserIdList.size(); i++) {
            String imUserId = imUserIdList.get(i);
            IMUser imUser = ticActivity.getIMUser(imUserId);
            if (imUser.isOnStage()) {
                addOnStageIMUser(imUser.identifier, true);
            } else {
                downStageIMIdList.add(imUser.identifier);
            }
        }

        imUserAdapter.notifyDataSetChanged();
        TextView txt_downStageIMCount = headerView.findViewById(R.id.down_stage_sum_count_tv);
        // The down-stage count is written here; the on-stage counts are written only by
        // addOnStageIMUser.
        txt_downStageIMCount.setText("" + downStageIMIdList.size());
    }

    /**
     * 更改IMUser流状态
     *
     * @param identifier
     * @param onStage
     */
    public void changeImUserStageStatus(String identifier, boolean onStage) {
        // Going on stage adds a tile; going off stage removes the tile and lists the user as
        // down-stage.
        if (onStage) {
            addOnStageIMUser(identifier, false);
        } else {
            removeOnStageIMUser(identifier);
        }
    }

    /**
     * 添加在麦用户
     *
     * @param identifier
     * @param isInitial
     */
    private void addOnStageIMUser(String identifier, boolean isInitial) {
        //check if maxStage
        if (onStageUserVideoContainer.getChildCount() >= maxOnStageCount) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1048));
            return;
        }

        // After the initial load, only users now in the down-stage list can go on stage, so a user
        // who is already on stage never gets a second tile.
        if (!isDownStageUser(identifier) && !isInitial) {
            return;
        }

        //remove from list
        for (int i = 0; i < downStageIMIdList.size(); i++) {
            String user = downStageIMIdList.get(i);
            if (StringUtils.equals(identifier, user)) {
                // Only the first match is removed, and the break stops the loop from reading
                // indices that shifted after the removal.
                downStageIMIdList.remove(i);
                imUserAdapter.notifyDataSetChanged();
                break;
            }
        }

        IMUser imUser = ticActivity.getIMUser(identifier);
        int onStageCount = onStageUserVideoContainer.getChildCount();
        TXCloudVideoView videoView = new TXCloudVideoView(ticActivity);
        // The view id comes from the insertion position; for example, a third tile gets 1000 + 2 =
        // 1002.
        videoView.setId(1000 + onStageCount);
        videoView.setUserId(identifier);

        RelativeLayout itemContainer = (RelativeLayout) layoutInflater.inflate(R.layout.item_trtc_video_container, null);

        //add videoView
        FrameLayout videoContainerLl = itemContainer.findViewById(R.id.itvc_videoView_container);
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoContainerLl.addView(videoView, fp);

        //teacherTag
        if (imUser.roleType == 1) {
            View teacherTag = itemContainer.findViewById(R.id.itvc_teacherTag);
            teacherTag.setVisibility(View.VISIBLE);
        }

        //username
        TextView username = itemContainer.findViewById(R.id.itvc_username_tv);
        username.setText(imUser.name);

        //micPhoneTag
        View microPhoneTagIV = itemContainer.findViewById(R.id.itvc_microPhone);
        // The microphone tag shows only for status 2 and is removed from layout otherwise.
        microPhoneTagIV.setVisibility(imUser.status == 2 ? View.VISIBLE : View.GONE);

        // This tag is the key that removal and the getXByUserId lookups match on.
        itemContainer.setTag(identifier);

        //添加到容器中
        //row height = container height / 5, column width = container width / 2
        GridLayout.LayoutParams gridLayoutParams = new GridLayout.LayoutParams();
        // Worked example: a root of 2400x1080 in landscape has a ratio of 2.22, which is at least
        // 16:9. The height is 1080, giving tiles 216 tall. The width is 1080 / 9 * 16 = 1920,
        // times 0.28784 truncates to 552, giving tiles 276 wide.
        gridLayoutParams.height = getContainerHeight(ticActivity) / MAX_LINEAR_COUNT;
        gridLayoutParams.width = getContainerWidth(ticActivity) / MAX_COLUMN_COUNT;
        // The cell comes from the insertion index; for example, index 3 goes to column 1, row 1.
        gridLayoutParams.columnSpec = GridLayout.spec(onStageCount % 2);
        gridLayoutParams.rowSpec = GridLayout.spec(onStageCount / 2);
        onStageUserVideoContainer.addView(itemContainer, gridLayoutParams);

        //resize the video container to the measured item size once laid out
        View rrl = itemContainer.findViewById(R.id.itvc_rrl);
        // This listener runs once. It unregisters itself through the reference kept in rrl's tag,
        // since a lambda cannot name itself, then sizes the video frame to rrl's measured size.
        ViewTreeObserver.OnGlobalLayoutListener listener = () -> {
            rrl.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) rrl.getTag());
            rrl.setTag(null);
            FrameLayout flv = itemContainer.findViewById(R.id.itvc_videoView_container);
            ViewGroup.LayoutParams lp = flv.getLayoutParams();
            lp.width = rrl.getMeasuredWidth();
            lp.height = rrl.getMeasuredHeight();
            flv.setLayoutParams(lp);
        };
        rrl.setTag(listener);
        rrl.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        //更新人数
        TextView txt_onStageCount = headerView.findViewById(R.id.on_stage_count_tv);
        // The header shows the on-stage count as "count/max" across two TextViews, followed by the
        // down-stage count.
        txt_onStageCount.setText("" + onStageUserVideoContainer.getChildCount());

        TextView txt_onStageSumCount = headerView.findViewById(R.id.on_stage_sum_count_tv);

        txt_onStageSumCount.setText("/" + maxOnStageCount);
        TextView txt_downStageIMCount = headerView.findViewById(R.id.down_stage_sum_count_tv);
        txt_downStageIMCount.setText("" + downStageIMIdList.size());

    }


    /**
     * 移除在麦用户
     *
     * @param identifier
     */
    private void removeOnStageIMUser(String identifier) {
        // Down-stage users are ignored. Any other ID, even one without a tile, goes on to the
        // front of the down-stage list.
        if (isDownStageUser(identifier))
            return;

        //1.remove from grid and refresh position
        removeOnStageIMUserView(identifier);

        //2.add to downStageList
        downStageIMIdList.add(0, identifier);
        // New down-stage users are inserted at index 0, so the most recently removed user appears
        // first.
        imUserAdapter.notifyDataSetChanged();


        //3.update refresh onStage&downStage all count
        TextView txt_onStageCount = headerView.findViewById(R.id.on_stage_count_tv);
        txt_onStageCount.setText("" + onStageUserVideoContainer.getChildCount());
        TextView txt_onStageSumCount = headerView.findViewById(R.id.on_stage_sum_count_tv);
        txt_onStageSumCount.setText("/" + maxOnStageCount);
        TextView txt_downStageIMCount = headerView.findViewById(R.id.down_stage_sum_count_tv);
        txt_downStageIMCount.setText("" + downStageIMIdList.size());
    }

    /**
     * Removes the first tile tagged with this ID, then re-packs the later tiles so the grid keeps
     * no gaps.
     */
    private void removeOnStageIMUserView(String identifier) {

        for (int i = 0; i < onStageUserVideoContainer.getChildCount(); i++) {
            View view = onStageUserVideoContainer.getChildAt(i);
            String tag = (String) view.getTag();
            if (!StringUtils.equals(identifier, tag))
                continue;
            onStageUserVideoContainer.removeViewAt(i);
            // shift the following items one cell back
            for (int j = i; j < onStageUserVideoContainer.getChildCount(); j++) {
                View childAt = onStageUserVideoContainer.getChildAt(j);
                GridLayout.LayoutParams gridLayoutParams = (GridLayout.LayoutParams) childAt.getLayoutParams();
                // Each later tile takes the cell of its new index. For example, removing index 1
                // of four moves the old index 2 to row 0, column 1, and the old index 3 to row 1,
                // column 0.
                gridLayoutParams.rowSpec = GridLayout.spec(j / 2);
                int column = j % 2;
                gridLayoutParams.columnSpec = GridLayout.spec(column);
                childAt.setLayoutParams(gridLayoutParams);
                // The main user's tile moved from its old index j+1. In column 0 it came from
                // column 1 of the same row, so the offset is (-width, 0). In column 1 it came from
                // column 0 of the next row, so the offset is (+width, -height).
                if (null != childViewLayoutChangeListener && StringUtils.isNotEmpty(ticActivity.mainUserId) && ticActivity.mainUserId.equals(childAt.getTag())) {
                    if (column % 2 == 0) {
                        childViewLayoutChangeListener.onMainChildViewLayoutChange(childAt, -gridLayoutParams.width, 0);
                    } else {
                        childViewLayoutChangeListener.onMainChildViewLayoutChange(childAt, gridLayoutParams.width, -gridLayoutParams.height);
                    }
                }
            }
            // Stops after the first matching tile.
            break;
        }
    }

    /**
     * 判断是否为下麦用户
     *
     * @param identifier
     * @return
     */
    private boolean isDownStageUser(String identifier) {
        // An empty or absent list means no user is down-stage.
        if (DataUtils.isListEmpty(downStageIMIdList)) {
            return false;
        }

        for (String _string : downStageIMIdList) {
            if (_string.equals(identifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 计算容器高度，这是由于设置了16：9的ratio所决定
     */
    private int getContainerHeight(Context context) {
        // A null context yields 0, which gives zero-height tiles.
        if (null == context) {
            return 0;
        }


        // Assumes the context is an Activity whose layout has a RelativeLayout with id root.
        RelativeLayout rl = (RelativeLayout) ((Activity) context).findViewById(R.id.root);
        boolean landscape = ScreenUtils.isLandscape();
        // When not in landscape, the measured height and width swap roles, so the rest of the
        // calculation always works in landscape terms.
        int windowWidth = landscape ? rl.getMeasuredWidth() : rl.getMeasuredHeight();
        int windowHeight = landscape ? rl.getMeasuredHeight() : rl.getMeasuredWidth();
        float windowRatio = windowWidth * 1.0f / windowHeight;
        float MAX_RATIO = 16 * 1.0f / 9;
        // A 16:9 picture is fitted into the window. A wider window uses the full height; a
        // narrower one derives the height from the width. For example, 1600x1080 has a ratio of
        // 1.48, giving 1600 * 9 / 16 = 900.
        int pictureHeight = (int) (windowRatio >= MAX_RATIO ? windowHeight : windowWidth * 9 / 16.0f);

        return pictureHeight;
    }

    /**
     * 计算容器宽度，这是由于设置了16：9的ratio所决定
     */

    private int getContainerWidth(Context context) {
        if (null == context) {
            return 0;
        }

        RelativeLayout rl = (RelativeLayout) ((Activity) context).findViewById(R.id.root);
        boolean landscape = ScreenUtils.isLandscape();
        int windowWidth = landscape ? rl.getMeasuredWidth() : rl.getMeasuredHeight();
        int windowHeight = landscape ? rl.getMeasuredHeight() : rl.getMeasuredWidth();
        float windowRatio = windowWidth * 1.0f / windowHeight;
        float MAX_RATIO = 16 * 1.0f / 9;
        // A narrower window uses its full width. Otherwise the width is derived from the height
        // using integer division first; for example, 1080 / 9 * 16 = 1920.
        int pictureWidth = windowRatio < MAX_RATIO ? windowWidth : (windowHeight / 9 * 16);

        // Only a fixed fraction of the picture width is returned, truncated to an int.
        return (int) (pictureWidth * 0.28784);
    }


    /**
     * Matches tile tags case-insensitively. Returns null when no tile matches or when any
     * exception occurs.
     */
    public FrameLayout getVideoViewContainerByUserId(String userId) {
        try {
            for (int i = 0; i < onStageUserVideoContainer.getChildCount(); i++) {
                View childAt = onStageUserVideoContainer.getChildAt(i);
                String tag = (String) childAt.getTag();
                if (tag != null && tag.equalsIgnoreCase(userId)) {
                    return childAt.findViewById(R.id.itvc_videoView_container);

                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Returns the tile's itvc_rrl view, using the same matching and null rules as
     * getVideoViewContainerByUserId.
     */
    public RelativeLayout getItemContainerByUserId(String userId) {
        try {
            for (int i = 0; i < onStageUserVideoContainer.getChildCount(); i++) {
                View childAt = onStageUserVideoContainer.getChildAt(i);
                String tag = (String) childAt.getTag();
                if (tag != null && tag.equalsIgnoreCase(userId)) {
                    return childAt.findViewById(R.id.itvc_rrl);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public TXCloudVideoView getCloudVideoViewByUseId(String userId) {
        try {
            for (int i = 0; i < onStageUserVideoContainer.getChildCount(); i++) {
                View childAt = onStageUserVideoContainer.getChildAt(i);
                String tag = (String) childAt.getTag();
                if (tag != null && tag.equalsIgnoreCase(userId)) {
                    FrameLayout fl = childAt.findViewById(R.id.itvc_videoView_container);
                    // Takes the frame's second child. An index out of range gives null, and a
                    // child of another type makes the cast throw, which is caught and also gives
                    // null.
                    return (TXCloudVideoView) fl.getChildAt(1);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * adapter 展示下麦用户
     */
    class IMUserAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public IMUserAdapter(int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {

            // Every row is rebuilt from the current IMUser, so refreshDownStageIMUserStatus picks
            // up changes in status and raise-hand time.
            IMUser imUser = ticActivity.getIMUser(item);
            long nativeLastRaiseHandMills = imUser.nativeLastRaiseHandTime;
            long nowMills = System.currentTimeMillis();
            long mills5 = 5000;
            // The raise-hand mark shows for 5 seconds after nativeLastRaiseHandTime. For example,
            // a hand raised 2000 ms ago is shown now and hidden after another 3000 ms. The boolean
            // passed to setGone is visibility, so false hides the mark.
            if (nowMills - nativeLastRaiseHandMills >= mills5) {
                helper.setGone(R.id.item_raiseHand, false);
            } else {
                helper.setVisible(R.id.item_raiseHand, true);
                // The hide is posted to the main thread because view changes must happen there.
                Handler handler = new Handler(Looper.getMainLooper());

                long delay2Gone = mills5 - (nowMills - nativeLastRaiseHandMills);

                handler.postDelayed(() -> {
                    helper.setVisible(R.id.item_raiseHand, false);
                }, delay2Gone);
            }

            helper.setText(R.id.item_username_tv, imUser.name);
            // status 2: 显示头像，隐藏离线标记
            if (imUser.status == 2) {
                // Status 2 shows the portrait and hides the offline tag; every other status does
                // the reverse.
                helper.setGone(R.id.item_imuser_offline_tag_ll, false);
                helper.setGone(R.id.item_user_image_civ, true);
                CircleImageView iteUserImage = helper.getView(R.id.item_user_image_civ);
                // Falls back to img_boy when the portrait cannot be shown.
                ImageManager.GetInstance().displayGlideImage(mContext, imUser.portraitUrl, iteUserImage, R.drawable.img_boy);
            }
            // 其他状态：显示离线标记，隐藏头像
            else {
                helper.setGone(R.id.item_imuser_offline_tag_ll, true);
                helper.setGone(R.id.item_user_image_civ, false);
            }
        }
    }

    /**
     * Replaces the ID list and clears the grid and the down-stage list in place, keeping the
     * adapter's reference valid, then redoes the initial split.
     */
    public void refreshIMUSerList(List<String> imUserList) {
        imUserIdList = imUserList;
        onStageUserVideoContainer.removeAllViews();
        downStageIMIdList.clear();
        initOnStateUserVideo();
    }

    /**
     * Rebinds every down-stage row, so each convert call re-reads the user's status and raise-hand
     * time.
     */
    public void refreshDownStageIMUserStatus() {
        imUserAdapter.notifyDataSetChanged();
    }
}
