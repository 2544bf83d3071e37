package com.soltevia.views.dvdmenu;

import javafx.event.Event;
import javafx.event.EventTarget;
import javafx.event.EventType;

/**
 * Both types derive directly from Event.ANY, so a handler registered for one type never receives
 * the other.
 */
public class DragItemEvent extends Event {
	
	/**
	 * Evenement orienté Drag and Drop lorsqu'on clique sur l'item.
	 */
	public static final EventType<DragItemEvent> ITEM_CLICKED = new EventType<>(Event.ANY, "DRAGITEM_CLICKED");
	
	/**
	 * Evenement orienté Drag and Drop lorsqu'on retire l'item de l'interface.
	 */
	public static final EventType<DragItemEvent> ITEM_REMOVED = new EventType<>(Event.ANY, "DRAGITEM_REMOVED");
	
	public DragItemEvent(EventType<? extends Event> eventType) {
		super(eventType);
	}

	public DragItemEvent(Object source, EventTarget target, EventType<? extends Event> eventType) {
		super(source, target, eventType);
	}

}
