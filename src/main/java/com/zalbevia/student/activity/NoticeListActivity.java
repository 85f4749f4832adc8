/*
 * Shows one of two paged lists, chosen by an int intent extra: organization announcements or the
 * student's credit log, with a credit summary header shown only for the credit log. onCreate picks
 * the adapter and header visibility, then refreshData fetches page 1 of that kind;
 * pull-to-refresh, retry taps on the hint views and two EventBus events all go back through
 * refreshData, while reaching the list end calls loadMoreData. The last first-page response of
 * each kind is kept in a field. Its totalCount decides whether more pages exist, and its presence
 * decides whether a failure replaces the list with an error view. The credit-log adapter also
 * reads its credit names to label rows. A third event opens a cover screen for some push types.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.adapter.OrgNoticeListAdapter;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.receiver.vo.BasePushResponse;
import com.zalbevia.student.response.CreditLogResponse;
import com.zalbevia.student.response.OrgNoticeListResponse;
import com.zalbevia.student.response.vo.StudentCreditLog;
import com.zalbevia.student.utils.CommonUtils;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class NoticeListActivity extends BaseActivity {
    /**
     * Opens the list with only the type extra, so the page title falls back to the default string
     * for that type.
     */
    public static void Start(Context ctx, Integer noticeType){
        Intent it = new Intent(ctx, NoticeListActivity.class);
        it.putExtra(INTENT_NOTICE_TYPE, noticeType);
        ctx.startActivity(it);
    }
    /**
     * Same as the other Start but also puts a page title under "intent_params_page_title"
     * alongside the type.
     */
    public static void Start(Context ctx, Integer noticeType, String title){
        Intent it = new Intent(ctx, NoticeListActivity.class);
        it.putExtra(INTENT_NOTICE_TYPE, noticeType);
        it.putExtra("intent_params_page_title", title);
        ctx.startActivity(it);
    }

    /**
     * Any type value other than ORG_NOTICE takes the credit-log branch everywhere in this class,
     * so LEXUE_NOTICE is never compared directly.
     */
    public static final int ORG_NOTICE = 1;

    public static final int LEXUE_NOTICE = 2;

    public static final String INTENT_NOTICE_TYPE = "INTENT_NOTICE_TYPE";

    /**
     * Page length for every request; loadMoreData also divides the loaded count by it to work out
     * the next page number.
     */
    private static final int PAGE_SIZE = 15;


    /**
     * Read once in onCreate from the intent, defaulting to ORG_NOTICE when the extra is absent.
     */
    private int noticeType;

    private PullListView pullListView;

    private OrgNoticeListAdapter orgNoticeListAdapter;

    private StudentNoticeListAdapter studentNoticeListAdapter;

    /**
     * Last page-1 announcement response; stays null until the first successful refresh, which is
     * how onFailure tells "never loaded" from "reload failed".
     */
    private OrgNoticeListResponse orgNoticeListResponse;

    /**
     * Last page-1 credit-log response; besides totalCount and the null check,
     * StudentNoticeListAdapter reads its ttlxCreditName and customCreditName for every row.
     */
    private CreditLogResponse creditLogResponse;

    private View loadingView;

    /**
     * Summary block above the list; its three text views are only looked up in the credit-log
     * branch, so they stay null for announcements.
     */
    private View creditHeaderView;

    private TextView creditTipTV;

    private TextView currentCreditNameTv;

    private TextView creditTextView;

    private View headerDivide;


    /**
     * A new announcement event reloads page 1 with the loading overlay, whatever type is showing.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.OrgAnnouncementEvent event) {
        showLoadingView(loadingView);
        refreshData();
    }

    @Subscribe
    public void onEventMainThread(EventConsts.StudentRemindEvent event) {
        showLoadingView(loadingView);
        refreshData();
    }


    /**
     * Only pushes whose type is in the response's own jumpCoverTypes open the cover screen; others
     * are ignored here.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.PushClickEvent event) {
        BasePushResponse pushResponse = (BasePushResponse) event.getData();
        if(pushResponse != null && pushResponse.jumpCoverTypes.contains(pushResponse.type)){
            gotoHwCover(this,pushResponse);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticelist);
        // The title uses the inherited title when it is non-empty, otherwise a per-type default
        // string.
        noticeType = getIntent().getIntExtra(INTENT_NOTICE_TYPE, ORG_NOTICE);
        if(noticeType == ORG_NOTICE){
            setTitle(StringUtils.isNotEmpty(title) ? title:Utils.getApp().getString(R.string.st_string_id193));
        }else{
            setTitle(StringUtils.isNotEmpty(title) ? title:Utils.getApp().getString(R.string.st_string_id194));
        }
        addBackBtn();
        // A 12-unit transparent divider is added as a header, so list positions are offset by the
        // header count.
        pullListView = PullListViewUtils.InitPullListViewDefault(this,(PullListView)findViewById(R.id.pulllistview),R.color.full_trans);
        pullListView.addHeaderView(CommonUtils.GetListViewDivider(mActivity, 12,R.color.full_trans));
        orgNoticeListAdapter = new OrgNoticeListAdapter(this, R.layout.item_orgnotice, new ArrayList<>());
        studentNoticeListAdapter = new StudentNoticeListAdapter(this, R.layout.item_studentnotice, new ArrayList<>());
        // Enables end-of-list loading; the more-listener below later turns it off with setNoMore
        // once every item is loaded.
        pullListView.setMoreEnable(true);

        creditHeaderView = findViewById(R.id.noticelist_credit_container);
        if(noticeType == ORG_NOTICE){
            pullListView.setAdapter(orgNoticeListAdapter);
            pullListView.setOnItemClickListener((parent, view, position, id) -> {
                // Positions include header views, so the header count is subtracted; with one
                // header, tapping position 1 opens adapter item 0, and taps on the header itself
                // are ignored.
                if(orgNoticeListAdapter.getCount() > 0 && position >= pullListView.getHeaderViewsCount()){
                    AnnouncementDetailActivity.Start(NoticeListActivity.this,orgNoticeListAdapter.getItem(position-pullListView.getHeaderViewsCount()));
                }
            });
            creditHeaderView.setVisibility(View.GONE);
        }else{
            pullListView.setAdapter(studentNoticeListAdapter);
            creditHeaderView.setVisibility(View.VISIBLE);
            creditTextView = (TextView) findViewById(R.id.noticelist_credit_text);
            creditTipTV = (TextView) findViewById(R.id.noticelist_credit_tip);
            currentCreditNameTv = (TextView) findViewById(R.id.current_credit_name_tv);
            // Unlike the summary values, this label is set once here and never updated by later
            // responses.
            currentCreditNameTv.setText(Utils.getApp().getString(R.string.st_1_string_id182));
        }

        pullListView.setRefreshListener(() -> refreshData());
        // Whether another page exists compares the server's totalCount with rows already held;
        // e.g. totalCount 40 with 30 loaded fetches more, 40 loaded does not.
        pullListView.setMoreListener(() -> {
            if(noticeType == ORG_NOTICE){
                if (orgNoticeListResponse != null && orgNoticeListResponse.totalCount > orgNoticeListAdapter.getCount()) {
                    loadMoreData(1);
                } else {
                    // When everything is loaded the list is marked as having no more pages and a
                    // hint is toasted; successMore ends the pending load-more state.
                    pullListView.setNoMore(true);
                    showText(Utils.getApp().getString(R.string.st_string_id195));
                    pullListView.successMore();
                }
            }else{
                if (creditLogResponse != null && creditLogResponse.totalCount > studentNoticeListAdapter.getCount()) {
                    loadMoreData(2);
                } else {
                    pullListView.setNoMore(true);
                    showText(Utils.getApp().getString(R.string.st_string_id105));
                    pullListView.successMore();
                }
            }
        });
        // Looked up before the first showLoadingView call; the event handlers and retry clicks
        // reuse this same view.
        loadingView = findViewById(R.id.loadingview);
        showLoadingView(loadingView);
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Both branches always request page 1, replacing the list rather than appending.
        if (noticeType == ORG_NOTICE)
            getOrgAnnouncement();
        else
            getStudentNotice();
    }

    /**
     * 获取机构公告列表
     */
    private void getOrgAnnouncement() {
        networkManager.getOrgAnnouncementList(1, PAGE_SIZE, new RequestListener<OrgNoticeListResponse>() {
            @Override
            public void onSuccess(OrgNoticeListResponse response) {
                hideLoadingView(loadingView);
                orgNoticeListResponse = response;
                // Clearing before adding makes a refresh replace the rows; an empty result leaves
                // the list empty and shows the hint view.
                orgNoticeListAdapter.clear();
                if (response.organizationAnnouncements != null && response.organizationAnnouncements.size() > 0) {
                    orgNoticeListAdapter.addAll(response.organizationAnnouncements);
                    orgNoticeListAdapter.notifyDataSetChanged();
                } else {
                    showEmptyView();
                }
                // Called on both the filled and the empty outcome, so the pull-to-refresh state
                // always ends on success.
                pullListView.successRefresh();
            }

            @Override
            public void onFailure(BaseException ex, Throwable throwable) {
                hideLoadingView(loadingView);
                networkManager.handleNetworkFailure(ex, throwable);
                pullListView.failRefresh();
                // Only when no response has ever succeeded is the list swapped for the error view;
                // after an earlier success the old rows stay visible and only the refresh state
                // fails.
                if (orgNoticeListResponse == null) {
                    showFailView();
                }
            }
        });
    }

    /**
     * 获取乐学提醒
     */
    private void getStudentNotice() {

        networkManager.getCreditList(1, PAGE_SIZE, new RequestListener<CreditLogResponse>() {
            @Override
            public void onSuccess(CreditLogResponse response) {
                hideLoadingView(loadingView);
                studentNoticeListAdapter.clear();
                // Stored before rows are added so getView labels them with this response's credit
                // names.
                creditLogResponse = response;
                if (response.creditLogList != null && response.creditLogList.size() > 0) {
                    studentNoticeListAdapter.addAll(response.creditLogList);
                    studentNoticeListAdapter.notifyDataSetChanged();
                    // The summary texts are only updated when the log has entries; with an empty
                    // log they keep their earlier values.
                    creditTipTV.setText(response.creditName);
                    creditTextView.setText(addComma(response.credit+""));
                } else {
                    showEmptyView();
                }
                pullListView.successRefresh();
            }

            @Override
            public void onFailure(BaseException ex, Throwable throwable) {
                hideLoadingView(loadingView);
                networkManager.handleNetworkFailure(ex, throwable);
                pullListView.failRefresh();
                if (creditLogResponse == null) {
                    showFailView();
                }
            }
        });
    }

    private String addComma(String number){
        // Groups digits in thousands with no fraction part, so "1234567" becomes "1,234,567";
        // fractions are rounded with DecimalFormat's default half-even mode.
        DecimalFormat df = new DecimalFormat(",###");//格式化
        return df.format(Double.parseDouble(number));
    }

    /**
     * 加载更多数据
     *
     * @param type 1,机构公告,2,乐学提醒
     */
    public void loadMoreData(int type) {
        if (type == 1) {
            // Next page is the count of full pages plus one: 15 rows loaded gives 15/15+1 = 2, and
            // 30 rows gives page 3.
            int pageNum = (orgNoticeListAdapter.getCount()/PAGE_SIZE) + 1;
            networkManager.getOrgAnnouncementList(pageNum, PAGE_SIZE, new RequestListener<OrgNoticeListResponse>() {
                @Override
                public void onSuccess(OrgNoticeListResponse response) {
                    // A null list adds nothing, but the adapter is still notified and the
                    // load-more state still ends as success.
                    if (response.organizationAnnouncements != null) orgNoticeListAdapter.addAll(response.organizationAnnouncements);
                    orgNoticeListAdapter.notifyDataSetChanged();
                    pullListView.successMore();
                }

                @Override
                public void onFailure(BaseException ex, Throwable throwable) {
                    networkManager.handleNetworkFailure(ex, throwable);
                    pullListView.failMore();
                }
            });
        } else {
            // Same page rule as the announcement branch, applied to the credit-log row count.
            int pageNum = (studentNoticeListAdapter.getCount()/PAGE_SIZE) + 1;
            networkManager.getCreditList(pageNum, PAGE_SIZE, new RequestListener<CreditLogResponse>() {
                @Override
                public void onSuccess(CreditLogResponse response) {
                    if (response.creditLogList != null) studentNoticeListAdapter.addAll(response.creditLogList);
                    studentNoticeListAdapter.notifyDataSetChanged();
                    pullListView.successMore();
                }

                @Override
                public void onFailure(BaseException ex, Throwable throwable) {
                    networkManager.handleNetworkFailure(ex, throwable);
                    pullListView.failMore();
                }
            });
        }
    }

    /**
     * 显示提示信息
     */
    private void showEmptyView() {
        // Only the empty-state image differs by type; both retry taps hide the hint, show the
        // loading overlay and run a full page-1 refresh.
        if (noticeType == ORG_NOTICE) {
            showHintView(R.drawable.bg_nonebbs, (View.OnClickListener) v -> {
                hideHintView();
                showLoadingView(loadingView);
                refreshData();
            });
        } else {
            showHintView(R.drawable.bg_nonenotice, (View.OnClickListener) v -> {
                hideHintView();
                showLoadingView(loadingView);
                refreshData();
            });
        }
    }

    private void showFailView() {
        hideLoadingView(loadingView);
        // The list is hidden so the error image stands alone; the retry tap must make it visible
        // again before refreshing.
        pullListView.setVisibility(View.GONE);
        showHintView(R.drawable.bg_nonenet, (View.OnClickListener) v -> {
            hideHintView();
            pullListView.setVisibility(View.VISIBLE);
            showLoadingView(loadingView);
            refreshData();
        });
    }



    /**
     * listview中列表适配器
     */
    public class StudentNoticeListAdapter extends ArrayAdapter<StudentCreditLog> {

        /**
         * Built once from the constructor's context and reused for every row that is not recycled.
         */
        private LayoutInflater inflater;

        /**
         * Constructor
         *
         * @param context  The current context.
         * @param resource The layout resource ID for the items.
         * @param list     The initial items.
         */
        public StudentNoticeListAdapter(Context context, int resource, List<StudentCreditLog> list) {
            super(context, resource, list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views cached in a ViewHolder tag only when no recycled
            // view is passed in; recycled rows reuse the cached views.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_studentnotice, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.item_studentnotice_title_text);
                holder.createTimeTextView = (TextView) convertView.findViewById(R.id.item_studentnotice_ctime_text);
                holder.creditTextView = (TextView) convertView.findViewById(R.id.item_studentnotice_credit_text);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StudentCreditLog item = (StudentCreditLog) getItem(position);
            if (item.message != null) {
                holder.titleTextView.setText(item.message);
            }
            holder.createTimeTextView.setText(CommonUtils.GetDateAndTimeString(item.createTime));
            String creditName = "";
            // Type 1 rows take ttlxCreditName and type 2 rows customCreditName from the stored
            // response; any other type gets an empty suffix.
            if (item.type == 1) {
                creditName = creditLogResponse.ttlxCreditName;
            } else if (item.type == 2) {
                creditName = creditLogResponse.customCreditName;
            }
            // A null credit hides the amount; a value shows it, e.g. 5 with suffix "X" gives green
            // "+5X", and -3 gives red "-3X" because the minus comes from the number itself.
            if (item.credit != null) {
                holder.creditTextView.setVisibility(View.VISIBLE);
                if (item.credit >= 0) {
                    holder.creditTextView.setTextColor(getContext().getResources().getColor(R.color.green_a));
                    holder.creditTextView.setText("+" + item.credit + creditName);
                } else {
                    holder.creditTextView.setTextColor(getContext().getResources().getColor(R.color.red_a));
                    holder.creditTextView.setText(item.credit + creditName);
                }
            }else{
                holder.creditTextView.setVisibility(View.GONE);
            }

            return convertView;
        }


        /**
         * Holds the three row views found once at inflation so getView avoids repeated
         * findViewById calls.
         */
        private final class ViewHolder {
            public TextView createTimeTextView;
            public TextView titleTextView;
            public TextView creditTextView;
        }
    }

}
