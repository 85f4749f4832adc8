/*
 * Shows a bottom sheet listing a live room's audience grouped by class, filled by one request per
 * refresh and bound through PushAudienceAdapter. The room id arrives in the arguments under
 * LIVE_ID and is handed to the adapter so that expanding a class can fetch its students. Opening
 * the sheet, the refresh button, pull-down and the failure hint all trigger the list's
 * startRefresh, which leads to the private startRefresh. Tapping the root view or the cancel
 * button dismisses the sheet.
 */
package com.zalbevia.teacher.live.push.camera;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.ScreenUtils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.NetworkManager;
import com.zalbevia.teacher.network.BaseException;
import com.zalbevia.teacher.network.RequestListener;
import com.zalbevia.teacher.response.LiveroomAudienceResponse;
import com.zalbevia.teacher.response.vo.ClazzLiveroomAudience;
import com.zalbevia.teacher.view.pulllistview.PullListView;
import com.zalbevia.teacher.view.pulllistview.PullListViewUtils;

import java.util.ArrayList;

public class PushAudienceDialog extends DialogFragment {
    public static final String LIVE_ID = "LIVE_ID";

    BaseActivity activity;
    NetworkManager networkManager;

    Dialog mAudienceDialog;

    View dialogContainer;
    PullListView pullListView;
    PushAudienceAdapter audienceAdapter;
    View hintView;

    int liveId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other context fails this cast.
        activity = (BaseActivity) context;
        networkManager = NetworkManager.getInstance();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mAudienceDialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        mAudienceDialog.setContentView(R.layout.te_dialog_push_audience);
        Window window = mAudienceDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);

        // Arguments must be set before the dialog is created, and a missing LIVE_ID gives 0. The
        // id is read here, before the adapter that needs it is built.
        liveId = getArguments().getInt(LIVE_ID, 0);

        mAudienceDialog.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudienceDialog.dismiss();
            }
        });

        //动态设置margin
        dialogContainer = mAudienceDialog.findViewById(R.id.dialog_container);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogContainer.getLayoutParams();
        // Pushes the list container down by 30% of the screen height, e.g. 600 px on a 2000 px
        // screen.
        layoutParams.setMargins(0,(int)(ScreenUtils.getScreenHeight() * 0.3),0,0);
        dialogContainer.setLayoutParams(layoutParams);

        hintView = mAudienceDialog.findViewById(R.id.hintview);
        ((ImageView) hintView.findViewById(R.id.hintview_image)).setImageResource(R.drawable.bg_nonenet);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullListView.startRefresh();
            }
        });

        pullListView = mAudienceDialog.findViewById(R.id.pulllistview);
        pullListView = PullListViewUtils.InitPullListViewDefault(activity, pullListView);

        pullListView.setRefreshListener(new PullListView.RefreshListener() {
            @Override
            public void requestRefresh() {
                startRefresh();
            }
        });
        // Paging is off because one request returns the whole audience.
        pullListView.setMoreEnable(false);
        audienceAdapter = new PushAudienceAdapter(activity, R.layout.te_item_push_audience, new ArrayList<ClazzLiveroomAudience>(),liveId);
        pullListView.setAdapter(audienceAdapter);



        mAudienceDialog.findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullListView.startRefresh();
            }
        });

        mAudienceDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAudienceDialog.dismiss();
            }
        });

        // The first load starts only after the hint view and the adapter exist, since startRefresh
        // uses both.
        pullListView.startRefresh();

        return mAudienceDialog;
    }

    private void startRefresh(){
        hintView.setVisibility(View.GONE);
        networkManager.getLiveroomAudience(liveId, new RequestListener<LiveroomAudienceResponse>() {
            @Override
            public void onSuccess(LiveroomAudienceResponse liveroomAudienceResponse) {
                audienceAdapter.clear();
                // The other-viewers total is appended as a synthetic item at the end of the
                // response's class list, so the adapter renders it as the last row; classes must
                // be non-null for this.
                if(liveroomAudienceResponse.otherAudienceCount != null){
                    ClazzLiveroomAudience liveroomAudience = new ClazzLiveroomAudience();
                    liveroomAudience.otherAudienceCount = liveroomAudienceResponse.otherAudienceCount;
                    liveroomAudienceResponse.classes.add(liveroomAudience);
                }
                audienceAdapter.addAll(liveroomAudienceResponse.classes);
                audienceAdapter.notifyDataSetChanged();
                pullListView.successRefresh();
            }

            @Override
            public void onFailure(BaseException e, Throwable throwable) {
                networkManager.handleNetworkFailure(e, throwable);
                pullListView.failRefresh();
                // The hint is shown on any failure while earlier rows stay in place, and tapping
                // it retries.
                hintView.setVisibility(View.VISIBLE);
            }
        });
    }
}
