/*
 * Shows the student's medal collection as a grid of three medals per row inside a pull-to-refresh
 * list, with the student's portrait and chosen display medal above it. onCreate builds the views
 * and calls refreshData, which fetches page 1 and replaces the shared medals list. Reaching the
 * end of the list calls loadMoreData to append the next page until the list holds totalCount
 * medals. Tapping a cell opens an overlay for that medal, and for an unlocked medal its button
 * sends the choice to the server, stores it on the cached student and posts an InfoUpdateEvent
 * that onEventMainThread answers by redrawing the header and grid.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.StudentManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.MyMedalListResponse;
import com.zalbevia.student.response.vo.Medal;
import com.zalbevia.student.response.vo.Student;
import com.zalbevia.student.view.pulllistview.PullListView;
import com.zalbevia.student.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MyMedalActivity extends BaseActivity {

    ImageView backImageView;
    ImageView selectedMedalImageView;
    ImageView portraitImageView;

    TextView totalMedalTextView;
    TextView gainedMedalTextView;
    Student student;

    ImageView popMedalImg;
    TextView popMedalName;
    TextView popMedalTip;
    TextView popLocked;
    TextView popUnlocked;


    PullListView pullListView;
    RelativeLayout maskView;
    /**
     * 27 medals fill exactly nine rows of three, so the first medal of each following page starts
     * a new row.
     */
    public static int PAGE_SIZE = 27;
    private boolean canLoadMore = true;

    /**
     * Last successful page response, null until one arrives; the refresh failure path and the
     * load-more check both branch on that null.
     */
    private MyMedalListResponse myMedalListResponse;
    List<Medal> medals;
    MedalListAdapter listAdapter;

    public static void Start(Context context) {
        context.startActivity(new Intent(context, MyMedalActivity.class));
    }


    /**
     * Redraws the portrait, the display medal and the grid's selection markers whenever an
     * InfoUpdateEvent is delivered, including the one setPortraitMedal posts.
     */
    @Subscribe
    public void onEventMainThread(EventConsts.InfoUpdateEvent event) {
        updateUserInfoView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymedal);
        initView();
        // Each request callback calls hideLoading, so this spinner stays up only until the first
        // page either succeeds or fails.
        showLoading(null);
        refreshData();
    }

    private void loadMoreData() {
        // Derives the next page from the number of medals already held: with 54 loaded, 54 / 27 +
        // 1 asks for page 3. This relies on every earlier page having come back full.
        int pageno = (medals.size() / PAGE_SIZE) + 1;
        networkManager.getMyMedalList(pageno, PAGE_SIZE, new RequestListener<MyMedalListResponse>() {
            @Override
            public void onSuccess(MyMedalListResponse data) {
                hideLoading();
                myMedalListResponse = data;
                medals.addAll(data.medalList);

                listAdapter.notifyDataSetChanged();
                pullListView.successMore();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
                pullListView.failMore();
            }
        });

    }


    private void refreshData() {
        networkManager.getMyMedalList(1, PAGE_SIZE, new RequestListener<MyMedalListResponse>() {
            @Override
            public void onSuccess(MyMedalListResponse data) {
                hideLoading();
                myMedalListResponse = data;
                // The header counts come only from the page-1 response, so loading more pages does
                // not change them.
                totalMedalTextView.setText(String.format( Utils.getApp().getString(R.string.st_string_id2380),data.totalCount));
                gainedMedalTextView.setText(String.format( Utils.getApp().getString(R.string.st_string_id169),data.unlockCount));
                // Clearing before adding makes a pull-to-refresh replace the list instead of
                // appending a second copy of page 1.
                medals.clear();
                if (data.medalList != null)
                    medals.addAll(data.medalList);

                listAdapter.notifyDataSetChanged();
                pullListView.successRefresh();
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);

                // A full-screen retry hint appears only when nothing has loaded yet; otherwise the
                // old list stays and only the refresh indicator is ended.
                if (myMedalListResponse == null) {
                    showHintView(R.drawable.bg_nonenet, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideHintView();
                            showLoading(null);
                            refreshData();
                        }
                    });
                }
                pullListView.failRefresh();
            }


        });

    }


    private void initView() {
        backImageView = (ImageView) findViewById(R.id.mymedal_back_img);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectedMedalImageView = (ImageView) findViewById(R.id.mymedal_selected_img);
        portraitImageView = (ImageView) findViewById(R.id.mymedal_portrait);
        gainedMedalTextView = (TextView) findViewById(R.id.mymedal_gained_text);
        totalMedalTextView = (TextView) findViewById(R.id.total_medals);
        // Created before the adapter and the listeners that read it, and only cleared or appended
        // to afterwards, so those references stay valid.
        medals = new ArrayList<>();

        pullListView = (PullListView) findViewById(R.id.mymedal_pullerview);
        PullListViewUtils.InitPullListViewDefault(this, pullListView);
        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                refreshData();
            }
        });
        pullListView.setMoreListener(new PullListView.MoreListener() {
            @Override
            public void requestMore() {
                // With no response yet, or with the list already at totalCount, the footer is
                // marked as having no more and stopped with successMore. Example: totalCount 60
                // with 54 loaded goes on to loadMoreData for page 3.
                if (myMedalListResponse == null || medals.size() >= myMedalListResponse.totalCount) {
                    //没有更多
                    pullListView.setNoMore(true);
                    showText(Utils.getApp().getString(R.string.st_string_id105));
                    pullListView.successMore();
                } else {
                    loadMoreData();
                }
            }
        });
        listAdapter = new MedalListAdapter();
        pullListView.setAdapter(listAdapter);
        listAdapter.setListItemClickListener(new OnListItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // The grid can report a row whose first cell has no medal (with an empty list
                // getCount still returns 1), so an out-of-range index is ignored here.
                if (i < 0 || i >= medals.size())
                    return;
                popMedalView(medals.get(i));
            }
        });

        maskView = (RelativeLayout) findViewById(R.id.maskview);
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMedalView();
            }
        });
        findViewById(R.id.pop_medal_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMedalView();
            }
        });
        popMedalImg = (ImageView) findViewById(R.id.pop_medal_img);
        popMedalName = (TextView) findViewById(R.id.pop_medal_name);
        popMedalTip = (TextView) findViewById(R.id.pop_medal_tip);
        popLocked = (TextView) findViewById(R.id.pop_medal_notgained);
        popUnlocked = (TextView) findViewById(R.id.pop_medal_setportait);

        // Called last, after the adapter exists, because updateUserInfoView sets the student that
        // doWithMedalView reads and also notifies the adapter.
        updateUserInfoView();
    }

    private void updateUserInfoView() {
        // Reads the student from StudentManager's cached info each time, so changes stored there
        // by setPortraitMedal show up on the next call.
        student = StudentManager.GetInstance(this).getStudentInfoResponse().student;

        ImageManager imageManager = ImageManager.GetInstance();
        imageManager.displayPortrait(student.portraitUrl, portraitImageView);


        // When no display medal is set, the selected-medal image is left showing whatever it held
        // before.
        if (student.showMedal != null)
            imageManager.displayPortrait(student.showMedal.imageUnlockedUrl, selectedMedalImageView);
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the overlay for one medal: a locked medal shows the not-gained label, an unlocked one
     * shows the button that sets it as the display medal.
     */
    private void popMedalView(final Medal medal) {
        maskView.setVisibility(View.VISIBLE);
        popLocked.setVisibility(medal.unlocked ? View.GONE : View.VISIBLE);
        popUnlocked.setVisibility(medal.unlocked ? View.VISIBLE : View.GONE);


        ImageManager.GetInstance().displayPortrait(medal.unlocked ? medal.imageUnlockedUrl : medal.imageLockedUrl, popMedalImg);
        popMedalName.setText(medal.name);
        popMedalTip.setText(medal.tip);

        // The click listener is replaced on every open, so the button always acts on the medal
        // currently shown.
        popUnlocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPortraitMedal(medal);
            }
        });

    }

    private void closeMedalView() {
        // Hiding the mask hides the whole overlay; both the mask and the close button route here.
        maskView.setVisibility(View.INVISIBLE);

    }

    private void setPortraitMedal(final Medal medal) {
        showLoading(null);
        networkManager.updateStudentProtraitMedal(medal.id, new RequestListener<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse data) {
                hideLoading();

                // Writes the new display medal into the cached student so that updateUserInfoView
                // and the grid pick it up when the event below is handled.
                StudentManager.GetInstance(MyMedalActivity.this).getStudentInfoResponse().student.showMedal = medal;

                showText(Utils.getApp().getString(R.string.st_string_id171));

                closeMedalView();

                EventManager.GetInstance().post(new EventConsts.InfoUpdateEvent().setData(StudentManager.GetInstance(MyMedalActivity.this).getStudentInfoResponse()));
            }

            @Override
            public void onFailure(BaseException exception, Throwable throwable) {
                hideLoading();
                networkManager.handleNetworkFailure(exception, throwable);
            }
        });
    }

    class MedalListAdapter extends BaseAdapter {

        OnListItemClickListener listItemClickListener;

        public void setListItemClickListener(OnListItemClickListener listItemClickListener) {
            this.listItemClickListener = listItemClickListener;
        }

        @Override
        public int getCount() {
            // Row count is size divided by three, rounded up, for a non-empty list: 7 medals give
            // 6 / 3 + 1 = 3 rows, and 6 give 5 / 3 + 1 = 2. With 0 medals, Java's truncating
            // division gives 0 + 1 = 1 row.
            return (medals.size() - 1) / 3 + 1;
        }

        @Override
        public Object getItem(int i) {
            // A row stands for up to three medals, so no single item or id is given; clicks report
            // flat medal indexes through listItemClickListener instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // Flat index of the row's first medal: row 2 covers medals 6, 7 and 8.
            final int pos = i * 3;
            if (view == null) {
                view = LayoutInflater.from(MyMedalActivity.this).inflate(R.layout.item_mymedal_pulllist, null);
                holder = new ViewHolder();
                holder.image1 = (RelativeLayout) view.findViewById(R.id.list_image1);
                holder.image2 = (RelativeLayout) view.findViewById(R.id.list_image2);
                holder.image3 = (RelativeLayout) view.findViewById(R.id.list_image3);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Listeners are set again on every bind because a recycled row view may last have
            // shown a different row, whose indexes its old listeners would still report.
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listItemClickListener != null) {
                        listItemClickListener.onItemClick(pos);
                    }
                }
            });
            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listItemClickListener != null) {
                        listItemClickListener.onItemClick(pos + 1);
                    }
                }
            });
            holder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listItemClickListener != null) {
                        listItemClickListener.onItemClick(pos + 2);
                    }
                }
            });

            int first = i * 3;
            // The first cell's visibility is never changed, so in an empty list it stays visible
            // with no medal bound to it.
            if (first < medals.size()) {
                doWithMedalView(holder.image1, medals.get(first), first);
            }
            // The second and third cells are hidden with INVISIBLE rather than GONE, so a short
            // last row keeps its first cell at the same width.
            if (medals.size() > first + 1) {
                holder.image2.setVisibility(View.VISIBLE);
                doWithMedalView(holder.image2, medals.get(first + 1), first + 1);
            } else {
                holder.image2.setVisibility(View.INVISIBLE);
            }
            if (medals.size() > first + 2) {
                holder.image3.setVisibility(View.VISIBLE);
                doWithMedalView(holder.image3, medals.get(first + 2), first + 2);
            } else {
                holder.image3.setVisibility(View.INVISIBLE);
            }

            return view;
        }


        /**
         * Fills one cell: the image depends on the locked state, a marker shows when the medal is
         * the student's display medal, and dividers are drawn so that the grid's outer edge has
         * none.
         */
        private void doWithMedalView(RelativeLayout relativeLayout, Medal medal, int index) {
            ImageManager imageManager = ImageManager.GetInstance();
            ImageView item_mymedal_img = (ImageView) relativeLayout.findViewById(R.id.item_mymedal_img);
            String url = medal.unlocked ? medal.imageUnlockedUrl : medal.imageLockedUrl;
            imageManager.displayPortrait(url, item_mymedal_img);

            // The display medal is matched by id, not by reference, because showMedal and the list
            // entries come from separate responses.
            if (student.showMedal != null && student.showMedal.id == medal.id) {
                relativeLayout.findViewById(R.id.item_mymedal_selectedimg).setVisibility(View.VISIBLE);
            } else {
                relativeLayout.findViewById(R.id.item_mymedal_selectedimg).setVisibility(View.INVISIBLE);
            }

            ((TextView) relativeLayout.findViewById(R.id.item_mymedal_name)).setText(medal.name);

            relativeLayout.findViewById(R.id.top_divider).setVisibility(View.GONE);
            // Number of medals after this one in the flat list. Zero means this is the last medal.
            int rmIndex = medals.size() - 1 - index;
            relativeLayout.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);


            // Only cells in the last row lose their bottom divider. With 8 medals, index 6 has 1
            // medal left and 6 % 3 is 0, so it shares the last row with index 7 and is hidden.
            // Index 5 has 2 left and 5 % 3 is 2, so it ends a full row and keeps its divider.
            if (rmIndex <= 2) {
                if (rmIndex == 0) {
                    relativeLayout.findViewById(R.id.bottom_divider).setVisibility(View.INVISIBLE);
                } else if (rmIndex == 1) {
                    relativeLayout.findViewById(R.id.bottom_divider).setVisibility(index % 3 == 2 ? View.VISIBLE : View.INVISIBLE);
                } else if (rmIndex == 2) {
                    relativeLayout.findViewById(R.id.bottom_divider).setVisibility(index % 3 != 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }
            // The third column of each row has no right divider, so the grid's right edge stays
            // open.
            relativeLayout.findViewById(R.id.item_mymedal_right_divider).setVisibility(index % 3 == 2 ? View.GONE : View.VISIBLE);
        }


        /**
         * Holds a row's three cell containers so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            RelativeLayout image1;
            RelativeLayout image2;
            RelativeLayout image3;
        }

    }

    /**
     * Receives the flat medal index, which may lie past the end of medals, so implementations must
     * check bounds as the one in initView does.
     */
    interface OnListItemClickListener {
        void onItemClick(int i);
    }
}
