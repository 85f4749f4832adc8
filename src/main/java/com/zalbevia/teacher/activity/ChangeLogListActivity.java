/*
 * Shows the change log as a paged pull-to-refresh list and opens a selected entry's detail page.
 * Each time the window gains focus the list is asked to refresh, which fetches page 1 and replaces
 * the adapter contents. Scrolling to the end requests further pages until the loaded count reaches
 * the server's total. Opening the first entry for the first time records it as read in preferences
 * and consumes badge 102, which drives the red dot on the About screen; the same preference
 * decides whether the first row is drawn highlighted.
 */
package com.zalbevia.teacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.BadgeManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.ChangeLogListResponse;
import com.zalbevia.teacher.response.ChangelogDetailResponse;
import com.zalbevia.teacher.response.vo.Changelog;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.view.pulllistview.PullListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeLogListActivity extends BaseActivity {
    PullListView pullListView;
    ChangeLogListAdapter adapter;
    /**
     * Last successful page-1 response; its totalCount bounds paging, and null means nothing has
     * loaded yet.
     */
    ChangeLogListResponse changeLogListResponse;

    /**
     * Launches the list; no extras are passed.
     */
    public static void Start(Context context) {
        Intent intent = new Intent(context, ChangeLogListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_changelog_list);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id25));

        PullListViewUtils.InitPullListViewDefault(this,
                (pullListView = (PullListView) findViewById(R.id.changeLog_pl)));
        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refresh();
            }
        });
        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // Stops paging when nothing has loaded or every item the server counts is already
                // in the adapter, e.g. totalCount 15 with 15 items loaded; the list is marked as
                // having no more and a message is shown.
                if (changeLogListResponse == null || changeLogListResponse.totalCount <= adapter.getCount()) {
                    pullListView.setNoMore(true);
                    pullListView.successMore();
                    showText(Utils.getApp().getString(R.string.te_string_id52));
                } else {
                    getMore();
                }
            }
        });
        // The adapter starts empty; the refresh on focus fills it.
        adapter = new ChangeLogListAdapter(this, R.layout.te_item_changelog, new ArrayList<Changelog>());
        pullListView.setAdapter(adapter);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Refreshes on every focus gain, so read states and new entries are picked up after
            // returning from a detail page.
            pullListView.startRefresh();
        }
    }

    private void refresh() {
        // Clears any earlier empty or no-network hint before requesting.
        hideHintView();
        networkManager.getChangelogList(1, PAGE_SIZE, new RequestListener<ChangeLogListResponse>() {
            @Override
            public void onSuccess(ChangeLogListResponse response) {
                pullListView.successRefresh();
                // Only a non-empty first page replaces the adapter contents and the stored
                // response; an empty page leaves earlier items in place and shows the empty hint
                // with a retry.
                if (response.changelogList.size() > 0) {
                    adapter.clear();
                    changeLogListResponse = response;
                    adapter.addAll(response.changelogList);
                    adapter.notifyDataSetChanged();
                } else {
                    showHintView(R.drawable.bg_noneanydata, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    });
                }
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                pullListView.failRefresh();
                networkManager.handleNetworkFailure(exception, error);
                // The no-network hint appears only when nothing has loaded yet; otherwise the
                // existing list stays visible.
                if (changeLogListResponse == null) {
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh();
                        }
                    });
                }

            }
        });


    }

    /**
     * Items per page requested from the server; also used to derive the next page number.
     */
    private static final int PAGE_SIZE = 15;

    private void getMore() {
        // The next page comes from the loaded count by integer division: 15 items give page 2, 30
        // items give page 3.
        int page = adapter.getCount() / PAGE_SIZE + 1;
        networkManager.getChangelogList(page, PAGE_SIZE, new RequestListener<ChangeLogListResponse>() {
            @Override
            public void onSuccess(ChangeLogListResponse response) {
                // Appends the page; totalCount still comes from the last refresh.
                adapter.addAll(response.changelogList);
                adapter.notifyDataSetChanged();
                pullListView.successMore();
            }

            @Override
            public void onFailure(BaseException exception, Throwable error) {
                networkManager.handleNetworkFailure(exception, error);
                pullListView.failMore();
            }
        });
    }

    /**
     * Adapter that reuses row views through a ViewHolder stored as the view's tag.
     */
    class ChangeLogListAdapter extends ArrayAdapter<Changelog> {

        public ChangeLogListAdapter(Context context, int resource, List<Changelog> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final Changelog changelog = getItem(position);
            final ViewHolder viewHolder;

            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.te_item_changelog, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.root = convertView.findViewById(R.id.root);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.changeLog_icon);
                viewHolder.versionText = (TextView) convertView.findViewById(R.id.changeLog_version);
                viewHolder.versionCode = (TextView) convertView.findViewById(R.id.changeLog_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listener is reassigned on every bind so it captures this row's entry and
            // position, not those of the row the view was recycled from.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showLoading(null, BaseActivity.STYLE_TRANSPARENT);
                    // Fetches the detail to get its page URL, with a transparent loading indicator
                    // shown meanwhile.
                    networkManager.getChangelogDetail(changelog.id, new RequestListener<ChangelogDetailResponse>() {
                        @Override
                        public void onSuccess(ChangelogDetailResponse changelogDetailResponse) {
                            hideLoading();
                            // Only the first row, and only the first time its version code is
                            // opened, is marked read and consumes badge 102; later openings skip
                            // both.
                            if (position == 0 && !DataUtils.GetPreference(v.getContext(),
                                    "com_tiantian_student_perpetual","HAS_READ_CHANGELOG" +changelog.versionCode,false)){
                                DataUtils.SetPreference(v.getContext(),"com_tiantian_student_perpetual","HAS_READ_CHANGELOG" +changelog.versionCode,true);
                                BadgeManager.GetInstance().consumeBadge((byte) 102,true);
                            }
                            // Opens the detail URL in the web view screen whether or not the read
                            // flag was already set.
                            LexueWebViewActivity.Start(v.getContext(), changelogDetailResponse.changelog.detailUrl,Utils.getApp().getString(R.string.te_string_id53));
                        }

                        @Override
                        public void onFailure(BaseException exception, Throwable error) {
                            hideLoading();
                            networkManager.handleNetworkFailure(exception, error);
                        }
                    });
                }
            });


            viewHolder.versionCode.setText(changelog.versionCode);

            // Only the first row can look unread: ic_version_s with te_black_d text until its read
            // flag is set, after which it matches the other rows.
            if (position == 0){
                if (DataUtils.GetPreference(parent.getContext(), "com_tiantian_student_perpetual", "HAS_READ_CHANGELOG" + changelog.versionCode,false)) {
                    viewHolder.icon.setImageResource(R.drawable.ic_version_n);
                    viewHolder.versionText.setTextColor(ContextCompat.getColor(parent.getContext(),R.color.te_black_b));
                    viewHolder.versionCode.setTextColor(ContextCompat.getColor(parent.getContext(),R.color.te_black_b));
                }else{
                    viewHolder.icon.setImageResource(R.drawable.ic_version_s);
                    viewHolder.versionText.setTextColor(ContextCompat.getColor(parent.getContext(),R.color.te_black_d));
                    viewHolder.versionCode.setTextColor(ContextCompat.getColor(parent.getContext(),R.color.te_black_d));
                }
            }else{
                // Every other row uses the read styling; both branches set the icon and both
                // colours because a recycled view may still carry the other style.
                viewHolder.icon.setImageResource(R.drawable.ic_version_n);
                viewHolder.versionText.setTextColor(ContextCompat.getColor(parent.getContext(),R.color.te_black_b));
                viewHolder.versionCode.setTextColor(ContextCompat.getColor(parent.getContext(),R.color.te_black_b));
            }

            return convertView;
        }

        class ViewHolder {
            View root;
            TextView versionText;
            TextView versionCode;
            ImageView icon;
        }
    }
}
