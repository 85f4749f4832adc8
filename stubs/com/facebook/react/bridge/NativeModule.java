// Stand-in for React Native (com.facebook.react.bridge.NativeModule): a Java module that JS calls
// by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    void invalidate();
}
