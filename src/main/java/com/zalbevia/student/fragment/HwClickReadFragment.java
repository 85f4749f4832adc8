/*
 * Shows a homework's topics as swipeable pages in a pager, each page a topic image scaled to fit,
 * with tappable region overlays for every question that has click-read bounds. Topics come from
 * HomeworkManager, and onResume can replace them with the hosting HwClickReadActivity's list. The
 * adapter builds pages lazily, and 200 ms after a page is built it calls addZoomView for each
 * region, which registers the region's ImageView in imageViews keyed by question id. A tap is
 * turned into fractions of the image size, matched against region bounds and posted as a
 * ClickReadQuestionEvent, while refresh highlights the current question's region and shows its
 * native text.
 */
package com.zalbevia.student.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.hw.HwClickReadActivity;
import com.zalbevia.student.event.QuestionRequests.ClickReadQuestionEvent;
import com.zalbevia.student.manager.HomeworkManager;
import com.zalbevia.student.manager.ImageLoader;
import com.zalbevia.student.response.vo.ClickReadInfo;
import com.zalbevia.student.response.vo.Question;
import com.zalbevia.student.response.vo.Topic;
import com.zalbevia.student.utils.ImageUtils;
import com.zalbevia.student.view.JazzViewPager.JazzyViewPager;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.view.ZoomView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioAbsoluteLayout;

public class HwClickReadFragment extends BaseFragment {

    /**
     * Source of the topics, the current question and the audio file paths; set in
     * onActivityCreated.
     */
    HomeworkManager readManager;

    private Activity activity;

    public JazzyViewPager viewPager;

    public ClickReadPagerAdapter adapter;

    /**
     * Question id to the overlay ImageView made by addZoomView; clearSelection, refresh and
     * setItemBackground all find regions through this map.
     */
    private Map<Integer, ImageView> imageViews;


    /**
     * Holds a listener given to setPageChangeListener before the pager exists, so that
     * onActivityCreated can attach it.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;


    private View textContainer;

    private TextView textView;

    boolean ready;

    //false if height fit
    private boolean widthFit;

    /**
     * Read only by addZoomView, where the value 1 gives each region a background that shows
     * whether its answer recording exists.
     */
    int mode;

    private List<Topic> topics;

    /**
     * Page count returned by the adapter; updated together with topics in onActivityCreated and
     * onResume.
     */
    private int topicCount;

    /**
     * Lets reportFirstQuestion act only once per fragment instance, on the first page whose
     * delayed runnable fires.
     */
    private boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_hwclickread, null);
        return view;
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        activity = _activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        readManager = HomeworkManager.GetInstance(activity);
        ready = true;

        this.imageViews = new HashMap<Integer, ImageView>();
        viewPager = (JazzyViewPager) getView().findViewById(R.id.frag_clickread_viewpager);
        viewPager.setPageMargin(0);
        adapter = new ClickReadPagerAdapter();
        // Returning false leaves every touch to the pager itself, so swiping between pages still
        // works.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Attaches whatever setPageChangeListener stored before the pager existed, or null if it
        // was never called.
        viewPager.setOnPageChangeListener(pageChangeListener);
        textContainer = getView().findViewById(R.id.frag_clickread_textcontainer);
        textView = (TextView) getView().findViewById(R.id.frag_clickread_text);
        topicCount = readManager.getHomework().topics.size();
        topics = readManager.getHomework().topics;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ClickReadFragment", " topic size" + readManager.getHomework().topics.size());
        // The cast assumes the host is HwClickReadActivity, and its topic list must be an
        // ArrayList; it replaces the homework's topics so the adapter pages over the activity's
        // list.
        if (((HwClickReadActivity) activity).topics != null) {
            readManager.getHomework().topics = (ArrayList<Topic>) ((HwClickReadActivity) activity).topics;
            topics = readManager.getHomework().topics;
            topicCount = topics.size();
        }

        // A selected question index takes priority over a topic, so only one navigation call is
        // made.
        if (((HwClickReadActivity) activity).selectedIndex != null) {
            readManager.gotoQuestion(((HwClickReadActivity) activity).selectedIndex);
        } else if (((HwClickReadActivity) activity).currentTopic != null) {
            readManager.gotoTopic(((HwClickReadActivity) activity).currentTopic, true);
        }

        // On the first resume no regions exist yet, so this only updates the text panel; later
        // resumes also restore the highlight.
        this.refresh(true);
        // The first resume attaches the adapter; later ones redraw the pages, since topics may
        // have been replaced above, and update the activity's nav buttons.
        if (viewPager.getAdapter() == null) {
            loadData(null);
        } else {
            adapter.notifyDataSetChanged();
            ((HwClickReadActivity) activity).updateNavButtons();
        }
        Log.d("ClickReadFragment", "origin topic size" + readManager.getHomework().topics.size());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }


    public void clearSelection() {
        for (Map.Entry<Integer, ImageView> entry : imageViews.entrySet()) {
            entry.getValue().setSelected(false);
        }
    }

    /**
     * The current region's selected state is set to _showText. With translate equal to 3 the text
     * panel is hidden; otherwise native text is shown only when _showText is true, and the panel
     * keeps its earlier state when it is false. With no current question a fixed placeholder
     * message is shown.
     */
    public void refresh(boolean _showText) {
        this.clearSelection();
        if (readManager.getCurrentQuestion() != null) {
            if (imageViews.get(readManager.getCurrentQuestion().id) != null) {
                imageViews.get(readManager.getCurrentQuestion().id).setSelected(_showText);
            }
            if (readManager.getHomework().hwConfig != null && readManager.getHomework().hwConfig.translate == 3) {
                textContainer.setVisibility(View.GONE);
            } else {
                if (_showText) {
                    textContainer.setVisibility(View.VISIBLE);
                    textView.setText(readManager.getCurrentQuestion().nativeText);
                }
            }
        } else {
            textContainer.setVisibility(View.VISIBLE);
            textView.setText("此页暂无点读区域");
        }
    }


    /**
     * Attaches the pages to the pager and shows the current topic's page; url is not used.
     */
    public void loadData(String url) {
        viewPager.setAdapter(adapter);
        // Jumps without animation to the manager's current topic index.
        viewPager.setCurrentItem(readManager.getCurTopicIndex(), false);
    }

    public void setMode(int _mode) {
        this.mode = _mode;
    }


    /**
     * Only adds a region if the question's page is currently instantiated; otherwise getItemView
     * returns null and nothing happens. Bounds are fractions of the page image, so for an 800 by
     * 600 image with left 0.25 and right 0.5 the region gets x = 200 and width = 200.
     */
    public void addZoomView(Topic topic, Question _q) {
        int index = adapter.indexOfQuestion(_q);
        View view = adapter.getItemView(index);
        if (view != null) {
            ClickReadPagerAdapter.PageHolder holder = (ClickReadPagerAdapter.PageHolder) view.getTag();
            ClickReadInfo info = _q.clickReadInfo;
            // Pixel size of the page image; the delayed call in instantiateItem gives it time to
            // be laid out first.
            int width = holder.zoomImage.getWidth();
            int height = holder.zoomImage.getHeight();
            ViewGroup zoomLayout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_clickread_zoom, null);
            RatioAbsoluteLayout ratioLayout = (RatioAbsoluteLayout) zoomLayout.findViewById(R.id.item_clickread_zoom_ratiolayout);
            ImageView zoomImage = (ImageView) zoomLayout.findViewById(R.id.item_clickread_zoom_image);
            // widthFit is whatever the most recently instantiated page chose.
            if (widthFit) {
                ratioLayout.setRatio(RatioDatumMode.DATUM_WIDTH, width, height);
            } else {
                ratioLayout.setRatio(RatioDatumMode.DATUM_HEIGHT, width, height);
            }
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) zoomImage.getLayoutParams();
            params.x = (int) (width * (info.getLeft() - 0));
            params.y = (int) (height * (info.getTop() - 0));
            params.width = (int) (width * ((info.getRight() - info.getLeft()) + 0));
            params.height = (int) (height * ((info.getBottom() - info.getTop()) + 0));
            if (mode == 1) {
                File file = null;
                // With status 1 the student's own recording path is checked; otherwise the
                // downloaded answer path is checked, and only if the manager has one.
                if (readManager.getStudentHomework().status == 1) {
                    file = new File(readManager.getAnswerAudioRecordPath(topic, _q));
                } else {
                    if (readManager.getDownloadedAnswerPath(_q) != null) {
                        file = new File(readManager.getDownloadedAnswerPath(_q));
                    }
                }
                if (file != null && file.exists()) {
                    zoomImage.setBackgroundResource(R.drawable.bg_clickread_zoom_finish);
                } else {
                    zoomImage.setBackgroundResource(R.drawable.bg_clickread_zoom);
                }
            }
            zoomImage.setLayoutParams(params);
            zoomImage.setVisibility(View.VISIBLE);
            // Added inside the page's ratio layout, so the overlay is positioned relative to the
            // page image.
            holder.ratioLayout.addView(zoomLayout);
            // Replaces any earlier view for the same question, so a page that is built again
            // points the map at its new overlay.
            imageViews.put(_q.id, zoomImage);
        }

    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener _pageChangeListener) {
        if (viewPager != null)
            viewPager.setOnPageChangeListener(_pageChangeListener);
        else
            this.pageChangeListener = _pageChangeListener;
    }


    /**
     * Does nothing if that question's region has not been created yet.
     */
    public void setItemBackground(Question _q, int resId) {
        ImageView view = imageViews.get(_q.id);
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }


    public class ClickReadPagerAdapter extends PagerAdapter {

        /**
         * Page position to page root view, filled by instantiateItem and cleared by destroyItem,
         * so addZoomView only finds pages that are currently alive.
         */
        private HashMap<Integer, View> itemViews;

        /**
         * One listener is shared by every page's image, with the image's Topic tag telling them
         * apart.
         */
        private View.OnTouchListener touchListener = new View.OnTouchListener() {

            // Question under the finger at ACTION_DOWN; cleared on ACTION_UP, and otherwise
            // overwritten by the next ACTION_DOWN.
            private Question activeQuestion;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    activeQuestion = findQuestionAt(v, event);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap that starts and ends on the same region selects its question.
                    if (activeQuestion != null && activeQuestion == findQuestionAt(v, event)) {
                        EventManager.GetInstance().post(new ClickReadQuestionEvent().setQuestion(activeQuestion));
                    }
                    activeQuestion = null;
                }
                // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
                return true;
            }

        };

        /**
         * Normalises the touch to the view size, so a touch at (250, 100) on a 1000 by 500 view
         * becomes (0.25, 0.2). Bounds are inclusive and the first matching question in list order
         * wins where regions overlap. The view's tag must be a Topic.
         */
        final Question findQuestionAt(View v, MotionEvent event) {
            float x = event.getX() / v.getWidth();
            float y = event.getY() / v.getHeight();
            Topic topic = (Topic) v.getTag();
            if (topic.questions == null) {
                return null;
            }
            for (Question q : topic.questions) {
                if (q.clickReadInfo != null) {
                    if ((x >= q.clickReadInfo.getLeft()) && (x <= q.clickReadInfo.getRight())) {
                        if ((y >= q.clickReadInfo.getTop()) && (y <= q.clickReadInfo.getBottom())) {
                            return q;
                        }
                    }
                }
            }
            return null;
        }

        public ClickReadPagerAdapter() {
            itemViews = new HashMap<Integer, View>();
        }

        @Override
        public int getCount() {
            return topicCount;
        }

        public Topic getTopic(int position) {
            return topics.get(position);
        }

        public View getItemView(int position) {
            return itemViews.get(position);
        }


        /**
         * Compares by reference, so q must be the same object held in topics; returns -1 when not
         * found, for which getItemView returns null.
         */
        public int indexOfQuestion(Question q) {
            for (int i = 0; i < topics.size(); i++) {
                if (topics.get(i).questions == null) {
                    continue;
                }
                for (Question _q : topics.get(i).questions) {
                    if (_q == q) {
                        return i;
                    }
                }
            }
            return -1;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("ViewPager", "destroy Item:" + position);
            // Removing the mapping as well keeps addZoomView from adding regions to a page that is
            // no longer shown.
            container.removeView((View) object);
            itemViews.remove(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is its own root view.
            return arg0 == arg1;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Topic topic = getTopic(position);
            final ViewGroup layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_clickread, null);
            if (viewPager != null) {
                viewPager.setObjectForPosition(layout, position);
            }
            container.addView(layout);
            itemViews.put(position, layout);

            final PageHolder holder = new PageHolder();
            layout.setTag(holder);

            holder.zoomLayout = (ZoomView) layout.findViewById(R.id.item_clickread_zoomlayout);
            holder.ratioLayout = (RatioAbsoluteLayout) layout.findViewById(R.id.item_clickread_ratiolayout);
            holder.zoomImage = (ImageView) layout.findViewById(R.id.item_clickread_zoomimage);
            // The image size is read from the downloaded file. For a 1200 by 800 image (ratio 1.5)
            // in a 1080 by 1920 pager (ratio 0.5625), the image is relatively wider, so it is
            // fitted by width.
            String fullUrl = readManager.getDownloadSavePath(topic.imgUrl);
            Point p = ImageUtils.GetImageFileSize(fullUrl);
            double imageRatio = (double) p.x / p.y;
            double screenRatio = (double) viewPager.getWidth() / viewPager.getHeight();
            if (imageRatio > screenRatio) {
                widthFit = true;
                holder.ratioLayout.setRatio(RatioDatumMode.DATUM_WIDTH, p.x, p.y);
            } else {
                widthFit = false;
                holder.ratioLayout.setRatio(RatioDatumMode.DATUM_HEIGHT, p.x, p.y);
            }
            ImageLoader.getInstance().displayImage(activity, fullUrl, holder.zoomImage);
            holder.zoomImage.setOnTouchListener(touchListener);
            holder.zoomImage.setTag(topic);
            holder.zoomImage.setVisibility(View.VISIBLE);

            //schedule report
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page image has its size by now, so the regions can be laid over it.
                    if (topic.questions != null) {
                        for (Question q : topic.questions) {
                            if (q.clickReadInfo != null) {
                                addZoomView(topic, q);
                            }
                        }
                    }
                    reportFirstQuestion();
                }
            }, 200);

            return layout;
        }

        /**
         * On first load only: posts the current question if the first topic has questions,
         * otherwise selects the first topic.
         */
        final void reportFirstQuestion() {
            // firstLoad is cleared before the other checks, so the early returns below also count
            // as the one run.
            if (!firstLoad) {
                return;
            }
            firstLoad = false;
            if (readManager.getTopic(0) == null) {
                return;
            }
            // When the first topic has no questions, the manager moves to that topic instead of
            // posting a question event.
            if (readManager.getTopic(0).questions == null || readManager.getTopic(0).questions.size() == 0) {
                readManager.gotoTopic(0, true);
                return;
            }

            Question question = readManager.getCurrentQuestion();

            EventManager.GetInstance().post(new ClickReadQuestionEvent().setQuestion(question));
        }


        /**
         * Kept as the page root's tag, while the page image's tag holds the Topic used by
         * findQuestionAt.
         */
        private class PageHolder {

            public ZoomView zoomLayout;

            public RatioAbsoluteLayout ratioLayout;

            public ImageView zoomImage;

        }

    }


    public void previousPage() {
        // ViewPager clamps the index, so calling this on the first page leaves the pager there;
        // the same holds for nextPage on the last page.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }


    public void nextPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }


    public void setReady(boolean _ready) {
        this.ready = _ready;
    }

    /**
     * After one second, scrolls the fragment's root view over one second to how far it reaches
     * below the screen height plus margin; for example, a 2200 px view on a 1920 px display with
     * margin 40 scrolls to 320. Nothing happens when that value is zero or less.
     */
    public void scheduleScroll(final int position, final int margin) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int maxScroll = getView().getHeight() - activity.getResources().getDisplayMetrics().heightPixels + margin;
                if (maxScroll > 0) {
                    ObjectAnimator.ofInt(getView(), "scrollY", 0, maxScroll).setDuration(1000).start();
                }

            }
        }, 1000);
    }

}
