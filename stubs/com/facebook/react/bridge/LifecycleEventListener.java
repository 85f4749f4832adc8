// Stand-in for React Native (com.facebook.react.bridge.LifecycleEventListener): the host activity's
// lifecycle, as the native modules see it.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
