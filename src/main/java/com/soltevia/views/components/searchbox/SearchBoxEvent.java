package com.soltevia.views.components.searchbox;

import javafx.event.Event;
import javafx.event.EventType;

/**
 * Carries the text of a SearchBox, and its type is always SEARCH. The pattern is empty after the
 * box is cleared.
 */
public class SearchBoxEvent extends Event {

	private static final long serialVersionUID = 1L;
	public static final EventType<SearchBoxEvent> SEARCH = new EventType<>(Event.ANY, "SEARCHBOX_EVENT");
	
	private final String pattern;
	
	/**
	 * Retourne le pattern de la recherche.
	 * @return le pattern de la recherche
	 */
	public String getPattern() {
		return pattern;
	}

	/**
	 * Initialise un nouvel evenement SearchBox.
	 * @param pattern le pattern de la recherche
	 */
	public SearchBoxEvent(String pattern) {
		super(SEARCH);
		this.pattern = pattern;
	}
}
