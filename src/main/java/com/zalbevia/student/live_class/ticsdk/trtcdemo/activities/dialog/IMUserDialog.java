/*
 * Shows a full-screen dialog, anchored to the bottom, with actions for one chat user: close,
 * toggle on-wall, audio mute, video mute and give flower. start stores the IMUser as JSON in the
 * fragment arguments and shows the fragment through the host BaseActivity's support fragment
 * manager. onAttach keeps that activity, and onCreateDialog parses the user back, builds the
 * window and calls initView to fill in the portrait, the name and three state labels. Each action
 * button forwards the user's identifier to the optional IMUserDialogListener and then dismisses
 * the dialog, so the listener must be set before a tap to receive anything.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.response.vo.IMUser;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ToastUtils;

public class IMUserDialog extends DialogFragment {
    /**
     * Window built in onCreateDialog; the click handler dismisses through it, so it is null until
     * the fragment has created its dialog.
     */
    Dialog dialog;
    public static final String INTENT_IMUSER = "INTENT_IMUSER";

    /**
     * User parsed from the arguments in onCreateDialog; the labels and every callback read it, so
     * they reflect the user's state when the dialog opened, not later changes.
     */
    IMUser imUser;
    /**
     * Host captured in onAttach and used as the Dialog's context; the cast there means attaching
     * to a host that is not a BaseActivity throws ClassCastException.
     */
    BaseActivity context;

    public void setImUserDialogListener(IMUserDialogListener imUserDialogListener) {
        this.imUserDialogListener = imUserDialogListener;
    }

    IMUserDialogListener imUserDialogListener;

    /**
     * One handler serves all five buttons, told apart by view id; an id not listed falls through
     * and does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dih_close_btn:
                    dialog.dismiss();
                    break;
                case R.id.dih_wall_handle_btn:
                    if (null != imUserDialogListener)
                        imUserDialogListener.onHandleWall(imUser.identifier, !imUser.isOnWall());
                    dialog.dismiss();
                    break;
                case R.id.dih_audio_mute:
                    if (null != imUserDialogListener)
                        imUserDialogListener.onHandleAudioMute(imUser.identifier, imUser.isAudioMute());
                    dialog.dismiss();
                    break;
                case R.id.dih_give_flower:
                    if (null != imUserDialogListener)
                        imUserDialogListener.onGiveFlower(imUser.identifier);
                    dialog.dismiss();
                    break;
                case R.id.dih_video_mute:
                    if (null != imUserDialogListener)
                        imUserDialogListener.onHandleVideoMute(imUser.identifier, imUser.isVideoMute());
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Returns the shown fragment, or null after a toast when context is not a BaseActivity, so
     * callers must null-check before setImUserDialogListener. The user travels as JSON so it fits
     * in the Bundle, and the arguments are set before show so that onCreateDialog can read them.
     */
    public static IMUserDialog start(Context context, IMUser imUser) {
        if (context instanceof BaseActivity) {
            IMUserDialog dialog = new IMUserDialog();
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_IMUSER, DataUtils.Obj2JsonStr(imUser));
            dialog.setArguments(bundle);
            dialog.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return dialog;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = (BaseActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Relies on the arguments written by start; this must run before initView, which reads
        // imUser.
        imUser = DataUtils.JsonStr2Obj(getArguments().getString(INTENT_IMUSER), IMUser.class);
        dialog = new Dialog(this.context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_imuser_handle);
        Window window = dialog.getWindow();
        // Bottom gravity, MATCH_PARENT in both directions and the fullscreen flag together let the
        // window span the whole screen.
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        android.view.WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        initView();
        return dialog;
    }

    /**
     * Wires every button to the shared handler, then renders the portrait and name, and for each
     * of wall, audio and video picks one of two label strings by the user's current flag.
     */
    private void initView() {
        dialog.findViewById(R.id.dih_close_btn).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_wall_handle_btn).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_audio_mute).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_video_mute).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_give_flower).setOnClickListener(onClickListener);

        ImageManager.GetInstance().displayPortrait(imUser.portraitUrl, (ImageView) dialog.findViewById(R.id.dih_portrait_img));
        ((TextView) dialog.findViewById(R.id.dih_user_name)).setText(imUser.name);

        if (imUser.isOnWall())
            ((TextView) dialog.findViewById(R.id.dih_wall_handle_text)).setText(Utils.getApp().getString( R.string.st_string_id1053));
        else
            ((TextView) dialog.findViewById(R.id.dih_wall_handle_text)).setText(Utils.getApp().getString( R.string.st_string_id1054));

        if (imUser.isAudioMute())
            ((TextView) dialog.findViewById(R.id.dih_audio_mute_text)).setText(Utils.getApp().getString( R.string.st_string_id1055));
        else
            ((TextView) dialog.findViewById(R.id.dih_audio_mute_text)).setText(Utils.getApp().getString( R.string.st_string_id1056));

        if (imUser.isVideoMute())
            ((TextView) dialog.findViewById(R.id.dih_video_mute_text)).setText(Utils.getApp().getString( R.string.st_string_id1057));
        else
            ((TextView) dialog.findViewById(R.id.dih_video_mute_text)).setText(Utils.getApp().getString( R.string.st_string_id1058));
    }

    public interface IMUserDialogListener {
        void onHandleWall(String userId, boolean up);

        void onHandleAudioMute(String userId, boolean play);

        void onHandleVideoMute(String userId, boolean play);

        void onGiveFlower(String userId);

    }


}
