/*
 * Shows the book home screen: a pull-to-refresh list whose header holds a picture pager with spot
 * indicators and a grid of book tags. Views are wired in onActivityCreated, the first fetch starts
 * in onLazyLoadData, and each pull or retry calls loadData again, whose success refills both
 * adapters and installs a new FocusPagerAdapter. A Timer moves the pager forward every five
 * seconds through a Handler; it is started in onResume or after a load, stopped in onPause, and
 * runs only once the pager has an adapter. Failures hide the loading view and show a tap-to-retry
 * hint.
 */
package com.zalbevia.student.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalbevia.network.BaseException;
import com.zalbevia.network.ResponseCallback;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.LexueWebViewActivity;
import com.zalbevia.student.activity.book.BookListActivity;
import com.zalbevia.student.adapter.book.BookListAdapter;
import com.zalbevia.student.adapter.book.BookTagAdapter;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.response.BookHomeResponse;
import com.zalbevia.student.response.vo.BookTag;
import com.zalbevia.student.response.vo.FocusPicture;
import com.zalbevia.view.ScrollGridView;
import com.zalbevia.student.view.loopViewPager.LoopViewPager;
import com.zalbevia.view.pulllistview.PullListHelper;
import com.zalbevia.view.pulllistview.PullListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BookHomeFragment extends BaseFragment {

    private View loadingView;
    private View hintView;
    private PullListView pullListView;

    private View headerView;
    private LoopViewPager loopViewPager;
    private LinearLayout spotContainer;
    /**
     * Replaced on each successful load; its constructor rebuilds the spots in spotContainer, one
     * per picture.
     */
    private FocusPagerAdapter focusAdapter;
    private BookListAdapter bookListAdapter;

    private BookTagAdapter tagAdapter;
    private ScrollGridView tagGridView;

    /**
     * timer and timerTask are created together in startAutoScroll and cleared together in
     * stopAutoScroll; null means no auto scroll is running.
     */
    private Timer timer;
    private TimerTask timerTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of frag_bookhome are not
        // applied against the container.
        return inflater.inflate(R.layout.frag_bookhome, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        hintView = (View) getView().findViewById(R.id.frag_bookhome_hintview);
        loadingView = (View) getView().findViewById(R.id.frag_loadingview);

        pullListView = (PullListView)getView().findViewById(R.id.pulllistview);
        PullListHelper.initialize(getActivity(), pullListView);
        pullListView.setMoreEnable(false);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_bookhome, null);
        loopViewPager = (LoopViewPager) headerView.findViewById(R.id.header_bookhome_viewpager);
        spotContainer = (LinearLayout) headerView.findViewById(R.id.header_bookhome_viewpager_spot_container);
        loopViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int currentPosition) {
                // 设置spot
                if(spotContainer != null && spotContainer.getChildCount() > 0) {
                    // Selects only the spot whose index equals the reported position: with three
                    // spots and position 1, spot 1 is selected and spots 0 and 2 are deselected.
                    for(int i=0; i< spotContainer.getChildCount() ; i++) {
                        if(i == currentPosition) {
                            spotContainer.getChildAt(i).findViewById(R.id.item_viewpager_spot_img).setSelected(true);
                        }else {
                            spotContainer.getChildAt(i).findViewById(R.id.item_viewpager_spot_img).setSelected(false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Every page change animation, including the timer's, takes 500 ms; see setScrollDuration.
        setScrollDuration(getActivity(), loopViewPager, 500);
        // Added as a non-selectable header, so the pager and tag grid scroll with the list without
        // being clickable list rows.
        pullListView.addHeaderView(headerView, null, false);
        pullListView.setRefreshListener(new PullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        bookListAdapter = new BookListAdapter(getActivity(), R.layout.item_booklist_landscape, new ArrayList<>());
        pullListView.setAdapter(bookListAdapter);
        // The list stays hidden behind the loading view until a load succeeds or showContent is
        // called.
        pullListView.setVisibility(View.GONE);

        tagGridView = (ScrollGridView) headerView.findViewById(R.id.header_bookhome_tag_gridview);
        tagAdapter = new BookTagAdapter(getActivity(), R.layout.item_bookhome_tag, new ArrayList<BookTag>());
        tagGridView.setAdapter(tagAdapter);
        tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookTag tag = tagAdapter.getItem(position);
                BookListActivity.Start(getActivity(), tag.id);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        startAutoScroll();
    }

    @Override
    protected void onLazyLoadData() {
        super.onLazyLoadData();
        showFragLoadingView(loadingView);
        loadData();
    }

    public void showContent() {
        hideFragHintView(hintView);
        pullListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoScroll();
    }

    private void loadData() {
        getNetworkManager().getBookHome(new ResponseCallback<BookHomeResponse>(){

            @Override
            public void onSuccess(BookHomeResponse response) {
                // As in onFailure, a callback arriving after the fragment is detached has no
                // activity to draw into, so it shows nothing.
                if(getActivity() == null) {
                    return;
                }
                hideFragLoadingView(loadingView);
                pullListView.setVisibility(View.VISIBLE);
                // clear then addAll replaces the rows rather than appending, so a pull refresh
                // does not duplicate them.
                bookListAdapter.clear();
                bookListAdapter.addAll(response.bookTags);
                bookListAdapter.notifyDataSetChanged();
                tagGridView.setVisibility(View.VISIBLE);
                tagAdapter.clear();
                tagAdapter.addAll(response.bookTags);
                tagAdapter.notifyDataSetChanged();
                // A new adapter per load also rebuilds the spot indicators to the new picture
                // count.
                focusAdapter = new FocusPagerAdapter(getActivity(), response.focusPictureList);
                loopViewPager.setAdapter(focusAdapter);
                // Restarts the timer now that an adapter exists; before the first load
                // startAutoScroll does nothing. While paused it stays stopped: onResume starts it.
                if (isResumed()) {
                    startAutoScroll();
                }
                pullListView.refreshComplete();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                if(getActivity() != null) {
                    hideFragLoadingView(loadingView);
                }
                getNetworkManager().handleError(e, throwable);
                pullListView.refreshFailed();
                showNetworkError();
            }
        });
    }

    private void startAutoScroll(){
        if (loopViewPager.getAdapter() != null) {
            // Cancelling the running timer first keeps a single timer alive, since both onResume
            // and a successful load call this.
            stopAutoScroll();

            // The TimerTask runs on the Timer's own thread, so it posts the page change through
            // this Handler, tied to the calling thread's Looper, instead of touching the view
            // directly.
            final Handler handler = new Handler();
            timer = new Timer();
            timerTask = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            loopViewPager.setCurrentItem(loopViewPager.getCurrentItem() + 1,true);
                        }
                    });
                }
            };
            // The first tick runs at once (delay 0), then every 5000 ms, each moving one page
            // forward with animation.
            timer.scheduleAtFixedRate(timerTask,0,5000);
        }
    }

    private void stopAutoScroll(){
        if(timer != null){
            // A cancelled Timer cannot schedule again, so both objects are cancelled and set to
            // null and the next start builds fresh ones.
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void showNetworkError(){
        // Tapping the hint retries: it hides the hint, brings back the loading view and calls
        // loadData, whose callbacks hide the loading view again.
        showFragHintView(hintView, R.drawable.bg_nonenet,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideFragHintView(hintView);
                        showFragLoadingView(loadingView);
                        loadData();
                    }
                });
    }

    public void setScrollDuration(Context context,ViewPager viewPager,final int duration){
        try {
            // Swaps ViewPager's private mScroller by reflection for a Scroller that ignores the
            // requested duration and uses duration; both startScroll overloads are overridden so
            // neither falls back to the default. If the field is absent or cannot be set, the
            // exception is caught and the pager keeps its default scrolling.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(viewPager, new Scroller(context){
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int dur) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        }catch (NoSuchFieldException e){
        }catch (IllegalArgumentException e){
        }catch (IllegalAccessException e){
        }
    }

    /**
     * An inner class because its constructor fills the fragment's spotContainer and its click
     * handler calls the fragment's getResources.
     */
    public final class FocusPagerAdapter extends PagerAdapter {

        private List<FocusPicture> focusPictures;
        private Context context;

        public FocusPagerAdapter(Context context, List<FocusPicture> focusPictures) {
            this.focusPictures = focusPictures;
            this.context = context;
            // Removing old spots first leaves exactly one spot per picture after a reload: 4
            // pictures after 3 gives 4 spots, not 7.
            spotContainer.removeAllViews();
            for (int i = 0; i < this.focusPictures.size(); i++) {
                View spot = (View) LayoutInflater.from(context).inflate(R.layout.item_loopimgae_spot, spotContainer, false);
                spotContainer.addView(spot);
            }
        }

        @Override
        public int getCount() {
            return focusPictures != null ? focusPictures.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final FocusPicture pic = getFocusPicture(position);
            // Each page gets a freshly inflated view that is added to container and returned as
            // its key, which isViewFromObject matches by identity and destroyItem removes.
            ViewGroup root = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.item_loopimage,null);
            ImageView imageView = (ImageView)root.findViewById(R.id.item_loopimage_image);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance()
                    .displayImage(pic.imgUrl,imageView);

            // Only type 2 pictures open linkUrl in the web view, titled with the app name; other
            // types show the image with no click action.
            if(pic.type == 2) {
                final String webUrl = pic.linkUrl;
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LexueWebViewActivity.Start(v.getContext(),webUrl, getResources().getString(R.string.app_name));
                    }
                });
            }
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public FocusPicture getFocusPicture(int position) {
            // Returns null for a null list or a position at or past its size, such as position 3
            // in a list of 3.
            return focusPictures != null && focusPictures.size() > position ? focusPictures.get(position) : null;
        }
    }
}
