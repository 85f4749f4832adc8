/*
 * Helpers let tests act as the JavaScript side of the app's web and React Native screens. Web
 * helpers find the screen's WebView by a depth-first search of the window's views, then use
 * Robolectric's WebView shadow for the last loaded URL, the last evaluated script and the
 * registered JavaScript interfaces. A call from the page is made by invoking the bridge object's
 * one-String method by reflection, and the app's reply is read back as the last evaluated script.
 * React Native modules are taken from the application's current React context.
 */
package com.zalbevia.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeModule;

import java.lang.reflect.Method;

/**
 * The page side of the app's web and React Native screens, for tests: no JS engine runs here, so a
 * test loads nothing and calls the app's JS bridge and native modules as the page's JS would.
 */
public final class MiniApps {

    private MiniApps() {
    }

    /** The screen's web view (a TBS WebView holds the system one). */
    public static WebView webView(Activity screen) {
        // The search starts at the decor view and returns the first WebView found, including one
        // nested inside another view class.
        return find(screen.getWindow().getDecorView(), WebView.class);
    }

    /** The page the screen's web view last loaded. */
    public static String loadedUrl(Activity screen) {
        return shadowOf(webView(screen)).getLastLoadedUrl();
    }

    /** The last script the app ran in the page (its answers and events to the page's JS). */
    public static String lastScript(Activity screen) {
        return shadowOf(webView(screen)).getLastEvaluatedJavascript();
    }

    /** What the page's JS does: window.<object>.<method>(json) on the web view's bridge. */
    public static void callJs(Activity screen, String object, String method, String json) throws Exception {
        // The object name is the one the app registered with addJavascriptInterface, as in
        // "ttlx_global_user".
        Object bridge = shadowOf(webView(screen)).getJavascriptInterface(object);
        // The bridge method must be public and take exactly one String; otherwise getMethod throws
        // NoSuchMethodException.
        Method m = bridge.getClass().getMethod(method, String.class);
        // Needed when the bridge's class itself is not public, which would otherwise block the
        // reflective call.
        m.setAccessible(true);
        m.invoke(bridge, json);
    }

    /** A native module of the running React Native page, as its JS finds it. */
    public static <T extends NativeModule> T nativeModule(Activity anyScreen, Class<T> type) {
        // Requires the React context to have been created already, so the React page must be
        // running before this is called.
        return ((ReactApplication) anyScreen.getApplication()).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule(type);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // The root itself is checked first, and children are searched in index order, so the
        // topmost matching ancestor wins.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view in the tree has the wanted type.
        return null;
    }
}
