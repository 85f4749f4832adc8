/*
 * Applies one set of WebView settings to either the X5 or the platform WebView, each ending with
 * the same user agent suffix. It also rewrites school-site addresses when the IP-proxy preference
 * is on. The two init methods copy each other's list of settings, so change them together.
 * resolveWebUrl checks its conditions in order and returns the given address at the first miss.
 */
package com.zalbevia.student.utils;

import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.apache.commons.lang.StringUtils;

/**
 * Shared settings of the student web views, and the web address rewrite of the IP-proxy setting.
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
        // Appends to whatever agent the WebView has now, so call this once per WebView; a second
        // call adds the suffix again.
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
        // Same suffix as the X5 path, so pages see one client string on either engine.
        ttSetting.setUserAgentString(ttSetting.getUserAgentString() + userAgentSuffix());
    }

    /**
     * Appended right after the stock user agent, which the web pages read to know the client.
     */
    private static String userAgentSuffix() {
        // The language part is read anew on each call, so a WebView set up after a language switch
        // carries the new value while older ones keep theirs.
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

        // Read with false as the default, so a preference that was never set leaves every address
        // alone.
        if (!DataUtils.GetPreference(context, "com_tiantian_student_perpetual", "CONFIG_IP_PROXY", false)) {
            return originUrl;
        }

        if (!originUrl.contains("www.learning-portal.example")) {
            return originUrl;
        }

        // An https address on the site host comes out as http on the fixed IP; a matching http
        // address only has its host swapped.
        return originUrl.replace("https", "http").replace("www.learning-portal.example", "203.0.113.10");
    }
}
