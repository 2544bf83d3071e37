/*
 * Defines a custom JavaFX event with three event types, each a direct subtype of Event.ANY. Its
 * public object field carries an untyped payload set by whoever fires the event.
 */
package com.soltevia.views.main;

import javafx.event.Event;
import javafx.event.EventType;

public class MainEvent extends Event {

    public static final EventType<MainEvent>
            RELOAD_DATA = new EventType<>(Event.ANY, "RELOAD_DATA");
    public static final EventType<MainEvent>
            LANGUAGE_CHANGED = new EventType<>(Event.ANY, "LANGUAGE_CHANGED");
    public static final EventType<MainEvent>
            SHOW_OPTIONS = new EventType<>(Event.ANY, "SHOW_OPTIONS");

    public Object object;

    public MainEvent(EventType<? extends MainEvent> eventType) {
        super(eventType);
    }
}
