// Stand-in for React Native (com.facebook.react.uimanager.events.EventDispatcher).
package com.facebook.react.uimanager.events;

public interface EventDispatcher {
    /**
     * Only dispatchEvent is declared, while React Native's interface also manages listeners.
     */
    void dispatchEvent(Event event);
}
