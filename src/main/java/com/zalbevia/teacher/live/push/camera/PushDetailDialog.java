/*
 * Shows a full-screen, bottom-aligned summary once a push ends. It displays the pusher's portrait
 * and name, the push duration, and the member and danmu counts, all read from the arguments under
 * the constants declared here. The confirm button dismisses the dialog and finishes the hosting
 * activity.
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
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;

public class PushDetailDialog extends DialogFragment {
    Dialog mDetailDialog;
    BaseActivity activity;
    public static final String PORTRAIT_URL = "PORTRAIT_URL";
    public static final String NAME = "NAME";
    public static final String TIME = "TIME";
    public static final String MEMBER_COUNT = "MEMBER_COUNT";
    public static final String DANMU_COUNT = "DANMU_COUNT";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; the confirm button later finishes it.
        activity = (BaseActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDetailDialog = new Dialog(activity, R.style.dialog);
        mDetailDialog.setContentView(R.layout.te_dialog_push_detail);
        Window window = mDetailDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);

        ImageView portraitView = (ImageView) mDetailDialog.findViewById(R.id.dialog_pusher_portrait);
        ImageManager.GetInstance(activity).displayPortrait(getArguments().getString(PORTRAIT_URL), portraitView);

        TextView nameView = (TextView) mDetailDialog.findViewById(R.id.dialog_pusher_name);
        nameView.setText(getArguments().getString(NAME));

        TextView timeView = (TextView) mDetailDialog.findViewById(R.id.dialog_push_time);
        // TIME is a duration in milliseconds; if it is missing it defaults to 0 and shows as zero
        // seconds.
        timeView.setText(Utils.getApp().getString(R.string.te_string_id1248) + getTimeStr(getArguments().getLong(TIME, 0L)));

        TextView memberCountView = (TextView) mDetailDialog.findViewById(R.id.dialog_push_memberCount);
        // Counts default to 0 when absent; concatenating with an empty string turns the int into
        // text.
        memberCountView.setText("" + getArguments().getInt(MEMBER_COUNT, 0));

        TextView danmuCountView = (TextView) mDetailDialog.findViewById(R.id.dialog_push_danmuCount);
        danmuCountView.setText("" + getArguments().getInt(DANMU_COUNT, 0));

        mDetailDialog.findViewById(R.id.dialog_push_confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDetailDialog.dismiss();
                // The host activity ends too, not just this dialog.
                activity.finish();
            }
        });

        return mDetailDialog;
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds, with no hour unit and
     * sub-second parts dropped. For example, 125000 ms gives 2 minutes 5 seconds, 45000 ms gives
     * only "45" plus the seconds unit, and 3700000 ms gives 61 minutes 40 seconds.
     */
    private String getTimeStr(long millis){
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        if(minutes < 1){
            return seconds % 60 + Utils.getApp().getString(R.string.te_string_id78);
        }
        else{
            return minutes + Utils.getApp().getString(R.string.te_string_id77) + seconds % 60 + Utils.getApp().getString(R.string.te_string_id78);
        }
    }
}
