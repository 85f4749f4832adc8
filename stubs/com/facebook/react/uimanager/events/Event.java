// Stand-in for React Native (com.facebook.react.uimanager.events.Event): an event of a native view
// for its JS component.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public abstract class Event<T extends Event> {
    private final int mSurfaceId;
    private final int mViewTag;

    protected Event(int surfaceId, int viewTag) {
        // Only the tags are kept, while React Native's Event also records a timestamp when it is
        // initialised.
        mSurfaceId = surfaceId;
        mViewTag = viewTag;
    }

    public final int getSurfaceId() {
        return mSurfaceId;
    }

    public final int getViewTag() {
        return mViewTag;
    }

    public abstract String getEventName();

    public short getCoalescingKey() {
        return 0;
    }

    protected WritableMap getEventData() {
        return null;
    }
}
