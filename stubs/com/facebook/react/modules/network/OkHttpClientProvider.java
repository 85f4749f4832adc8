// Stand-in for React Native (com.facebook.react.modules.network.OkHttpClientProvider): React
// Native's one shared OkHttp client, whose cookie jar is a CookieJarContainer.
package com.facebook.react.modules.network;

import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public class OkHttpClientProvider {
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            // The stub builds the client with OkHttp's default timeouts, unlike React Native,
            // whose shared client sets its connect, read and write timeouts to zero, meaning none.
            sClient = new OkHttpClient.Builder().cookieJar(new Container()).build();
        }
        return sClient;
    }

    private static class Container implements CookieJarContainer {
        private volatile CookieJar mCookieJar;

        @Override
        public void setCookieJar(CookieJar cookieJar) {
            mCookieJar = cookieJar;
        }

        @Override
        public void removeCookieJar() {
            mCookieJar = null;
        }

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            CookieJar jar = mCookieJar;
            if (jar != null) {
                jar.saveFromResponse(url, cookies);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            CookieJar jar = mCookieJar;
            return jar != null ? jar.loadForRequest(url) : Collections.<Cookie>emptyList();
        }
    }
}
