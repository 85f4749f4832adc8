/*
 * Shows the topics of one album, a Lesson passed in as JSON, in a two-column paged grid. From
 * there the user can open a topic for preview, pick topics to delete, edit the album or delete it.
 * Pages fetched from networkManager go into topicList, which the adapter shares directly, so list
 * changes are followed by notifyDataSetChanged. A byte mode switches between viewing and choosing,
 * and together with deleteTopicIds it drives the title-bar buttons, the delete button color and
 * the check icons the adapter draws. Event bus handlers keep the list and title in step with edits
 * made on other screens, and each request re-reads the orgId extra, falling back to an empty
 * string.
 */
package com.zalbevia.teacher.activity.publishhw.customListen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.hw.HwContentActivity;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.HomeworkManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.TopicDetailResponse;
import com.zalbevia.teacher.response.TopicListResponse;
import com.zalbevia.teacher.response.vo.Homework;
import com.zalbevia.teacher.response.vo.Lesson;
import com.zalbevia.teacher.response.vo.Topic;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.teacher.view.ConfirmTextDialog;
import com.zalbevia.teacher.view.recyclerview.GridDecoration;
import com.zalbevia.student.view.smartRefreshLayout.SmartRefreshLayoutUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements ConfirmTextDialog.OnConfirmListener so the album-delete dialog opened from the popup
 * can report back through onConfirm with its request code.
 */
public class AlbumDetailActivity extends BaseActivity implements ConfirmTextDialog.OnConfirmListener {
    private static final String INTENT_LESSON = "INTENT_LESSON";
    /**
     * Request code given to the album-delete confirm dialog; onConfirm matches it before calling
     * deleteLesson.
     */
    private static final int DELETE_LESSON_REQUEST_CODE = 100;
    private static final int DELETE_TOPIC_REQUEST_CODE = 101;
    private static final String TAG = AlbumDetailActivity.class.getSimpleName();
    Lesson lesson;
    SmartRefreshLayout smartRefreshLayout;
    RecyclerView recyclerView;

    /**
     * Shared with ItemAdapter as its data list. refresh clears and refills it, loadMore appends to
     * it, and its size decides which page loadMore asks for.
     */
    List<Topic> topicList;
    /**
     * Ids of the topics checked in MODE_CHOOSE_DELETE. Each item click toggles one id, entering
     * choose mode from the popup clears them, and deleteTopics sends them to the server.
     */
    List<Integer> deleteTopicIds;
    ItemAdapter adapter;
    PopupWindow mPopupWindow;
    ImageView rightImgBtn;
    TextView rightTV;
    View addTopicBtn;
    View deleteTopicBtn;

    public static final byte MODE_VIEW = 1;
    public static final byte MODE_CHOOSE_DELETE = 2;

    byte mode; // 1 预览模式 正常状态 2，易班可编辑状态，选择删除内容状态
    /**
     * Number of topics asked for per request; refresh also uses it as the threshold for turning on
     * load-more.
     */
    final int PAGE_SIZE = 16;

    /**
     * The lesson travels as a JSON string because onCreate parses it back with DataUtils; orgId
     * may be null, and every later read falls back to an empty string.
     */
    public static void Start(Context context, Lesson lesson,String orgId) {
        Intent intent = new Intent(context, AlbumDetailActivity.class).putExtra(INTENT_LESSON, DataUtils.Obj2JsonStr(lesson))
                .putExtra("orgId",orgId);
        context.startActivity(intent);
    }

    /**
     * 更新当前专辑里的topic事件
     *
     * @param topicUpdateEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicUpdateEvent(EditCustomListenReadActivity.TopicUpdateEvent topicUpdateEvent) {
        // Events without a topic are ignored. Otherwise the first list entry with the same id is
        // replaced in place and the grid is rebound; ids not in the list are ignored.
        if (topicUpdateEvent.topic != null) {
            for (Topic topic : topicList) {
                if (topic.id == topicUpdateEvent.topic.id) {
                    int index = topicList.indexOf(topic);
                    topicList.set(index, topicUpdateEvent.topic);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 添加新的topic到当前专辑事件
     *
     * @param topicCreateEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicCreateEvent(EditCustomListenReadActivity.TopicCreateEvent topicCreateEvent) {
        // Instead of inserting the new topic locally, reloads from page 1: autoRefresh fires
        // onRefresh, which calls refresh().
        this.smartRefreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlbumUpdateEvent(MyAlbumListActivity.AlbumUpdateEvent albumUpdateEvent) {
        // A null event or a null or empty title leaves the current title as it is.
        if (albumUpdateEvent != null && StringUtils.isNotEmpty(albumUpdateEvent.albumTitle)) {
            this.setTitle(albumUpdateEvent.albumTitle);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.te_activity_album_detail);
        lesson = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_LESSON), Lesson.class);
        // The screen always opens in view mode with an empty selection.
        mode = MODE_VIEW;
        topicList = new ArrayList<>();
        deleteTopicIds = new ArrayList<>();
        addBackBtn();
        setTitle(lesson.info);
        rightImgBtn = getRightBtn();
        rightTV = getRightTextView();

        // View-mode pairing of the title-bar buttons: the "more" image shows and the text button
        // hides. updateViewByMode keeps this pairing, and choose mode inverts it.
        rightImgBtn.setVisibility(View.VISIBLE);
        rightTV.setVisibility(View.GONE);
        rightImgBtn.setImageResource(R.drawable.btn_more);
        rightImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(v);
            }
        });


        rightTV.setText(Utils.getApp().getString(R.string.te_string_id40));
        // The text button only appears in choose mode and leaves it. Checked ids stay in
        // deleteTopicIds but are hidden, and they are cleared when choose mode is entered again
        // from the popup.
        rightTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MODE_VIEW;
                updateViewByMode();
                adapter.notifyDataSetChanged();
            }
        });

        addTopicBtn = findViewById(R.id.aad_addTopic_btn);
        addTopicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orgId = Optional.ofNullable(getIntent())
                        .map(intent -> intent.getStringExtra("orgId"))
                        .orElse("");
                EditCustomListenReadActivity.start(mActivity,lesson.id,orgId);
            }
        });
        deleteTopicBtn = findViewById(R.id.add_deleteTopic_btn);
        deleteTopicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is selected, so there is nothing to confirm; updateDeleteBtn gives the
                // button its other color in this state.
                if (deleteTopicIds.isEmpty()) {
                    return;
                }
                String notifyText = Utils.getApp().getString(R.string.te_string_id622);
                showConfirmCancelDialog(notifyText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteTopics();
                    }
                }, null);
            }
        });


        smartRefreshLayout = findViewById(R.id.aad_smartRefreshLayout);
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

        recyclerView = findViewById(R.id.aad_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        adapter = new ItemAdapter(R.layout.te_item_customlisten_album, topicList);
        // Spacer header and footer views. Because of the header, adapter layout positions are one
        // ahead of topicList indexes, which the click handler below has to account for.
        adapter.addHeaderView(CommonUtils.GetListViewDivider(mActivity, 12, R.color.te_full_trans));
        adapter.addFooterView(CommonUtils.GetListViewDivider(mActivity, 50, R.color.te_full_trans));
        recyclerView.addItemDecoration(new GridDecoration(2, -10, 1, 1));
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes topicList directly. getViewByPosition below expects a layout
                // position that counts the header, so the header count is added there.
                Topic topic = topicList.get(position);
                Log.d(TAG, "onItemClick()" + topic.foreignTitle+"position: "+position+"---totalItemCount"+adapter.getItemCount());
                if (mode == MODE_VIEW) {
                    gotoTopicDetail(topic);
                } else if (mode == MODE_CHOOSE_DELETE) {
                    if (deleteTopicIds.contains(topic.id)) {
                        // Integer.valueOf makes this remove(Object). A plain int would call
                        // remove(int index); for example, an id of 5 in a two-element list would
                        // throw instead of removing the id.
                        deleteTopicIds.remove(Integer.valueOf(topic.id));
                    } else {
                        deleteTopicIds.add(topic.id);
                    }

                    // Only the visible check icon is updated, without rebinding the whole grid.
                    // When the item is off screen the view is null, and convert sets the right
                    // state once the item is bound again.
                    ImageView imgBtn = (ImageView) adapter.getViewByPosition(position + adapter.getHeaderLayoutCount(), R.id.ica_check_btn);
                    if (imgBtn != null) {
                        imgBtn.setSelected(deleteTopicIds.contains(topic.id));
                    }

                    updateDeleteBtn();
                }

            }
        });
        // First load goes through the same refresh listener as a pull-down.
        smartRefreshLayout.autoRefresh();


    }

    /**
     * Puts the title-bar buttons and the add button in line with mode, then always updates the
     * delete button too.
     */
    private void updateViewByMode() {
        if (mode==MODE_VIEW) {
            rightImgBtn.setVisibility(View.VISIBLE);
            rightTV.setVisibility(View.GONE);
            addTopicBtn.setVisibility(View.VISIBLE);


        } else if (mode==MODE_CHOOSE_DELETE) {
            rightImgBtn.setVisibility(View.GONE);
            rightTV.setVisibility(View.VISIBLE);
            addTopicBtn.setVisibility(View.GONE);

        }
        updateDeleteBtn();
    }

    /**
     * Hidden in view mode. In choose mode it shows one color when no topic is checked and another
     * when at least one is.
     */
    private void updateDeleteBtn() {
        if (mode == MODE_VIEW) {
            deleteTopicBtn.setVisibility(View.GONE);
        } else {
            deleteTopicBtn.setVisibility(View.VISIBLE);
            if (deleteTopicIds.isEmpty()) {
                deleteTopicBtn.setBackgroundColor(Color.parseColor("#F59A9B"));
            } else {
                deleteTopicBtn.setBackgroundColor(Color.parseColor("#F06264"));
            }
        }
    }

    /**
     * Always fetches page 1 and replaces the whole list. updateViewByMode on success puts the
     * buttons back in line with mode, for example after deleteTopics has switched to MODE_VIEW.
     */
    private void refresh() {
        String orgId = Optional.ofNullable(getIntent())
                .map(intent -> intent.getStringExtra("orgId"))
                .orElse("");
        Log.i(TAG,"refresh -> orgId: " + orgId);
        networkManager.getTopicList(orgId,lesson.id, 1, PAGE_SIZE, new RequestListener<TopicListResponse>() {
            @Override
            public void onSuccess(TopicListResponse response) {
                smartRefreshLayout.finishRefresh(0, true);
                updateViewByMode();
                topicList.clear();
                topicList.addAll(response.topicList);
                adapter.notifyDataSetChanged();

                // An empty album shows a hint, and tapping it retries. The hint is hidden only
                // when autoRefresh actually started a refresh, that is, when it returned true.
                if (topicList.isEmpty()) {
                    showHintView(R.drawable.bg_none, Utils.getApp().getString(R.string.te_string_id623), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (smartRefreshLayout.autoRefresh()) {
                                hideHintView();
                            }
                        }
                    });
                } else {
                    hideHintView();
                }

                // Load-more is on only when page 1 came back full: 16 topics turn it on, 15 turn
                // it off.
                smartRefreshLayout.setEnableLoadMore(topicList.size() >= PAGE_SIZE);
            }

            @Override
            public void onFailure(BaseException error, Throwable throwable) {
                smartRefreshLayout.finishRefresh(0, false);
                networkManager.handleNetworkFailure(error, throwable);
                // The no-network hint shows only when nothing is on screen. A list that is already
                // loaded stays as it is after a failed refresh.
                if (topicList.isEmpty()) {
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (smartRefreshLayout.autoRefresh()) {
                                hideHintView();
                            }
                        }
                    });
                }
            }
        });
    }

    private void loadMore() {
        String orgId = Optional.ofNullable(getIntent())
                .map(intent -> intent.getStringExtra("orgId"))
                .orElse("");
        // The next page number comes from the current size. With 16 topics it asks for page 2, and
        // with 32 topics for page 3; this lands on the right page only while the list holds whole
        // pages.
        int page = topicList.size() / PAGE_SIZE + 1;
        networkManager.getTopicList(orgId,lesson.id, page, PAGE_SIZE, new RequestListener<TopicListResponse>() {
            @Override
            public void onSuccess(TopicListResponse response) {
                smartRefreshLayout.finishLoadMore(0);
                topicList.addAll(response.topicList);
                adapter.notifyDataSetChanged();
                // Unlike refresh, load-more is stopped by the server's totalCount: once the list
                // reaches it, no further page is requested.
                smartRefreshLayout.setEnableLoadMore(topicList.size() < response.totalCount);
            }

            @Override
            public void onFailure(BaseException error, Throwable throwable) {
                // The list is left untouched, so the next load-more asks for the same page again.
                smartRefreshLayout.finishLoadMore(false);
                networkManager.handleNetworkFailure(error, throwable);
            }
        });


    }

    private void showPopupView(View v) {
        String orgId = Optional.ofNullable(getIntent())
                .map(intent -> intent.getStringExtra("orgId"))
                .orElse("");
        // No popup is built unless the activity is in the RUN state.
        if (activityState != ActivityState.RUN) {
            return;
        }
        View contentView = this.getLayoutInflater().inflate(R.layout.te_popupwindow_handlehw, null);
        TextView popFirst = (TextView) contentView.findViewById(R.id.popup_first);
        TextView popSecond = (TextView) contentView.findViewById(R.id.popup_second);
        TextView popthree = (TextView) contentView.findViewById(R.id.popup_three);
        popthree.setVisibility(View.VISIBLE);
        popFirst.setText(Utils.getApp().getString(R.string.te_string_id624));
        popSecond.setText(Utils.getApp().getString(R.string.te_string_id625));
        popthree.setText(Utils.getApp().getString(R.string.te_string_id626));
        // Enters choose mode with an empty selection and rebinds, so every item shows its
        // unchecked icon.
        popFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MODE_CHOOSE_DELETE;
                deleteTopicIds.clear();
                updateViewByMode();
                adapter.notifyDataSetChanged();
                mPopupWindow.dismiss();

            }
        });
        popSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                Log.i(TAG, "onClick -> orgId" + orgId);
                // Opens the album edit screen with 1 and the current lesson. A changed title comes
                // back through onAlbumUpdateEvent.
                AddNewAlbumActivity.start(orgId,mActivity, (byte) 1, lesson);
            }
        });

        popthree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editable is a nullable Boolean: null counts as editable, and only an explicit
                // false blocks deletion and shows a message.
                if (lesson.editable != null && !lesson.editable) {
                    String notifyText = Utils.getApp().getString(R.string.te_string_id627);
                    showText(notifyText);
                    return;
                }
                String title = Utils.getApp().getString(R.string.te_string_id628);
                String description = Utils.getApp().getString(R.string.te_string_id629);


                // The user's choice comes back through onConfirm with DELETE_LESSON_REQUEST_CODE;
                // this listener registration is what lets it reach deleteLesson.
                ConfirmTextDialog ctd = ConfirmTextDialog.showDialog(getSupportFragmentManager(), title, description, DELETE_LESSON_REQUEST_CODE);
                ctd.setOnConfirmListener(AlbumDetailActivity.this);

                mPopupWindow.dismiss();
            }
        });

        // A new focusable window of fixed dp size is built on each open, and its item listeners
        // dismiss it through this field.
        mPopupWindow = new PopupWindow(contentView,
                ViewUtils.dp2px(this.getApplicationContext(), 135), ViewUtils.dp2px(this.getApplicationContext(), 169), true);

        // 设置好参数之后再show
        mPopupWindow.setTouchable(true);
        // 设置点击popupwindow外屏幕其它地方消失
        mPopupWindow.setOutsideTouchable(true);
        // A non-null background drawable is set together with outside-touchable so that a tap
        // outside the window dismisses it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
        mPopupWindow.showAsDropDown(v, 0, ViewUtils.dp2px(this.getApplicationContext(), 0));

    }


    /**
     * 删除topic内容
     */
    private void deleteTopics() {
        // On success the screen returns to view mode and reloads from page 1. On failure it stays
        // in choose mode with the same selection, so the user can try again.
        this.showLoading(null);
        String orgId = Optional.ofNullable(getIntent())
                .map(intent -> intent.getStringExtra("orgId"))
                .orElse("");
        networkManager.deleteTopics(orgId,deleteTopicIds, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                mode = MODE_VIEW;
                smartRefreshLayout.autoRefresh();
                updateViewByMode();
            }

            @Override
            public void onFailure(BaseException error, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(error, throwable);

            }
        });


    }

    /**
     * 删除当前用户下的某个lesson
     */
    private void deleteLesson() {
        this.showLoading(null);

        String orgId = Optional.ofNullable(getIntent())
                .map(intent -> intent.getStringExtra("orgId"))
                .orElse("");
        // On success an AlbumUpdateEvent without a title is posted before finishing. This screen's
        // own handler ignores it because the title is empty.
        networkManager.deleteLesson(orgId,lesson.id, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                hideLoading();
                EventManager.GetInstance().post(new MyAlbumListActivity.AlbumUpdateEvent());
                finish();
            }

            @Override
            public void onFailure(BaseException error, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(error, throwable);

            }
        });


    }

    private void gotoTopicDetail(Topic topic) {
        String orgId = Optional.ofNullable(getIntent())
                .map(intent -> intent.getStringExtra("orgId"))
                .orElse("");
        // One transparent loading view covers both the detail request and the file download. It is
        // hidden in onFailure or in onFinish.
        this.showLoading(null, BaseActivity.STYLE_TRANSPARENT);
        networkManager.getTopicDetail(orgId,topic.id, new RequestListener<TopicDetailResponse>() {
            @Override
            public void onSuccess(TopicDetailResponse response) {
                // The fetched topic is wrapped as the only topic of a Homework of type 1 and
                // handed to the HomeworkManager singleton. Its files are downloaded before the
                // preview screen is opened.
                Homework homework = new Homework();
                homework.type = 1;
                homework.topics = new ArrayList<Topic>();
                homework.topics.add(response.topic);
                HomeworkManager homeworkManager = HomeworkManager.GetInstance(mActivity);
                homeworkManager.setHomework(homework);
                homeworkManager.downloadHwFiles(networkManager, false, new HomeworkManager.BatchRequestListener() {
                    @Override
                    public void onProgress(float progress) {

                    }

                    @Override
                    public void onFinish(boolean success, List<BaseException> errors) {
                        hideLoading();
                        if (success) {
                            // Preview opens only when every file download reported success;
                            // otherwise the collected errors are reported.
                            HwContentActivity.StartPreview(orgId,mActivity, homework, 4, false, null,false);
                        } else {
                            networkManager.handleNetworkFailureList(errors, null);
                        }

                    }
                });
            }

            @Override
            public void onFailure(BaseException error, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(error, throwable);
            }
        });
    }

    @Override
    public void onInput(String input) {

    }

    @Override
    public void onConfirm(int requestCode) {
        // Only the album-delete request code is acted on, and any other code is ignored.
        if (requestCode == DELETE_LESSON_REQUEST_CODE) {
            deleteLesson();
        }
    }

    /**
     * Binds one grid cell. It reads the activity's mode and deleteTopicIds, so a rebind is needed
     * after either of them changes.
     */
    class ItemAdapter extends BaseQuickAdapter<Topic, BaseViewHolder> {
        public ItemAdapter(int layoutResId, List<Topic> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Topic item) {
            ImageView imageView = helper.getView(R.id.ica_img);
            ImageManager.GetInstance(mActivity).displayDefaultImage(item.imgUrl, imageView);
            helper.setText(R.id.ica_title_tv, item.foreignTitle);

            // Label prefix followed by createTime, formatted as month, date and time.
            String time = Utils.getApp().getString(R.string.te_string_id630) + CommonUtils.GetMonthDateAndTimeString(item.createTime);
            helper.setText(R.id.ica_time_tv, time);
            // Visibility is set in both branches because cells are recycled, so a cell last bound
            // in choose mode must have its check icon hidden again.
            if (mode == MODE_CHOOSE_DELETE) {
                helper.setVisible(R.id.ica_check_btn, true);
                ImageView imgBtn = helper.getView(R.id.ica_check_btn);
                imgBtn.setSelected(deleteTopicIds.contains(item.id));

            } else {
                helper.setVisible(R.id.ica_check_btn, false);
            }
        }
    }

}
