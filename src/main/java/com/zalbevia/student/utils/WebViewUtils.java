package com.zalbevia.student.utils;

import android.content.Context;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.zalbevia.student.manager.GlobalSettingManager;

import org.apache.commons.lang.StringUtils;

/**
 * Shared settings of the student web views, the web address rewrite of the IP-proxy setting, and
 * which pages are the app's own.
 */
public class WebViewUtils {

    /**
     * One setup for an X5 (Tencent smtt) WebView; initOriginWebViewSettings below is kept in step
     * for the platform WebView.
     */
    public static void initCommonSettings(WebView web) {
        WebSettings ttSetting = web.getSettings();
        ttSetting.setUseWideViewPort(true);
        ttSetting.setLoadWithOverviewMode(true);
        ttSetting.setJavaScriptEnabled(true);
        ttSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        ttSetting.setAllowFileAccess(true);
        ttSetting.setBuiltInZoomControls(true);
        ttSetting.setDisplayZoomControls(false);
        ttSetting.setDomStorageEnabled(true);
        // -1 is the platform's LOAD_DEFAULT.
        ttSetting.setCacheMode(-1);
        ttSetting.setAppCacheEnabled(true);
        ttSetting.setMediaPlaybackRequiresUserGesture(false);
        // 2 is the platform's MIXED_CONTENT_COMPATIBILITY_MODE.
        ttSetting.setMixedContentMode(2);
        ttSetting.setUserAgentString(ttSetting.getUserAgentString() + userAgentSuffix());
    }

    public static void initOriginWebViewSettings(android.webkit.WebView web) {
        android.webkit.WebSettings ttSetting = web.getSettings();
        ttSetting.setUseWideViewPort(true);
        ttSetting.setLoadWithOverviewMode(true);
        ttSetting.setJavaScriptEnabled(true);
        ttSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        ttSetting.setAllowFileAccess(true);
        ttSetting.setBuiltInZoomControls(true);
        ttSetting.setDisplayZoomControls(false);
        ttSetting.setDomStorageEnabled(true);
        ttSetting.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        ttSetting.setMediaPlaybackRequiresUserGesture(false);
        ttSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        ttSetting.setUserAgentString(ttSetting.getUserAgentString() + userAgentSuffix());
    }

    /**
     * Appended right after the stock user agent, which the web pages read to know the client.
     */
    private static String userAgentSuffix() {
        return "clientType/ttlx_Student/ env/prod version/7.9.34 vappVersion/1.0.0 Accept-Language/" +
                LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp());
    }

    /**
     * With the IP-proxy setting on, a web address of the school site is rewritten to plain http on
     * the fixed IP; otherwise originUrl is returned as it is.
     */
    public static String resolveWebUrl(Context context, String originUrl) {
        if (StringUtils.isBlank(originUrl)) {
            return originUrl;
        }

        if (!DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "CONFIG_IP_PROXY", false)) {
            return originUrl;
        }

        if (!originUrl.contains("www.learning-portal.example")) {
            return originUrl;
        }

        return originUrl.replace("https", "http").replace("www.learning-portal.example", "203.0.113.10");
    }

    /**
     * Whether url is one of the app's own pages, which may be given the user's token: on the API
     * base URL's scheme, host and port, or on https://www.learning-portal.example, the school site
     * that resolveWebUrl rewrites.
     */
    public static boolean isAppPage(Context context, String url) {
        return isAppPage(url, GlobalSettingManager.GetBaseUrl(context));
    }

    /**
     * Whether url is one of the app's own pages when the API base URL is baseUrl; the teacher web
     * views use it with the teacher's base URL.
     */
    public static boolean isAppPage(String url, String baseUrl) {
        if (StringUtils.isBlank(url)) {
            return false;
        }
        Uri page = Uri.parse(url);
        if ("https".equals(page.getScheme()) && "www.learning-portal.example".equalsIgnoreCase(page.getHost())) {
            return true;
        }
        Uri base = Uri.parse(baseUrl);
        return StringUtils.equals(page.getScheme(), base.getScheme()) && StringUtils.equalsIgnoreCase(page.getHost(), base.getHost())
                && page.getPort() == base.getPort();
    }
}
