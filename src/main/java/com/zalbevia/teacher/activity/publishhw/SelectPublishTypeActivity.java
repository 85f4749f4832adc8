/*
 * Shows an entrance response, passed in as JSON, as a vertical stack of cards; tapping an entrance
 * routes through its deep link. Start serializes the response into the intent along with a title,
 * and onCreate parses it back. updateView builds one card per group by group type: type 1 gets a
 * titled four-column grid, types 2 and 3 get a single-entrance card, and other types are skipped.
 * Grid cells are added in a posted task because their width comes from the grid's laid-out width.
 */
package com.zalbevia.teacher.activity.publishhw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.HwPublishEntranceV3Response;
import com.zalbevia.teacher.response.vo.Entrance;
import com.zalbevia.teacher.response.vo.EntranceGroup;
import com.zalbevia.student.utils.DataUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SelectPublishTypeActivity extends BaseActivity {
    LinearLayout container;


    HwPublishEntranceV3Response response;
    List<EntranceGroup> entranceGroups;


    private static String INTENT_ENTRANCE_INFO = "INTENT_ENTRANCE_INFO";


    public static void Start(Context context, HwPublishEntranceV3Response response, String title) {
        Intent intent = new Intent(context, SelectPublishTypeActivity.class);
        // The response travels as a JSON string, so this screen works on its own parsed copy.
        intent.putExtra(INTENT_ENTRANCE_INFO, DataUtils.Obj2JsonStr(response));
        intent.putExtra("intent_params_page_title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_select_publish_type);
        // Parsed before anything else in onCreate, because getData reads response.entranceGroups
        // directly.
        response = DataUtils.JsonStr2Obj(getIntent().getStringExtra(INTENT_ENTRANCE_INFO), HwPublishEntranceV3Response.class);
        container = findViewById(R.id.aspt_container);

        addBackBtn();
        // StringUtils.isEmpty treats null and "" alike, so either one falls back to the default
        // title string.
        setTitle(StringUtils.isEmpty(title) ? Utils.getApp().getString(R.string.te_string_id597) : title);

        getData();
    }

    private void getData() {
        // Reads the parsed intent data only; no request is made here.
        entranceGroups = response.entranceGroups;
        updateView();
    }

    private void updateView() {
        // With no groups, the container stays empty.
        if (entranceGroups == null || entranceGroups.isEmpty()) {
            return;
        }

        for (int i = 0; i < entranceGroups.size(); i++) {
            EntranceGroup entranceGroup = entranceGroups.get(i);
            View inflate = null;
            boolean shouldAddToContainer = true;
            switch (entranceGroup.type) {
                case 1://出题入口选题列表
                    inflate = LayoutInflater.from(this).inflate(R.layout.te_inflate_publish_type_group, null);
                    updateMultiEntrancesGroup(entranceGroup, inflate);
                    break;
                case 2:  //出题入口选题列表
                    inflate = LayoutInflater.from(this).inflate(R.layout.te_inflate_publish_type_group2, null);
                    updateSingleEntranceGroup(entranceGroup, inflate);
                    break;
                case 3:  //出题入口选题列表
                    inflate = LayoutInflater.from(this).inflate(R.layout.te_inflate_publish_type_group3, null);
                    updateSingleEntranceGroup(entranceGroup, inflate);
                    break;
                // Unknown group types are dropped, so they add no card and no spacing.
                default:
                    // 没有匹配的 type，无视之
                    shouldAddToContainer = false;
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = ConvertUtils.dp2px(8.0f);
            layoutParams.rightMargin = ConvertUtils.dp2px(8.0f);
            // Uses the container's current child count, so only cards actually added count. For
            // groups [type 5, type 1], the type-1 card is the first child and gets 8dp; each later
            // card gets -6dp and overlaps the card above.
            layoutParams.topMargin = ConvertUtils.dp2px(container.getChildCount() == 0 ? (8.0f) : (-6f));

            if (shouldAddToContainer) {
                container.addView(inflate, layoutParams);
            }
        }
    }

    private void updateSingleEntranceGroup(EntranceGroup entranceGroup, View inflate) {
        // The card for types 2 and 3 shows only the first entrance. With no entrances, the card is
        // still added, but it has no text, icon or click.
        if (!DataUtils.isListNotEmpty(entranceGroup.entrances)) {
            return;
        }
        Entrance entrance = entranceGroup.entrances.get(0);

        ((TextView) inflate.findViewById(R.id.text_view)).setText(entrance.name);
        ImageManager.GetInstance(this).displayLocalImage(this, entrance.iconUrl, (ImageView) inflate.findViewById(R.id.image_view));

        // The lambda keeps the chosen entrance, so each card routes through its own deep link.
        inflate.setOnClickListener(v -> {
            GlobalNavigationActivity.routeByLinkUrl(mActivity, entrance.deepLinkUrl);
        });
    }

    private void updateMultiEntrancesGroup(EntranceGroup entranceGroup, View inflate) {
        TextView titleTv = inflate.findViewById(R.id.iptg_title);
        GridLayout gridLayout = inflate.findViewById(R.id.iptg_gridLayout);
        View hintImgView = inflate.findViewById(R.id.iptg_hintImg);
        titleTv.setText(entranceGroup.name);

        // An empty entrance list shows the hint image in place of the grid.
        if (DataUtils.isListNotEmpty(entranceGroup.entrances)) {
            gridLayout.setVisibility(View.VISIBLE);
            hintImgView.setVisibility(View.GONE);
            // Posting waits until the grid has been laid out. Before that, getWidth returns 0 and
            // every cell would be 0 wide.
            gridLayout.post(() -> {
                updateGridLayout(entranceGroup.entrances, gridLayout);
            });
        } else {
            gridLayout.setVisibility(View.GONE);
            hintImgView.setVisibility(View.VISIBLE);
        }
    }

    private void updateGridLayout(List<Entrance> entrances, GridLayout gridLayout) {
        for (int j = 0; j < entrances.size(); j++) {
            Entrance entrance = entrances.get(j);

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            // Cells get a quarter of the grid's width each, placed in reading order. In a 1000px
            // grid each cell is 250px, and entrance j = 5 goes to row 1, column 1.
            layoutParams.width = gridLayout.getWidth() / 4;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.rowSpec = GridLayout.spec(j / 4);
            layoutParams.columnSpec = GridLayout.spec(j % 4);
            View inflate = null;
            ImageView imageView;
            TextView textView;
            inflate = LayoutInflater.from(mActivity).inflate(R.layout.te_inflate_item_selecttype_dialog, null);

            imageView = inflate.findViewById(R.id.iisd_img);
            textView = inflate.findViewById(R.id.iisd_text);


            ImageManager.GetInstance(mActivity).displayLocalImage(mActivity, entrance.iconUrl, imageView);
            textView.setText(entrance.name);
            inflate.setOnClickListener(v -> {
                GlobalNavigationActivity.routeByLinkUrl(mActivity, entrance.deepLinkUrl);
            });

            gridLayout.addView(inflate, layoutParams);
        }
    }
}
