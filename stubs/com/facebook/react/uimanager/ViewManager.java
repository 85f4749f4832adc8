// Stand-in for React Native (com.facebook.react.uimanager.ViewManager): makes and updates the
// native views of one JS component type. With no JS engine here, nothing asks for views unless a
// test does.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

public abstract class ViewManager<T extends View, C> {

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        // This only calls createViewInstance, while React Native's createView also calls
        // addEventEmitters.
        return createViewInstance(reactContext);
    }

    public Map<String, Object> getExportedViewConstants() {
        return null;
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }

    public void receiveCommand(T root, String commandId, ReadableArray args) {
    }

    protected void onAfterUpdateTransaction(T view) {
    }
}
