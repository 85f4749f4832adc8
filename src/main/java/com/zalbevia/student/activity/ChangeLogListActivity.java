/*
 * Shows a paged list of changelog entries in a pull-to-refresh list. refresh loads page 1 and
 * replaces the rows; getMore works out the next page from the number of rows already loaded and
 * appends it, while the totalCount of the last refresh decides when loading stops. Each row's
 * adapter binding styles the first row as unread until a preference flag for its versionCode is
 * set. Tapping any row loads its detail and opens its page in a web view; opening the first row
 * also sets that flag and consumes badge 102.
 */
package com.zalbevia.student.activity;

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
import com.zalbevia.student.manager.BadgeManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.ChangeLogListResponse;
import com.zalbevia.student.response.ChangelogDetailResponse;
import com.zalbevia.student.response.vo.Changelog;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeLogListActivity extends BaseActivity {

    /**
     * The same page size is used for refresh and getMore, and getMore derives its page number from
     * it, so both must agree.
     */
    private static final int PAGE_SIZE = 15;

    PullListView pullListView;
    ChangeLogListAdapter adapter;
    /**
     * This holds the last non-empty first-page response and stays null until one arrives. Its
     * totalCount decides whether more pages exist, and whether it is null decides if a refresh
     * failure shows the no-network hint.
     */
    ChangeLogListResponse changeLogListResponse;

    public static void Start(Context context) {
        Intent intent = new Intent(context, ChangeLogListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changelog_list);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.st_string_id77));

        pullListView = findViewById(R.id.changeLog_pl);
        PullListViewUtils.InitPullListViewDefault(this, pullListView);
        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refresh();
            }
        });
        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // More pages are fetched only while totalCount exceeds the loaded rows. With
                // totalCount 40, 30 rows triggers a fetch; at 40 rows the list is marked as having
                // no more, the loading state is closed with successMore, and a message is shown.
                if (changeLogListResponse != null && changeLogListResponse.totalCount > adapter.getCount()) {
                    getMore();
                } else {
                    pullListView.setNoMore(true);
                    pullListView.successMore();
                    showText(Utils.getApp().getString(R.string.st_string_id105));
                }
            }
        });

        adapter = new ChangeLogListAdapter(this, R.layout.item_changelog, new ArrayList<Changelog>());
        pullListView.setAdapter(adapter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A refresh starts every time the window gains focus, including first display and return
        // from the detail page, so the first row's read styling is redrawn after it was opened.
        if (hasFocus) {
            pullListView.startRefresh();
        }

    }


    private void refresh() {
        // Any hint view is hidden first, so a retry from the hint reveals the list again.
        hideHintView();

        networkManager.getChangelogList(1, PAGE_SIZE, new RequestListener<ChangeLogListResponse>() {
            @Override
            public void onSuccess(ChangeLogListResponse response) {
                pullListView.successRefresh();
                // An empty first page leaves the current rows and stored response unchanged and
                // shows an empty-data hint whose click retries.
                if (response.changelogList.size() > 0) {
                    // Clearing before addAll makes a refresh replace the rows instead of appending
                    // to them.
                    adapter.clear();
                    changeLogListResponse = response;
                    adapter.addAll(changeLogListResponse.changelogList);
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
            public void onFailure(BaseException baseException, Throwable t) {
                pullListView.failRefresh();
                networkManager.handleNetworkFailure(baseException, t);
                // The no-network hint appears only if nothing was ever loaded; otherwise the old
                // rows stay visible.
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

    private void getMore() {
        // Integer division turns the loaded count into the next page number: 15 rows gives 15 / 15
        // + 1 = 2, and 30 rows gives page 3.
        int pageIndex = adapter.getCount() / PAGE_SIZE + 1;
        networkManager.getChangelogList(pageIndex, PAGE_SIZE, new RequestListener<ChangeLogListResponse>() {
            @Override
            public void onSuccess(ChangeLogListResponse response) {
                // Rows are appended while the stored totalCount stays the one from the last
                // refresh.
                adapter.addAll(response.changelogList);
                adapter.notifyDataSetChanged();
                pullListView.successMore();
            }

            @Override
            public void onFailure(BaseException baseException, Throwable t) {
                networkManager.handleNetworkFailure(baseException, t);
                pullListView.failMore();
            }
        });
    }

    /**
     * Binds each Changelog to an item_changelog row, reusing a cached ViewHolder when a recycled
     * view is passed in.
     */
    class ChangeLogListAdapter extends ArrayAdapter<Changelog> {


        public ChangeLogListAdapter(Context context, int resource, List<Changelog> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Changelog changelog = getItem(position);

            // A new view is inflated and its child views cached in a tag only when nothing is
            // recycled; otherwise the cached holder is read back from the tag.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_changelog, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.root = convertView.findViewById(R.id.root);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.changeLog_icon);
                viewHolder.versionText = (TextView) convertView.findViewById(R.id.changeLog_version);
                viewHolder.versionCode = (TextView) convertView.findViewById(R.id.changeLog_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The listener is set again on every bind because a recycled row may now show a
            // different position and item.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showLoading(null,STYLE_TRANSPARENT);
                    // The detail is fetched first because the page URL comes from the detail
                    // response, not from the list item.
                    networkManager.getChangelogDetail(changelog.id, new RequestListener<ChangelogDetailResponse>() {
                        @Override
                        public void onSuccess(ChangelogDetailResponse response) {
                            hideLoading();

                            // Opening the newest changelog marks it read and clears its badge
                            if (position == 0) {
                                // The key must match the one read in the binding code below. It is
                                // written only after the detail loads, so a failed request leaves
                                // the row unread.
                                boolean hasRead = DataUtils.GetPreference(v.getContext(), "com_tiantian_student_perpetual", "HAS_READ_CHANGELOG" + changelog.versionCode, false);
                                if (!hasRead) {
                                    DataUtils.SetPreference(v.getContext(), "com_tiantian_student_perpetual", "HAS_READ_CHANGELOG" + changelog.versionCode, true);
                                    BadgeManager.GetInstance().consumeBadge((byte) 102, true);
                                }
                            }

                            // The web page opens with the detailUrl from the response and a fixed
                            // title string.
                            LexueWebViewActivity.Start(v.getContext(), response.changelog.detailUrl, Utils.getApp().getString(R.string.st_string_id106));
                        }

                        @Override
                        public void onFailure(BaseException baseException, Throwable t) {
                            hideLoading();
                            networkManager.handleNetworkFailure(baseException, t);
                        }
                    });
                }
            });

            // Only versionCode gets its text here; versionText keeps the text from the layout and
            // only has its color changed.
            viewHolder.versionCode.setText(changelog.versionCode);

            // Styles are set on every bind, so a recycled view that last showed the unread first
            // row cannot keep that look at another position. The first row uses the unread icon
            // and darker colors until its flag, keyed by the fixed prefix plus its versionCode, is
            // true.
            if (position == 0) {
                boolean hasRead = DataUtils.GetPreference(parent.getContext(), "com_tiantian_student_perpetual", "HAS_READ_CHANGELOG" + changelog.versionCode, false);
                if (!hasRead) {
                    viewHolder.icon.setImageResource(R.drawable.ic_version_s);
                    viewHolder.versionText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black_d));
                    viewHolder.versionCode.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black_d));
                } else {
                    viewHolder.icon.setImageResource(R.drawable.ic_version_n);
                    viewHolder.versionText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black_b));
                    viewHolder.versionCode.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black_b));
                }
            } else {
                viewHolder.icon.setImageResource(R.drawable.ic_version_n);
                viewHolder.versionText.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black_b));
                viewHolder.versionCode.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.black_b));
            }

            return convertView;
        }

        class ViewHolder {
            View root;
            ImageView icon;
            TextView versionText;
            TextView versionCode;
        }
    }

}
