/*
 * Shows a two-column grid of exchangeable commodities of one item type for the host
 * TreasureBoxActivity's merchant, and runs the exchange flow for them. onAttach must run before
 * onActivityCreated, because it stores the cast activity and the item type that the view setup and
 * every request use. Pull-to-refresh calls refresh(), which refills commodityDetails in place;
 * that list is the adapter's own data list. Tapping exchange opens an overlay in the activity's
 * content frame. Confirming it calls startExchange(), which animates, asks the server, and on
 * success reloads the list and removes the overlay.
 */
package com.zalbevia.student.pk.treasurebag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.student.fragment.BaseFragment;
import com.zalbevia.student.manager.CreditConfigManager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.NetworkError;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.CommodityListResponse;
import com.zalbevia.student.response.vo.CommodityDetails;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.DialogUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TreasureItemFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the item type and onAttach reads it back.
     */
    static final String ARG_PARAM_ITMETYPE = "ARG_PARAM_ITMETYPE";

    public static final int TYPE_PROPCARD = 1;// 道具卡类型
    public static final int TYPE_HEADWEAR = 2;// 头饰类型

    int itemType;

    TreasureBoxActivity treasureBoxActivity;

    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;

    CommodityListAdapter commodityListAdapter;
    /**
     * The adapter receives this same list instance, so refresh clears and refills it rather than
     * replacing it; a new list would leave the adapter showing stale rows.
     */
    List<CommodityDetails> commodityDetails = new ArrayList<>();
    /**
     * Last successful response, still null until the first load succeeds; onFailure uses it to
     * decide whether an error hint is needed.
     */
    CommodityListResponse commodityListResponse;

    View hintView;

    public static TreasureItemFragment newInstance(int itemType) {
        TreasureItemFragment mFrag = new TreasureItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_PARAM_ITMETYPE, itemType);
        mFrag.setArguments(bundle);
        return mFrag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity,
        // since later code reads merchantId, creditNum and season from it.
        this.treasureBoxActivity = (TreasureBoxActivity) activity;
        // Falls back to 0 when the argument is absent, which matches neither TYPE_PROPCARD nor
        // TYPE_HEADWEAR.
        itemType = getArguments().getInt(ARG_PARAM_ITMETYPE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_treasure_item, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        hintView = view.findViewById(R.id.fti_hintview);
        smartRefreshLayout = view.findViewById(R.id.fti_refreshLayout);
        recyclerView = view.findViewById(R.id.fti_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(treasureBoxActivity, 2));
        // The 31dp becomes the gap between the two columns, which SpaceDecoration splits into
        // halves.
        recyclerView.addItemDecoration(new SpaceDecoration(ConvertUtils.dp2px(31)));
        commodityListAdapter = new CommodityListAdapter(R.layout.item_pk_commodity, commodityDetails);
        recyclerView.setAdapter(commodityListAdapter);
        commodityListAdapter.addFooterView(CommonUtils.GetListViewDivider(treasureBoxActivity, 20, R.color.full_trans));

        SmartRefreshLayoutUtils.initSRLLottieHeader(smartRefreshLayout, view.getContext(), R.color.white);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(refreshLayout);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });
        // Load-more stays off, so only pull-to-refresh fetches data and onLoadMore is never
        // reached.
        smartRefreshLayout.setEnableLoadMore(false);
        // Starts a refresh at once, so the first load runs onRefresh without the user pulling.
        smartRefreshLayout.autoRefresh();
    }

    private void refresh(RefreshLayout refreshLayout) {
        // Hides any earlier empty or error hint so it does not cover the list while the new
        // request runs.
        hideFragHintView(hintView);
        getNetworkManager().getCommodityList(itemType, treasureBoxActivity.merchantId, 0, new RequestListener<CommodityListResponse>() {
            @Override
            public void onSuccess(CommodityListResponse t) {
                commodityDetails.clear();
                commodityDetails.addAll(t.commodityDetailsNodeList);
                commodityListResponse = t;
                commodityListAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh(true);
                // Posted after every successful load, including the one autoRefresh starts after
                // an exchange, so EventManager subscribers learn the list was reloaded.
                EventManager.GetInstance().post(new TreasureBoxActivity.RefreshEvent());
                // An empty result still leaves the cleared list and the adapter in step, and also
                // shows the no-treasure hint with the retry listener.
                if (DataUtils.isListEmpty(t.commodityDetailsNodeList)) {
                    showFragHintView(hintView, R.drawable.img_nonetreasure, Utils.getApp().getString(R.string.st_1_string_id181), onClickListener);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable tr) {
                getNetworkManager().handleNetworkFailure(e, tr);
                refreshLayout.finishRefresh(false);
                // The error hint appears only if nothing has ever loaded; after an earlier success
                // the old rows stay visible and only the refresh header reports failure.
                if (null == commodityListResponse) {
                    showFragHintView(hintView, R.drawable.img_arenanonenet, onClickListener);
                }
            }
        });
    }

    /**
     * Retry handler for both hints, calling autoRefresh to start a reload.
     */
    View.OnClickListener onClickListener = v -> {
        // The sound plays and the hint hides only when autoRefresh reports that a refresh was
        // started.
        if (smartRefreshLayout.autoRefresh()) {
            SoundManager.getInstance(treasureBoxActivity).playSound(2);
            hideFragHintView(hintView);
        }
    };


    /**
     * Binds each CommodityDetails row and owns the exchange overlay logic, reaching the outer
     * fragment's activity and refresh layout.
     */
    class CommodityListAdapter extends BaseQuickAdapter<CommodityDetails, BaseViewHolder> {

        public CommodityListAdapter(int layoutResId, List<CommodityDetails> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final CommodityDetails item) {
            // 标签
            TextView tagTextView = helper.getView(R.id.ipc_tag);
            // An empty tag uses GONE rather than INVISIBLE, so the label takes no space.
            if (StringUtils.isNotEmpty(item.tag)) {
                tagTextView.setVisibility(View.VISIBLE);
                tagTextView.setText(item.tag);
            } else {
                tagTextView.setVisibility(View.GONE);
            }
            helper.setText(R.id.ipc_commodityName, item.commodityName);
            helper.setText(R.id.ipc_commodityCredit, item.creditValue);
            helper.setText(R.id.ipc_stackText, CreditConfigManager.getTTLXCreditName());
            ImageView imageView = helper.getView(R.id.ipc_commodityImg);
            // img_nonetreasurecard is the placeholder shown while the picture loads or when it is
            // missing.
            ImageManager.GetInstance().displayGlideImage(treasureBoxActivity, item.picture, imageView, R.drawable.img_nonetreasurecard);

            // 点击道具显示介绍
            if (StringUtils.isNotEmpty(item.summary)) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance(treasureBoxActivity).playSound(2);
                        DialogUtils.showPKPromptDialog(treasureBoxActivity, item.commodityName, item.summary, Utils.getApp().getString(R.string.st_string_id147), null);
                    }
                });
            } else {
                imageView.setClickable(false);
            }

            // 兑换按钮
            TextView exchangeButton = helper.getView(R.id.ipc_exchangeBtn);
            exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(treasureBoxActivity).playSound(2);


                    // Opens the confirm overlay only when creditValue, parsed as a long, is no
                    // more than the activity's creditNum. For example, a cost of 50 with creditNum
                    // 40 shows the not-enough-credit prompt instead.
                    if (Long.valueOf(item.creditValue) != null && Long.valueOf(item.creditValue) <= treasureBoxActivity.creditNum) {
                        showExchangeDialog(item);
                    } else {
                        DialogUtils.showPKPromptDialog(treasureBoxActivity, null, Utils.getApp().getString(R.string.st_string_id1316), null, null);
                    }
                }
            });
            // Items start exchangeable. Stock above zero with no clientParams stays exchangeable,
            // and stock of zero or less always disables the button.
            boolean isStock = true;
            //是否可兑换：无库存，或仅限赛季内兑换而赛季已结束时不可兑换
            if (item.stock > 0 && StringUtils.isNotEmpty(item.clientParams)) {
                // clientParams is a JSON string. Only its exchangeTiming entry is checked, and
                // only the value "season_active" can make an in-stock item unavailable.
                Map<String, String> ownParams = DataUtils.JsonStr2Obj(item.clientParams, Map.class);
                // With "season_active", the item is blocked when the activity's season status is 1
                // or the current time is past endTime. For example, stock 3 with endTime an hour
                // ago disables the button.
                if (ownParams != null && StringUtils.isNotEmpty(ownParams.get("exchangeTiming"))
                        && "season_active".equals(ownParams.get("exchangeTiming"))
                        && (treasureBoxActivity.season.status == 1
                        || System.currentTimeMillis() > treasureBoxActivity.season.endTime))
                {
                    isStock = false;
                } else {
                    isStock = true;
                }
            } else if (item.stock <= 0) {
                isStock = false;
            }
            // Both states are set on every bind, because recycled views would otherwise keep a
            // previous row's selected and clickable values.
            if (!isStock) {
                exchangeButton.setSelected(true);
                exchangeButton.setClickable(false);
            } else {
                exchangeButton.setSelected(false);
                exchangeButton.setClickable(true);
            }

        }

        //显示兑换对话框
        private void showExchangeDialog(CommodityDetails item) {
            // The overlay is added as a child of the activity's android.R.id.content FrameLayout
            // rather than as a Dialog, so it can later be removed with removeView.
            FrameLayout root_view = (FrameLayout) treasureBoxActivity.findViewById(android.R.id.content);
            // The fixed id set below lets a leftover overlay be found and removed first, so at
            // most one overlay is attached at a time.
            View old = root_view.findViewById(R.id.commodity_exchaneg_dialog);
            if (null != old) {
                root_view.removeView(old);
            }

            // Inflated with no parent; addView on the frame gives it layout params when it is
            // attached.
            final View finalLayout = LayoutInflater.from(treasureBoxActivity).inflate(R.layout.dialog_exchange_commodity, null);
            finalLayout.setId(R.id.commodity_exchaneg_dialog);
            TextView exchangeConfirmTextView = finalLayout.findViewById(R.id.dec_confirm_tv);
            TextView exchangeCancelTextView = finalLayout.findViewById(R.id.dec_cancel_tv);
            TextView exchangeMessageTextView = finalLayout.findViewById(R.id.dec_message_tv);
            RelativeLayout messageLayout = finalLayout.findViewById(R.id.dec_warning_rl);

            StringBuilder message = new StringBuilder();
            // 赛季结束前一小时内提示
            if (treasureBoxActivity.season != null && treasureBoxActivity.season.status != 1
                    && treasureBoxActivity.season.endTime - System.currentTimeMillis() < 3600000) {
                message.append(Utils.getApp().getString(R.string.st_string_id1317));
            }
            // The format string receives three arguments in this order: the credit value, the
            // credit currency name, and the commodity name.
            message.append(String.format(Utils.getApp().getString(R.string.st_string_id1318),
                    item.creditValue, CreditConfigManager.getTTLXCreditName(), item.commodityName));

            // 显示库存
            if (item.showStudentStock) {
                // The stock count is added only when the item's showStudentStock flag is set.
                message.append(String.format(Utils.getApp().getString(R.string.st_string_id1321), item.stock));
            }
            exchangeMessageTextView.setText(message.toString());

            exchangeCancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(treasureBoxActivity).playSound(2);
                    SoundManager.getInstance(treasureBoxActivity).playSound(2);
                    root_view.removeView(finalLayout);
                }
            });

            exchangeConfirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(treasureBoxActivity).playSound(2);
                    startExchange(item, finalLayout);

                }
            });
            // The overlay is attached first, and then its message block scales from 0 to 1 around
            // its centre over 300 ms, overshooting before it settles.
            root_view.addView(finalLayout);
            messageLayout.setVisibility(View.VISIBLE);
            ScaleAnimation animation = new ScaleAnimation(
                    0, 1, 0, 1,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300);
            animation.setInterpolator(new OvershootInterpolator());
            messageLayout.startAnimation(animation);
        }

        //开始兑换
        private void startExchange(CommodityDetails item, View layout) {
            // Hides the message, both buttons and the big confirm button, so nothing can be tapped
            // twice while the request is pending.
            final TextView message_tv = layout.findViewById(R.id.dec_message_tv);
            message_tv.setVisibility(View.GONE);
            layout.findViewById(R.id.dec_clickLayout).setVisibility(View.GONE);
            layout.findViewById(R.id.dec_bigconfirm_tv).setVisibility(View.GONE);
            final LottieAnimationView lottieAnimationView = layout.findViewById(R.id.dec_lottieAnim);
            lottieAnimationView.setVisibility(View.VISIBLE);
            lottieAnimationView.setAnimation("exchange_loading.json");
            // The loading animation loops until a response arrives and replaces it.
            lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            lottieAnimationView.playAnimation();

            getNetworkManager().exchangeCommodity(1, item.commodityId, new RequestListener<BaseResponse>() {
                @Override
                public void onSuccess(BaseResponse basePageResponse) {
                    // Stops the loading loop before the listener below is added, so this cancel
                    // does not trigger the close logic.
                    lottieAnimationView.cancelAnimation();
                    lottieAnimationView.setRepeatMode(LottieDrawable.RESTART);
                    // A repeat count of 0 plays the completion animation once, so onAnimationEnd
                    // fires after a single run.
                    lottieAnimationView.setRepeatCount(0);
                    lottieAnimationView.setAnimation("exchange_complete.json");
                    lottieAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            //刷新列表
                            smartRefreshLayout.autoRefresh();


                            // Waits 500 ms after the refresh starts before removing the overlay.
                            // It looks up the content frame again instead of keeping a reference
                            // to it.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FrameLayout root_view = (FrameLayout) treasureBoxActivity.findViewById(android.R.id.content);
                                    root_view.removeView(layout);
                                }
                            }, 500);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // Routes a cancelled completion animation through the same path, so
                            // the list still reloads and the overlay is still removed.
                            onAnimationEnd(animation);
                        }
                    });
                    layout.findViewById(R.id.dec_successText).setVisibility(View.VISIBLE);
                    lottieAnimationView.playAnimation();

                }

                @Override
                public void onFailure(BaseException e, Throwable tr) {
                    lottieAnimationView.setVisibility(View.GONE);

                    String errorMsg = Utils.getApp().getString(R.string.st_string_id1210);
                    // The server's message replaces the generic text only when the error code is
                    // at least NETWORK_STATUS_EEROR's code plus 1000 and the message is non-empty.
                    // Lower codes keep the default string.
                    if (e.code >= NetworkError.NETWORK_STATUS_EEROR.code + 1000) {
                        if (!StringUtils.isEmpty(e.message))
                            errorMsg = e.message;
                    }

                    message_tv.setVisibility(View.VISIBLE);
                    message_tv.setText(errorMsg);
                    // After a failure, the big confirm button is the only visible control, and
                    // tapping it removes the overlay.
                    layout.findViewById(R.id.dec_bigconfirm_tv).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.dec_bigconfirm_tv).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SoundManager.getInstance(treasureBoxActivity).playSound(2);
                            FrameLayout root_view = (FrameLayout) treasureBoxActivity.findViewById(android.R.id.content);
                            root_view.removeView(layout);
                        }
                    });

                }
            });


        }


    }

    /**
     * Adds spacing between cells of the two-column grid.
     */
    class SpaceDecoration extends RecyclerView.ItemDecoration {
        int space;

        SpaceDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Top margin for every item; the horizontal gap is split between the two columns
            outRect.top = ConvertUtils.dp2px(14);

            // Even adapter positions sit in the left column and get a right inset, and odd
            // positions get a left inset. For example, if space is 62px, each side gets 31px,
            // which makes a 62px gap between the columns.
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.right = space / 2;
            } else {
                outRect.left = space / 2;
            }
        }
    }
}
