// Stand-in for React Native's EventDispatcher: hands view events on to the JS side's listeners.
package com.facebook.react.uimanager.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventDispatcher {
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Consumer<Event> listener) {
        listeners.add(listener);
    }

    public void dispatchEvent(Event event) {
        for (Consumer<Event> listener : listeners) {
            // Only these listeners get the event; nothing reaches JS here.
            listener.accept(event);
        }
    }
}
