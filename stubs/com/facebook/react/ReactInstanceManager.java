// Stand-in for React Native (com.facebook.react.ReactInstanceManager). React Native runs the app's
// JS bundle in a JS engine (native code that can't run here). This stand-in does the native half
// only: it makes the ReactApplicationContext with the native modules and view managers of the
// packages, as JS would find them, tells the listeners the context is ready, and passes the host
// activity's lifecycle on to the modules. No JS runs, so nothing calls the modules unless a test
// does.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.ReactConstants;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;
    private final String mJSMainModuleName;
    private final List<ReactInstanceEventListener> mListeners = new CopyOnWriteArrayList<>();
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private ReactApplicationContext mCurrentReactContext;
    private boolean mCreating;
    private Activity mCurrentActivity;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages, String jsBundleFile, String jsMainModuleName) {
        mApplicationContext = applicationContext;
        mPackages = packages != null ? packages : new ArrayList<ReactPackage>();
        mJSBundleFile = jsBundleFile;
        mJSMainModuleName = jsMainModuleName;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mListeners.remove(listener);
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mCreating || mCurrentReactContext != null;
    }

    /**
     * Ignores the context argument and returns only the managers that setupReactContext collected,
     * so the list is empty until the context exists. React Native instead builds them from the
     * packages on demand.
     */
    public List<ViewManager> getOrCreateViewManagers(ReactApplicationContext context) {
        return mViewManagers;
    }

    /** Makes the context on the main thread's next turn, as the real one does off a JS thread. */
    public void createReactContextInBackground() {
        if (hasStartedCreatingInitialContext()) {
            return;
        }
        mCreating = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCreating) {
                    setupReactContext();
                }
            }
        });
    }

    private void setupReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplicationContext);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(context));
            mViewManagers.addAll(reactPackage.createViewManagers(context));
        }
        context.initializeWithModules(modules);
        for (NativeModule module : modules) {
            module.initialize();
        }
        Log.d(ReactConstants.TAG, "React context ready (bundle " + (mJSBundleFile != null ? mJSBundleFile : "assets")
                + ", main module " + mJSMainModuleName + "; no JS engine here)");
        mCreating = false;
        mCurrentReactContext = context;
        if (mCurrentActivity != null) {
            context.onHostResume(mCurrentActivity);
        }
        for (ReactInstanceEventListener listener : mListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
        if (mCurrentReactContext != null && activity == mCurrentActivity) {
            mCurrentReactContext.onHostPause();
        }
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            if (mCurrentReactContext != null) {
                mCurrentReactContext.onHostDestroy();
            }
            mCurrentActivity = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onNewIntent(mCurrentActivity, intent);
        }
    }

    public void destroy() {
        mCreating = false;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.destroy();
            mCurrentReactContext = null;
        }
        mViewManagers.clear();
        mCurrentActivity = null;
    }
}
