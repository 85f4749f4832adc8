/*
 * Shows a server-sent queue of prompt dialogs one at a time through a single shared instance, and
 * routes each button's action to a screen. setShowDialogs installs the queue and rewinds the
 * position, showPromptDialog shows the entry at showIndex, and jumpByAction advances showIndex on
 * each button press and, for "cancel", shows the next entry at once. At most two entries of a
 * queue are shown. free drops both the queue and the shared instance.
 */
package com.zalbevia.student.pk;

import android.content.Context;
import android.view.View;

import com.zalbevia.student.activity.TabActivity;
import com.zalbevia.student.fragment.TabDiscoveryFragment;
import com.zalbevia.teacher.manager.EventManager;
import com.zalbevia.student.pk.treasurebag.MyBagActivity;
import com.zalbevia.student.pk.treasurebag.TreasureBoxActivity;
import com.zalbevia.student.response.vo.AppDialog;
import com.zalbevia.student.response.vo.AppDialogButton;
import com.zalbevia.student.response.vo.Season;
import com.zalbevia.student.utils.DialogUtils;

import java.util.List;

public class PKPromptDialogManager {
    private static PKPromptDialogManager instance;
    private List<AppDialog> showDialogs;
    private int showIndex = 0;

    private PKPromptDialogManager() {}

    /**
     * Lazily creates the instance, taking the lock only while it is null.
     */
    public static PKPromptDialogManager getInstance() {
        if(instance == null) {
            synchronized (PKPromptDialogManager.class) {
                if(instance == null) {
                    instance = new PKPromptDialogManager();
                }
            }
        }
        return instance;
    }

    public void setShowDialogs(List<AppDialog> showDialogs) {
        this.showIndex = 0;
        this.showDialogs = showDialogs;
    }

    public void showPromptDialog(Context context) {
        showPromptDialog(context, null, 0);
    }

    public void showPromptDialog(Context context, Season season, int merchantId) {
        // Stops when no queue is set, when the queue is used up, or after two entries; for a queue
        // of five only the first two appear.
        if((showDialogs == null) || (showIndex >= showDialogs.size()) || (showIndex >= 2)) {
            return;
        }
        final AppDialog dialog = showDialogs.get(showIndex);
        List<AppDialogButton> buttons = dialog.buttons;
        // Button 0 is treated as confirm and button 1 as cancel, with both actions going through
        // jumpByAction; a dialog with no buttons shows nothing and does not advance the index.
        if(buttons.size() >= 2) {
            final AppDialogButton confirmButton = buttons.get(0);
            final AppDialogButton cancelButton = buttons.get(1);
            DialogUtils.showPKConfirmCancelDialog(context, dialog.title, dialog.content,
                    cancelButton.text, confirmButton.text,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpByAction(cancelButton.actionType, context, season, merchantId);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpByAction(confirmButton.actionType, context, season, merchantId);
                        }
                    });
        } else if(buttons.size() == 1) {
            final AppDialogButton confirmButton = buttons.get(0);
            DialogUtils.showPKPromptDialog(context, dialog.title, dialog.content,
                    confirmButton.text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpByAction(confirmButton.actionType, context, season, merchantId);
                }
            });
        }
    }

    public void jumpByAction(String action, Context context, Season season, int merchantId) {
        // The index moves on before the action is handled, so the same entry is not shown again
        // even when the action opens a screen; an unknown action only advances it.
        showIndex++;
        //取消后弹出下一个提示框
        if("cancel".equals(action)) {
            showPromptDialog(context, season, merchantId);
            return;
        }
        //跳转到积分超市
        if("goto_creditmall".equals(action)) {
            // Screen-opening actions do not chain to the next entry; a later showPromptDialog call
            // picks it up.
            TreasureBoxActivity.Start(context, season, merchantId);
            return;
        }
        //跳转到库存
        if("goto_inventory".equals(action)) {
            MyBagActivity.Start(context, season);
            return;
        }
        //跳转回到首页
        if("exit_arena".equals(action)) {
            TabActivity.Start(context);
            // After opening the tab screen, a TabDiscoveryFragment.RefreshEvent is posted through
            // EventManager.
            EventManager.GetInstance().post(new TabDiscoveryFragment.RefreshEvent());
            return;
        }
    }

    /**
     * Clearing instance makes the next getInstance build a fresh manager with its index at 0.
     */
    public void free() {
        showDialogs = null;
        instance = null;
    }

}
