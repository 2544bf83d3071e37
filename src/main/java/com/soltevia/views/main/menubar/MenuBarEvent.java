/*
 * Defines the event that MenuBar fires and the event types that tell listeners which control was
 * clicked or which mode applies. Each type is a direct child of Event.ANY, so a handler registered
 * for one type receives only that type, while one registered for ANY receives them all. An
 * optional editMode flag travels with the event and can only be set by the two-argument
 * constructor.
 */
package com.soltevia.views.main.menubar;

import javafx.event.Event;
import javafx.event.EventType;

public class MenuBarEvent extends Event{
	public static final EventType<MenuBarEvent> EDIT_GAME_MODE = new EventType<>(ANY, "EDIT_GAME_MODE");
	public static final EventType<MenuBarEvent> CACHED_GAME_MODE = new EventType<>(ANY, "CACHED_GAME_MODE");
	public static final EventType<MenuBarEvent> NEW_THEME_MODE = new EventType<>(ANY, "NEW_THEME_MODE");
	public static final EventType<MenuBarEvent> EDIT_THEME_MODE = new EventType<>(ANY, "EDIT_THEME_MODE");
	public static final EventType<MenuBarEvent> BUILD_THEME_MODE = new EventType<>(ANY, "BUILD_THEME_MODE");
	public static final EventType<MenuBarEvent> NO_MODE = new EventType<>(ANY, "NO_MODE");
	
    /**
     * The clicked types name the bar's buttons; MenuBar fires each one through createButton when
     * that button's action runs.
     */
    public static final EventType<MenuBarEvent> CLOSE_CLICKED = new EventType<>(ANY, "CLOSE_CLICKED");
    public static final EventType<MenuBarEvent> MINIMIZE_CLICKED = new EventType<>(ANY, "MINIMIZE_CLICKED");

    public static final EventType<MenuBarEvent> EDIT_CLICKED = new EventType<>(ANY, "EDIT_CLICKED");
    public static final EventType<MenuBarEvent> SAVE_CLICKED = new EventType<>(ANY, "SAVE_CLICKED");
    public static final EventType<MenuBarEvent> CANCEL_CLICKED = new EventType<>(ANY, "CANCEL_CLICKED");
	public static final EventType<MenuBarEvent> BUILD_CLICKED = new EventType<>(ANY, "BUILD_CLICKED");
	public static final EventType<MenuBarEvent> REMOVE_CLICKED = new EventType<>(ANY, "REMOVE_CLICKED");
	public static final EventType<MenuBarEvent> ABGX_CLICKED = new EventType<>(ANY, "ABGX_CLICKED");
	
	public static final EventType<MenuBarEvent> LIBRARY_CLICKED = new EventType<>(ANY, "LIBRARY_CLICKED");
	public static final EventType<MenuBarEvent> DVDMENU_CLICKED = new EventType<>(ANY, "DVDMENU_CLICKED");
	public static final EventType<MenuBarEvent> OPTIONS_CLICKED = new EventType<>(ANY, "OPTIONS_CLICKED");
	
	/**
	 * Whether an edit mode event turns editing on; the one-argument constructor leaves it false.
	 */
	private boolean editMode = false;
	public boolean isEditMode(){ return editMode; }

	/**
	 * Leaves editMode false.
	 */
	public MenuBarEvent(EventType<? extends MenuBarEvent> eventType) {
		super(eventType);
	}
	
	/**
	 * The only way to create an event whose isEditMode returns true.
	 */
	public MenuBarEvent(EventType<? extends MenuBarEvent> eventType, boolean editMode) {
		super(eventType);
		this.editMode = editMode;
	}
}
