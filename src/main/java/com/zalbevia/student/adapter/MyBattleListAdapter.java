/*
 * Binds one row per battle record: a score pair, overlapping player portraits, a result icon, a
 * game-mode label, share buttons and an optional date header. getView reuses a recycled row
 * through its ViewHolder, then overwrites each of these parts from the current MyBattle.
 * Share-button visibility is set in several passes, and each later pass overrides the earlier
 * ones. The share click goes through the hosting activity, so the adapter relies on being built
 * with a BaseActivity context.
 */
package com.zalbevia.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.activity.BaseActivity;
import com.zalbevia.teacher.manager.ImageManager;
import com.zalbevia.student.manager.SoundManager;
import com.zalbevia.student.pk.MyBattlesActivity;
import com.zalbevia.student.utils.ShareUtils;
import com.zalbevia.teacher.utils.ViewUtils;
import com.zalbevia.student.view.RopeCircleImageView;

import java.util.List;

public class MyBattleListAdapter extends ArrayAdapter<MyBattlesActivity.MyBattle> {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Obtained once per adapter and shared by every row's share click.
     */
    private final SoundManager soundManager;

    public MyBattleListAdapter(Context context, int resource, List<MyBattlesActivity.MyBattle> list) {
        super(context, resource, list);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.soundManager = SoundManager.getInstance(context);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so one is inflated and its child lookups
        // are cached in a ViewHolder stored as the tag; later calls only read the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_my_battles, null);
            holder = new ViewHolder();
            holder.dateTextView = view.findViewById(R.id.item_my_battles_date);
            holder.icWin = view.findViewById(R.id.item_my_battles_ic_win);
            holder.icLose = view.findViewById(R.id.item_my_battles_ic_lose);
            holder.icDraw = view.findViewById(R.id.item_my_battles_ic_draw);
            holder.icQuit = view.findViewById(R.id.item_my_battles_ic_quit);
            holder.portraitsLL = view.findViewById(R.id.item_my_battles_portraits_ll);
            holder.myScoreTextView = view.findViewById(R.id.item_my_battles_num_left);
            holder.otherScoreTextView = view.findViewById(R.id.item_my_battles_num_right);
            holder.gameModTextView = view.findViewById(R.id.item_my_battles_mod);
            holder.shareBtn = view.findViewById(R.id.item_my_battles_share);
            holder.shareBtnGray = view.findViewById(R.id.item_my_battles_share_gray);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MyBattlesActivity.MyBattle curMyBattle = getItem(i);

        holder.myScoreTextView.setText(String.valueOf(curMyBattle.myScore));
        holder.otherScoreTextView.setText(String.valueOf(curMyBattle.otherScore));

        // the portraits
        holder.portraitsLL.removeAllViews();
        // The container has just been cleared because a recycled row still holds the previous
        // battle's portraits. Each URL then adds one 26dp circle, and from the second portrait on,
        // a -4dp left margin overlaps it with its neighbour, so three portraits span 26 + 22 + 22
        // = 70dp.
        for(int j = 0; j < curMyBattle.portraitUrls.size(); j++) {
            String portraitUrl = curMyBattle.portraitUrls.get(j);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ConvertUtils.dp2px(26), ConvertUtils.dp2px(26));
            if(j != 0) {
                params.leftMargin = -ConvertUtils.dp2px(4);
            }
            RopeCircleImageView ropeCircleImageView = new RopeCircleImageView(context);
            ropeCircleImageView.setOuterColor(Color.parseColor("#5798FF"));
            ropeCircleImageView.setOuterWidthPx(ConvertUtils.dp2px(1));
            ropeCircleImageView.setInnerColor(Color.WHITE);
            ropeCircleImageView.setInnerWidthPx(ConvertUtils.dp2px(1));

            // The image is loaded into the inner image view of the framed circle, not into the
            // wrapper itself.
            ImageManager.GetInstance().displayPKPortrait(portraitUrl, ropeCircleImageView.getImageView());

            holder.portraitsLL.addView(ropeCircleImageView, params);
        }

        // First pass: an ended battle shows the grey button and hides the active one. The result
        // switch and the game-mode check below may still change both buttons.
        holder.shareBtnGray.setVisibility(curMyBattle.isEnd ? View.VISIBLE : View.GONE);
        holder.shareBtn.setVisibility(curMyBattle.isEnd ? View.GONE : View.VISIBLE);

        // Results 1 to 3 force the active share button visible whatever isEnd set, and result 4
        // hides both buttons. setResultIc shows the matching icon.
        switch (curMyBattle.result) {
            case 1:
                setResultIc(holder, 1);
                holder.shareBtn.setVisibility(View.VISIBLE);
                break;
            case 2:
                setResultIc(holder, 2);
                holder.shareBtn.setVisibility(View.VISIBLE);
                break;
            case 3:
                setResultIc(holder, 3);
                holder.shareBtn.setVisibility(View.VISIBLE);
                break;
            case 4:
                setResultIc(holder, 4);
                holder.shareBtn.setVisibility(View.GONE);
                holder.shareBtnGray.setVisibility(View.GONE);
                break;
        }
        // Runs after the result switch, so in mode 3 both buttons stay hidden even for results 1
        // to 3.
        if(curMyBattle.gameMod == 3) {
            // sharing is hidden in this mode
            holder.shareBtn.setVisibility(View.GONE);
            holder.shareBtnGray.setVisibility(View.GONE);
        }
        // Modes 1, 2 and 3 each get their own label; any other value falls back to a fourth
        // string.
        if(curMyBattle.gameMod == 1) {
            holder.gameModTextView.setText(Utils.getApp().getString(R.string.st_string_id632));
        } else if(curMyBattle.gameMod == 2) {
            holder.gameModTextView.setText(Utils.getApp().getString(R.string.st_string_id633));
        } else if(curMyBattle.gameMod == 3) {
            holder.gameModTextView.setText(Utils.getApp().getString(R.string.st_string17));
        } else {
            holder.gameModTextView.setText(Utils.getApp().getString(R.string.st_string_id784));
        }

        // The listener is set on every bind, which replaces the one a recycled row carried, so it
        // always captures the current battle. The click sound plays before the isEnd check, so
        // tapping an ended battle still plays it but opens nothing.
        holder.shareBtn.setOnClickListener(v -> {
            soundManager.playSound(2);
            if (curMyBattle.isEnd) {
                return;
            }
            // Casts the adapter's context; a context that is not a BaseActivity throws
            // ClassCastException on click.
            BaseActivity baseActivity = (BaseActivity) context;
            // The two callbacks share the same battle id and differ only in share target: friends
            // or timeline.
            baseActivity.showPKShareDialog(v1 ->
                            baseActivity.shareBattleTo(curMyBattle.id, ShareUtils.ShareType.WxFriends),
                    v1 -> baseActivity.shareBattleTo(curMyBattle.id, ShareUtils.ShareType.WxTimeline),
                    -1,
                    ContextCompat.getColor(context, R.color.yellow_b));
        });

        // Only rows flagged for it show the date header. The first row gets an 18dp top margin and
        // later rows get 6dp. The params are cast to LinearLayout's type, so the date view must
        // sit in a LinearLayout, and setLayoutParams is needed to apply the changed margin.
        if(curMyBattle.isShowDate) {
            holder.dateTextView.setText(curMyBattle.dateString);
            holder.dateTextView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.dateTextView.getLayoutParams();
            if(i == 0) {
                layoutParams.topMargin = ViewUtils.dp2px(context, 18);
            } else {
                layoutParams.topMargin = ViewUtils.dp2px(context, 6);
            }
            holder.dateTextView.setLayoutParams(layoutParams);
        } else {
            // Hidden explicitly because a recycled row may have had its date shown.
            holder.dateTextView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Hides all four result icons before showing the one for result 1, 2, 3 or 4, so a recycled
     * row never shows two icons at once.
     */
    private void setResultIc(ViewHolder holder, int result) {
        holder.icWin.setVisibility(View.GONE);
        holder.icLose.setVisibility(View.GONE);
        holder.icDraw.setVisibility(View.GONE);
        holder.icQuit.setVisibility(View.GONE);

        if(result == 1) {
            holder.icWin.setVisibility(View.VISIBLE);
        } else if(result == 2) {
            holder.icLose.setVisibility(View.VISIBLE);
        } else if(result == 3) {
            holder.icDraw.setVisibility(View.VISIBLE);
        } else if(result == 4) {
            holder.icQuit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one row's child views so that rebinding skips findViewById.
     */
    private final class ViewHolder {
        public TextView dateTextView;
        public ImageView icWin;
        public ImageView icLose;
        public ImageView icDraw;
        public ImageView icQuit;
        public LinearLayout portraitsLL;
        public TextView myScoreTextView;
        public TextView otherScoreTextView;
        public TextView gameModTextView;
        public ImageView shareBtn;
        public ImageView shareBtnGray;
    }
}
