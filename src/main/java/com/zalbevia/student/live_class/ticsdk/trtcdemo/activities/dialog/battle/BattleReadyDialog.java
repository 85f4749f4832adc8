/*
 * Runs a full-screen ready check between two battle players. The static start method stores both
 * players, the current user's id and the battle id as arguments. It shows the dialog at once, or,
 * if the activity is not in the RUN state, registers it so that onActivityResume shows it later. A
 * CountDownTimer of about ten seconds starts when the fragment object is constructed; it updates
 * the seconds left and, on finish, marks the battle canceled and dismisses the dialog. Tapping
 * ready sends prepareBattle and, on success, stops the timer and greys out the button, while the
 * public updateReadyPlayer marks players as ready and counts them.
 */
package com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.dialog.battle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.student.live_class.ticsdk.trtcdemo.activities.TICClassMainLandScopeActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.network.BaseException;
import com.zalbevia.student.network.BaseResponse;
import com.zalbevia.student.network.RequestListener;
import com.zalbevia.student.response.vo.IMUser;
import com.zalbevia.student.utils.DataUtils;
import com.zalbevia.student.utils.ToastUtils;
import com.zalbevia.student.view.RoundRelativeLayout;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements the activity's lifecycle listener so that a dialog created while the activity is not
 * running can show itself on resume.
 */
public class BattleReadyDialog extends DialogFragment implements TICClassMainLandScopeActivity.ActivityLifeCycleListener {

    public static final String INTENT_PLAYER1 = "INTENT_PLAYER1";
    public static final String INTENT_PLAYER2 = "INTENT_PLAYER2";
    public static final String INTENT_IMUSER_ID = "INTENT_IMUSER_ID";
    public static final String INTENT_BATTLE_ID = "INTENT_BATTLE_ID";

    BaseActivity context;
    Dialog dialog;

    IMUser player1;
    IMUser player2;
    String selfIMUserId;
    private CircleImageView player1ImgCiv;
    private TextView player1NameTv;
    private CircleImageView player2ImgCiv;
    private TextView player2NameTv;
    private TextView readyLeftTimeTv;
    private ImageView player1ReadyIv;
    private ImageView player2ReadyIv;
    long battleId;
    private ImageView closeIv;
    private RoundRelativeLayout readyRrl;
    /**
     * True when the current user is neither player; such a viewer gets no ready button and no
     * countdown text.
     */
    private boolean isAudience;
    /**
     * Raised by updateReadyPlayer once for each matching player per call; onFinish compares it
     * with 2.
     */
    private int readyCount;

    public static BattleReadyDialog start(TICClassMainLandScopeActivity context, long battleId, IMUser player1, IMUser player2, String selfIMUserId) {
        BattleReadyDialog dialog = new BattleReadyDialog();
        Bundle arg = new Bundle();
        arg.putString(INTENT_PLAYER1, DataUtils.Obj2JsonStr(player1));
        arg.putString(INTENT_PLAYER2, DataUtils.Obj2JsonStr(player2));
        arg.putString(INTENT_IMUSER_ID, selfIMUserId);
        arg.putLong(INTENT_BATTLE_ID, battleId);
        dialog.setArguments(arg);
        // show later once the activity resumes
        if (context.activityState != BaseActivity.ActivityState.RUN) {
            // Until onActivityResume runs the dialog stays unshown, but its countdown has already
            // been running since construction.
            context.registerLifeCycleListener(dialog);
        } else {
            dialog.show(context.getSupportFragmentManager(), "");
        }
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = (BaseActivity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_battle_ready);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // initData must run first, because initView dereferences player1, player2 and
        // selfIMUserId.
        initData();
        initView();
        return dialog;
    }

    private void initData() {
        Bundle arguments = getArguments();
        player1 = DataUtils.JsonStr2Obj(arguments.getString(INTENT_PLAYER1), IMUser.class);
        player2 = DataUtils.JsonStr2Obj(arguments.getString(INTENT_PLAYER2), IMUser.class);
        selfIMUserId = arguments.getString(INTENT_IMUSER_ID);
        battleId = arguments.getLong(INTENT_BATTLE_ID);
    }

    private void initView() {
        player1ImgCiv = (CircleImageView) dialog.findViewById(R.id.player1_img_civ);
        player1NameTv = (TextView) dialog.findViewById(R.id.player1_name_tv);
        player2ImgCiv = (CircleImageView) dialog.findViewById(R.id.player2_img_civ);
        player2NameTv = (TextView) dialog.findViewById(R.id.player2_name_tv);
        readyLeftTimeTv = (TextView) dialog.findViewById(R.id.ready_left_time_tv);
        player1ReadyIv = (ImageView) dialog.findViewById(R.id.player1_ready_iv);
        player2ReadyIv = (ImageView) dialog.findViewById(R.id.player2_ready_iv);
        closeIv = (ImageView) dialog.findViewById(R.id.close_iv);
        readyRrl = (RoundRelativeLayout) dialog.findViewById(R.id.ready_rrl);

        readyRrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The UI changes only in onSuccess; on failure the button stays clickable and the
                // timer keeps running, so the user can tap again.
                context.getNetworkManager().prepareBattle(battleId, new RequestListener<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        readyRrl.setClickable(false);
                        stopCountDownTimer();
                        dialog.findViewById(R.id.dbr_ready_bg).setBackgroundResource(R.color.gray_b);
                        dialog.findViewById(R.id.ready_left_time_tv).setVisibility(View.GONE);
                        TextView readyTv = (TextView) dialog.findViewById(R.id.ready_tv);
                        readyTv.setText(Utils.getApp().getString(R.string.st_string_id1063));
                    }

                    @Override
                    public void onFailure(final BaseException e, final Throwable error) {
                        context.getNetworkManager().handleNetworkFailure(e, error);
                    }
                });
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped before dismissing so that onFinish cannot later mark the
                // battle canceled or show the toast.
                stopCountDownTimer();
                dialog.dismiss();
            }
        });

        ImageManager.GetInstance().displayGlideImage(context, player1.portraitUrl, player1ImgCiv, R.drawable.img_boy);
        player1NameTv.setText(player1.name);
        ImageManager.GetInstance().displayGlideImage(context, player2.portraitUrl, player2ImgCiv, R.drawable.img_boy);
        player2NameTv.setText(player2.name);

        // neither player is the current user
        isAudience = !(player1.identifier.equals(selfIMUserId) || player2.identifier.equals(selfIMUserId));
        if (isAudience) {
            TextView readyTipTv = (TextView) dialog.findViewById(R.id.ready_tip_tv);
            readyTipTv.setText(Utils.getApp().getString(R.string.st_string_id1064));
            readyRrl.setVisibility(View.GONE);
        }
    }

    /**
     * As a field initializer this runs when the object is constructed, so the timer starts inside
     * start() even when showing is deferred. 10 * 1000 + 500 = 10500 ms with a tick every 200 ms;
     * the first tick at about 10500 ms shows "10s", because integer division floors, and the last
     * ticks show "0s".
     */
    CountDownTimer countDownTimer = new CountDownTimer(10 * 1000 + 500, 200) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (!isAudience && readyLeftTimeTv != null) {
                readyLeftTimeTv.setText(millisUntilFinished / 1000 + "s");
            }
        }

        @Override
        public void onFinish() {
            // Setting this flag stops onActivityResume from showing a dialog whose time has
            // already run out.
            isBattleCanceled = true;
            // Fewer than two ready reports means the battle did not start, so the user is told
            // with a toast.
            if (readyCount < 2) {
                ToastUtils.showShort(Utils.getApp().getString(R.string.st_string_id1062));
            }
            // dialog is still null if onCreateDialog never ran, for example when the fragment was
            // never shown.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }.start();

    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the field makes a later call a no-op.
            countDownTimer = null;
        }
    }

    /**
     * Relies on initData and initView having run, since it reads player1 and player2 and the ready
     * icons. One identifier matching both players raises readyCount by two.
     */
    public void updateReadyPlayer(String identifier) {
        if (player1.identifier.equals(identifier)) {
            player1ReadyIv.setVisibility(View.VISIBLE);
            readyCount++;
        }
        if (player2.identifier.equals(identifier)) {
            player2ReadyIv.setVisibility(View.VISIBLE);
            readyCount++;
        }
    }

    private boolean isBattleCanceled;
    @Override
    public void onActivityResume(BaseActivity context) {
        // Shows the dialog only if it is not already added and the countdown has not finished;
        // unregistering afterwards makes this a one-time callback.
        if (!isAdded() && !isBattleCanceled) {
            show(context.getSupportFragmentManager(), "");
        }
        if (context instanceof TICClassMainLandScopeActivity) {
            ((TICClassMainLandScopeActivity) context).unRegisterLifeCycleListener(this);
        }
    }
}
