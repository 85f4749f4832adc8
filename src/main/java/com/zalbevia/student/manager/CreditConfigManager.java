/*
 * Saves a CreditConfig as JSON in a persistent preference and reads its name back, falling back to
 * a string resource.
 */
package com.zalbevia.student.manager;

import com.blankj.utilcode.util.Utils;
import com.zalbevia.student.R;
import com.zalbevia.student.response.vo.CreditConfig;
import com.zalbevia.student.utils.DataUtils;

public class CreditConfigManager {

    public static void setTTLXCreditConfig(CreditConfig config){
        DataUtils.SetPreference( Utils.getApp(), "com_tiantian_student_perpetual", "TTLX_STUDENT_CREDIT_CONFIG", DataUtils.Obj2JsonStr(config) );
    }

    public static String getTTLXCreditName(){
        String name;
        CreditConfig creditConfig;
        String creditConfigJsonStr = DataUtils.GetPreference(Utils.getApp(), "com_tiantian_student_perpetual", "TTLX_STUDENT_CREDIT_CONFIG");
        // When JsonStr2Obj yields null, the default name from resources is returned instead of a
        // stored one.
        creditConfig = DataUtils.JsonStr2Obj(creditConfigJsonStr, CreditConfig.class);
        if ( creditConfig == null ){
            name = Utils.getApp().getString(R.string.st_string_id2162);
        }else{
            name = creditConfig.name;
        }
        return name;
    }
}
