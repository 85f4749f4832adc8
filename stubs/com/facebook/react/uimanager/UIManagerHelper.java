// Stand-in for React Native (com.facebook.react.uimanager.UIManagerHelper): the event dispatcher
// that carries view events to JS. With no JS engine the events are logged only.
package com.facebook.react.uimanager;

import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.ReactConstants;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerHelper {
    public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
        // Each call makes a new dispatcher and ignores context and reactTag, while React Native
        // returns the UIManager's shared dispatcher.
        return new EventDispatcher() {
            @Override
            public void dispatchEvent(Event event) {
                Log.d(ReactConstants.TAG, "to JS: view " + event.getViewTag() + " " + event.getEventName());
            }
        };
    }
}
