/*
 * Applies the app language saved as JSON in a preference to both the JVM default locale and the
 * app Resources configuration. It also turns the configuration's current locale into a language
 * tag for network requests, which only reflects the saved choice once switchLanguage has run.
 */
package com.zalbevia.teacher.utils;

import com.zalbevia.student.utils.DataUtils;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zalbevia.teacher.response.vo.Language;

import java.util.Locale;

public class LanguageSwitchUtil {
	public static void switchLanguage(Context context) {
		//获得res资源对象
		Resources resources = context.getResources();
		//获得设置对象
		Configuration config = resources.getConfiguration();
		//获得屏幕参数：主要是分辨率，像素等。
		DisplayMetrics dm = resources.getDisplayMetrics();
		//获取本地语言
		Language language = DataUtils.JsonStr2Obj(DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "APP_LANGUAGE"),Language.class);
		Locale locale = Locale.CHINESE;
		// Nothing parsed, or type 1, gives Chinese; any other type gives English.
		if (language==null || language.type == 1) {
			locale = Locale.CHINESE;
		}
		else
			locale = Locale.ENGLISH;
		Locale.setDefault(locale);
		config.setLocale(locale);

		//更新配置
		resources.updateConfiguration(config, dm);
    }

	public static String getCurrentNetworkAcceptLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String networkAcceptLanguage = "zh-CN";
		// Only the language code is compared, so en-GB also yields en-US, while every non-English
		// locale yields zh-CN.
		if(language.equals(Locale.ENGLISH.getLanguage())){
			networkAcceptLanguage = "en-US";
		}
		return networkAcceptLanguage;
	}
}
