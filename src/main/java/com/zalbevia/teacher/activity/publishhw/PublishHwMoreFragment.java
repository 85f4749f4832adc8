/*
 * Shows a two-column grid of homework-publishing entrances loaded from the network, and a tap on
 * an item routes through that entrance's deep link. onViewCreated sets up the grid, the span
 * lookup, a divider header and the adapter, then calls getData. getData flattens the response's
 * groups into entranceList, stamps each entrance with its group's type, and refreshes the adapter.
 * Entrances from type-2 groups span both columns and use the wide layout; all others take one
 * column with the card layout. On failure a hint view is shown, and clicking it runs getData
 * again.
 */
package com.zalbevia.teacher.activity.publishhw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.GlobalNavigationActivity;
import com.zalbevia.teacher.fragment.BaseFragment;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.HwPublishEntranceV4Response;
import com.zalbevia.teacher.response.vo.Entrance;
import com.zalbevia.teacher.response.vo.EntranceGroup;
import com.zalbevia.student.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishHwMoreFragment extends BaseFragment {
    RecyclerView recyclerView;


    /**
     * Shared by three parts: the adapter is built on this same list instance, SpanSizeLookUp
     * indexes into it, and getData appends to it. It must stay the same object, or the adapter
     * would keep showing the old list.
     */
    List<Entrance> entranceList = new ArrayList<>();

    public PublishHwMoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.te_frag_publish_hw_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recyclerView);
        // Each row has two spans, and SpanSizeLookUp decides whether an item takes one span or
        // both.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(view.getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new SpanSizeLookUp());
        recyclerView.setLayoutManager(gridLayoutManager);

        //添加分割线

        adapter.addHeaderView(CommonUtils.GetListViewDivider(view.getContext(), 12, R.color.te_gray_g));

        // The divider header added above becomes adapter position 0, which is why SpanSizeLookUp
        // subtracts getHeaderLayoutCount before reading entranceList.
        adapter.bindToRecyclerView(recyclerView);

        //设置条目点击事件
        adapter.setOnItemClickListener(
                (adapter, v, position) -> GlobalNavigationActivity.routeByLinkUrl(v.getContext(), entranceList.get(position).deepLinkUrl)
        );

        // The root view is passed along so that getData can find the hint view, and so that a
        // retry from that hint can call getData again with the same root.
        getData(view);
    }

    public class SpanSizeLookUp extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {

            // Header positions come before the data. With one header, position 0 spans both
            // columns and position 3 reads entranceList index 2.
            if (position < adapter.getHeaderLayoutCount()) {
                return 2;
            }

            Entrance data = entranceList.get(position - adapter.getHeaderLayoutCount());

            // entranceGroupType is not sent per entrance; getData copies it from the entrance's
            // group.
            if (data.entranceGroupType == 2) {
                //通栏，占据 2 列的位置
                return 2;
            }
            //占据 1 列
            return 1;
        }
    }


    /**
     * This field is created before onViewCreated assigns recyclerView. convert only runs once the
     * adapter is bound, which happens after that assignment, so recyclerView is set by the time
     * convert uses it.
     */
    BaseQuickAdapter<Entrance, BaseViewHolder> adapter = new BaseQuickAdapter<Entrance, BaseViewHolder>(R.layout.te_item_publish_hw_more, entranceList) {
        @Override
        protected void convert(BaseViewHolder helper, Entrance item) {
            // setGone shows the view when passed true and sets it to GONE when passed false, so
            // exactly one of the two containers is visible. Both are set on every bind because row
            // views are recycled between the two kinds of item.
            if (item.entranceGroupType != 2) {
                helper.setGone(R.id.iphm_normal_container, true);
                helper.setGone(R.id.iphm_ai_container, false);
                //item 不是 type 2 ，使用默认的 card 布局
                ImageManager.GetInstance(recyclerView.getContext()).displayLocalImage(recyclerView.getContext(), item.iconUrl, (ImageView) helper.getView(R.id.iphm_normal_icon_iv));
                helper.setText(R.id.iphm_normal_text, item.name);
            } else {
                helper.setGone(R.id.iphm_normal_container, false);
                helper.setGone(R.id.iphm_ai_container, true);
                //item 是 type 2 ，使用通栏布局
                ImageManager.GetInstance(recyclerView.getContext()).displayLocalImage(recyclerView.getContext(), item.iconUrl, (ImageView) helper.getView(R.id.iphm_ai_icon_iv));
                helper.setText(R.id.iphm_ai_text, item.name);
            }


        }


    };

    private void getData(View rootView) {
        hideFragHintView(rootView.findViewById(R.id.hintview));
        // A transparent loading overlay covers the fragment while the request runs; both callbacks
        // remove it first.
        showFragLoading(null, STYLE_TRANSPARENT);
        networkManager.getPublishEntranceV4(new RequestListener<HwPublishEntranceV4Response>() {
            @Override
            public void onSuccess(HwPublishEntranceV4Response response) {
                hideFragLoading();

                // Null groups are skipped. Entrances are appended group by group in response
                // order, so the grid follows the server's order.
                for (int i = 0; i < response.entranceGroups.size(); i++) {
                    EntranceGroup entranceGroup = response.entranceGroups.get(i);

                    if (entranceGroup == null) {
                        continue;
                    }

                    for (int j = 0; j < entranceGroup.entrances.size(); j++) {
                        Entrance entrance = entranceGroup.entrances.get(j);
                        // Each entrance takes its group's type; for example, every entrance of a
                        // type-2 group becomes a full-width row.
                        entrance.entranceGroupType = entranceGroup.type;
                        entranceList.add(entrance);
                    }
                }
                // A full refresh is used because the list was changed in place without per-item
                // notifications.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(BaseException error, Throwable cause) {
                hideFragLoading();
                networkManager.handleNetworkFailure(error, cause);
                // The retry hides the hint and shows the loading overlay again before making a new
                // request.
                showFragHintView(rootView.findViewById(R.id.hintview), R.drawable.bg_nonenet, v -> getData(rootView));
            }
        });
    }
}
