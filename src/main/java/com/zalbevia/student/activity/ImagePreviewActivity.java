/*
 * Shows a list of image paths as swipeable full-screen pages, with a "current/total" counter, an
 * exit button and a dot indicator. The caller passes the paths and an optional start index as
 * extras. readIntentExtras must run before initViews, because the adapter builds one page per path
 * when it is constructed. Every page's image load starts up front rather than as the user reaches
 * each page.
 */
package com.zalbevia.student.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalbevia.student.R;
import com.zalbevia.student.manager.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ImagePreviewActivity extends BaseActivity {
    TextView countView;
    ImageView exitButton;
    ViewPager viewPager;
    CircleIndicator indicator;
    /**
     * Filled once from the intent and read directly by the adapter; it stays empty when the extra
     * is missing or empty.
     */
    List<String> imagePaths = new ArrayList<String>();
    /**
     * Start index from the intent, defaulting to 0.
     */
    int position;

    public static void start(Context context, ArrayList<String> imgPaths) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra("IMG_PATH_LIST", imgPaths);
        context.startActivity(intent);
    }

    public static void startAtPosition(Context context, ArrayList<String> imgPaths, int position) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra("IMG_PATH_LIST", imgPaths);
        intent.putExtra("IMG_POSITION", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_preview);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        position = getIntent().getIntExtra("IMG_POSITION", 0);
        List<String> paths = getIntent().getStringArrayListExtra("IMG_PATH_LIST");
        if (paths != null && paths.size() > 0) {
            imagePaths.addAll(paths);
        }
    }

    private void initViews() {
        countView = (TextView) findViewById(R.id.img_preview_count);
        exitButton = (ImageView) findViewById(R.id.img_preview_exit);
        viewPager = (ViewPager) findViewById(R.id.img_preview_viewpager);
        indicator = (CircleIndicator) findViewById(R.id.img_preview_indicator);

        // The counter is 1-based, so page index 2 of 5 reads "3/5".
        countView.setText("1/" + imagePaths.size());
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Registered before setCurrentItem below so that the jump to a starting page also updates
        // the counter.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                countView.setText(i + 1 + "/" + imagePaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // Dots are shown only for two or more images; a single image gets none.
        if (imagePaths.size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(viewPager);
        } else {
            indicator.setVisibility(View.GONE);
        }

        // An index of 0, or one outside the list, opens the first page.
        if (position > 0 && position < imagePaths.size()) {
            viewPager.setCurrentItem(position);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Holds every page view for the adapter's whole lifetime; pages are detached and reattached
     * rather than rebuilt.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<>();

        public ImagePagerAdapter() {
            loadViews();
        }

        private void loadViews() {
            for (String path : imagePaths) {
                View view = LayoutInflater.from(ImagePreviewActivity.this).inflate(R.layout.item_img_preview, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.item_img_preview_img);
                ImageLoader.getInstance().displayImage(ImagePreviewActivity.this, path, imageView);
                views.add(view);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page count as changed whenever the data set is reported as
            // changed.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem hands back the view itself as the page object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pager = views.get(position);
            container.addView(pager);
            return pager;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in views so instantiateItem can add the same view
            // again.
            container.removeView((View) object);
        }
    }
}
