/*
 * Maps integer node keys to default drawable resources, with one map for icons and one for
 * background shapes, both filled once by the static initializer when the class loads. The two
 * getters look up a key and substitute a fallback drawable when it has no entry.
 */
package com.zalbevia.teacher.consts;

import com.zalbevia.student.R;

import java.util.HashMap;

public class AppNodeConsts {

    /**
     * Both maps are public and non-final, so any code can reassign or edit them; the getters read
     * their current contents on every call.
     */
    public static HashMap<Integer, Integer> nodeDefaultIconResMap;
    public static HashMap<Integer, Integer> nodeDefaultBgResMap;

    static {
        nodeDefaultIconResMap = new HashMap<Integer, Integer>() {{
            put(240000, R.drawable.te_tab_me);
            put(250000, R.drawable.te_tab_workbench);
            put(210000, R.drawable.te_tab_exercise);
            put(230000, R.drawable.te_tab_study_stat);

            put(212004, R.drawable.ic_timetable);
            put(212002, R.drawable.ic_practice);
            put(212003, R.drawable.ic_release);

            put(251001, R.drawable.btn_gonggao);
            put(251002, R.drawable.btn_banjiguanli);
            put(251003, R.drawable.btn_yuedu);
            put(251004, R.drawable.btn_paihangbang);
            put(251005, R.drawable.btn_huodong);
            put(251006, R.drawable.btn_zhibo);
            put(251007, R.drawable.btn_hudongketang);
            put(251008, R.drawable.btn_zizhikeben);
            put(251009, R.drawable.btn_kuozhanxiti);
            put(251010, R.drawable.btn_jiaoshiguanli);
            put(251011, R.drawable.btn_kechenguanli);
            put(251012, R.drawable.btn_xueshengguanli);
            put(251013, R.drawable.btn_kebenguanli);
            put(251014, R.drawable.ic_tiantianlian);

            put(242107, R.drawable.ic_myclass);
            put(242109, R.drawable.ic_feedback);
            put(242110, R.drawable.ic_scan);
            put(242106, R.drawable.ic_setup);
            put(242105, R.drawable.ic_about1);
            put(242111, R.drawable.t_explain_ic_collect_s);
        }};

        // Only three keys have a background. The entry for 212002 equals the getDefaultBgRes
        // fallback, so removing it would not change that key's result.
        nodeDefaultBgResMap = new HashMap<Integer, Integer>() {{
            put(212004, R.drawable.te_shape_purple_6);
            put(212002, R.drawable.te_shape_blue_6);
            put(212003, R.drawable.te_shape_green_6);
        }};
    }

    /**
     * The null check avoids unboxing a missing entry. For example, getDefaultIconRes(251003)
     * returns btn_yuedu, while an unlisted key such as 1 returns ic_unknow.
     */
    public static int getDefaultIconRes(int nodeKey) {
        Integer nodeRes = nodeDefaultIconResMap.get(nodeKey);
        return nodeRes != null ? nodeRes : R.drawable.ic_unknow;
    }

    public static int getDefaultBgRes(int nodeKey) {
        Integer nodeRes = nodeDefaultBgResMap.get(nodeKey);
        return nodeRes != null ? nodeRes : R.drawable.te_shape_blue_6;
    }


}
