/*
 * Builds a single-choice alert from the organisations' names and returns it already shown. Item
 * positions match orgList, so the index passed to onChoose can be used on that list directly.
 */
package com.zalbevia.teacher.view;

import android.app.AlertDialog;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.teacher.response.vo.Organization;

import java.util.List;

/**
 * Lets the teacher pick one of their organisations by name; the current one is checked. A pick
 * closes the dialog and reports the chosen index.
 */
public class OrganizationChooseDialog {

    public interface OnOrgChooseListener {
        void onChoose(int which);
    }

    /**
     * names[i] lines up with orgList.get(i); a selectedIndex of -1 shows no item checked.
     */
    public static AlertDialog show(Context context, List<Organization> orgList, int selectedIndex, OnOrgChooseListener listener) {
        String[] names = new String[orgList.size()];
        for (int i = 0; i < orgList.size(); i++) {
            names[i] = orgList.get(i).name;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(Utils.getApp().getString(R.string.te_choose_organization))
                .setSingleChoiceItems(names, selectedIndex, (d, which) -> {
                    // A tap both closes the dialog and reports the choice, so no confirm step
                    // exists; the cancel button reports nothing.
                    d.dismiss();
                    if (listener != null) {
                        listener.onChoose(which);
                    }
                })
                .setNegativeButton(Utils.getApp().getString(R.string.te_cancel), null)
                .create();
        dialog.show();
        return dialog;
    }
}
