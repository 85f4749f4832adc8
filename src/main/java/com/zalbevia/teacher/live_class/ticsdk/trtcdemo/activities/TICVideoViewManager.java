/*
 * Keeps a teacher-side roster of classroom users in two places: a GridLayout of live video tiles
 * for users on stage and a two-column RecyclerView of users off stage. Both live inside one
 * inflated view that is added to the given container. The constructor builds the views, then asks
 * the activity for each IMUser and sorts every id from imUserIdList into one side.
 * changeImUserStageStatus moves a single user between the sides, and each move updates the adapter
 * data, the grid and the header counters together. downStageIMIdList is the adapter's own backing
 * list, so every change to it must be followed by a notify call. Callers reach tiles by user id
 * through the getters, which match the id stored as each tile's tag.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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
import com.zalbevia.teacher.response.vo.IMUser;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TICVideoViewManager {
    private LayoutInflater layoutInflater;
    private TICClassMainLandScopeActivity ticActivity;
    /**
     * List object supplied by the caller and kept as is; clear() empties that same instance.
     */
    private List<String> imUserIdList;
    /**
     * Ids of users off stage, with the most recent demotion first; it is also the data list of
     * imUserAdapter.
     */
    private List<String> downStageIMIdList;
    private IMUserAdapter imUserAdapter;
    private LinearLayout headerView;
    private GridLayout onStageUserVideoContainer;
    private InteractionListener interactionListener;
    private OnChildViewLayoutChangeListener childViewLayoutChangeListener;
    private AppBarLayout.OnOffsetChangedListener onOffsetChangedListener;
    private ViewGroup imUserListContainer;

    //最大在台人数
    private int maxOnStageCount;

    /**
     * Grid and list both use two columns, and tile height is the container height divided by
     * MAX_LINEAR_COUNT.
     */
    public static final int MAX_COLUMN_COUNT = 2;
    public static final int MAX_LINEAR_COUNT = 5;

    public TICVideoViewManager(TICClassMainLandScopeActivity ticActivity, ViewGroup imUserListContainer, List<String> imUserIdList, int maxOnStageCount) {
        this.ticActivity = ticActivity;
        this.imUserListContainer = imUserListContainer;
        this.layoutInflater = LayoutInflater.from(ticActivity);
        this.imUserIdList = imUserIdList;
        downStageIMIdList = new ArrayList<>();
        this.maxOnStageCount = maxOnStageCount;
        // Must run after initIMUserRecycleView, because sorting users needs the adapter, the grid
        // and the header views that it creates.
        initIMUserRecycleView();
        initOnStateUserVideo();
    }

    public void setChildViewLayoutChangeListener(OnChildViewLayoutChangeListener childViewLayoutChangeListener) {
        this.childViewLayoutChangeListener = childViewLayoutChangeListener;
    }

    public void setOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener onOffsetChangedListener) {
        this.onOffsetChangedListener = onOffsetChangedListener;
    }

    private void initIMUserRecycleView() {
        View rcView = layoutInflater.inflate(R.layout.te_tic_landscope_user_container, null);
        AppBarLayout appBarLayout = rcView.findViewById(R.id.appBarLayout);
        // Forwards app bar scroll offsets to whichever listener is set at that moment, so
        // setOnOffsetChangedListener may be called after construction.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout1, verticalOffset) -> {
            if (null != onOffsetChangedListener) {
                onOffsetChangedListener.onOffsetChanged(appBarLayout1, verticalOffset);
            }
        });

        //初始化列表
        RecyclerView userListRecycleView = rcView.findViewById(R.id.tluc_rv);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(ticActivity, MAX_COLUMN_COUNT);
        userListRecycleView.setLayoutManager(gridLayoutManager);
        userListRecycleView.setClipToPadding(false);
        userListRecycleView.setClipChildren(false);
        imUserAdapter = new IMUserAdapter(R.layout.te_item_down_stage_imuser, downStageIMIdList);
        userListRecycleView.setAdapter(imUserAdapter);
        imUserAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (interactionListener != null) {
                // Position indexes the adapter's list, which is downStageIMIdList itself, so the
                // id is that of the tapped off-stage user.
                interactionListener.onItemClick(view, downStageIMIdList.get(position));
            }
        });

        //初始化视频view的headerview
        headerView = rcView.findViewById(R.id.htvl_container);
        onStageUserVideoContainer = headerView.findViewById(R.id.on_stage_video_container);

        // Batch button hands the listener every roster id except the local user's that is not off
        // stage; e.g. roster [me, a, b, c] with b off stage gives [a, c].
        headerView.findViewById(R.id.htvl_change_batch_stage).setOnClickListener(v -> {
            if (interactionListener != null) {
                final List<String> toStageIds = new ArrayList<>();
                for (String id : imUserIdList) {
                    //不是自己
                    if (!id.equals(ticActivity.mUserID)) {
                        toStageIds.add(id);
                    }
                }
                toStageIds.removeAll(downStageIMIdList);
                interactionListener.onBatchStageChange(toStageIds);
            }
        });

        //添加
        imUserListContainer.addView(rcView);
    }


    /**
     * Appends to downStageIMIdList and the grid without clearing them, so callers that rebuild
     * must empty both first, as refreshIMUSerList does.
     */
    private void initOnStateUserVideo() {
        for (int i = 0; i < imUserIdList.size(); i++) {
            IMUser imUser = ticActivity.getIMUser(imUserIdList.get(i));
            if (imUser.isOnStage()) {
                // Passes true to skip the off-stage check, because a newly sorted user is not yet
                // in downStageIMIdList; if the grid is already full the user gets a toast and
                // lands in neither list.
                addOnStageIMUser(imUser.identifier, true);
            } else {
                downStageIMIdList.add(imUser.identifier);
            }
            Log.e("taggggg", "initOnStateUserVideo: " + imUser.isOnStage());
        }
        imUserAdapter.notifyDataSetChanged();
        TextView downStageSumCountTv = headerView.findViewById(R.id.down_stage_sum_count_tv);
        downStageSumCountTv.setText(downStageIMIdList.size() + "");
    }

    /**
     * Entry point for stage changes; both branches do nothing when the user is already on the
     * requested side, and adding can also be refused when the grid is full.
     */
    public void changeImUserStageStatus(final String imUserId, boolean onStage) {
        /**
         * 如果上台
         */
        if (onStage) {
            addOnStageIMUser(imUserId, false);
        } /**
         * 如果下台
         */
        else {
            removeOnStageIMUser(imUserId);
        }
    }

    private void addOnStageIMUser(final String imUserId, boolean ingoreCheckStage) {
        //如果已经是最大上台人数
        if (onStageUserVideoContainer.getChildCount() >= maxOnStageCount) {
            ToastUtils.showShort(Utils.getApp().getString(R.string.te_string_id1318));
            return;
        }

        //如果是下台用户，或者是继续忽略上台校验的逻辑
        if (isDownStageUser(imUserId) || ingoreCheckStage) {
            for (int i = 0; i < downStageIMIdList.size(); i++) {
                if (StringUtils.equals(imUserId, downStageIMIdList.get(i))) {
                    downStageIMIdList.remove(i);
                    imUserAdapter.notifyDataSetChanged();
                    break;
                }
            }

        } else {
            return;
        }

        IMUser imUser = ticActivity.getIMUser(imUserId);

        //添加用户上台
        int containerCount = onStageUserVideoContainer.getChildCount();
        TXCloudVideoView videoView = new TXCloudVideoView(ticActivity);
        videoView.setId(1000 + containerCount);
        videoView.setUserId(imUserId);
        RelativeLayout itemContainer = ((RelativeLayout) layoutInflater.inflate(R.layout.te_item_trtc_video_container, null));
        FrameLayout.LayoutParams textureParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        FrameLayout videoContainer = itemContainer.findViewById(R.id.itvc_videoView_container);
        videoContainer.addView(videoView, textureParams);
        // roleType 1 shows the teacher tag, and status 2 shows the microphone icon.
        if (imUser.roleType == 1) {
            itemContainer.findViewById(R.id.itvc_teacherTag).setVisibility(View.VISIBLE);
        }
        ((TextView) itemContainer.findViewById(R.id.itvc_username_tv)).setText(imUser.name);
        itemContainer.findViewById(R.id.itvc_microPhone).setVisibility(imUser.status == 2 ? View.VISIBLE : View.GONE);
        // The user id kept as the tile's tag is what removal and all lookup methods match on.
        itemContainer.setTag(imUserId);
        itemContainer.setOnClickListener(v -> {
            if (null != interactionListener) {
                interactionListener.onItemClick(v, (String) v.getTag());
            }
        });
        GridLayout.LayoutParams containerParams = new GridLayout.LayoutParams();
        // Each tile is one fifth of the container height and half of its width; e.g. a 2400x1080
        // landscape root gives 1080 / 5 = 216 high and 552 / 2 = 276 wide.
        containerParams.height = getContainerHeight(ticActivity) / MAX_LINEAR_COUNT;
        containerParams.width = getContainerWidth(ticActivity) / MAX_COLUMN_COUNT;
        containerParams.columnSpec = GridLayout.spec(containerCount % MAX_COLUMN_COUNT);
        containerParams.rowSpec = GridLayout.spec(containerCount / MAX_COLUMN_COUNT);
        onStageUserVideoContainer.addView(itemContainer, containerParams);

        View relativeLayout = itemContainer.findViewById(R.id.itvc_rrl);
        // One-shot listener: after the first layout pass it sizes the video frame to the measured
        // size of the tile's inner layout, then unregisters itself.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
            // A lambda cannot name itself, so it reads its own reference from the view tag set
            // below and clears the tag afterwards.
            relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) relativeLayout.getTag());
            relativeLayout.setTag(null);
            View videoViewContainer = itemContainer.findViewById(R.id.itvc_videoView_container);
            ViewGroup.LayoutParams layoutParams = videoViewContainer.getLayoutParams();
            layoutParams.width = relativeLayout.getMeasuredWidth();
            layoutParams.height = relativeLayout.getMeasuredHeight();
            videoViewContainer.setLayoutParams(layoutParams);
        };
        // The tag must be set before registering, or the first callback would pass null to
        // removeOnGlobalLayoutListener.
        relativeLayout.setTag(layoutListener);
        relativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        TextView onStateCount = headerView.findViewById(R.id.on_stage_count_tv);
        onStateCount.setText(onStageUserVideoContainer.getChildCount() + "");
        TextView onStateSumCount = headerView.findViewById(R.id.on_stage_sum_count_tv);
        onStateSumCount.setText("/" + maxOnStageCount);
        TextView downStageSumCountTv = headerView.findViewById(R.id.down_stage_sum_count_tv);
        downStageSumCountTv.setText(downStageIMIdList.size() + "");
    }

    private void removeOnStageIMUser(String imUserId) {
        //如果是下台用户
        if (isDownStageUser(imUserId)) {
            return;
        }
        removeOnStageIMUserView(imUserId);
        // Demoted users go to the head of the list, so the most recent one is shown first.
        downStageIMIdList.add(0, imUserId);
        imUserAdapter.notifyDataSetChanged();
        TextView onStateCount = headerView.findViewById(R.id.on_stage_count_tv);
        onStateCount.setText(onStageUserVideoContainer.getChildCount() + "");
        TextView onStateSumCount = headerView.findViewById(R.id.on_stage_sum_count_tv);
        onStateSumCount.setText("/" + maxOnStageCount);

        TextView downStageSumCountTv = headerView.findViewById(R.id.down_stage_sum_count_tv);
        downStageSumCountTv.setText(downStageIMIdList.size() + "");
    }

    /**
     * Removes the tile tagged with imUserId and shifts every later tile back one cell, so the grid
     * stays packed from index 0.
     */
    private void removeOnStageIMUserView(String imUserId) {
        for (int i = 0; i < onStageUserVideoContainer.getChildCount(); i++) {
            View childView = onStageUserVideoContainer.getChildAt(i);
            String childUserId = (String) childView.getTag();
            if (StringUtils.equals(imUserId, childUserId)) {
                onStageUserVideoContainer.removeViewAt(i);
                for (int j = i; j < onStageUserVideoContainer.getChildCount(); j++) {
                    childView = onStageUserVideoContainer.getChildAt(j);
                    GridLayout.LayoutParams layoutParams = (GridLayout.LayoutParams) childView.getLayoutParams();
                    // The tile now at index j came from j + 1; e.g. moving from 3 to 2 takes it
                    // from row 1 column 1 to row 1 column 0.
                    layoutParams.rowSpec = GridLayout.spec(j / MAX_COLUMN_COUNT);
                    int column = j % MAX_COLUMN_COUNT;
                    layoutParams.columnSpec = GridLayout.spec(column);
                    childView.setLayoutParams(layoutParams);
                    if (childViewLayoutChangeListener != null) {
                        //主画面所在的view前移后，通知其位移
                        if (StringUtils.isEmpty(ticActivity.mainUserId)) continue;
                        if (!ticActivity.mainUserId.equals(childView.getTag())) continue;
                        // Landing in column 0 means the tile moved one cell left in the same row;
                        // landing in column 1 means it came from column 0 of the next row, so it
                        // moves right one width and up one height.
                        if (column % MAX_COLUMN_COUNT == 0) {
                            childViewLayoutChangeListener.onMainChildViewLayoutChange(childView, -layoutParams.width, 0);
                        } else {
                            childViewLayoutChangeListener.onMainChildViewLayoutChange(childView, layoutParams.width, -layoutParams.height);
                        }
                    }

                }
                // Ids are expected to appear once in the grid, so the scan stops at the first
                // match.
                break;
            }
        }
    }

    /**
     * Uses an exact, case-sensitive match, unlike the case-insensitive tile lookups below.
     */
    private boolean isDownStageUser(String userId) {
        if (DataUtils.isListEmpty(downStageIMIdList)) {
            return false;
        }
        for (String id : downStageIMIdList) {
            if (id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public boolean isFullOnStage() {
        return onStageUserVideoContainer.getChildCount() >= maxOnStageCount;
    }

    /**
     * Counted as roster size minus off-stage ids rather than from the grid, so a roster id that is
     * in neither list still counts.
     */
    public int getCurStageCount() {
        List<String> onStageIds = new ArrayList<>(imUserIdList);
        onStageIds.removeAll(downStageIMIdList);
        return onStageIds.size();
    }

    /**
     * Fits a 16:9 area into the root view, taking the longer side as width in either orientation;
     * a screen wider than 16:9 is limited by height, a narrower one by width, e.g. 1600x1200 gives
     * 1600 * 9 / 16 = 900.
     */
    private int getContainerHeight(Context context) {
        if (null == context) {
            return 0;
        }
        RelativeLayout rootView = ((Activity) context).findViewById(R.id.root);
        int width, height;
        if (ScreenUtils.isLandscape()) {
            width = rootView.getMeasuredWidth();
            height = rootView.getMeasuredHeight();
        } else {
            width = rootView.getMeasuredHeight();
            height = rootView.getMeasuredWidth();
        }
        float screenRatio = 1.0f * width / height;
        float videoRatio = 16 / 9f;
        if (screenRatio >= videoRatio) {
            return height;
        }
        return (int) (width * 9 / 16f);
    }

    /**
     * Width of the tile column is 0.28784 of the fitted 16:9 width; on a wide screen height / 9 is
     * integer division, e.g. 1080 / 9 * 16 * 0.28784 = 552, while 1600x1200 gives 1600 * 0.28784 =
     * 460.
     */
    private int getContainerWidth(Context context) {
        if (null == context) {
            return 0;
        }
        RelativeLayout rootView = ((Activity) context).findViewById(R.id.root);
        int width, height;
        if (ScreenUtils.isLandscape()) {
            width = rootView.getMeasuredWidth();
            height = rootView.getMeasuredHeight();
        } else {
            width = rootView.getMeasuredHeight();
            height = rootView.getMeasuredWidth();
        }
        float screenRatio = 1.0f * width / height;
        float videoRatio = 16 / 9f;
        if (screenRatio >= videoRatio) {
            return (int) (height / 9 * 16 * 0.28784);
        } else {
            return (int) (width * 0.28784);
        }
    }

    /**
     * Returns the video frame of the first tile whose tag equals userId ignoring case, or null
     * when that user has no tile.
     */
    public FrameLayout getVideoViewContainerByUserId(String userId) {
        FrameLayout videoViewContainer = null;
        for (int i = 0; i < onStageUserVideoContainer.getChildCount(); i++) {
            View gridItemView = onStageUserVideoContainer.getChildAt(i);
            String imUserId = (String) gridItemView.getTag();
            if (imUserId != null && imUserId.equalsIgnoreCase(userId)) {
                View contentView = gridItemView.findViewById(R.id.itvc_videoView_container);
                videoViewContainer = (FrameLayout) contentView;
                break;
            }
        }
        return videoViewContainer;
    }

    /**
     * Same lookup as above, but returns the tile's inner RelativeLayout, which is the view the
     * layout listener measures.
     */
    public RelativeLayout getItemContainerByUserId(String userId) {
        RelativeLayout videoViewItemContainer = null;
        for (int i = 0; i < onStageUserVideoContainer.getChildCount(); i++) {
            View gridItemView = onStageUserVideoContainer.getChildAt(i);
            String imUserId = (String) gridItemView.getTag();
            if (imUserId != null && imUserId.equalsIgnoreCase(userId)) {
                View contentView = gridItemView.findViewById(R.id.itvc_rrl);
                videoViewItemContainer = (RelativeLayout) contentView;
                break;
            }
        }
        return videoViewItemContainer;
    }

    public TXCloudVideoView getCloudVideoViewByUseId(String userId) {
        TXCloudVideoView videoView = null;
        for (int i = 0; i < onStageUserVideoContainer.getChildCount(); i++) {
            View gridItemView = onStageUserVideoContainer.getChildAt(i);
            String imUserId = (String) gridItemView.getTag();
            if (imUserId != null && imUserId.equalsIgnoreCase(userId)) {
                View contentView = gridItemView.findViewById(R.id.itvc_videoView_container);
                FrameLayout frameLayout = (FrameLayout) contentView;
                videoView = (TXCloudVideoView) frameLayout.getChildAt(1);
                break;
            }
        }
        return videoView;
    }

    /**
     * Replaces the roster and rebuilds both sides; the grid and the off-stage list are cleared
     * first because initOnStateUserVideo only appends.
     */
    public void refreshIMUSerList(List<String> imUserIdList) {
        this.imUserIdList = imUserIdList;
        onStageUserVideoContainer.removeAllViews();
        downStageIMIdList.clear();
        initOnStateUserVideo();
    }

    /**
     * Empties the caller's roster list, the grid and the off-stage list, then refreshes the list
     * view; the header counters keep their old values.
     */
    public void clear() {
        imUserIdList.clear();
        onStageUserVideoContainer.removeAllViews();
        downStageIMIdList.clear();
        refreshDownStageIMUserStatus();
    }

    public void refreshDownStageIMUserStatus() {
        imUserAdapter.notifyDataSetChanged();
    }

    /**
     * Callbacks for taps on a tile or a list row, and for the batch stage button.
     */
    public interface InteractionListener {
        void onItemClick(View view, String imUserId);

        void onBatchStageChange(final List<String> toStageIds);
    }

    public interface OnChildViewLayoutChangeListener {
        /**
         * deltaWidth and deltaTop are the pixel shift of the main user's tile after a reflow, as
         * computed in removeOnStageIMUserView.
         */
        void onMainChildViewLayoutChange(View view, int deltaWidth, int deltaTop);
    }

    /**
     * Binds off-stage user rows; each id is resolved through the activity at bind time, so
     * rebinding picks up changed user data.
     */
    class IMUserAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public IMUserAdapter(int id, List<String> data) {
            super(id, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String imUserId) {
            IMUser imUser = ticActivity.getIMUser(imUserId);
            /**
             * 展示是否举手的小手的view
             */
            long timeInterval = System.currentTimeMillis() - imUser.nativeLastRaiseHandTime;
            if (timeInterval >= 5000) {
                helper.setGone(R.id.item_raiseHand, false);
            } else {
                helper.setVisible(R.id.item_raiseHand, true);
                new Handler(Looper.getMainLooper()).postDelayed(() -> helper.setVisible(R.id.item_raiseHand, false), 5000 - timeInterval);
            }
            helper.setText(R.id.item_username_tv, imUser.name);
            /**
             * 如果是离线状态
             */
            if (imUser.status == 2) {
                helper.setGone(R.id.item_imuser_offline_tag_ll, false);
                helper.setGone(R.id.item_user_image_civ, true);
                CircleImageView imageView = helper.getView(R.id.item_user_image_civ);
                ImageManager.GetInstance().displayLocalImageWithDefault(mContext, imUser.portraitUrl, imageView, R.drawable.img_boy);
            } else {
                helper.setGone(R.id.item_imuser_offline_tag_ll, true);
                helper.setGone(R.id.item_user_image_civ, false);
            }
        }
    }

}
