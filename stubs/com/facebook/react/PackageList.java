// Stand-in for com.facebook.react.PackageList, which React Native's Gradle build generates from the
// autolinked npm packages: the core package plus the community packages whose Android sources build
// here (react-native-orientation-locker, rn-fetch-blob). StudentApp adds its own packages and Lottie.
package com.facebook.react;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.facebook.react.shell.MainReactPackage;

import org.wonday.orientation.OrientationPackage;

import java.util.ArrayList;
import java.util.Arrays;

public class PackageList {
    /**
     * Ignores the host; the generated class keeps it for resources and the Application.
     */
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new OrientationPackage(),
                new RNFetchBlobPackage()));
    }
}
