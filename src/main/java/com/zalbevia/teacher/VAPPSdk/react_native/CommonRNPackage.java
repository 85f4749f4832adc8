/*
 * Registers the app's native modules with React Native: when the bridge is built,
 * createNativeModules hands every JavaScript-callable module the same ReactApplicationContext, and
 * createViewManagers contributes no native UI components. The package keeps no state, so each call
 * yields fresh module instances.
 */
package com.zalbevia.teacher.VAPPSdk.react_native;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zalbevia.common.rnmodule.CommonModule;
import com.zalbevia.common.rnmodule.EvalRecordModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.AudioModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.BusinessModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.DeviceInfoModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.DubModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.EntityModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.FileModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.PostRNEventModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.ScannerModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.StackModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.StorageModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.SystemModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.UserModule;
import com.zalbevia.teacher.VAPPSdk.react_native.module.biz.PublishHwModule;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public class CommonRNPackage implements ReactPackage {

    @Override
    public @Nonnull List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        // Every module is built with the same context, and the list is rebuilt on each call, so a
        // cleared and recreated bridge gets new instances rather than ones bound to an old
        // context; a module not listed here is not contributed by this package.
        return Arrays.asList(
            new AudioModule(reactContext),
            new FileModule(reactContext),
            new SystemModule(reactContext),
            new UserModule(reactContext),
            new EntityModule(reactContext),
            new ScannerModule(reactContext),
            new DubModule(reactContext),
            new EvalRecordModule(reactContext),
            new CommonModule(reactContext),
            new PostRNEventModule(reactContext),
            new StorageModule(reactContext),
            new StackModule(reactContext),
            new BusinessModule(reactContext),
            new DeviceInfoModule(reactContext),
            new PublishHwModule(reactContext)
        );
    }

    @Override
    public @Nonnull List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // An empty fixed-size list: this package adds no native view types, so JavaScript gets no
        // native views from it.
        return Arrays.asList();
    }
}
