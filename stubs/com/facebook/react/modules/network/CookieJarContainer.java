// Stand-in for React Native (com.facebook.react.modules.network.CookieJarContainer): the cookie jar
// of React Native's shared OkHttp client, into which a module puts the jar to use.
package com.facebook.react.modules.network;

import okhttp3.CookieJar;

public interface CookieJarContainer extends CookieJar {
    void setCookieJar(CookieJar cookieJar);

    void removeCookieJar();
}
