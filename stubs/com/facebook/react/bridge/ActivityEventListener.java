// Stand-in for React Native (com.facebook.react.bridge.ActivityEventListener): activity results and
// new intents of the host activity, as the native modules see them.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
