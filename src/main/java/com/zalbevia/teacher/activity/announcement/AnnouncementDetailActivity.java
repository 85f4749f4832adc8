/*
 * Shows one announcement as fetched from the server and lets the user edit or delete it from a
 * drop-down menu. Start passes the announcement as a JSON string in the intent, and onCreate
 * parses it back and finds the views. It then calls refresh, which loads the current record by id;
 * on success, updateView fills in the title, content, time and class list. An update event re-runs
 * refresh through the handler. A confirmed delete posts a delete event and closes the screen.
 */
package com.zalbevia.teacher.activity.announcement;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.BaseResponse;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.AnnouncementInfoResponse;
import com.zalbevia.teacher.response.vo.Announcement;
import com.zalbevia.teacher.response.vo.Clazz;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class AnnouncementDetailActivity extends BaseActivity {

    TextView titleTextView;
    TextView contentTextView;
    TextView publishTimeTextView;
    ListView classListView;
    /**
     * Holds the most recently built popup so that its own item listeners can dismiss it;
     * showPopupView replaces it on every menu click.
     */
    PopupWindow mPopupWindow;
    /**
     * Created in initData on the thread running onCreate, so runnables posted to it run on that
     * thread's looper.
     */
    Handler handler;
    private Announcement announcement;
    public static final String INTENT_ANNOUNCEMENT = "INTENT_ANNOUNCEMENT";
    private View loadingView, waitPublishContainer;

    /**
     * The whole announcement is serialized, but refresh only reads its id; the other fields are
     * replaced once the server copy arrives.
     */
    public static void Start(Context context, Announcement notice) {
        Intent intent = new Intent(context, AnnouncementDetailActivity.class);
        intent.putExtra(INTENT_ANNOUNCEMENT, DataUtils.Obj2JsonStr(notice));
        context.startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(EventConsts.AnnounceUpdateEvent event) {
        // Posting to the handler runs refresh on the handler's looper, whatever thread the event
        // bus delivers the event on.
        handler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_announcement_detail);
        // Order matters: initData sets announcement, which refresh reads for its id, and initView
        // finds the views that updateView later writes to.
        initData();
        initView();

        refresh();
    }

    private void initData() {
        handler = new Handler();
        String jsonStr = getIntent().getStringExtra(INTENT_ANNOUNCEMENT);
        announcement = DataUtils.JsonStr2Obj(jsonStr, Announcement.class);
    }

    private void initView() {
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id275));
        ImageButton btn = getRightBtn();
        btn.setImageResource(R.drawable.btn_more);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(v);
            }
        });

        waitPublishContainer = findViewById(R.id.announcement_detail_waitpublish_container);
        publishTimeTextView = (TextView) findViewById(R.id.announcement_detail_publish_time);
        titleTextView = (TextView) findViewById(R.id.announcement_detail_title);
        contentTextView = (TextView) findViewById(R.id.announcement_detail_content);
        loadingView = findViewById(R.id.loadingview);
    }


    /**
     * Any earlier error hint is hidden and the spinner is shown. On failure, the no-network hint's
     * click handler calls refresh again, so the user can retry as often as needed until a load
     * succeeds.
     */
    private void refresh() {
        hideHintView();
        showLoadingView(loadingView);
        networkManager.getAnnouncementInfo(announcement.id, new RequestListener<AnnouncementInfoResponse>() {
            @Override
            public void onSuccess(AnnouncementInfoResponse response) {
                hideLoadingView(loadingView);
                // The server copy replaces the local object entirely, so later edit and delete
                // actions use the loaded id and fields rather than the ones from the intent.
                announcement  = response.organizationAnnouncement;
                updateView();
            }

            @Override
            public void onFailure(BaseException error, Throwable throwable) {
                hideLoadingView(loadingView);
                networkManager.handleNetworkFailure(error, throwable);
                showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
            }
        });
    }

    private void updateView(){
        // status 20: scheduled, not yet published
        if (announcement.status == 20) {
            // A scheduled announcement shows the waiting banner and its scheduled time after a
            // prefix string. Any other status hides the banner and shows updateTime.
            waitPublishContainer.setVisibility(View.VISIBLE);
            publishTimeTextView.setText(Utils.getApp().getString(R.string.te_string_id276) + CommonUtils.GetChineseDateDotString(announcement.scheduledTime));

        } else {
            waitPublishContainer.setVisibility(View.GONE);
            publishTimeTextView.setText(CommonUtils.GetChineseDateDotString(announcement.updateTime));

        }
        titleTextView.setText(announcement.title);
        contentTextView.setText(announcement.message);

        // A new adapter is built on every call, so each refresh rebuilds the class rows from the
        // freshly loaded announcement.classes.
        classListView = (ListView) findViewById(R.id.notice_detail_classlist);
        NoticeClassAdapter adapter = new NoticeClassAdapter(this, R.layout.te_item_notice_detail_class, announcement.classes);
        classListView.setAdapter(adapter);
    }

    /**
     * Renders each Clazz as a single text row, reusing recycled row views through a holder kept in
     * the view tag.
     */
    private class NoticeClassAdapter extends ArrayAdapter<Clazz> {

        private Context context;

        public NoticeClassAdapter(Context context, int resId, List<Clazz> classes) {
            super(context, resId, classes);
            this.context = context;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            Clazz clazz = getItem(pos);
            final ViewHolder viewHolder;
            // A new row is inflated once and its TextView is cached in the tag. A recycled row
            // skips inflation and lookup by reading the holder back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.te_item_notice_detail_class, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.className = (TextView) convertView.findViewById(R.id.item_notice_detail_classname);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The label is the grade info followed directly by the class info, with no separator.
            // For example, grade "Grade 3" and class "Class 2" give "Grade 3Class 2". A null grade
            // leaves just the class info.
            String classStr = "";
            if (clazz.grade != null) classStr += clazz.grade.info;
            classStr += clazz.info;

            viewHolder.className.setText(classStr);
            return convertView;
        }

        private class ViewHolder {

            TextView className;
        }
    }

    //显示PopupView
    private void showPopupView(View v) {
        // The menu view is inflated anew on each click. Its listeners refer to mPopupWindow, which
        // is assigned below before the popup is shown, so dismiss acts on this same popup.
        View view = this.getLayoutInflater().inflate(R.layout.te_popupwindow_handlehw, null);
        TextView editNoticeTextView = (TextView) view.findViewById(R.id.popup_first);
        editNoticeTextView.setText(Utils.getApp().getString(R.string.te_string_id277));
        TextView delete = (TextView) view.findViewById(R.id.popup_second);
        delete.setText(Utils.getApp().getString(R.string.te_string_id278));
        editNoticeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // Opens the edit screen with the current server copy of the announcement; any
                // changes come back through the update event handled above.
                AnnouncementEditActivity.Start(AnnouncementDetailActivity.this, announcement);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // Deletion needs confirmation. The second listener handles cancel and does nothing
                // beyond letting the dialog close.
                showConfirmCancelDialog(Utils.getApp().getString(R.string.te_string_id279), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A transparent-style loading overlay is shown while the delete request
                        // runs, and both outcomes hide it again.
                        showLoading(null, STYLE_TRANSPARENT);
                        networkManager.deleteAnnouncement(announcement.id, new RequestListener<BaseResponse>() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                // The announcement-id header is removed from the shared HTTP
                                // client on both success and failure, so it is cleared whichever
                                // way the request ends.
                                networkManager.getAsyncHttpClient().removeHeader("6tt-announcementId");
                                hideLoading();
                                // Other screens can react to the delete event before this screen
                                // finishes; no second request is made here.
                                EventManager.GetInstance().post(new EventConsts.AnnounceDeleteEvent());
                                finish();
                            }

                            @Override
                            public void onFailure(BaseException error, Throwable throwable) {
                                networkManager.getAsyncHttpClient().removeHeader("6tt-announcementId");
                                hideLoading();
                                networkManager.handleNetworkFailure(error, throwable);
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        });
        // The popup is 135 by 169 dp, converted to pixels, and is created focusable so it takes
        // input while shown.
        mPopupWindow = new PopupWindow(view, ViewUtils.dp2px(getApplicationContext(), 135), ViewUtils.dp2px(getApplicationContext(), 169), true);

        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside touchability because on older
        // platform versions a PopupWindow only dismisses on outside taps when it has a background.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // 显示在点击的按钮下方
        mPopupWindow.showAsDropDown(v, 0, ViewUtils.dp2px(getApplicationContext(), 0));
    }
}
