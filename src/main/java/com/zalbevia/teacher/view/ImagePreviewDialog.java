/*
 * Shows a full-screen dialog fragment that pages through image paths. The start overloads put the
 * path list, the first page and withSign into the fragment arguments, so the same values come back
 * if the fragment is recreated. onCreateDialog builds the window, initData reads the arguments
 * back, and initView wires the views. The adapter inflates one page per path up front and starts
 * every image loading when the dialog opens. The count text and the circle indicator both follow
 * the selected page.
 */
package com.zalbevia.teacher.view;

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
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Full-screen pager that previews a list of image paths (web addresses or local files), dismissed
 * by the exit button or a tap on any photo. With withSign the images are decoded again instead of
 * taken from Glide's cache, for a local file whose content changed under the same path.
 */
public class ImagePreviewDialog extends DialogFragment {
    /**
     * Bundle keys written by start and read back in initData.
     */
    private static final String INTENT_IMG_POSITION = "INTENT_IMG_POSITION";
    private static final String INTENT_WITH_SIGN = "INTENT_WITH_SIGN";
    public static final String INTENT_IMG_PATH_LIST = "INTENT_IMG_PATH_LIST";

    int position;
    boolean withSign;
    List<String> imgPathList;
    Dialog dialog;
    /**
     * Set in onAttach; used to build the dialog and to inflate and load the pages.
     */
    Context context;

    TextView imgCountTextView;
    ImageView exitImgView;
    ViewPager viewPager;
    CircleIndicator circleIndicator;

    public static void start(Context context, String imagePath) {
        start(context, imagePath, false);
    }

    public static void start(Context context, String imagePath, boolean withSign) {
        // A single path becomes a one-item list, which also hides the circle indicator.
        List<String> imagePathList = new ArrayList<>();
        imagePathList.add(imagePath);
        start(context, imagePathList, 0, withSign);
    }

    public static void start(Context context, List<String> imgPathList) {
        start(context, imgPathList, 0);
    }

    public static void start(Context context, List<String> imgPathList, int position) {
        start(context, imgPathList, position, false);
    }

    /**
     * Needs a FragmentActivity for its fragment manager; any other context just gets a toast.
     */
    public static void start(Context context, List<String> imgPathList, int position, boolean withSign) {
        if (context instanceof FragmentActivity) {
            ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(INTENT_IMG_POSITION, position);
            bundle.putBoolean(INTENT_WITH_SIGN, withSign);
            // Copied into a new ArrayList, as putStringArrayList needs one; later changes to the
            // caller's list do not reach the dialog.
            bundle.putStringArrayList(INTENT_IMG_PATH_LIST, new ArrayList<>(imgPathList));
            imagePreviewDialog.setArguments(bundle);
            imagePreviewDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
        } else {
            ToastUtils.showShort("context must instance of FragmentActivity!");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs after onAttach, so context is already set.
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_img_preview);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        // initData must run first, because initView and the adapter it creates read position,
        // withSign and imgPathList.
        initData();
        initView();

        return dialog;
    }

    private void initData() {
        // Callers that build the dialog themselves pass only the path list.
        position = getArguments().getInt(INTENT_IMG_POSITION, 0);
        withSign = getArguments().getBoolean(INTENT_WITH_SIGN, false);
        imgPathList = getArguments().getStringArrayList(INTENT_IMG_PATH_LIST);
        if (imgPathList == null) {
            imgPathList = new ArrayList<>();
        }
    }

    private void initView() {
        imgCountTextView = dialog.findViewById(R.id.img_preview_count);
        exitImgView = dialog.findViewById(R.id.img_preview_exit);
        viewPager = dialog.findViewById(R.id.img_preview_viewpager);
        circleIndicator = dialog.findViewById(R.id.img_preview_indicator);

        exitImgView.setOnClickListener(v -> dialog.dismiss());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selectedPosition) {
                // Shown 1-based: selecting index 2 of 5 paths shows "3/5".
                imgCountTextView.setText((selectedPosition + 1) + "/" + imgPathList.size());
            }
        });
        // setCurrentItem below has no effect while the pager has no adapter, so the adapter is set
        // first.
        viewPager.setAdapter(new ImagePreviewPagerAdapter());
        // One image needs no page dots, so the indicator is hidden and never bound to the pager.
        if (imgPathList.size() > 1) {
            circleIndicator.setVisibility(View.VISIBLE);
            circleIndicator.setViewPager(viewPager);
        } else {
            circleIndicator.setVisibility(View.GONE);
        }

        // An out-of-range start page falls back to the first. For example, position 5 with 3 paths
        // opens page 0 and shows "1/3".
        if (position < 0 || position >= imgPathList.size()) {
            position = 0;
        }
        viewPager.setCurrentItem(position);
        // Set by hand because onPageSelected does not fire when the pager stays on its first page,
        // for example at position 0.
        imgCountTextView.setText((position + 1) + "/" + imgPathList.size());
    }

    class ImagePreviewPagerAdapter extends PagerAdapter {
        /**
         * One view per path, made once; instantiateItem and destroyItem only attach and detach
         * these same views.
         */
        private final List<View> viewList = new ArrayList<>();

        ImagePreviewPagerAdapter() {
            for (String imgPath : imgPathList) {
                // Inflated without a parent; the pager gives it layout params when instantiateItem
                // adds it.
                View view = LayoutInflater.from(context).inflate(R.layout.item_img_preview, null);
                PhotoView imageView = view.findViewById(R.id.item_img_preview_img);
                if (withSign) {
                    ImageManager.GetInstance().displayGlideImageWithSign(context, imgPath, imageView);
                } else {
                    ImageManager.GetInstance().displayGlideImage(context, imgPath, imageView);
                }
                // A tap on the photo closes the whole dialog, just like the exit button.
                imageView.setOnPhotoTapListener((v, x, y) -> dialog.dismiss());
                viewList.add(view);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in viewList and is re-added unchanged when the page
            // comes back.
            container.removeView((View) object);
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
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, since instantiateItem returns the view itself.
            return view == object;
        }
    }
}
