/*
 * Shows one or more images full-screen in a swipeable pager inside a dialog fragment. It adds a
 * "current/total" counter and a dot indicator when there is more than one image, and it closes
 * from the exit button or a tap on an image. A start overload packs the paths and the starting
 * index into the fragment arguments and shows the dialog on the activity's fragment manager.
 * onAttach keeps the context; onCreateDialog then builds the window, reads the arguments and wires
 * up the views. The inner adapter inflates a zoomable page for each path up front and hands those
 * stored pages to the pager.
 */
package com.zalbevia.student.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ImagePreviewDialog extends DialogFragment {
    private static final String INTENT_IMG_POSITION = "INTENT_IMG_POSITION";
    public static final String INTENT_IMG_PATH_LIST = "INTENT_IMG_PATH_LIST";

    /**
     * Requested start page, read from the arguments in initData; initView sends any value outside
     * the list to page 0.
     */
    int position;
    List<String> imgPathList;
    Dialog dialog;
    Context context;

    TextView imgCountTextView;
    ImageView exitImgView;
    ViewPager viewPager;
    CircleIndicator circleIndicator;

    /**
     * Wraps a single path in a one-element list so it opens through the same route as the list
     * overloads, starting at page 0.
     */
    public static void start(Context context, String imagePath) {
        List<String> imagePathList = new ArrayList<>();
        imagePathList.add(imagePath);
        start(context, imagePathList);
    }

    public static void start(Context context, List<String> imgPathList) {
        start(context, imgPathList, 0);
    }

    public static void start(Context context, List<String> imgPathList, int position) {
        // Showing the dialog needs getSupportFragmentManager from BaseActivity; any other context
        // gets only a short toast and no dialog.
        if (context instanceof BaseActivity) {
            ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(INTENT_IMG_POSITION, position);
            bundle.putStringArrayList(INTENT_IMG_PATH_LIST, (ArrayList<String>) imgPathList);
            imagePreviewDialog.setArguments(bundle);
            imagePreviewDialog.show(((BaseActivity)context).getSupportFragmentManager(), "");
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreateDialog and for inflating pages in the adapter, and both of those run
        // after attachment.
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(context ,R.style.dialog);
        dialog.setContentView(R.layout.dialog_img_preview);
        Window window = dialog.getWindow();
        // The gravity is bottom, but width and height are set to MATCH_PARENT, so the window fills
        // the screen.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        // initData must run before initView, because initView reads imgPathList and position; both
        // need the content view set above so findViewById can find the children.
        initData();
        initView();

        return dialog;
    }

    private void initData() {
        position = getArguments().getInt(INTENT_IMG_POSITION, 0);
        imgPathList = getArguments().getStringArrayList(INTENT_IMG_PATH_LIST);
    }

    private void initView() {
        imgCountTextView = dialog.findViewById(R.id.img_preview_count);
        exitImgView = dialog.findViewById(R.id.img_preview_exit);
        viewPager = dialog.findViewById(R.id.img_preview_viewpager);
        circleIndicator = dialog.findViewById(R.id.img_preview_indicator);

        // Starts at "1/n", and the page listener rewrites it as pages change. When the dialog
        // opens on a later page, setCurrentItem below fires onPageSelected and that corrects the
        // text, so the listener must be added before that call.
        imgCountTextView.setText("1/" + imgPathList.size());
        exitImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Turns the zero-based page into a one-based label, e.g. page 2 of 5 images shows
                // "3/5".
                imgCountTextView.setText((i + 1) + "" + "/" + imgPathList.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        ImagePreviewPagerAdapter imagePreviewPagerAdapter = new ImagePreviewPagerAdapter();
        viewPager.setAdapter(imagePreviewPagerAdapter);
        // A single image hides the dot indicator; with two or more images the indicator is bound
        // to the pager and follows its pages.
        if (imgPathList.size() > 1) {
            circleIndicator.setVisibility(View.VISIBLE);
            circleIndicator.setViewPager(viewPager);
        } else {
            circleIndicator.setVisibility(View.GONE);
        }

        // Only indexes inside the list are used. With 3 images, position 2 opens the third, while
        // 5 or -1 (as from an indexOf that finds nothing) open page 0.
        if (position > 0 && position < imgPathList.size()) {
            viewPager.setCurrentItem(position);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Pages are built once for every path and reused, so instantiateItem and destroyItem only
     * attach and detach the stored views and never inflate new ones.
     */
    class ImagePreviewPagerAdapter extends PagerAdapter {
        private List<View> viewList;

        public ImagePreviewPagerAdapter() {
            viewList = new ArrayList<>();

            initImageViews();
        }

        private void initImageViews() {
            for (String imgPath : imgPathList) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_img_preview, null);
                PhotoView imageView = view.findViewById(R.id.item_img_preview_img);
                ImageManager.GetInstance().displayGlideImageWithSign(context, imgPath, imageView);
                // A tap on the photo closes the dialog, the same as the exit button.
                imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(ImageView view, float x, float y) {
                        dialog.dismiss();
                    }
                });
                viewList.add(view);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page when notifyDataSetChanged
            // is called.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so an identity check
            // is enough.
            return view == object;
        }
    }
}
