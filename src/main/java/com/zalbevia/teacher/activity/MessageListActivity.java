/*
 * Shows the teacher's system message list, paging it from the server through a pull-to-refresh
 * layout and grouping it by calendar day. Pull-down runs refresh(), which re-requests page 1 and
 * rebuilds everything; pull-up runs loadMore(), which appends the next page. Both pass the new
 * messages to addMessageItems(), which fills teacherMessageList with the raw messages and
 * messageItemList with display rows. A date row is inserted before each day's first message.
 * MessageItemAdapter is bound to messageItemList itself, so both paths change that list in place
 * and then call notifyDataSetChanged().
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.MessageListResponse;
import com.zalbevia.teacher.response.vo.Content;
import com.zalbevia.teacher.response.vo.TeacherMessage;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.teacher.view.ImagePreviewDialog;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * 系统通知列表
 */

public class MessageListActivity extends BaseActivity {
    /**
     * The pull-to-refresh container; its refresh and load-more callbacks start the network
     * requests.
     */
    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Holds a reference to messageItemList rather than a copy, so the list must never be
     * reassigned after the adapter is built.
     */
    MessageItemAdapter messageItemAdapter;

    /**
     * Raw messages received so far; its size decides which page loadMore() asks for next.
     */
    List<TeacherMessage> teacherMessageList;
    /**
     * Display rows: message rows mixed with date rows, in the order shown.
     */
    List<MessageItem> messageItemList;

    MessageListResponse messageListResponse;
    /**
     * Used as the request size for both refresh and load more, and as the full-page threshold that
     * decides whether load more stays enabled.
     */
    final int PAGE_SIZE = 16;

    /**
     * Convenience launcher: opens this screen with an intent that carries no extras.
     */
    public static void Start(Context context) {
        Intent starter = new Intent(context, MessageListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists are created before the adapter is built, because the adapter wraps
        // messageItemList directly.
        setContentView(R.layout.te_activity_message_list);
        teacherMessageList = new ArrayList<>();
        messageItemList = new ArrayList<>();
        addBackBtn();
        // Falls back to a string resource when the inherited title is empty.
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.te_string_id128) : title);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.aml_smartrefresh_layout);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout, mActivity);
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.aml_recycler_view);

        messageItemAdapter = new MessageItemAdapter(R.layout.te_item_message_item, messageItemList);
        // Adds a divider view from CommonUtils as a list header (20 and a transparent color are
        // passed) to leave space above the first row.
        messageItemAdapter.addHeaderView(CommonUtils.GetListViewDivider(mActivity, 20, R.color.te_full_trans));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(messageItemAdapter);
        // Starts the refresh animation, which fires onRefresh and loads page 1 when the screen
        // opens.
        smartRefreshLayout.autoRefresh();
    }

    /**
     * Reloads from page 1 and replaces all current rows.
     */
    private void refresh() {
        networkManager.getMessageList(1, PAGE_SIZE, new RequestListener<MessageListResponse>() {
            @Override
            public void onSuccess(MessageListResponse response) {
                // The finish call comes first, so the spinner stops even if handling the response
                // fails later.
                smartRefreshLayout.finishRefresh(0, true);
                // Both lists are cleared before adding the page. With an empty messageItemList,
                // addMessageItems() starts over and opens the list with a date row.
                teacherMessageList.clear();
                messageItemList.clear();
                addMessageItems(response.teacherMessageList);

                messageItemAdapter.notifyDataSetChanged();
                // An empty first page shows the empty-message hint. Tapping it hides the hint and
                // refreshes again. Load more keeps its previous enabled state in this case.
                if (response.teacherMessageList.isEmpty()) {
                    showHintView(R.drawable.img_nonemessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            smartRefreshLayout.autoRefresh();
                        }
                    });
                } else {
                    //只通知后端最新一条消息已读
                    networkManager.notifyStudentReadMessage(response.teacherMessageList.get(0).id, null);
                    // A short first page means there is nothing left to load. For example, 10
                    // messages with a page size of 16 disables load more, while exactly 16 enables
                    // it.
                    if (response.teacherMessageList.size() < PAGE_SIZE) {
                        smartRefreshLayout.setEnableLoadMore(false);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(true);
                    }
                }


            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                // Passing false marks the refresh as failed. The rows already shown are left
                // untouched.
                smartRefreshLayout.finishRefresh(0, false);
                networkManager.handleNetworkFailure(e, t);
                // The no-network hint and its retry action appear only when messageListResponse is
                // null.
                if (messageListResponse == null) {
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            smartRefreshLayout.autoRefresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Appends the next page after the messages already loaded.
     */
    private void loadMore() {
        // Page numbers start at 1 and come from the count loaded so far. With 16 messages the
        // request is page 2, and with 32 it is page 3.
        int currentPage = teacherMessageList.size() / PAGE_SIZE + 1;
        networkManager.getMessageList(currentPage, PAGE_SIZE, new RequestListener<MessageListResponse>() {
            @Override
            public void onSuccess(MessageListResponse response) {
                smartRefreshLayout.finishLoadMore(0);
                addMessageItems(response.teacherMessageList);
                messageItemAdapter.notifyDataSetChanged();
                // Stops further loading once the loaded count reaches the server's totalCount. For
                // example, 32 loaded with a totalCount of 30 disables load more.
                if (teacherMessageList.size() >= response.totalCount) {
                    smartRefreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFailure(BaseException e, Throwable t) {
                // On failure nothing is appended, so the next pull-up asks for the same page
                // again.
                smartRefreshLayout.finishLoadMore(false);
                networkManager.handleNetworkFailure(e, t);
            }
        });
    }

    /**
     * Turns new messages into rows. The previous tail row carries over, so date grouping continues
     * across page boundaries and does not restart with every page.
     */
    private void addMessageItems(List<TeacherMessage> teacherMessages) {
        teacherMessageList.addAll(teacherMessages);
        MessageItem lastMessageItem = null;
        // Reads the last existing row, which is a message row whenever the list is non-empty, so
        // the first message of a new page is compared with the last message shown.
        if (!messageItemList.isEmpty())
            lastMessageItem = messageItemList.get(messageItemList.size() - 1);

        for (TeacherMessage teacherMessage : teacherMessages) {
            //其实只有第一次会进，会插入时间item
            if (lastMessageItem == null) {
                // The date row and the message row share the same TeacherMessage. The date row
                // uses it only for its createTime.
                MessageItem MessageItemTime = new MessageItem(teacherMessage, MessageItem.VIEW_TYPE_TIME);
                MessageItem MessageItemMessage = new MessageItem(teacherMessage, MessageItem.VIEW_TYPE_MESSAGE);
                messageItemList.add(MessageItemTime);
                messageItemList.add(MessageItemMessage);
                lastMessageItem = MessageItemMessage;
                continue;
            }
            //如果不是同一天，就添加一条时间的item
            if (!DateUtils.isSameDay(new Date(lastMessageItem.teacherMessage.createTime), new Date(teacherMessage.createTime))) {
                MessageItem MessageItemTime = new MessageItem(teacherMessage, MessageItem.VIEW_TYPE_TIME);
                messageItemList.add(MessageItemTime);
            }
            MessageItem MessageItemMessage = new MessageItem(teacherMessage, MessageItem.VIEW_TYPE_MESSAGE);
            messageItemList.add(MessageItemMessage);
            lastMessageItem = MessageItemMessage;
        }
    }

    /**
     * Binds one row layout that holds every row variant. Each bind shows one part and hides the
     * rest, because recycled rows keep whatever visibility their last bind left.
     */
    class MessageItemAdapter extends BaseQuickAdapter<MessageItem, BaseViewHolder> {
        /**
         * Shared handler for image-only rows. It reads the image URL from the clicked view's tag
         * and opens a preview dialog with a one-element path list under the key
         * "INTENT_IMG_PATH_LIST".
         */
        View.OnClickListener imgClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgPath = (String) v.getTag();
                if (StringUtils.isNotEmpty(imgPath)) {
                    ArrayList<String> imgPathList = new ArrayList<String>();
                    imgPathList.add(imgPath);
                    ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
                    Bundle imagePreviewDialogBundle = new Bundle();
                    imagePreviewDialogBundle.putStringArrayList("INTENT_IMG_PATH_LIST", imgPathList);
                    imagePreviewDialog.setArguments(imagePreviewDialogBundle);
                    imagePreviewDialog.show(mActivity.getSupportFragmentManager(), "");
                }
            }
        };
        /**
         * Shared handler for link clicks. It reads the Content from the view's tag and opens
         * linkUrlV2 with ACTION_VIEW. The intent is started only if some installed activity can
         * handle it, so a URL nothing can open does nothing.
         */
        View.OnClickListener linkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Content content = (Content) v.getTag();
                if (content != null && StringUtils.isNotEmpty(content.linkUrlV2)) {
                    Uri uri = Uri.parse(content.linkUrlV2);
                    if (null != uri) {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }
            }
        };

        public MessageItemAdapter(int layoutResId, List<MessageItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageItem item) {
            TextView imi_time_tv = (TextView) helper.getView(R.id.imi_time_tv);
            LinearLayout imi_text_container = (LinearLayout) helper.getView(R.id.imi_text_container);
            RelativeLayout imi_textimg_container = (RelativeLayout) helper.getView(R.id.imi_textimg_container);
            RatioRelativeLayout imi_img_container = (RatioRelativeLayout) helper.getView(R.id.imi_img_container);
            if (item.viewType == MessageItem.VIEW_TYPE_MESSAGE) {
                imi_time_tv.setVisibility(View.GONE);
                Content content = item.teacherMessage.message.content;
                if (content.type == 1) {
                    imi_text_container.setVisibility(View.VISIBLE);
                    imi_textimg_container.setVisibility(View.GONE);
                    imi_img_container.setVisibility(View.GONE);
                    // For this library's view holder, setGone with true makes the view visible and
                    // false hides it, so the link line appears only when linkText is non-empty.
                    helper.setText(R.id.imi_text_tv, content.text);
                    if (StringUtils.isNotEmpty(content.linkText)) {
                        helper.setGone(R.id.imi_text_link_tv, true);
                        TextView imi_text_link_tv = (TextView) helper.getView(R.id.imi_text_link_tv);
                        // The Content is stored as the tag so the shared linkClickListener can
                        // find the URL of this particular row.
                        imi_text_link_tv.setTag(content);
                        imi_text_link_tv.setText(content.linkText);
                        imi_text_link_tv.setOnClickListener(linkClickListener);
                    } else {
                        helper.setGone(R.id.imi_text_link_tv, false);
                    }
                } else if (content.type == 3) {
                    imi_text_container.setVisibility(View.GONE);
                    imi_textimg_container.setVisibility(View.VISIBLE);
                    imi_img_container.setVisibility(View.GONE);
                    // For text-and-image rows the whole container carries the Content and the
                    // click listener. The link text view below only shows the label and has no
                    // handler of its own.
                    imi_textimg_container.setTag(content);
                    imi_textimg_container.setOnClickListener(linkClickListener);
                    helper.setText(R.id.imi_textimg_tv, content.text);
                    ImageView imi_textimg_iv = (ImageView) helper.getView(R.id.imi_textimg_iv);
                    // Loads imgUrl into the thumbnail, with img_nonepage_2 as the default picture.
                    ImageManager.GetInstance().displayLocalImageWithDefault(mActivity, content.imgUrl, imi_textimg_iv, R.drawable.img_nonepage_2);//加载图片
                    if (StringUtils.isNotEmpty(content.linkText)) {
                        helper.setGone(R.id.imi_textimg_link_tv, true);
                        TextView imi_textimg_link_tv = (TextView) helper.getView(R.id.imi_textimg_link_tv);
                        imi_textimg_link_tv.setText(content.linkText);
                    } else {
                        helper.setGone(R.id.imi_textimg_link_tv, false);
                    }
                } else if (content.type == 2) {
                    imi_text_container.setVisibility(View.GONE);
                    imi_textimg_container.setVisibility(View.GONE);
                    imi_img_container.setVisibility(View.VISIBLE);
                    // The image URL is stored as the tag because imgClickListener expects a String
                    // there.
                    imi_img_container.setTag(content.imgUrl);
                    imi_img_container.setOnClickListener(imgClickListener);
                    ImageView imi_img_iv = (ImageView) helper.getView(R.id.imi_img_iv);
                    // The image view is tagged with the bound item; the callback returns early once
                    // the row has been rebound to another item.
                    imi_img_iv.setTag(item);
                    // The bitmap is delivered to a custom target instead of straight into the
                    // view, so the container's size can follow the picture's shape before it is
                    // shown.
                    ImageManager.GetInstance().setImgLoadListener(mActivity, content.imgUrl,
                            new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    if (imi_img_iv.getTag() != item) return;
                                    // Pictures wider than tall take the full width at 16:7. All
                                    // others, square ones included, are 148dp wide at 3:4. For
                                    // example, 800×600 takes the full width and 600×600 takes
                                    // 148dp.
                                    if (resource.getWidth() > resource.getHeight()) {//横图铺满宽度
                                        ViewGroup.LayoutParams layoutParams = imi_img_container.getLayoutParams();
                                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                        // The height is left to wrap content so that setRatio can
                                        // derive it from the width.
                                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        imi_img_container.setLayoutParams(layoutParams);
                                        imi_img_container.setRatio(RatioDatumMode.DATUM_WIDTH, 16, 7);//宽高比16:7，以宽为参照边
                                    } else {
                                        ViewGroup.LayoutParams layoutParams = imi_img_container.getLayoutParams();
                                        layoutParams.width = ConvertUtils.dp2px(148);
                                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        imi_img_container.setLayoutParams(layoutParams);
                                        imi_img_container.setRatio(RatioDatumMode.DATUM_WIDTH, 3, 4);//宽高比3:4，以宽为参照边
                                    }

                                    imi_img_iv.setImageBitmap(resource);
                                }

                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(Drawable errorDrawable) {
                                    // A failed load uses the wide 16:7 layout with the default
                                    // picture, so the row keeps a visible size.
                                    if (imi_img_iv.getTag() != item) return;
                                    ViewGroup.LayoutParams layoutParams = imi_img_container.getLayoutParams();
                                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                    imi_img_container.setLayoutParams(layoutParams);
                                    imi_img_container.setRatio(RatioDatumMode.DATUM_WIDTH, 16, 7);//宽高比16:7，以宽为参照边
                                    imi_img_iv.setImageResource(R.drawable.img_nonepage_2);//加载默认图片
                                }
                            });//加载图片

                }
            } else if (item.viewType == MessageItem.VIEW_TYPE_TIME) {
                imi_time_tv.setVisibility(View.VISIBLE);
                imi_text_container.setVisibility(View.GONE);
                imi_textimg_container.setVisibility(View.GONE);
                imi_img_container.setVisibility(View.GONE);
                // A date row shows only the formatted createTime of the message it was created
                // for.
                imi_time_tv.setText(CommonUtils.GetDateStrWithTimeInteval(item.teacherMessage.createTime));
            }

        }
    }

    /**
     * One display row: the message it belongs to and whether it shows as a date row or a message
     * row.
     */
    class MessageItem {
        /**
         * These two values are the only view types the adapter checks. A row with any other value
         * would have its parts left as they were from the row's previous bind.
         */
        static final byte VIEW_TYPE_TIME = 2; //时间标记
        static final byte VIEW_TYPE_MESSAGE = 1; //消息item

        TeacherMessage teacherMessage;
        byte viewType;

        public MessageItem(TeacherMessage teacherMessage, byte viewType) {
            this.teacherMessage = teacherMessage;
            this.viewType = viewType;
        }
    }
}
