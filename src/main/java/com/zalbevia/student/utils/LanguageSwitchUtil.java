/*
 * Applies the stored language choice to the default locale and to the context's resource
 * configuration. It also maps the current resource locale to a header language tag. The choice is
 * read as JSON from a shared preference and parsed into a Language object.
 */
package com.zalbevia.student.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.zalbevia.student.response.vo.Language;

import java.util.Locale;

public class LanguageSwitchUtil {

    /**
     * 切换语言
     */
    public static void switchLanguage(Context context) {

        switchLanguageByKey(context, "APP_LANGUAGE");
    }

    public static void switchLanguageByKey(Context context, String key) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // When this yields null, the locale stays Locale.CHINA; otherwise type 1 selects Chinese
        // and every other value selects English.
        Language language = DataUtils.JsonStr2Obj(DataUtils.GetPreference(context, "com_tiantian_student_perpetual", key), Language.class);
        Locale locale = Locale.CHINA;
        if (language != null) {
            locale = language.type == 1 ? Locale.CHINA :
                    Locale.ENGLISH;
        }
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 根据当前的语言获取网络设置参数headers的I18n_Language
     *
     * @return "en-US" 或 "zh-CN"
     */
    public static String getCurrentNetworkAcceptLanguage(Context mContext) {
        String language;
        // Only the language part is compared, so any English locale, for example en_GB, gives
        // "en-US"; every other language falls back to "zh-CN".
        String currentLanguage = mContext.getResources().getConfiguration().locale.getLanguage();
        if (currentLanguage.equals(Locale.ENGLISH.getLanguage())) {
            language = "en-US";
        } else {
            language = "zh-CN";
        }
        return language;
    }

}
