// Stand-in for React Native's Event: something that happened to a native view, sent to JS.
package com.facebook.react.uimanager.events;

public abstract class Event {
    private final int viewTag;

    protected Event(int viewTag) {
        this.viewTag = viewTag;
    }

    public final int getViewTag() {
        return viewTag;
    }
}
