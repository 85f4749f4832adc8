/*
 * Configures web views and rewrites URLs for in-app web pages. initCommonSettings and
 * initOriginWebViewSettings apply nearly the same settings to the com.tencent.smtt.sdk WebView and
 * to the platform android.webkit.WebView. Each also appends a client tag and the current network
 * Accept-Language to the view's existing user agent. resolveWebUrl swaps the portal host for a
 * fixed IP address over plain http while the IP-proxy preference is on. isAppPage hands the URL
 * and the configured API base URL to the student-module check.
 */
package com.zalbevia.teacher.utils;

import com.zalbevia.student.utils.DataUtils;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.zalbevia.teacher.manager.GlobalSettingManager;

import org.apache.commons.lang.StringUtils;

public class WebViewUtils {

    private static final String STAGING = "staging";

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
        ttSetting.setCacheMode(-1);
        ttSetting.setAppCacheEnabled(true);
        ttSetting.setMediaPlaybackRequiresUserGesture(false);
        ttSetting.setMixedContentMode(2);
        // The tag is appended to whatever agent the view currently has, so call this once per
        // view: a second call on the same view appends the tag again.
        String userAgentString = ttSetting.getUserAgentString();

        String userAgent = userAgentString +
                "clientType/ttlx_Teacher/ env/prod version/7.9.34 vappVersion/1.0.0 Accept-Language/" +
                LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp());
        ttSetting.setUserAgentString(userAgent);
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
        // Builds the same agent suffix as initCommonSettings; this variant sets no app cache
        // because it has no setAppCacheEnabled call.
        String userAgent = ttSetting.getUserAgentString() +
                "clientType/ttlx_Teacher/ env/prod version/7.9.34 vappVersion/1.0.0 Accept-Language/" +
                LanguageSwitchUtil.getCurrentNetworkAcceptLanguage(Utils.getApp());
        ttSetting.setUserAgentString(userAgent);
    }

    /**
     * Returns originUrl unchanged in every case but one. That case needs a non-blank URL, the
     * IP-proxy preference stored as true in the teacher setting preferences (false when the key is
     * absent), and the portal host inside the URL.
     */
    public static String resolveWebUrl(Context context, String originUrl) {
        if (StringUtils.isBlank(originUrl)) {
            return originUrl;
        }

        if (!DataUtils.GetPreference(context, "com_tiantian_teacher_setting", "CONFIG_IP_PROXY", false)) {
            return originUrl;
        }

        if (!originUrl.contains("www.learning-portal.example")) {
            return originUrl;
        }

        try {
            String ipUrl = originUrl.replace("https", "http").replace("www.learning-portal.example", "203.0.113.10");
            return ipUrl;
        } catch (Exception e) {
            return originUrl;
        }
    }

    /**
     * Whether url is one of the app's own pages, which may be given the user's token: on the API
     * base URL's scheme, host and port, or on https://www.learning-portal.example, whose pages
     * resolveWebUrl rewrites.
     */
    public static boolean isAppPage(Context context, String url) {
        return com.zalbevia.student.utils.WebViewUtils.isAppPage(url, GlobalSettingManager.GetBaseUrl(context));
    }
}
