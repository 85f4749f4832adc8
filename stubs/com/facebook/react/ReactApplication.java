// Stand-in for React Native (com.facebook.react.ReactApplication): the Application that holds the
// React Native host.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
