/*
 * Shows a full-screen panel of actions on one classroom user and reports the chosen action to a
 * listener. start serializes the user to JSON in the arguments, and onCreateDialog parses it back
 * into imUser. initView then fills in the portrait and name, and uses the user's stage, wall, mute
 * and board flags to pick which button set and labels to show. The shared onClickListener maps
 * each button id to one IMUserDialogListener call and then dismisses. The listener is set through
 * setImUserDialogListener and is not part of the arguments; with none set, the buttons still
 * dismiss without reporting.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.IMUser;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.teacher.utils.ToastUtils;
import com.zalbevia.teacher.utils.ViewUtils;

public class IMUserDialog extends DialogFragment {

    /**
     * Argument key holding the user as a JSON string.
     */
    public static final String INTENT_IMUSER = "INTENT_IMUSER";
    BaseActivity context;
    Dialog dialog;
    IMUser imUser;
    /**
     * Not saved in the arguments, so only the instance it was set on reports actions. It may be
     * null.
     */
    IMUserDialogListener imUserDialogListener;

    /**
     * Returns null after a toast when context is not a BaseActivity, so callers must check the
     * result before setting the listener.
     */
    public static IMUserDialog start(final Context context, IMUser imUser) {
        if (context instanceof BaseActivity) {
            IMUserDialog f = new IMUserDialog();
            Bundle args = new Bundle();
            args.putString(INTENT_IMUSER, DataUtils.Obj2JsonStr(imUser));
            f.setArguments(args);
            f.show(((BaseActivity) context).getSupportFragmentManager(), "");
            return f;
        } else {
            ToastUtils.showShort("context must instance of BaseActivity!");
            return null;
        }
    }

    public void setImUserDialogListener(IMUserDialogListener imUserDialogListener) {
        this.imUserDialogListener = imUserDialogListener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException for a host that is not a BaseActivity. The host is both the
        // Dialog's context and the object whose showText displays the fast-click message.
        this.context = (BaseActivity) context;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Rebuilds the user from the JSON written in start, so the dialog works on a fresh object
        // and does not see later changes to the caller's instance.
        imUser = DataUtils.JsonStr2Obj(getArguments().getString(INTENT_IMUSER), IMUser.class);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_imuser_handle);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        initView();
        return dialog;
    }

    private void initView() {
        // All eight buttons share one listener, which tells them apart by view id.
        dialog.findViewById(R.id.dih_close_btn).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_wall_handle_btn).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_audio_mute).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_video_mute).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_give_flower).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_board_mask).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_stage_on_btn).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dih_stage_off).setOnClickListener(onClickListener);
        ImageManager.GetInstance(context).displayStudentPortrait(imUser.portraitUrl, (ImageView) dialog.findViewById(R.id.dih_portrait_img));
        ((TextView) dialog.findViewById(R.id.dih_user_name)).setText(imUser.name);
        // There are three layouts. On stage with status 2 shows the full control set, with labels
        // chosen from the current flags. On stage with any other status shows only the stage-on
        // button with its own label. Off stage shows the off-stage container with its default
        // label.
        if (imUser.isOnStage()) {
            if (imUser.status == 2) {
                dialog.findViewById(R.id.dih_onStage_container).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.dih_offStage_container).setVisibility(View.GONE);
                if (imUser.isOnWall()) {
                    ((TextView) dialog.findViewById(R.id.dih_wall_handle_text)).setText(Utils.getApp().getString(R.string.te_string_id1319));
                } else {
                    ((TextView) dialog.findViewById(R.id.dih_wall_handle_text)).setText(Utils.getApp().getString(R.string.te_string_id1348));
                }

                if (imUser.isAudioMute()) {
                    ((TextView) dialog.findViewById(R.id.dih_audio_mute_text)).setText(Utils.getApp().getString(R.string.te_string_id1349));
                } else {
                    ((TextView) dialog.findViewById(R.id.dih_audio_mute_text)).setText(Utils.getApp().getString(R.string.te_string_id1350));
                }
                if (imUser.isVideoMute()) {
                    ((TextView) dialog.findViewById(R.id.dih_video_mute_text)).setText(Utils.getApp().getString(R.string.te_string_id1351));
                } else {
                    ((TextView) dialog.findViewById(R.id.dih_video_mute_text)).setText(Utils.getApp().getString(R.string.te_string_id1352));
                }
                // The extra indicator view is visible only when the board is disabled.
                if (imUser.isBoardEnable()) {
                    ((TextView) dialog.findViewById(R.id.dih_board_mask_text)).setText(Utils.getApp().getString(R.string.te_string_id1353));
                    dialog.findViewById(R.id.dih_board_mask_iftv).setVisibility(View.GONE);
                } else {
                    ((TextView) dialog.findViewById(R.id.dih_board_mask_text)).setText(Utils.getApp().getString(R.string.te_string_id1354));
                    dialog.findViewById(R.id.dih_board_mask_iftv).setVisibility(View.VISIBLE);
                }
            } else {
                dialog.findViewById(R.id.dih_onStage_container).setVisibility(View.GONE);
                dialog.findViewById(R.id.dih_offStage_container).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.dih_stage_on_text)).setText(Utils.getApp().getString(R.string.te_string_id1355));
            }
        } else {
            dialog.findViewById(R.id.dih_onStage_container).setVisibility(View.GONE);
            dialog.findViewById(R.id.dih_offStage_container).setVisibility(View.VISIBLE);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.dih_close_btn) {
                // Close only dismisses and makes no listener call.
                dialog.dismiss();
            } else if (id == R.id.dih_wall_handle_btn) {
                if (imUserDialogListener != null) {
                    // Sends the inverse of the current wall flag; for example, isOnWall() true
                    // sends false.
                    imUserDialogListener.onHandleWall(imUser.identifier, !imUser.isOnWall());
                }
                dialog.dismiss();
            } else if (id == R.id.dih_stage_on_btn) {
                if (imUserDialogListener != null) {
                    // This button reports true when status is 2 and false for any other status, so
                    // the requested stage value follows status rather than isOnStage().
                    if (imUser.status == 2) {
                        imUserDialogListener.onHandleStage(imUser.identifier, true);
                    } else {
                        imUserDialogListener.onHandleStage(imUser.identifier, false);
                    }
                }
                dialog.dismiss();
            } else if (id == R.id.dih_stage_off) {  //下台
                if (imUserDialogListener != null) {
                    imUserDialogListener.onHandleStage(imUser.identifier, false);
                }
                dialog.dismiss();
            } else if (id == R.id.dih_audio_mute) {
                if (imUserDialogListener != null) {
                    // Passes the current mute flag unchanged, unlike the wall and board actions,
                    // which pass the inverted flag.
                    imUserDialogListener.onHandleAudioMute(imUser.identifier, imUser.isAudioMute());
                }
                dialog.dismiss();
            } else if (id == R.id.dih_video_mute) {
                if (imUserDialogListener != null) {
                    // As with audio, the current video mute flag is passed unchanged.
                    imUserDialogListener.onHandleVideoMute(imUser.identifier, imUser.isVideoMute());
                }
                dialog.dismiss();
            } else if (id == R.id.dih_board_mask) {
                if (imUserDialogListener != null) {
                    imUserDialogListener.onHandleBoardEnable(imUser.identifier, !imUser.isBoardEnable());
                }
                dialog.dismiss();
            } else if (id == R.id.dih_give_flower) {
                // When isFastClick(1000) reports a fast click, a message is shown and the method
                // returns early. The dialog stays open and no flower is sent.
                if (ViewUtils.isFastClick(1000)) {
                    context.showText(Utils.getApp().getString(R.string.te_string_id1317));
                    return;
                }
                if (imUserDialogListener != null) {
                    imUserDialogListener.onGiveFlower(imUser.identifier);
                }
                dialog.dismiss();
            }
        }
    };

    /**
     * Callbacks the host implements. Each receives the identifier of the deserialized imUser.
     */
    public interface IMUserDialogListener {
        /**
         * addToAdd carries the inverted wall flag sent by the wall button.
         */
        void onHandleWall(String identifier, boolean addToAdd);

        void onHandleStage(String identifier, boolean onStage);

        void onHandleAudioMute(String identifier, boolean audioMute);

        void onHandleVideoMute(String identifier, boolean videoMute);

        void onGiveFlower(String identifier);

        void onHandleBoardEnable(String identifier, boolean boardEnable);
    }
}
