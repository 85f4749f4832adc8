/*
 * Supplies default visuals for each node, keyed by integer node type codes: a drawable icon, a
 * background drawable and a parsed text color. The three static maps are filled once, when the
 * class loads, through anonymous HashMap subclasses with instance initializers, and the three
 * getters read them. The icon and background getters fall back to fixed drawables for unmapped
 * codes. The text color getter returns null instead, so callers must handle a missing color.
 */
package com.zalbevia.student.consts;

import android.graphics.Color;

import com.zalbevia.student.R;

import java.util.HashMap;

public class AppNodeConsts {
    /**
     * The tab codes (110000 to 140000) and the 142xxx codes appear only in this map, so
     * getDefaultBgRes returns the fallback shape for them.
     */
    public static HashMap<Integer, Integer> nodeDefaultIconResMap = new HashMap<Integer, Integer>() {{
        //tab
        put(140000, R.drawable.tab_me);
        put(110000, R.drawable.tab_class);
        put(120000, R.drawable.tab_book);
        put(130000, R.drawable.tab_discovery);


        //子节点
        put(112001, R.drawable.ic_kouyuxiu);
        put(112002, R.drawable.ic_gonggao);
        put(112003, R.drawable.ic_huodong);
        put(112004, R.drawable.ic_zhibo1);
        put(112005, R.drawable.ic_paihangbang);
        put(112006, R.drawable.ic_kecheng);
        put(112007, R.drawable.ic_hudongketang);

        put(142110, R.drawable.ic_jianrubanji);

        put(142111, R.drawable.ic_viphuiyuan);
        put(142101, R.drawable.ic_wodejifen);
        put(142102, R.drawable.ic_shujia);
        put(142103, R.drawable.ic_wodehuodong);
        put(142104, R.drawable.ic_zuopin);
        put(142106, R.drawable.ic_wodebaogao);
        put(142107, R.drawable.ic_data_1220);
        put(142108, R.drawable.ic_guanyu);
        put(142109, R.drawable.ic_shezhi);
        put(142105, R.drawable.ic_jihuo);
        put(142112, R.drawable.ic_lianxi);

        put(142113, R.drawable.ic_wodexunzhang);


        put(130003, R.drawable.ic_jingjichang);
        put(130002, R.drawable.ic_jifenshangcheng);
        put(130004, R.drawable.ic_nelts);
        put(130005, R.drawable.ic_niandubaogao);
        // 130005 and 130006 share one icon, and their backgrounds below also share one image.
        put(130006, R.drawable.ic_niandubaogao);
        put(130007, R.drawable.ic_cepingxitong);

        //书架
        put(122001, R.drawable.ic_jihuoduihuan);
        put(122002, R.drawable.ic_wodeshujia);


    }};


    public static HashMap<Integer, Integer> nodeDefaultBgResMap = new HashMap<Integer, Integer>() {{
        //子节点

        put(112001, R.drawable.img_kouyuxiu);
        put(112002, R.drawable.img_gonggao);
        put(112003, R.drawable.img_huodong);
        put(112004, R.drawable.img_zhibo1);
        put(112005, R.drawable.img_paihangbang);
        put(112006, R.drawable.img_kecheng);
        put(112007, R.drawable.img_hudongketang);


        put(130003, R.drawable.img_jingjichang);
        put(130002, R.drawable.img_jifenshangcheng);
        put(130004, R.drawable.img_nelts);
        put(130005, R.drawable.img_niandubaogao);
        put(130006, R.drawable.img_niandubaogao);
        put(130007, R.drawable.img_cepingxitong);

        //书架
        put(122001, R.drawable.img_jihuoduihuan);
        put(122002, R.drawable.img_shujia);

    }};


    /**
     * Values are ARGB ints, not resource ids, despite the map name; a six-digit hex such as
     * "#F96738" parses with full alpha to 0xFFF96738. Only codes 112001 to 112007 have entries.
     */
    public static HashMap<Integer, Integer> nodeDefaultTxtColorResMap = new HashMap<Integer, Integer>() {{
        //子节点

        put(112001, Color.parseColor("#F96738"));
        put(112002, Color.parseColor("#3CAFFF"));
        put(112003, Color.parseColor("#4BBA22"));
        put(112004, Color.parseColor("#F95B5B"));
        put(112005, Color.parseColor("#FF8A00"));
        put(112006, Color.parseColor("#F95B5B"));
        put(112007, Color.parseColor("#FF5F83"));

    }};


    /**
     * Example: 112003 yields R.drawable.ic_huodong, while an unmapped code such as 999 yields
     * R.drawable.ic_unknow, so the result is never null.
     */
    public static Integer getDefaultIconRes(int nodeType) {
        Integer ret = nodeDefaultIconResMap.get(nodeType);

        if (ret != null) {
            return ret.intValue();
        } else {
            return R.drawable.ic_unknow;
        }

    }

    public static Integer getDefaultBgRes(int nodeType) {
        Integer ret = nodeDefaultBgResMap.get(nodeType);

        if (ret != null) {
            return ret.intValue();
        } else {
            return R.drawable.shape_blue_6;
        }

    }

    /**
     * Returns null for any code outside 112001 to 112007; assigning the result to an int would
     * throw NullPointerException on unboxing.
     */
    public static Integer getDefaultTextColorRes(int nodeType) {
        Integer ret = nodeDefaultTxtColorResMap.get(nodeType);
        return ret;
    }
}
