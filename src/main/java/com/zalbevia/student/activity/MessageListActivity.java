/*
 * Shows the student's messages as a pull-to-refresh list that loads more pages as the user
 * scrolls, with a date row inserted before each message that falls on a new day. refresh() and
 * loadMore() fetch pages through networkManager and pass each batch to addMessageItems(). That
 * method keeps two lists in step: the raw messages, which are used for paging, and the flattened
 * MessageItem rows, which back MessageItemAdapter. After a successful refresh with messages, the
 * id of the first message is reported as read and a badge is consumed. The adapter binds text,
 * text-with-image and image messages inside one row layout by switching which container is
 * visible.
 */
package com.zalbevia.student.activity;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zalbevia.student.manager.BadgeManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.MessageListResponse;
import com.zalbevia.student.response.vo.Content;
import com.zalbevia.student.response.vo.StudentMessage;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.view.ImagePreviewDialog;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class MessageListActivity extends BaseActivity {

    /**
     * Its refresh and load-more callbacks drive all loading; autoRefresh() at the end of onCreate
     * triggers the first fetch through onRefresh.
     */
    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;
    MessageItemAdapter messageItemAdapter;
    /**
     * Read only by the refresh failure path, where a null value is the condition for showing the
     * no-network hint.
     */
    MessageListResponse messageListResponse;

    /**
     * Raw messages from every page loaded so far; its size, not the row count, is what loadMore()
     * uses to work out the next page number.
     */
    List<StudentMessage> studentMessageList;
    /**
     * The same list instance is handed to the adapter, so clearing or appending here and then
     * calling notifyDataSetChanged is how the screen updates.
     */
    List<MessageItem> messageItemList;

    /**
     * Used both as the request page size and as the divisor for the next page number, so both must
     * stay the same value.
     */
    final int PAGE_SIZE = 16;

    public static void Start(Context context) {
        Intent intent = new Intent(context, MessageListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        studentMessageList = new ArrayList<>();
        messageItemList = new ArrayList<>();
        addBackBtn();
        // Falls back to a string resource when the inherited title is empty.
        setTitle(StringUtils.isNotEmpty(title) ? title : Utils.getApp().getString(R.string.st_string_id166));
        findViewById(R.id.header).setBackgroundResource(R.drawable.bg_gradient_red);
        smartRefreshLayout = findViewById(R.id.aml_smartrefresh_layout);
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
        recyclerView = findViewById(R.id.aml_recycler_view);
        messageItemAdapter = new MessageItemAdapter(R.layout.item_message_item, messageItemList);
        // A transparent 20-high spacer is added as a header view, so it sits above the first date
        // row.
        messageItemAdapter.addHeaderView(CommonUtils.GetListViewDivider(mActivity, 20, R.color.full_trans));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(messageItemAdapter);
        smartRefreshLayout.autoRefresh();
    }

    /**
     * Always requests page 1 and replaces everything loaded before, which resets paging.
     */
    private void refresh() {
        networkManager.getMessageList(1, PAGE_SIZE, new RequestListener<MessageListResponse>() {
            @Override
            public void onSuccess(MessageListResponse result) {
                smartRefreshLayout.finishRefresh(0, true);
                // Both lists are cleared before adding, so addMessageItems() starts with no
                // previous row and begins the result with a date row.
                studentMessageList.clear();
                messageItemList.clear();
                addMessageItems(result.studentMessageList);
                messageItemAdapter.notifyDataSetChanged();

                // For an empty first page, a hint image replaces the list; tapping it hides the
                // hint and starts another refresh.
                if(result.studentMessageList.isEmpty()) {
                   showHintView(R.drawable.img_nonemessage, new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           hideHintView();
                           smartRefreshLayout.autoRefresh();
                       }
                   });
                } else {
                    // 通知消息已读
                    networkManager.notifyStudentReadMessage(result.studentMessageList.get(0).id, new RequestListener<BaseResponse>() {
                        @Override
                        public void onSuccess(BaseResponse result) {
                            BadgeManager.GetInstance().consumeBadge((byte) 19, true);
                        }

                        @Override
                        public void onFailure(BaseException exception, Throwable throwable) {

                        }
                    });

                    // A short first page means there is nothing more to fetch, so load-more is
                    // turned off. For example, 10 messages on a 16-item page disables it, and
                    // exactly 16 enables it.
                    if(result.studentMessageList.size() < PAGE_SIZE) {
                        smartRefreshLayout.setEnableLoadMore(false);
                    } else {
                        smartRefreshLayout.setEnableLoadMore(true);
                    }
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                smartRefreshLayout.finishRefresh(0, false);
                networkManager.handleNetworkFailure(exception, throwable);

                if(messageListResponse == null) {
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

    private void loadMore() {
        // Assumes every earlier page came back full. For example, 32 loaded messages divided by
        // 16, plus 1, gives page 3.
        int nextPageNo = studentMessageList.size() / PAGE_SIZE + 1;
        networkManager.getMessageList(nextPageNo, PAGE_SIZE, new RequestListener<MessageListResponse>() {
            @Override
            public void onSuccess(MessageListResponse result) {
                smartRefreshLayout.finishLoadMore(0);
                addMessageItems(result.studentMessageList);
                messageItemAdapter.notifyDataSetChanged();

                // Load-more stops once the count of raw messages reaches the server's totalCount,
                // rather than on a short page as refresh does.
                if(studentMessageList.size() >= result.totalCount) {
                    smartRefreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                smartRefreshLayout.finishLoadMore(false);
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    /**
     * Appends new messages to both lists. Before each message it adds a date row if the message is
     * the first row of all, or if it falls on a different calendar day from the previous message
     * row. For example, messages at 10:00 and 09:00 on one day followed by one on the day before
     * give: date, message, message, date, message.
     */
    private void addMessageItems(List<StudentMessage> newStudentMessages) {
        MessageItem last = null;
        studentMessageList.addAll(newStudentMessages);


        // The list always ends with a message row, because every date row is followed by its
        // message. So the previous message found here carries the day to compare against across
        // page boundaries.
        if (!messageItemList.isEmpty()) {
            last = messageItemList.get(messageItemList.size() - 1);
        }

        for (StudentMessage m : newStudentMessages) {
            if (last == null) {
                // The first message gets both a date row and a message row. Both wrap the same
                // StudentMessage, and the date row reads only createTime.
                last = new MessageItem(m, MessageItem.VIEW_TYPE_TIME);
                MessageItem mi = new MessageItem(m, MessageItem.VIEW_TYPE_MESSAGE);
                messageItemList.add(last);
                messageItemList.add(mi);

                last = mi;
            } else {
                // DateUtils.isSameDay compares calendar day in the default time zone, not a
                // 24-hour span. createTime is treated as epoch milliseconds by the Date
                // constructor.
                if (!DateUtils.isSameDay(new Date(last.studentMessage.createTime), new Date(m.createTime))) {
                    MessageItem mi = new MessageItem(m, MessageItem.VIEW_TYPE_TIME);
                    messageItemList.add(mi);
                }
                MessageItem mi = new MessageItem(m, MessageItem.VIEW_TYPE_MESSAGE);
                messageItemList.add(mi);

                last = mi;
            }
        }
    }

    /**
     * One row of the flattened list: a message or a date row, both pointing at the message they
     * belong to.
     */
    class MessageItem {
        static final byte VIEW_TYPE_MESSAGE = 1;
        static final byte VIEW_TYPE_TIME = 2;

        StudentMessage studentMessage;
        byte viewType;

        public MessageItem(StudentMessage studentMessage, byte viewType) {
            this.studentMessage = studentMessage;
            this.viewType = viewType;
        }
    }

    /**
     * Every row uses item_message_item. convert() shows one of the time text, text container,
     * text-with-image container or image container and hides the rest. Rows are recycled, so every
     * branch must set the visibility of each view it touches.
     */
    class MessageItemAdapter extends BaseQuickAdapter<MessageItem, BaseViewHolder> {

        public MessageItemAdapter(int layoutResId, List<MessageItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageItem item) {
            TextView timeTv = helper.getView(R.id.imi_time_tv);

            LinearLayout textContainer = helper.getView(R.id.imi_text_container);
            RelativeLayout textImgContainer = helper.getView(R.id.imi_textimg_container);
            RatioRelativeLayout imgContainer = helper.getView(R.id.imi_img_container);

            if (item.viewType == MessageItem.VIEW_TYPE_MESSAGE) {
                timeTv.setVisibility(View.GONE);
                Content content = item.studentMessage.message.content;

                // 文本
                if (content.type == 1) {
                    textContainer.setVisibility(View.VISIBLE);
                    textImgContainer.setVisibility(View.GONE);
                    imgContainer.setVisibility(View.GONE);

                    helper.setText(R.id.imi_text_tv, content.text);

                    if (StringUtils.isNotEmpty(content.linkText)) {
                        helper.setGone(R.id.imi_text_link_tv, true);
                        TextView linkTv = helper.getView(R.id.imi_text_link_tv);
                        linkTv.setTag(content);
                        linkTv.setText(content.linkText);
                        linkTv.setOnClickListener(linkClickListener);
                    } else {
                        helper.setGone(R.id.imi_text_link_tv, false);
                    }
                // 文本+配图
                } else if (content.type == 3) {
                    textContainer.setVisibility(View.GONE);
                    textImgContainer.setVisibility(View.VISIBLE);
                    imgContainer.setVisibility(View.GONE);
                    textImgContainer.setTag(content);
                    textImgContainer.setOnClickListener(linkClickListener);

                    helper.setText(R.id.imi_textimg_tv, content.text);

                    ImageView imgIv = helper.getView(R.id.imi_textimg_iv);
                    ImageManager.GetInstance().displayGlideImage(mActivity, content.imgUrl, imgIv, R.drawable.img_nonepage_2);

                    if (StringUtils.isNotEmpty(content.linkText)) {
                        helper.setGone(R.id.imi_textimg_link_tv, true);
                        TextView linkTv = helper.getView(R.id.imi_textimg_link_tv);
                        linkTv.setText(content.linkText);

                    } else {
                        helper.setGone(R.id.imi_textimg_link_tv, false);
                    }

                // 图片
                } else if (content.type == 2) {
                    textContainer.setVisibility(View.GONE);
                    textImgContainer.setVisibility(View.GONE);
                    imgContainer.setVisibility(View.VISIBLE);

                    // The URL tag serves two purposes. imgClickListener reads it, and the load
                    // callbacks check it to skip applying a bitmap after the recycled row has been
                    // rebound to another image.
                    imgContainer.setTag(content.imgUrl);
                    imgContainer.setOnClickListener(imgClickListener);

                    ImageView imageView = helper.getView(R.id.imi_img_iv);
                    ImageManager.GetInstance().setImgLoadListener(mActivity, content.imgUrl, new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (imgContainer.getTag() != content.imgUrl) {
                                return;
                            }
                            // A landscape image gets a full-width container with height derived
                            // from width at 16:7. Anything taller than wide, or square, gets a
                            // 148dp-wide container at 3:4, which is about 197dp high.
                            if (resource.getWidth() > resource.getHeight()) {
                                ViewGroup.LayoutParams layoutParams = imgContainer.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                imgContainer.setLayoutParams(layoutParams);
                                imgContainer.setRatio(RatioDatumMode.DATUM_WIDTH, 16, 7);
                            } else {
                                ViewGroup.LayoutParams layoutParams = imgContainer.getLayoutParams();
                                layoutParams.width = ConvertUtils.dp2px(148);
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                imgContainer.setLayoutParams(layoutParams);
                                imgContainer.setRatio(RatioDatumMode.DATUM_WIDTH, 3, 4);
                            }

                            imageView.setImageBitmap(resource);
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // On a failed load, the row falls back to the landscape 16:7 shape and
                            // shows the placeholder drawable.
                            if (imgContainer.getTag() != content.imgUrl) {
                                return;
                            }
                            ViewGroup.LayoutParams layoutParams = imgContainer.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            imgContainer.setLayoutParams(layoutParams);
                            imgContainer.setRatio(RatioDatumMode.DATUM_WIDTH, 16, 7);

                            imageView.setImageResource(R.drawable.img_nonepage_2);

                        }
                    });
                }

            } else if (item.viewType == MessageItem.VIEW_TYPE_TIME) {
                timeTv.setVisibility(View.VISIBLE);
                textContainer.setVisibility(View.GONE);
                textImgContainer.setVisibility(View.GONE);
                imgContainer.setVisibility(View.GONE);

                timeTv.setText(CommonUtils.GetDateStrWithTimeInteval(item.studentMessage.createTime));
            }

        }

        /**
         * Shared by every row. Nothing happens if the tag holds no Content, if linkUrlV2 is empty,
         * or if no installed activity can handle the view intent, so startActivity is never called
         * without a handler.
         */
        View.OnClickListener linkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Content content = (Content) view.getTag();

                if (content != null && StringUtils.isNotEmpty(content.linkUrlV2)) {
                    Uri uri = Uri.parse(content.linkUrlV2);
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                }

            }
        };


        /**
         * Opens a preview dialog on a single-element list holding the tagged URL, passed under the
         * argument key the dialog reads.
         */
        View.OnClickListener imgClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imgUrl = (String) view.getTag();

                if (StringUtils.isNotEmpty(imgUrl)) {
                    ArrayList<String> imgUrlList = new ArrayList<>();
                    imgUrlList.add(imgUrl);

                    final ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("INTENT_IMG_PATH_LIST", imgUrlList);
                    imagePreviewDialog.setArguments(bundle);
                    imagePreviewDialog.show(mActivity.getSupportFragmentManager(), "");
                }
            }
        };
    }
}
