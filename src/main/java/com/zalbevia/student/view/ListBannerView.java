/*
 * Shows a vertical stack of banner images built from FocusPicture entries and hides itself when
 * there is nothing to show. updateBannerData rebuilds the stack on each call, and items of type 2
 * open their link in an external viewer when tapped.
 */
package com.zalbevia.student.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalbevia.student.R;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.FocusPicture;
import com.zalbevia.teacher.utils.ViewUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ListBannerView extends RelativeLayout {
    private List<FocusPicture> focusPictureList;

    public ListBannerView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The inflated layout must contain list_banner_wrapper, because updateBannerData looks it
        // up there.
        LayoutInflater.from(getContext()).inflate(R.layout.item_list_banner_module, this);
    }

    public void updateBannerData(Context context, List<FocusPicture> list) {
        this.focusPictureList = list;
        // A null list leaves any banners already added in place and only hides the view below. A
        // non-null list, even an empty one, clears the wrapper first, so repeated calls do not
        // stack duplicates.
        if (this.focusPictureList != null) {
            LinearLayout wrapperLayout = findViewById(R.id.list_banner_wrapper);
            wrapperLayout.removeAllViews();
            LinearLayout itemLayout;
            int i = 0;
            for (FocusPicture item : this.focusPictureList) {
                itemLayout = (LinearLayout) LayoutInflater.from(context)
                        .inflate(R.layout.item_loopimage, null);
                ImageView loopImageView = itemLayout.findViewById(R.id.item_loopimage_image);
                loopImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                loopImageView.setAdjustViewBounds(true);

                ImageManager.GetInstance().displayBookHomeLoopImage(item.imgUrl, loopImageView);


                // Only type 2 items get a click listener, and a null or empty link makes the click
                // do nothing.
                if (item.type == 2) { //跳转网页
                    loopImageView.setOnClickListener(v -> {
                        if (StringUtils.isEmpty(item.linkUrl)) return;
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(item.linkUrl));
                        // Checking that some activity can handle the URL avoids starting an intent
                        // that nothing resolves, which would throw.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    });
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every banner after the first gets a 15dp gap above it; with three banners only
                // the second and third have a gap.
                if (i != 0) {
                    layoutParams.topMargin = ViewUtils.dp2px(context, 15);
                }
                wrapperLayout.addView(itemLayout, layoutParams);
                i++;
            }
        }

        // Hidden for a null or empty list, shown otherwise.
        if (focusPictureList == null || focusPictureList.size() == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
}
