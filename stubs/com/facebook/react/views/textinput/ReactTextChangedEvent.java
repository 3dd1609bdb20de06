// Stand-in for React Native's ReactTextChangedEvent: tells JS the text a TextInput now holds.
package com.facebook.react.views.textinput;

import com.facebook.react.uimanager.events.Event;

public class ReactTextChangedEvent extends Event {
    private final String text;
    private final int eventCount;

    public ReactTextChangedEvent(int viewId, String text, int eventCount) {
        super(viewId);
        this.text = text;
        this.eventCount = eventCount;
    }

    public String getText() {
        return text;
    }

    public int getEventCount() {
        return eventCount;
    }
}
