/*
 * Shows one category of a student's stacked inventory items in a two-column grid under a
 * pull-to-refresh layout, fetching the list from the network for the item type passed in the
 * fragment arguments. onActivityCreated wires the hint views, adapter and refresh listener, then
 * starts an automatic refresh. refresh replaces the shared stackedItemList in place and notifies
 * the adapter, or shows a hint view when the list is empty or the first load fails. The adapter
 * binds each row by item category and offers use, batch-use, equip or unequip actions, and every
 * successful action calls autoRefresh so the grid reloads from the server.
 */
package com.zalbevia.student.pk.treasurebag;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.fragment.BaseFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.StudentInventoryResponse;
import com.zalbevia.student.response.UseItemResponse;
import com.zalbevia.student.response.vo.StackedItem;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * description:
 * 道具类型子fragment
 */
public class MyBagItemFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the item type and onAttach reads it back.
     */
    static final String ARG_PARAM_ITMETYPE = "ARG_PARAM_ITMETYPE";
    /**
     * Compared both with the fragment's itemType and with each item's category; the adapter uses
     * the card layout for this value and the portrait-frame layout for TYPE_HEADWEAR.
     */
    public static final int TYPE_PROPCARD = 1;
    public static final int TYPE_HEADWEAR = 2;

    /**
     * Item type sent with the inventory request; read from the arguments in onAttach, defaulting
     * to 0 when the key is absent.
     */
    int itemType;
    /**
     * Host activity, cast in onAttach; used as context, for the loading indicator and toasts, and
     * finished from the empty hint.
     */
    MyBagActivity myBagActivity;
    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Same list instance the adapter holds; refresh clears and refills it rather than reassigning
     * it, so the adapter keeps seeing the current data.
     */
    List<StackedItem> stackedItemList = new ArrayList<>();
    StackedItemListAdapter stackedItemListAdapter;

    /**
     * Overlay reused for two states: the empty-inventory hint and the network-failure retry hint.
     */
    View hintView;
    ImageView hintIV;
    TextView hintTV;
    /**
     * Set only by a successful non-empty load; onFailure shows the retry hint only while this is
     * still null, so a failed reload after a good one leaves the old list on screen.
     */
    StudentInventoryResponse studentInventoryResponse;


    public MyBagItemFragment() {
        // Required empty public constructor
    }


    /**
     * Stores the type in the arguments Bundle, which Android restores when it re-creates the
     * fragment through the empty constructor.
     */
    public static MyBagItemFragment newInstance(int itemType) {
        MyBagItemFragment fragment = new MyBagItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM_ITMETYPE, itemType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myBagActivity = (MyBagActivity) activity;
        // Requires creation through newInstance, because the arguments are read without a null
        // check.
        itemType = getArguments().getInt(ARG_PARAM_ITMETYPE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mybag_item, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() returns the layout inflated in onCreateView, which has completed before this
        // callback runs.
        View localView = getView();
        hintView = localView.findViewById(R.id.fmi_hintview);
        hintIV = (ImageView) localView.findViewById(R.id.hintview_image);
        hintTV = (TextView) localView.findViewById(R.id.hintview_text);
        // Retry action: hides the hint and reloads; refresh's failure branch makes the image
        // clickable, while the empty branch disables it.
        hintIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(myBagActivity).playSound(2);

                hintView.setVisibility(View.GONE);
                // Reads smartRefreshLayout only when tapped, by which time the assignment further
                // down has run.
                smartRefreshLayout.autoRefresh();

            }
        });
        // The text is shown only in the empty state, where tapping it closes the whole bag screen.
        hintTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(myBagActivity).playSound(2);

                myBagActivity.finish();
            }
        });

        smartRefreshLayout = localView.findViewById(R.id.fmi_refreshLayout);
        recyclerView = localView.findViewById(R.id.fmi_recyclerView);

        // Two columns, so adapter positions 0 and 1 form the first row; Spacedusoration relies on
        // this.
        recyclerView.setLayoutManager(new GridLayoutManager(myBagActivity, 2));
        recyclerView.addItemDecoration(new Spacedusoration(ConvertUtils.dp2px(31)));
        stackedItemListAdapter = new StackedItemListAdapter(R.layout.item_pk_commodity, stackedItemList);
        recyclerView.setAdapter(stackedItemListAdapter);
        // Appends a transparent footer view after the last item so the grid ends with extra space.
        stackedItemListAdapter.addFooterView(CommonUtils.GetListViewDivider(myBagActivity, 20, R.color.full_trans));


        SmartRefreshLayoutUtils.initSRLLottieHeader(smartRefreshLayout,localView.getContext(),R.color.white);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                refresh(refreshLayout);
            }
        });
        // Only pull-to-refresh issues requests; each response replaces the whole list, so no
        // paging is needed.
        smartRefreshLayout.setEnableLoadMore(false);
        // Shows the header and fires onRefresh, which performs the initial load.
        smartRefreshLayout.autoRefresh();
    }

    /**
     * Hides the hint first so it cannot cover a list that is being reloaded, then ends the refresh
     * animation with a success flag matching the outcome.
     */
    private void refresh(final RefreshLayout refreshLayout) {
        hintView.setVisibility(View.GONE);
        getNetworkManager().getInvetoryItemList(itemType, new RequestListener<StudentInventoryResponse>() {
            @Override
            public void onSuccess(StudentInventoryResponse response) {
                // Clear, add, then notify: the grid shows the new rows only after
                // notifyDataSetChanged.
                stackedItemList.clear();
                stackedItemList.addAll(response.stackedItems);
                stackedItemListAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh(true);
                // An empty result leaves studentInventoryResponse unchanged and posts no refresh
                // events.
                if (response.stackedItems.size() > 0) {

                    studentInventoryResponse = response;
                    // Tells the treasure box and bag screens to refresh after a non-empty load.
                    EventManager.GetInstance().post(new TreasureBoxActivity.RefreshEvent());
                    EventManager.GetInstance().post(new MyBagActivity.RefreshEvent());

                    // On the prop-card tab the activity's time-card element is shown when items
                    // exist and hidden when the list is empty.
                    if (itemType == TYPE_PROPCARD) {
                        EventManager.GetInstance().post(new MyBagActivity.PropTimeCardVisibleEvent(true));
                    }

                } else {
                    // bringToFront draws the hint above its siblings; the text is visible and the
                    // image unclickable, so the only action offered is leaving the screen.
                    hintView.setVisibility(View.VISIBLE);
                    hintView.bringToFront();
                    hintTV.setVisibility(View.VISIBLE);
                    hintIV.setClickable(false);
                    hintIV.setImageResource(R.drawable.img_nonetreasure);
                    if (itemType == TYPE_PROPCARD) {
                        EventManager.GetInstance().post(new MyBagActivity.PropTimeCardVisibleEvent(false));
                    }
                }

            }

            @Override
            public void onFailure(BaseException baseException, Throwable thr) {
                getNetworkManager().handleNetworkFailure(baseException, thr);
                refreshLayout.finishRefresh(false);
                // Only when no non-empty list has loaded: the hint switches to the retry state
                // with text hidden and the image clickable.
                if (studentInventoryResponse == null) {
                    hintView.setVisibility(View.VISIBLE);
                    hintTV.setVisibility(View.GONE);
                    hintIV.setClickable(true);
                    hintIV.setImageResource(R.drawable.img_arenanonenet);
                }
            }
        });

    }

    /**
     * BaseQuickAdapter calls convert for each row bound into item_pk_commodity; all actions run
     * through myBagActivity and end with smartRefreshLayout.autoRefresh.
     */
    class StackedItemListAdapter extends BaseQuickAdapter<StackedItem, BaseViewHolder> {

        public StackedItemListAdapter(int layoutResId, @Nullable List<StackedItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final StackedItem stackedItem) {

            helper.setText(R.id.ipc_commodityName, stackedItem.item.name);
            ImageView commodityImg = helper.getView(R.id.ipc_commodityImg);
            // Falls back to the placeholder drawable while loading or when the image is missing.
            ImageManager.GetInstance().displayGlideImage(myBagActivity, stackedItem.item.imageUrl, commodityImg, R.drawable.img_nonetreasurecard);
            // Rows are recycled, so the else branch is needed: a holder that earlier showed an
            // item with a summary still has its listener, and setClickable(false) stops taps from
            // reaching it.
            if (StringUtils.isNotEmpty(stackedItem.item.summary)) {
                commodityImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance(myBagActivity).playSound(2);
                        DialogUtils.showPKPromptDialog(myBagActivity, stackedItem.item.name, stackedItem.item.summary, Utils.getApp().getString(R.string.st_string_id147), null);
                    }
                });
            } else {
                commodityImg.setClickable(false);
            }

            // Other category values change neither layout, so stack and time views keep whatever
            // the recycled holder last showed.
            if (stackedItem.item.category == TYPE_PROPCARD) {
                updateCardView(helper, stackedItem);
            } else if (stackedItem.item.category == TYPE_HEADWEAR) {
                updatePortraitFrameView(helper, stackedItem);
            }


        }

        /**
         * Card row: shows the stack layout, for example "x3" when stackCount is 3; useTimingType 3
         * shows the tip text with no button, while any other value shows the use button.
         */
        private void updateCardView(final BaseViewHolder helper, final StackedItem stackedItem) {
            helper.setGone(R.id.ipc_stackLayout, true);
            helper.setGone(R.id.ipc_timeLayout, false);
            helper.setText(R.id.ipc_commodityCredit, "x" + stackedItem.stackCount);
            helper.setText(R.id.ipc_stackText, Utils.getApp().getString(R.string.st_string_id1306));
            if (stackedItem.item.useTimingType == 3) {
                helper.setGone(R.id.ipc_tipText, true);
                helper.setGone(R.id.ipc_exchangeBtn, false);
            } else {
                helper.setGone(R.id.ipc_tipText, false);
                helper.setGone(R.id.ipc_exchangeBtn, true);
                helper.setText(R.id.ipc_exchangeBtn, Utils.getApp().getString(R.string.st_string_id1307));
                helper.getView(R.id.ipc_exchangeBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance(myBagActivity).playSound(2);
                        // More than one card opens the quantity picker for batch use; a single
                        // card gets a yes/no confirmation and is used by its studentItemId.
                        if (stackedItem.stackCount > 1) {
                            showUseMultiItemDialog(stackedItem);
                        } else {
                            DialogUtils.showPKConfirmCancelDialog(myBagActivity, null, Utils.getApp().getString(R.string.st_string_id1308) + stackedItem.item.name + "?", null, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The loading indicator is shown before the request and hidden
                                    // in both callbacks, so it cannot stay on screen after a
                                    // reply.
                                    myBagActivity.showPKLoading(false);
                                    getNetworkManager().useArenaItem(stackedItem.studentItemId, new RequestListener<UseItemResponse>() {
                                        @Override
                                        public void onSuccess(UseItemResponse response) {
                                            myBagActivity.hidePKLoading();
                                            myBagActivity.showText(response.toast);
                                            // Reloads the list so the stack count and empty state
                                            // match the server after use.
                                            smartRefreshLayout.autoRefresh();
                                        }

                                        @Override
                                        public void onFailure(BaseException baseException, Throwable thr) {
                                            myBagActivity.hidePKLoading();
                                            getNetworkManager().handleNetworkFailure(baseException, thr);
                                        }
                                    });

                                }
                            }, null);
                        }
                    }
                });
            }

        }

        /**
         * Adds the picker as an overlay on the activity's content FrameLayout instead of a Dialog;
         * any earlier copy is found by its fixed id and removed first, so only one copy is ever
         * attached.
         */
        private void showUseMultiItemDialog(final StackedItem stackedItem) {
            final FrameLayout root_view = myBagActivity.findViewById(android.R.id.content);
            View deletedView = root_view.findViewById(R.id.stackeditem_use_dialog);
            if (deletedView != null) {
                root_view.removeView(deletedView);
            }
            final View finalLayout = LayoutInflater.from(myBagActivity).inflate(R.layout.dialog_use_stackitem, null);
            finalLayout.setId(R.id.stackeditem_use_dialog);

            // One-element array lets the anonymous listeners change the count; it starts at 1 and
            // stays within 1..stackCount.
            final int[] count = {1};
            TextView confirmTv = finalLayout.findViewById(R.id.dus_confirm_tv);
            TextView cancelTv = finalLayout.findViewById(R.id.dus_cancel_tv);
            ImageView cutdownBtn = finalLayout.findViewById(R.id.dus_cutdownBtn);
            ImageView increaseBtn = finalLayout.findViewById(R.id.dus_increaseBtn);
            final RelativeLayout warningLayout = finalLayout.findViewById(R.id.dus_warning_rl);

            // Sets the initial button states; with stackCount 3 the minus button starts disabled
            // and the plus button enabled.
            updateitemCountViews(finalLayout, count[0], stackedItem.stackCount);

            cutdownBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards the lower bound even though updateitemCountViews also disables the
                    // button at 1.
                    if (count[0] <= 1) {
                        return;
                    }
                    SoundManager.getInstance(myBagActivity).playSound(2);

                    count[0]--;
                    updateitemCountViews(finalLayout, count[0], stackedItem.stackCount);
                }
            });

            increaseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Upper bound is the stack size; for example, with stackCount 3, two taps take
                    // the count from 1 to 3 and further taps return early.
                    if (count[0] >= stackedItem.stackCount) {
                        return;
                    }
                    SoundManager.getInstance(myBagActivity).playSound(2);

                    count[0]++;

                    updateitemCountViews(finalLayout, count[0], stackedItem.stackCount);
                }
            });

            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(myBagActivity).playSound(2);

                    root_view.removeView(finalLayout);
                }
            });

            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(myBagActivity).playSound(2);
                    // The overlay is removed before the request, so a second tap cannot send it
                    // again; batch use sends item.id and the chosen count, not studentItemId.
                    root_view.removeView(finalLayout);

                    myBagActivity.showPKLoading(false);
                    getNetworkManager().useArenaItemBatch(stackedItem.item.id, count[0], new RequestListener<UseItemResponse>() {
                        @Override
                        public void onSuccess(UseItemResponse response) {
                            myBagActivity.hidePKLoading();
                            myBagActivity.showText(response.toast);
                            smartRefreshLayout.autoRefresh();
                        }

                        @Override
                        public void onFailure(BaseException baseException, Throwable thr) {
                            myBagActivity.hidePKLoading();
                            getNetworkManager().handleNetworkFailure(baseException, thr);
                        }
                    });
                }
            });

            // Attached after all listeners are set so the first tap already works.
            root_view.addView(finalLayout);

            // Pops the warning panel in by scaling from 0 to full size about its center over 300
            // ms with an overshoot.
            warningLayout.setVisibility(View.VISIBLE);
            ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setInterpolator(new OvershootInterpolator());
            warningLayout.startAnimation(animation);

        }

        /**
         * Enables and marks a button as selected only while a step in its direction is possible,
         * then shows the count as text.
         */
        private void updateitemCountViews(View localview, int count, int maxcount) {
            ImageView cutdownBtn = localview.findViewById(R.id.dus_cutdownBtn);
            ImageView increaseBtn = localview.findViewById(R.id.dus_increaseBtn);
            TextView useCountTv = localview.findViewById(R.id.dus_useCount);
            cutdownBtn.setSelected(count > 1);
            cutdownBtn.setClickable(count > 1);
            increaseBtn.setSelected(count < maxcount);
            increaseBtn.setClickable(count < maxcount);
            useCountTv.setText("" + count);
        }

        /**
         * Portrait-frame row: shows the time layout instead of the stack layout; a null expireTime
         * shows a fixed string, otherwise the milliseconds left until expiry are formatted by
         * CommonUtils.
         */
        private void updatePortraitFrameView(final BaseViewHolder helper, final StackedItem stackedItem) {
            helper.setGone(R.id.ipc_stackLayout, false);
            helper.setGone(R.id.ipc_timeLayout, true);
            if (stackedItem.expireTime == null) {
                helper.setText(R.id.ipc_timeText, Utils.getApp().getString(R.string.st_string_id1309));
            } else {
                helper.setText(R.id.ipc_timeText, CommonUtils.resolveTimeDateStr(stackedItem.expireTime - System.currentTimeMillis()));
            }
            helper.setGone(R.id.ipc_tipText, false);
            helper.setGone(R.id.ipc_exchangeBtn, true);
            // Status 2 offers unequip and any other status offers equip; both ask for confirmation
            // first and reload the list when the request succeeds.
            if (stackedItem.status == 2) {
                helper.setText(R.id.ipc_exchangeBtn, Utils.getApp().getString(R.string.st_string_id1310));
                helper.getView(R.id.ipc_exchangeBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance(myBagActivity).playSound(2);
                        DialogUtils.showPKConfirmCancelDialog(myBagActivity, null, Utils.getApp().getString(R.string.st_string_id1311) + stackedItem.item.name + "?", null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                myBagActivity.showPKLoading(false);
                                getNetworkManager().unequipArenaItem(stackedItem.studentItemId, new RequestListener<UseItemResponse>() {
                                    @Override
                                    public void onSuccess(UseItemResponse response) {
                                        myBagActivity.hidePKLoading();
                                        myBagActivity.showText(response.toast);
                                        smartRefreshLayout.autoRefresh();

                                    }

                                    @Override
                                    public void onFailure(BaseException baseException, Throwable thr) {
                                        myBagActivity.hidePKLoading();
                                        getNetworkManager().handleNetworkFailure(baseException, thr);
                                    }
                                });

                            }
                        }, null);
                    }
                });
            } else {
                helper.setText(R.id.ipc_exchangeBtn, Utils.getApp().getString(R.string.st_string_id1307));
                helper.getView(R.id.ipc_exchangeBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance(myBagActivity).playSound(2);
                        DialogUtils.showPKConfirmCancelDialog(myBagActivity, null, Utils.getApp().getString(R.string.st_string_id1308) + stackedItem.item.name + "?", null, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                myBagActivity.showPKLoading(false);
                                getNetworkManager().equipArenaItem(stackedItem.studentItemId, new RequestListener<UseItemResponse>() {
                                    @Override
                                    public void onSuccess(UseItemResponse response) {
                                        myBagActivity.hidePKLoading();
                                        myBagActivity.showText(response.toast);
                                        smartRefreshLayout.autoRefresh();

                                    }

                                    @Override
                                    public void onFailure(BaseException baseException, Throwable thr) {
                                        myBagActivity.hidePKLoading();
                                        getNetworkManager().handleNetworkFailure(baseException, thr);
                                    }
                                });

                            }
                        }, null);
                    }
                });
            }


        }
    }

    /**
     * Gives items in the first row a larger top gap on the prop-card tab and splits the horizontal
     * gap between the two columns.
     */
    class Spacedusoration extends RecyclerView.ItemDecoration {

        int space;

        Spacedusoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Positions 0 and 1 are the first row of the two-column grid; they get 30dp on the
            // prop-card tab, and every other item gets 14dp.
            if (itemType == TYPE_PROPCARD && parent.getChildAdapterPosition(view) <= 1) {
                outRect.top = ConvertUtils.dp2px(30);
            } else {
                outRect.top = ConvertUtils.dp2px(14);
            }
            // Even positions are in the left column and get right padding, odd positions get left
            // padding; each is half of space with integer division, for example 93 px giving 46 px
            // per side.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.right = space / 2;
            } else {
                outRect.left = space / 2;
            }
        }
    }

}
