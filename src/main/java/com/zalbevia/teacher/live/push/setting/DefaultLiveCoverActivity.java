/*
 * Lets the user pick one cover image from a list of URLs. Start puts the list, and optionally a
 * micro-lesson flag, into the intent, and onCreate reads them back and fills a grid through
 * DefaultImageAdapter. Tapping an image posts a DefaultLiveCoverSelectEvent carrying its URL
 * through EventManager and then closes the screen. The choice reaches the caller only through that
 * event, not through an activity result.
 */
package com.zalbevia.teacher.live.push.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.consts.EventConsts;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.teacher.manager.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class DefaultLiveCoverActivity extends BaseActivity {
    private static final String IS_PUBLISH_MICRO_LESSION = "IS_PUBLISH_MICRO_LESSION";

    /**
     * The list is cast to ArrayList for the intent extra, so callers must pass an ArrayList or the
     * cast throws ClassCastException. Without this extra, onCreate reads the micro-lesson flag as
     * false.
     */
    public static void Start(Context context, List<String> coverUrls) {
        Intent intent = new Intent(context, DefaultLiveCoverActivity.class);
        intent.putStringArrayListExtra(COVER_URLS, (ArrayList<String>) coverUrls);
        context.startActivity(intent);
    }

    /**
     * Works like the two-argument Start but also stores whether the picker is opened for
     * publishing a micro lesson, which only changes the tip text.
     */
    public static void Start(Context context, List<String> coverUrls, boolean isMicroLession) {
        Intent intent = new Intent(context, DefaultLiveCoverActivity.class);
        intent.putStringArrayListExtra(COVER_URLS, (ArrayList<String>) coverUrls);
        intent.putExtra(IS_PUBLISH_MICRO_LESSION, isMicroLession);
        context.startActivity(intent);
    }

    List<String> coverUrls;
    private static final String COVER_URLS = "COVER_URLS";

    private boolean isPublishMicroLession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_default_livecover);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_id1252));
        coverUrls = getIntent().getStringArrayListExtra(COVER_URLS);
        isPublishMicroLession = getIntent().getBooleanExtra(IS_PUBLISH_MICRO_LESSION, false);

        gridView = (GridView) findViewById(R.id.gridView);
        TextView showTipTv = findViewById(R.id.show_tip_tv);
        // The tip text is replaced only in the micro-lesson case; otherwise the text from the
        // layout stays.
        if (isPublishMicroLession) {
            showTipTv.setText(Utils.getApp().getString(R.string.te_string_id1253));
        }
        DefaultImageAdapter defaultImageAdapter = new DefaultImageAdapter(this, R.layout.te_item_default_cover, coverUrls);
        gridView.setAdapter(defaultImageAdapter);
    }

    GridView gridView;

    /**
     * This is an inner class rather than a static one, so the click handler can call the
     * activity's finish().
     */
    class DefaultImageAdapter extends ArrayAdapter<String> {
        Context context;

        public DefaultImageAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            this.context = context;
        }

        @Override
        public View getView(int position,final View convertView, final ViewGroup parent) {
            // The URL is captured per bind and the click listener is set again on every bind, so a
            // recycled cell always posts the URL of its current position, not the URL it showed
            // first.
            final String coverUrl = getItem(position);
            ViewHolder holder;
            View itemView;
            // A new cell gets a ViewHolder stored in its tag, and recycled cells reuse that
            // holder, so findViewById runs once per cell view.
            if (convertView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.te_item_default_cover, null);
                holder = new ViewHolder();
                itemView.setTag(holder);
                holder.imageView = (ImageView) itemView.findViewById(R.id.default_cover_image);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            ImageManager.GetInstance(context).displayDefaultImage(coverUrl, holder.imageView);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event is posted before finish(), so subscribers receive the URL as this
                    // screen closes.
                    EventConsts.DefaultLiveCoverSelectEvent event = new EventConsts.DefaultLiveCoverSelectEvent();
                    event.setData(coverUrl);
                    EventManager.GetInstance().post(event);
                    finish();
                }
            });
            return itemView;
        }
    }

    /**
     * Holds the single image view of a grid cell and is kept in that cell's tag.
     */
    static class ViewHolder {
        ImageView imageView;
    }
}
