/*
 * Runs a screen that searches events by text and lists the results a page at a time. A search from
 * the keyboard stores the trimmed text in searchText and calls refresh(). Pulling down asks for
 * page 1 and loading more asks for loadedPage + 1, both through getEventList, which fills the
 * shared eventList and redraws the adapter. convertInternal draws each row in one of two layouts
 * and fills a "more" button that always offers sharing. To the event's own teacher it also offers
 * deleting or ending the event: deleting removes rows locally, and ending reloads from page 1.
 */
package com.zalbevia.teacher.activity.event;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.TeacherManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.EventListResponse;
import com.zalbevia.teacher.response.ShareInfoResponse;
import com.zalbevia.teacher.response.TeacherInfoResponse;
import com.zalbevia.teacher.response.vo.Event;
import com.zalbevia.teacher.response.vo.Teacher;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.DialogUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;

/**
 * 搜索事件
 */
public class EventSearchActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private BaseQuickAdapter<Event, BaseViewHolder> adapter;
    private View clearSearchBtn;//搜索栏清除按钮
    private ImageView searchIcon; //搜索图标
    private EditText searchEditText;

    /**
     * Sent as the page size with every list request. Load-more stays on only while eventList holds
     * fewer rows than the response's totalCount.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Holds the last submitted query, not the live field text. Typing changes nothing here until
     * the search or done key is pressed, so pulls and load-more reuse the last submitted text.
     */
    private String searchText = "";
    /**
     * Rows are changed in place (clear, addAll, removeIf) and each change is followed by
     * notifyDataSetChanged. The click handler reads this list by adapter position, so it and the
     * drawn rows must stay in step.
     */
    private final List<Event> eventList = new ArrayList<>();
    /**
     * Number of the last page that loaded successfully, with 0 meaning none. Only onSuccess sets
     * it, so a failed load-more asks for the same page again next time.
     */
    private int loadedPage = 0;

    /**
     * Starts the screen with no extras. The list stays empty until the user searches or pulls.
     */
    public static void Start(Context context) {
        Intent starter = new Intent(context, EventSearchActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_event_search);

        // No list request is made while creating the screen. The first load comes from a search
        // action or a pull.
        initSearchViews();

        initListViews();

    }

    private void initListViews(){
        initSmartRefreshLayout();
        initRecyclerView();
    }

    private void initSmartRefreshLayout() {
        smartRefreshLayout = findViewById(R.id.aes_refresh_layout);
        SmartRefreshLayoutUtils.initSRLDefaultHeader(smartRefreshLayout,mActivity);
        // Both gestures go through getEventList with the current searchText. Refresh always asks
        // for page 1, and load-more asks for the page after loadedPage.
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

        // Content input is off while either request is running, which keeps taps away from rows
        // while eventList may be cleared or extended.
        smartRefreshLayout.setDisableContentWhenRefresh(true);
        smartRefreshLayout.setDisableContentWhenLoading(true);
    }

    private void initRecyclerView() {
        // Row binding is handed to convertInternal, which uses the activity's colours and Glide.
        adapter = new BaseQuickAdapter<Event, BaseViewHolder>(R.layout.te_item_event_search, eventList) {
            @Override
            protected void convert(BaseViewHolder holder, Event item) {
                convertInternal(holder, item);
            }
        };

        recyclerView = findViewById(R.id.aes_list_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加ItemDecoration
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // itemCount below is really the last index. With 5 rows it is 4: position 0 gets a
                // 16dp top, positions 0 to 3 get a 12dp bottom, and position 4 gets none. With one
                // row, position 0 gets only the top.
                int adapterPosition = parent.getChildAdapterPosition(view);
                final int itemCount = Objects.requireNonNull(parent.getAdapter()).getItemCount() - 1;
                // 设置第一个Item的top值
                if (adapterPosition == 0) {
                    outRect.top = ConvertUtils.dp2px(16);
                }
                // 除最后一个Item外设置bottom值
                if (adapterPosition != itemCount) {//设置bottom值
                    outRect.bottom = ConvertUtils.dp2px(12);
                }
            }
        });

        adapter.bindToRecyclerView(recyclerView);

        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {
            // i is the adapter position, used directly as an index into eventList.
            final Event event = eventList.get(i);
            if (event == null) {
                return;
            }

            // A terminated event only shows a toast. Otherwise ruleType picks the detail screen,
            // the third type only shows a toast, and any other ruleType does nothing.
            if (event.status == Event.STATUS_TERMINATED) {
                Toast.makeText(EventSearchActivity.this,getString(R.string.st_string_id370), Toast.LENGTH_SHORT).show();
            } else {
                if (event.ruleType == Event.TYPE_FINISH_HW) {
                    EventDetailActivity.Start(mActivity, event.id);
                } else if (event.ruleType == Event.TYPE_COMPETITION) {
                    EventCompetitionDetailActivity.Start(mActivity, event.id);
                } else if (event.ruleType == Event.TYPE_NEW_DAILY_WORK) {
                    Toast.makeText(EventSearchActivity.this, "竖版不支持查看该内容，请使用横版查看", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Finish-homework and new-daily-work events use the day/work block. Every other ruleType uses
     * the competition block with a cover image. In setGone, true shows the view and false hides
     * it.
     */
    private void convertInternal(BaseViewHolder holder, Event item) {
        final String startTime = CommonUtils.GetDateDotString(item.startTime);
        // Only the end time goes through getEndTimeStr, so an end at midnight is shown as the day
        // before, while the start time is formatted as is.
        String endTime = getEndTimeStr(item.endTime);
        if (item.ruleType == Event.TYPE_FINISH_HW || item.ruleType == Event.TYPE_NEW_DAILY_WORK) {
            holder.setGone(R.id.event_day_work_rl, true);
            holder.setGone(R.id.event_competition_rl, false);

            // The day counter shows only when status differs from STATUS_PUBLISHED.
            holder.setGone(R.id.event_day_tv, item.status != Event.STATUS_PUBLISHED);

            holder.setText(R.id.event_title_tv, item.title);
            // The format string is filled with currentStepIndex.
            holder.setText(R.id.event_day_tv, String.format(Utils.getApp().getString(R.string.te_string_id350), item.currentStepIndex));
            holder.setText(R.id.event_time_tv, Utils.getApp().getString(R.string.te_string_id352) + startTime + "—" + endTime);
            // Each branch resets the text colours of the block it shows. A recycled row that case
            // 6 turned grey gets its normal colours back here.
            holder.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity,R.color.te_black_d));
            holder.setTextColor(R.id.event_time_tv, ContextCompat.getColor(mActivity,R.color.te_black_b));
        } else {
            holder.setGone(R.id.event_day_work_rl, false);
            holder.setGone(R.id.event_competition_rl, true);

            holder.setText(R.id.event_competition_title_tv, item.title);
            holder.setText(R.id.event_competition_time_tv, startTime+"—"+endTime);
            holder.setTextColor(R.id.event_competition_title_tv, ContextCompat.getColor(mActivity,R.color.te_black_d));
            holder.setTextColor(R.id.event_competition_time_tv, ContextCompat.getColor(mActivity,R.color.te_black_b));
            ImageView ivEventBg = holder.getView(R.id.event_cover_image_riv);
            // A cover image is loaded only for competition-style rows, bound to this activity
            // through Glide.with(this).
            Glide.with(this)
                    .load(item.coverUrl)
                    .into(ivEventBg);
        }

        // Status values 3 to 6 each pick their own label, text colour and icon.
        switch (item.status) {
            case 3:
                holder.setText(R.id.event_status_tv, Utils.getApp().getString(R.string.te_string_id356));
                holder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity, R.color.te_orange_c));
                holder.setImageResource(R.id.event_status_iv, R.drawable.ic_activestate_4);
                break;
            case 4:
                holder.setText(R.id.event_status_tv, Utils.getApp().getString(R.string.te_string_id353));
                holder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity, R.color.te_green_c));
                holder.setImageResource(R.id.event_status_iv, R.drawable.ic_activestate_1);
                break;
            case 5:
                holder.setText(R.id.event_status_tv, Utils.getApp().getString(R.string.te_string_id354));
                holder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity, R.color.te_blue_c));
                holder.setImageResource(R.id.event_status_iv, R.drawable.ic_activestate_2);
                break;
            // Case 6 also turns grey the title and time text of both blocks, including the hidden
            // one.
            case 6:
                holder.setText(R.id.event_status_tv, Utils.getApp().getString(R.string.te_string_id355));
                holder.setTextColor(R.id.event_status_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
                holder.setImageResource(R.id.event_status_iv, R.drawable.ic_activestate_3);
                holder.setTextColor(R.id.event_title_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
                holder.setTextColor(R.id.event_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
                holder.setTextColor(R.id.event_competition_title_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
                holder.setTextColor(R.id.event_competition_time_tv, ContextCompat.getColor(mActivity, R.color.te_black_a));
                break;
        }

        // The listener is set on every bind because its actions capture this row's event.
        setClickMoreListener(holder, item);
    }

    private void setClickMoreListener(BaseViewHolder helper, Event event) {
        final ImageView eventStatusClickMore = helper.getView(R.id.event_status_click_more);
        if (eventStatusClickMore == null) {
            return;
        }
        // The button starts hidden on every bind, and each early return below leaves it hidden. A
        // row only shows it once teacher info is available.
        eventStatusClickMore.setVisibility(View.GONE);

        final TeacherManager teacherManager = TeacherManager.GetInstance(this);
        if (teacherManager == null) {
            return;
        }

        final TeacherInfoResponse teacherInfoResponse = teacherManager.getTeacherInfoResponse();
        if (teacherInfoResponse == null) {
            return;
        }
        final Teacher teacher = teacherInfoResponse.teacher;

        eventStatusClickMore.setVisibility(View.VISIBLE);
        // The labels and listeners are parallel lists, with label i shown for listener i, so
        // entries must be added in pairs.
        final List<String> strings = new ArrayList<>();
        final List<View.OnClickListener> listeners = new ArrayList<>();
        strings.add("分享活动");
        // The share dialog gets two handlers. The first passes true and the second false, which
        // getEventShareInfo uses to choose between shareToWxFriends and shareToWxTimeline.
        listeners.add(view -> showShareDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEventShareInfo(true, event.id);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getEventShareInfo(false, event.id);
            }
        }));

        //只有本人支持终止
        if (teacher != null && event != null && event.teacherId != null && teacher.id == event.teacherId.intValue()) {
            // Terminated or finished events offer deleting. Any other status offers ending the
            // event.
            if (event.status == Event.STATUS_TERMINATED || event.status == Event.STATUS_FINISHED) {
                strings.add("删除活动");
                listeners.add(view -> showDeleteDialog(event.id));
            } else {
                strings.add("终止活动");
                listeners.add(view -> showTerminateDialog(event));
            }
        }
        // The dialog is built from the options chosen at bind time, so they match the status as of
        // the last redraw.
        eventStatusClickMore.setOnClickListener(view -> DialogUtils.showBottomDialog(EventSearchActivity.this, strings, listeners));
    }

    private void getEventShareInfo(boolean isShareWxFriends, long id) {
        // The loading view is hidden on both outcomes before the result is used.
        showLoading("", STYLE_TRANSPARENT);
        networkManager.getEventShareInfo(id, new RequestListener<ShareInfoResponse>() {
            @Override
            public void onSuccess(ShareInfoResponse response) {
                hideLoading();
                if (isShareWxFriends) {
                    shareToWxFriends(response);
                } else {
                    shareToWxTimeline(response);
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    /**
     * 展示终止对话框
     */
    private void showTerminateDialog(Event event) {
        // The dialog is not cancelable, so only its two buttons close it.
        final Dialog dialog = new Dialog(EventSearchActivity.this, R.style.dialog);
        final View dialogContentView = getLayoutInflater().inflate(R.layout.te_dialog_search_event, null);

        final EditText editText = dialogContentView.findViewById(R.id.dialog_search_event_edit);
        final TextView confirm = dialogContentView.findViewById(R.id.dialog_search_event_confirm);
        final TextView cancel = dialogContentView.findViewById(R.id.dialog_search_event_cancel);

        confirm.setOnClickListener(view -> {
            // Ending the event requires the typed text to match the prompted phrase exactly, with
            // no trimming. A mismatch keeps the dialog open and shows a toast.
            if (editText.getText().toString().equals("确定终止")) {
                terminateEvent(event.id);
                dialog.dismiss();
            } else {
                ToastUtils.showShort("请输入“确定终止”");
            }
        });

        cancel.setOnClickListener(view -> dialog.dismiss());

        dialog.setCancelable(false);
        dialog.setContentView(dialogContentView);
        // Showing is skipped if the activity is already finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }

    private void showDeleteDialog(long id) {
        // The cancel handler is empty. Only confirming starts deleteEvent.
        DialogUtils.showConfirmCancelDialog(this, "确定删除此活动吗?", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteEvent(id);
            }
        }, view -> {
        });
    }

    private void initSearchViews() {
        findViewById(R.id.aes_quit_btn).setOnClickListener(v -> finish());
        initEditViews();
    }

    private void initEditViews() {
        searchIcon = findViewById(R.id.aes_search_icon);
        searchEditText = findViewById(R.id.aes_search_editText);
        // The search field takes focus as soon as the screen opens.
        searchEditText.requestFocus();
        clearSearchBtn = findViewById(R.id.aes_clearSearch_btn);
        searchEditText.setOnClickListener(v -> {
            // Brings back the cursor that a submitted search hides, and moves it to the end of the
            // text.
            searchEditText.setCursorVisible(true);
            searchEditText.setSelection(searchEditText.getText().length()); //将光标移至文字末尾
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only switches the clear button and the search icon. Typing never starts a
                // search or changes searchText.
                if (StringUtils.isNotEmpty(s.toString())) {
                    clearSearchBtn.setVisibility(View.VISIBLE);
                    searchIcon.setImageResource(R.drawable.ic_search_s);
                } else {
                    clearSearchBtn.setVisibility(View.INVISIBLE);
                    searchIcon.setImageResource(R.drawable.ic_search_n);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEditText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Search and done both submit: they store the trimmed text, hide the keyboard and the
            // cursor, then reload page 1.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                Editable editable = searchEditText.getText();
                if (editable != null) {
                    searchText = editable.toString().trim();
                }
                KeyboardUtils.hideSoftInput(mActivity);
                searchEditText.setCursorVisible(false);
                refresh();
            }
            // Returning false leaves the key event unconsumed, so the default editor action
            // handling still runs.
            return false;
        });
        // Clearing the text hides the button through onTextChanged, but keeps searchText and the
        // current results until the next search.
        clearSearchBtn.setOnClickListener(v -> searchEditText.setText(""));
    }

    /**
     * Reads the time in the device's default time zone. An end at exactly 00:00:00.000 is moved
     * back one day before formatting. An end at 00:00:00.001 keeps its own date.
     */
    private String getEndTimeStr(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int hour_of_day = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);
        //当结束时间是零点,为了更正确显示结束时间,把当前时间改为前一天
        if (hour_of_day == 0 && minute == 0 && second == 0 && millisecond == 0) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return CommonUtils.GetDateDotString(calendar.getTimeInMillis());

    }

    private void refresh() {
        // Called by pull-down, the search action, a successful termination, and hint-view retries
        // through autoRefresh.
        getEventList(1, searchText);
    }

    private void loadMore() {
        // The next page follows the last page that loaded successfully, and with none loaded it
        // asks for page 1.
        getEventList(loadedPage + 1, searchText);
    }

    /**
     * The searchText parameter shadows the field. pageNum and this value are captured by the
     * callback, so a reply is handled with the values it was requested with.
     */
    private void getEventList(int pageNum, String searchText) {
        networkManager.getEventList(pageNum, PAGE_SIZE, searchText, new RequestListener<EventListResponse>() {
            @Override
            public void onSuccess(EventListResponse response) {
                // Page 1 replaces the list and any later page appends to it. Page 1 closes both
                // indicators, since a load-more with no page loaded also asks for page 1. Refresh
                // closes with no delay.
                loadedPage = pageNum;
                if (pageNum == 1) {
                    eventList.clear();
                    eventList.addAll(response.events);
                    smartRefreshLayout.finishRefresh(0, true);
                    smartRefreshLayout.finishLoadMore(true);
                } else {
                    eventList.addAll(response.events);
                    smartRefreshLayout.finishLoadMore(true);
                }

                // An empty result shows a hint whose tap starts a refresh.
                if (DataUtils.isListEmpty(eventList)) {
                    showHintView(R.drawable.img_kongkongruye, "列表空空如也~", v -> smartRefreshLayout.autoRefresh());
                } else {
                    hideHintView();
                }

                // Example with totalCount 40: after pages 1 and 2 the list holds 30, so load-more
                // stays on. Page 3 brings it to 40 and turns load-more off.
                smartRefreshLayout.setEnableLoadMore(eventList.size() < response.totalCount);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                // A failed page 1 closes both indicators. The error hint shows only when nothing
                // is listed, so a failed refresh keeps rows that are already shown.
                if (pageNum == 1) {
                    smartRefreshLayout.finishRefresh(0, false);
                    smartRefreshLayout.finishLoadMore(false);
                    if (DataUtils.isListEmpty(eventList)) {
                        showHintView(R.drawable.bg_nonenet, v -> {
                            // The hint is hidden only if autoRefresh reports that a refresh
                            // actually started.
                            if (smartRefreshLayout.autoRefresh()) {
                                hideHintView();
                            }
                        });
                    }
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                }
                // The failure is passed on only after the indicators are closed.
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    private void deleteEvent(long id) {
        showLoading("删除中");
        networkManager.deleteEvent(id, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hideLoading();
                // Every row with the deleted id is removed locally, with no new request.
                // loadedPage is left as it is.
                eventList.removeIf(event -> event.id == id);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                // A failure without a BaseException shows no message.
                if (e != null) {
                    ToastUtils.showShort(e.message);
                }
            }
        });
    }

    private void terminateEvent(long id) {
        showLoading("");
        networkManager.closeEvent(id, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                hideLoading();
                // Reloads from page 1, so rebuilt rows show the new status and its matching
                // options.
                refresh();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                hideLoading();
                if (e != null) {
                    ToastUtils.showShort(e.message);
                }
            }
        });
    }

}
