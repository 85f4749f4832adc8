/*
 * Shows a full-screen, bottom-aligned dialog with a four-column grid of the users in the host
 * activity's raiseHandUserIdList, each cell showing a portrait, a name and an invite button. Each
 * cell looks up its IMUser from the activity when it is bound, so a refresh always shows the
 * activity's current data. updateView only re-notifies the adapter, so callers change the
 * activity's list and state first and then call it. Tapping invite on a user who is not on stage
 * passes that id to SelectStageUserListener.onSelectUserOnStage and redraws the grid. The close
 * button calls onEndSelectUser before dismissing.
 */
package com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalbevia.student.R;
import com.zalbevia.teacher.activity.BaseActivity;
import com.zalbevia.teacher.live_class.ticsdk.trtcdemo.activities.TICClassMainLandScopeActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.teacher.response.vo.IMUser;
import com.zalbevia.teacher.view.TERoundTextView;
import com.zalbevia.teacher.view.recyclerview.GridDecoration;

import java.util.List;

import net.soulwolf.widget.ratiolayout.RatioDatumMode;
import net.soulwolf.widget.ratiolayout.widget.RatioRelativeLayout;

import org.apache.commons.lang.StringUtils;

public class RaiseHandUserDialog extends DialogFragment {

    TICClassMainLandScopeActivity ticActivity;
    Dialog dialog;

    RecyclerView recyclerView;
    ItemAdapter adapter;

    /**
     * Declared as a plain Enum but cast to RatioDatumMode in initView, so only RatioDatumMode
     * values may be passed.
     */
    Enum ratioMode;
    SelectStageUserListener selectStageUserListener;

    /**
     * The context must be a BaseActivity to reach its fragment manager, and onAttach then also
     * casts it to TICClassMainLandScopeActivity. Set the listener on the returned instance so that
     * taps are reported.
     */
    public static RaiseHandUserDialog start(Context context,Enum ratioMode) {
        RaiseHandUserDialog raiseHandUserDlg = new RaiseHandUserDialog();
        raiseHandUserDlg.setRatioMode(ratioMode);
        raiseHandUserDlg.show(((BaseActivity) context).getSupportFragmentManager(), "");
        // The dialog can then be left only through the close button, and that path is the one that
        // calls onEndSelectUser.
        raiseHandUserDlg.setCancelable(false);
        return raiseHandUserDlg;
    }

    public void setRatioMode(Enum ratioMode){
        this.ratioMode=ratioMode;
    }

    public void setSelectStageUserListener(SelectStageUserListener selectStageUserListener){
        this.selectStageUserListener=selectStageUserListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The dialog keeps this activity for its whole life: it is the Dialog's context, the
        // source of the id list and the IMUser lookup used in every bind.
        ticActivity=(TICClassMainLandScopeActivity)context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(ticActivity, R.style.dialog);
        dialog.setContentView(R.layout.te_dialog_raisehand_users);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // updateView needs the adapter that initView creates, so it works only once onCreateDialog
        // has run.
        initView();
        updateView();
        return dialog;
    }

    private void initView(){
        RatioRelativeLayout rrl=(RatioRelativeLayout)dialog.findViewById(R.id.dru_rrl);
        // The content area is held at a 16:9 ratio, measured against the datum that ratioMode
        // selects.
        rrl.setRatio((RatioDatumMode)ratioMode,16f,9f);

        dialog.findViewById(R.id.dru_close_btn).setOnClickListener((View v)->{
            if(selectStageUserListener!=null){
                selectStageUserListener.onEndSelectUser();
            }
            dialog.dismiss();
        });

        recyclerView=(RecyclerView)dialog.findViewById(R.id.dru_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(ticActivity,4));
        adapter=new ItemAdapter(R.layout.te_item_raisehand_user,ticActivity.raiseHandUserIdList);
        recyclerView.addItemDecoration(new GridDecoration(4,26,0,0));
        adapter.bindToRecyclerView(recyclerView);
    }

    public void updateView(){
        adapter.notifyDataSetChanged();
    }

    class ItemAdapter extends BaseQuickAdapter<String, BaseViewHolder> {



        ItemAdapter(int layoutResId,List<String> data) {
            super(layoutResId, data);
        }



        @Override
        protected void convert(BaseViewHolder helper, String userId) {
            // The user is looked up again on every bind, so a user's name, portrait and stage
            // state change after a refresh. A null or empty portraitUrl falls back to img_boy.
            IMUser raiseHandUser=ticActivity.getIMUser(userId);
            ImageView avaterIv = helper.getView(R.id.iru_portrait_iv);
            if (StringUtils.isNotEmpty(raiseHandUser.portraitUrl))
                ImageManager.GetInstance(ticActivity).displayPortrait(raiseHandUser.portraitUrl, avaterIv);
            else avaterIv.setImageResource(R.drawable.img_boy);
            helper.setText(R.id.iru_name_tv, raiseHandUser.name);

            TERoundTextView inviteBtn=helper.getView(R.id.iru_invite_btn);
            // The single shared onClickListener reads the user id from this tag, so each recycled
            // button must get its own row's id here.
            inviteBtn.setTag(userId);
            // 判断该成员是否上台, 上台了的话,将邀请按钮灰色处理,否则绑定按钮点击事件
            if (raiseHandUser.isOnStage()) {
                inviteBtn.setSolidColor(Color.parseColor("#B3E6F9"));
                inviteBtn.setText(Utils.getApp().getString(R.string.te_string_id1357));
                inviteBtn.setClickable(false);
            } else {
                inviteBtn.setSolidColor(Color.parseColor("#75C6FF"));
                inviteBtn.setText(Utils.getApp().getString(R.string.te_string_id1358));
                // setOnClickListener also makes the view clickable again. This undoes
                // setClickable(false) when a recycled button moves from an on-stage user to one
                // who is not.
                inviteBtn.setOnClickListener(onClickListener);
            }

        }

        /**
         * One listener instance serves every cell; it learns which user was tapped from the view's
         * tag.
         */
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId=(String)v.getTag();
                // Stage state is checked again at click time, because it may have changed after
                // the cell was bound; in that case nothing is reported.
                if(ticActivity.getIMUser(userId).isOnStage()){ return; }
                if(selectStageUserListener!=null){
                    selectStageUserListener.onSelectUserOnStage(userId);
                }
                updateView(); //重新刷新下自己
            }
        };
    }

    /**
     * onSelectUserOnStage fires once for each accepted invite tap, and onEndSelectUser fires when
     * the close button is pressed.
     */
    public interface SelectStageUserListener{
        void onSelectUserOnStage(String userId);
        void onEndSelectUser();
    }
}
