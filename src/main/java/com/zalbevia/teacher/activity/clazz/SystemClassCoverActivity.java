/*
 * Shows a list of class cover images passed in as a JSON list of paths. The user taps one to
 * select it, and the title-bar confirm text returns that path under "clazz_url" with RESULT_OK;
 * back returns RESULT_CANCELED. The adapter is built at field initialisation over the same urls
 * list that onCreate fills later, and it reads selectIndex to mark the selected row.
 */
package com.zalbevia.teacher.activity.clazz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SystemClassCoverActivity extends BaseActivity {

    public static final String INTENT_IMG_URLS = "img_urls";

    /**
     * The adapter wraps this exact list, so filling it in onCreate changes the adapter's data
     * without a new list being set.
     */
    List<String> urls = new ArrayList<>();
    //默认为-1，不选中
    int selectIndex = -1;

    public static void startForResult(Activity activity, List<String> urls, int requestCode) {
        Intent intent = new Intent(activity, SystemClassCoverActivity.class);
        intent.putExtra(INTENT_IMG_URLS, DataUtils.Obj2JsonStr(urls));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.te_activity_system_class_cover);
        addBackBtn();
        setTitle(Utils.getApp().getString(R.string.te_string_system_cover));
        rightTextView = getRightTextView();
        rightTextView.setTextSize(16);
        rightTextView.setText(Utils.getApp().getString(R.string.te_string_id39));
        rightTextView.setTextColor(Color.parseColor("#E1E1E1"));
        rightTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        rightTextView.setOnClickListener(v -> {
            // Confirm does nothing until a row is tapped; after that it returns the selected path.
            if (selectIndex == -1) {
                return;
            }else{
                Intent intent = new Intent();
                intent.putExtra("clazz_url", urls.get(selectIndex));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // The intent's JSON is parsed back into strings, and requireNonNull throws if parsing
        // yields null.
        urls.addAll(Objects.requireNonNull(DataUtils.Str2ObjList(getIntent().getStringExtra(INTENT_IMG_URLS), String.class)));
        RecyclerView recyclerView = findViewById(R.id.ascc_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int pos = parent.getChildAdapterPosition(view);
                // Every row gets 16dp side margins and 11dp below it; only the first row gets an
                // extra 20dp above it.
                outRect.left = outRect.right = ConvertUtils.dp2px(16);
                if (pos == 0) {
                    outRect.top = ConvertUtils.dp2px(20);
                }
                outRect.bottom = ConvertUtils.dp2px(11);
            }
        });

        // A tap stores the position, changes the confirm text colour, and redraws all rows so the
        // old and new rows update their check marks.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            selectIndex = position;
            rightTextView.setTextColor(Color.parseColor("#12B7F5"));
            adapter.notifyDataSetChanged();
        });
        adapter.bindToRecyclerView(recyclerView);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    TextView rightTextView;

    BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.te_item_system_class_cover, urls) {
        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, String s) {
            RoundedImageView imageView = baseViewHolder.getView(R.id.iscc_round_iv);
            ImageManager.GetInstance(mActivity).displayLocalImage(mActivity, s, imageView);
            // The check mark's visibility depends on whether this row's position equals
            // selectIndex, so a full redraw is needed whenever the selection moves.
            baseViewHolder.setGone(R.id.iscc_check_iv, baseViewHolder.getAdapterPosition() == selectIndex);
        }
    };

}
