/*
 * Shows a full-screen settings panel for the live class and turns each change into a
 * LiveSettingDialogListener call. start serializes a ClassroomConfig to JSON in the arguments, and
 * onCreateDialog parses it back. initView checks the radio buttons matching the config, then wires
 * each control. The mirror switch is also saved to preferences, and the speed-test switch starts
 * from the host activity's isTestSpeed field.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.TICClassMainLandScopeActivity;
import com.zalbevia.teacher.response.vo.ClassroomConfig;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;

public class LiveSettingDialog extends DialogFragment {

    /**
     * Byte codes sent to the listener: resolution levels 1 and 2, and play modes 1 to 3. The
     * config fields are compared against the same values.
     */
    public static final byte VIDEO_RESOLUTION_HIGH = 1;
    public static final byte VIDEO_RESOLUTION_FLUENT = 2;
    public static final byte VIDEO_PLAY_SHOW = 1;
    public static final byte VIDEO_PLAY_SHOW_ON_WALL = 2;
    public static final byte VIDEO_PLAY_HIDE = 3;

    public static final String INTENT_CLASSROOM_CONFIG = "INTENT_CLASSROOM_CONFIG";
    Dialog dialog;
    /**
     * Set in onAttach. Used as the Dialog's context, for preferences and for reading isTestSpeed.
     */
    TICClassMainLandScopeActivity ticActivity;
    ClassroomConfig classroomConfig;
    /**
     * May be null. With no listener, the radio groups still change their checked button, but the
     * mirror and speed-test icons do not toggle.
     */
    LiveSettingDialogListener listener;

    /**
     * Returns null after a toast when context is not a BaseActivity. The host must also be a
     * TICClassMainLandScopeActivity, or the cast in onAttach throws.
     */
    public static LiveSettingDialog start(final Context context, ClassroomConfig classroomConfig) {
        if (context instanceof BaseActivity) {
            LiveSettingDialog f = new LiveSettingDialog();
            Bundle args = new Bundle();
            args.putString(INTENT_CLASSROOM_CONFIG, DataUtils.Obj2JsonStr(classroomConfig));
            f.setArguments(args);
            f.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return f;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    public void setListener(LiveSettingDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.ticActivity = (TICClassMainLandScopeActivity) context;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Relies on the arguments set in start. The parsed copy is only read to set the initial
        // checks.
        classroomConfig = DataUtils.JsonStr2Obj(getArguments().getString(INTENT_CLASSROOM_CONFIG), ClassroomConfig.class);
        dialog = new Dialog(ticActivity, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_im_live_setting);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.RIGHT);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        initView();
        return dialog;
    }

    private void initView() {
        // Tapping the root closes the panel; settings already reported through the listener stay
        // as they are.
        dialog.findViewById(R.id.root).setOnClickListener(v -> {
            dialog.dismiss();
        });
        RadioGroup radioGroup1 = dialog.findViewById(R.id.dils_teacher_videoconfig_ll);
        // Any level other than VIDEO_RESOLUTION_HIGH, including 0, selects the fluent button.
        radioGroup1.check(classroomConfig.teacherVideoResolutionLevel == VIDEO_RESOLUTION_HIGH ? R.id.dils_teacher_videoconfig_high : R.id.dils_teacher_videoconfig_fluent);
        // Attached after check, so the initial selection above does not reach the listener.
        radioGroup1.setOnCheckedChangeListener((radioGroup, i) -> {
            if (listener == null) return;
            if (i == R.id.dils_teacher_videoconfig_high) {
                listener.onSelectTeacherVideoResolution(VIDEO_RESOLUTION_HIGH);
            } else if (i == R.id.dils_teacher_videoconfig_fluent) {
                listener.onSelectTeacherVideoResolution(VIDEO_RESOLUTION_FLUENT);
            }
        });
        RadioGroup radioGroup2 = dialog.findViewById(R.id.dils_student_videoconfig_ll);
        radioGroup2.check(classroomConfig.studentVideoResolutionLevel == VIDEO_RESOLUTION_HIGH ? R.id.dils_student_videoconfig_high : R.id.dils_student_videoconfig_fluent);
        radioGroup2.setOnCheckedChangeListener((radioGroup, i) -> {
            if (listener == null) return;
            if (i == R.id.dils_student_videoconfig_high) {
                listener.onSelectStudentVideoResolution(VIDEO_RESOLUTION_HIGH);
            } else if (i == R.id.dils_student_videoconfig_fluent) {
                listener.onSelectStudentVideoResolution(VIDEO_RESOLUTION_FLUENT);
            }
        });
        RadioGroup radioGroup3 = dialog.findViewById(R.id.dils_student_videoplay_ll);
        // There is no default case, so a value outside 1 to 3 leaves no play-mode button checked.
        switch (classroomConfig.videoVisibleLevel) {
            case VIDEO_PLAY_SHOW:
                radioGroup3.check(R.id.dils_student_videoplay_show);
                break;
            case VIDEO_PLAY_SHOW_ON_WALL:
                radioGroup3.check(R.id.dils_student_videoplay_show_onwall);
                break;
            case VIDEO_PLAY_HIDE:
                radioGroup3.check(R.id.dils_student_videoplay_hide);
                break;
        }
        radioGroup3.setOnCheckedChangeListener((radioGroup, i) -> {
            if (listener == null) return;
            if (i == R.id.dils_student_videoplay_show) {
                listener.onSelectStudentVideoPlay(VIDEO_PLAY_SHOW);
            } else if (i == R.id.dils_student_videoplay_show_onwall) {
                listener.onSelectStudentVideoPlay(VIDEO_PLAY_SHOW_ON_WALL);
            } else if (i == R.id.dils_student_videoplay_hide) {
                listener.onSelectStudentVideoPlay(VIDEO_PLAY_HIDE);
            }
        });

        // Unlike the other groups, initView sets no initial check for this one from the config.
        RadioGroup radioGroup4 = dialog.findViewById(R.id.dils_student_mic_control_ll);
        radioGroup4.setOnCheckedChangeListener((radioGroup, i) -> {
            if (listener == null) return;
            if (i == R.id.dils_student_mic_open) {
                listener.onStudentMicControl(true);
            } else if (i == R.id.dils_student_mic_close) {
                listener.onStudentMicControl(false);
            }
        });

        dialog.findViewById(R.id.local_preview_rotate_btn).setOnClickListener(v -> {
            if (listener == null) return;
            // Each tap sends a fixed 90, so repeated taps report 90 each time rather than a
            // running total.
            listener.onRotateLocalPreview(90);
        });

        dialog.findViewById(R.id.video_push_rotate_btn).setOnClickListener(v -> {
            if (listener == null) return;
            listener.onRotateVideoPush(90);
        });

        ImageView mirrorLocalVideoIV = dialog.findViewById(R.id.mirror_control_iv);
        // Reads the stored mirror flag from the named preference store; it is true when never
        // saved.
        mirrorLocalVideoIV.setSelected(DataUtils.GetPreference(ticActivity, "com_tiantian_student_perpetual", "LIVE_SETTING_MIRROR", true));
        mirrorLocalVideoIV.setOnClickListener(v -> {
            if (listener == null) return;

            // Toggles the icon first, then saves and reports its new selected state. For example,
            // selected true becomes false, and false is both stored and sent.
            mirrorLocalVideoIV.setSelected(!mirrorLocalVideoIV.isSelected());
            DataUtils.SetPreference(ticActivity, "com_tiantian_student_perpetual", "LIVE_SETTING_MIRROR", mirrorLocalVideoIV.isSelected());
            listener.onLocalVideoMirrorEnable(mirrorLocalVideoIV.isSelected());
        });

        ImageView enableNetSpeedTestIV = dialog.findViewById(R.id.net_speedTest_iv);
        // Starts from the host's field, which is not written back here; only the listener learns
        // of the change.
        enableNetSpeedTestIV.setSelected(ticActivity.isTestSpeed);
        enableNetSpeedTestIV.setOnClickListener(v -> {
            if (listener == null) return;
            enableNetSpeedTestIV.setSelected(!enableNetSpeedTestIV.isSelected());
            listener.onNetSpeedTestEnable(enableNetSpeedTestIV.isSelected());
        });
    }

    public interface LiveSettingDialogListener {

        /**
         * newLevel is VIDEO_RESOLUTION_HIGH or VIDEO_RESOLUTION_FLUENT.
         */
        void onSelectTeacherVideoResolution(byte newLevel);

        void onSelectStudentVideoResolution(byte newLevel);

        /**
         * newLevel is one of VIDEO_PLAY_SHOW, VIDEO_PLAY_SHOW_ON_WALL or VIDEO_PLAY_HIDE.
         */
        void onSelectStudentVideoPlay(byte newLevel);

        void onStudentMicControl(boolean open);

        void onRotateLocalPreview(int rotate);

        void onRotateVideoPush(int rotate);

        void onLocalVideoMirrorEnable(boolean enable);

        void onNetSpeedTestEnable(boolean enable);
    }
}
