/*
 * Shows a full-screen live-class settings panel anchored to the right. It offers local mirror, a
 * network speed test, two 90-degree rotate buttons, and a radio choice between seeing all video
 * and only the teacher's. Initial states come from a stored preference (mirror) and from public
 * fields of the host TICClassMainLandScopeActivity (speed test, teacher-only), which onAttach
 * captures by cast. Every control reports through the optional LiveSettingDialogListener; with no
 * listener set, taps are ignored and the toggles do not change.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.TICClassMainLandScopeActivity;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ToastUtils;

public class LiveSettingDialog extends DialogFragment {
    Dialog dialog;
    TICClassMainLandScopeActivity ticActivity;
    /**
     * Shows the fragment with no arguments and returns it, or returns null after a toast when
     * context is not a BaseActivity; the cast in onAttach further requires the host to be a
     * TICClassMainLandScopeActivity.
     */
    public static LiveSettingDialog start(Context context) {
        if (context instanceof BaseActivity) {
            LiveSettingDialog dialog = new LiveSettingDialog();
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return dialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    public void setListener(LiveSettingDialogListener listener) {
        this.listener = listener;
    }

    LiveSettingDialogListener listener;
    public interface LiveSettingDialogListener {
        void onRotateLocalPreview(int degree);
        void onRotateVideoPush(int degrees);
        void onLocalVideoMirrorEnable(boolean mirror);
        void onNetSpeedTestEnable(boolean enable);
        void onSelectVideoConfig(boolean onlySeeTeacher);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept as both the Dialog context and the source of isTestSpeed and isOnlySeeTeacher,
        // which initView reads.
        ticActivity = (TICClassMainLandScopeActivity)context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        dialog = new Dialog(ticActivity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_im_live_setting);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.RIGHT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        initView();
        return dialog;
    }

    private void initView() {
        // Tapping the root view closes the panel.
        dialog.findViewById(R.id.root).setOnClickListener(v -> dialog.dismiss());
        ImageView mirrorControlIv = dialog.findViewById(R.id.mirror_control_iv);
        // Mirror defaults to selected when nothing is stored; a tap flips it, writes it back under
        // the same file and key, then reports it, so the choice carries over to later dialogs.
        mirrorControlIv.setSelected(DataUtils.GetPreference(ticActivity, "com_tiantian_student_perpetual", "LIVE_SETTING_MIRROR", true));
        mirrorControlIv.setOnClickListener(v -> {
            if (listener == null) return;
            mirrorControlIv.setSelected(!mirrorControlIv.isSelected());
            DataUtils.SetPreference(ticActivity, "com_tiantian_student_perpetual", "LIVE_SETTING_MIRROR", mirrorControlIv.isSelected());
            listener.onLocalVideoMirrorEnable(mirrorControlIv.isSelected());
        });
        ImageView speedTestIv = dialog.findViewById(R.id.net_speedTest_iv);
        // Speed-test state is not stored here; each opening shows whatever isTestSpeed holds on
        // the activity at that moment.
        speedTestIv.setSelected(ticActivity.isTestSpeed);
        speedTestIv.setOnClickListener(v -> {
            if (listener == null) return;
            speedTestIv.setSelected(!speedTestIv.isSelected());
            listener.onNetSpeedTestEnable(speedTestIv.isSelected());
        });
        //旋转本地预览
        dialog.findViewById(R.id.local_preview_rotate_btn).setOnClickListener(v -> {
            if (listener == null) return;
            // Each tap sends a fixed 90-degree step; no running total is kept in this dialog.
            listener.onRotateLocalPreview(90);
        });
        //旋转推流视频
        dialog.findViewById(R.id.video_push_rotate_btn).setOnClickListener(v -> {
            if (null==listener)return;
            listener.onRotateVideoPush(90);
        });
        RadioGroup dils_videoconfig_ll=dialog.findViewById(R.id.dils_videoconfig_ll);
        // The saved choice is checked before the change listener is attached, so restoring it
        // fires no callback.
        dils_videoconfig_ll.check(ticActivity.isOnlySeeTeacher?R.id.dils_videoconfig_teacher:R.id.dils_videoconfig_all);
        dils_videoconfig_ll.setOnCheckedChangeListener((group, checkedId) -> {
            if (null==listener)return;
            // The all-videos button maps to false and the teacher-only button to true; any other
            // id is ignored.
            if (checkedId==R.id.dils_videoconfig_all){
                listener.onSelectVideoConfig(false);
            }else if (checkedId==R.id.dils_videoconfig_teacher){
                listener.onSelectVideoConfig(true);
            }
        });

    }
}
