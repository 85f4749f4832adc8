/*
 * Registers the app's native bridge modules and its single custom view manager with React Native.
 * When React Native builds its instance, it calls createNativeModules and createViewManagers with
 * the same application context. Every module is constructed around that context, and the view list
 * supplies RoundImageManager, which publishes the "RoundImageView" component. Arrays.asList
 * returns a fixed-size list, so callers can read it but cannot add to it.
 */
package com.zalbevia.student.VAPPSdk.react_native;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zalbevia.common.rnmodule.CommonModule;
import com.zalbevia.common.rnmodule.EvalRecordModule;
import com.zalbevia.student.VAPPSdk.react_native.module.AudioModule;
import com.zalbevia.student.VAPPSdk.react_native.module.BusinessModule;
import com.zalbevia.student.VAPPSdk.react_native.module.DeviceInfoModule;
import com.zalbevia.student.VAPPSdk.react_native.module.DubModule;
import com.zalbevia.student.VAPPSdk.react_native.module.EntityModule;
import com.zalbevia.student.VAPPSdk.react_native.module.FileModule;
import com.zalbevia.student.VAPPSdk.react_native.module.PostRNEventModule;
import com.zalbevia.student.VAPPSdk.react_native.module.ScannerModule;
import com.zalbevia.student.VAPPSdk.react_native.module.StackModule;
import com.zalbevia.student.VAPPSdk.react_native.module.StorageModule;
import com.zalbevia.student.VAPPSdk.react_native.module.SystemModule;
import com.zalbevia.student.VAPPSdk.react_native.module.UserModule;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

/***
 *
 *  提供给ttlx自己使用的RN中转结构
 *
 */
public class CommonRNPackage implements ReactPackage {

    /**
     * Each call builds a fresh instance of every module, all sharing reactContext. A module is
     * reachable from JavaScript only if it appears in this list, so a new bridge module has to be
     * added here as well.
     */
    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // 这里是纯TTLX通用的Module
        return Arrays.<NativeModule>asList(
                new EvalRecordModule(reactContext),
                new AudioModule(reactContext),
                new FileModule(reactContext),
                new SystemModule(reactContext),
                new UserModule(reactContext),
                new DubModule(reactContext),
                new ScannerModule(reactContext),
                new EntityModule(reactContext),
                new CommonModule(reactContext),
                new PostRNEventModule(reactContext),
                new StorageModule(reactContext),
                new StackModule(reactContext),
                new BusinessModule(reactContext),
                new DeviceInfoModule(reactContext)
        );
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // Only one native view type is exposed, so JavaScript can render RoundImageView and no
        // other custom native component from this package.
        return Arrays.<ViewManager>asList(
                new RoundImageManager()
        );
    }
}
