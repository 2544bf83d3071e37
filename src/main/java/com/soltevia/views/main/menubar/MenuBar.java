/*
 * Builds a vertical side bar of square buttons that report clicks by firing MenuBarEvents from the
 * bar itself, and slides the bar sideways in and out of place. The header holds the window buttons
 * and a dock toggle saved to config, the middle holds three navigation buttons, and the bottom
 * group starts empty until the set*Enabled methods insert the optional actions. Edit and remove
 * each switch into a mode with its own confirm and cancel buttons that hides the other controls.
 * While either mode or docking is on, hidden(boolean) leaves the bar where it is.
 */
package com.soltevia.views.main.menubar;

import com.soltevia.SolteVia;
import com.soltevia.utils.XConfig;
import com.soltevia.utils.XLocale;

import javafx.animation.TranslateTransition;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;

public class MenuBar extends VBox{
	private XConfig config;
	private XLocale locale;
	
	private Button abgxButton;
	private Button buildButton;
	private VBox mainGroup;
	private Circle dockedIcon;
	private Pane editGroup;
	private Pane removeGroup;
	private VBox bottomGroup;
	
	private Label gamesLabel;
	private Label dvdmenuLabel;
	private Label optionsLabel;
	
	/**
	 * Whether each optional action is currently in bottomGroup; these flags also drive the
	 * insertion indices and decide which controls come back after a mode ends.
	 */
	private boolean abgxEnabled;
	private boolean buildEnabled;
	private boolean removeEnabled;
	private boolean editEnabled;

	/**
	 * True while the edit or remove mode shows its confirm and cancel buttons; either one blocks
	 * hidden(boolean).
	 */
	private boolean isEditActivated;
	private boolean isRemoveActivated;
	/**
	 * isHidden records the last slide direction so a repeated request is skipped; isDocked keeps
	 * the bar shown and is mirrored to config.menubarDocked.
	 */
	private boolean isHidden = false;
	private boolean isDocked = false;
	
	public MenuBar() {
		initialize();
	}

	private void initialize() {
		config = SolteVia.getApp().getConfig();
		locale = SolteVia.getApp().getLocale();
		
		// A docked bar is shown with the lock bypassed, then flagged docked before
		// createHeaderGroup runs, so the dock dot starts in its bright colour.
		if(config.menubarDocked){
			hidden(false, true);
			isDocked = true;
		}

		// The optional action controls are built once here but stay out of the layout until the
		// matching set*Enabled call inserts them into bottomGroup.
		mainGroup = createMainMenuGroup();
		
		abgxButton = createButton("menubar-abgx", MenuBarEvent.ABGX_CLICKED, 30);
		removeGroup = createRemoveGroup();
		buildButton = createButton("menubar-build", MenuBarEvent.BUILD_CLICKED, 30);
		editGroup = createEditGroup();
		bottomGroup = createBottomGroup();
		
		// The growing region between the main and bottom groups pushes the bottom group to the
		// foot of the bar.
		getChildren().addAll(
			createHeaderGroup(),
			createRegion(140),
			mainGroup,
			createRegion(-1),
			bottomGroup
		);
	}
	
	public void languageChanged(){
		gamesLabel.setText(locale.getString("menu.games"));
		dvdmenuLabel.setText(locale.getString("menu.dvdmenu"));
		optionsLabel.setText(locale.getString("menu.options"));
	}
	
	/**
	 * Fixes the button to a size-by-size square; a null eventType gives a button that fires no
	 * MenuBarEvent, so its behaviour comes only from handlers the caller adds.
	 */
	private Button createButton(String styleClass, final EventType<? extends MenuBarEvent> eventType, double size){
		Button btn = new Button();
		btn.setPrefSize(size, size);
		btn.setMaxSize(size, size);
		btn.setMinSize(size, size);
		btn.getStyleClass().add(styleClass);
		if(eventType != null){
			btn.setOnAction((ActionEvent event) -> {
				fireEvent(new MenuBarEvent(eventType));
			});
		}
		
		return btn;
	}
	
	private Label createButtonLabel(String text){
		Label label = new Label();
		label.setFont(new Font("System Bold", 11));
		label.setText(locale.getString(text));
		label.setTextFill(Color.WHITE);
		VBox.setMargin(label, new Insets(0, 0, 15, 0));
		return label;
	}
	
	/**
	 * A height of -1 means no fixed height: the region grows to take the spare vertical space.
	 */
	private Region createRegion(double height){
		Region r = new Region();
		if(height != -1)
			r.setPrefHeight(height);
		else
			VBox.setVgrow(r, Priority.ALWAYS);
		return r;
	}

	private VBox createMainMenuGroup(){
		Button library = createButton("menubar-library", MenuBarEvent.LIBRARY_CLICKED, 50);
		library.getStyleClass().add("menubar-main-button-selected");
		Button dvdmenu = createButton("menubar-dvdmenu", MenuBarEvent.DVDMENU_CLICKED, 50);
		Button options = createButton("menubar-options", MenuBarEvent.OPTIONS_CLICKED, 50);
		
		// Moves the selected style class between library and dvdmenu on press; a press on options
		// matches neither branch, so the selection stays put. The contains checks keep the class
		// from being added to the list twice.
		EventHandler<MouseEvent> handler = (MouseEvent event) -> {
			if(event.getSource() == library){
				if(dvdmenu.getStyleClass().contains("menubar-main-button-selected"))
					dvdmenu.getStyleClass().remove("menubar-main-button-selected");
				if(!library.getStyleClass().contains("menubar-main-button-selected"))
					library.getStyleClass().add("menubar-main-button-selected");
			}else if(event.getSource() == dvdmenu){
				if(library.getStyleClass().contains("menubar-main-button-selected"))
					library.getStyleClass().remove("menubar-main-button-selected");
				if(!dvdmenu.getStyleClass().contains("menubar-main-button-selected"))
					dvdmenu.getStyleClass().add("menubar-main-button-selected");
			}
		};
		
		library.addEventHandler(MouseEvent.MOUSE_PRESSED, handler);
		dvdmenu.addEventHandler(MouseEvent.MOUSE_PRESSED, handler);
		options.addEventHandler(MouseEvent.MOUSE_PRESSED, handler);
		
		gamesLabel = createButtonLabel("menu.games");
		dvdmenuLabel = createButtonLabel("menu.dvdmenu");
		optionsLabel = createButtonLabel("menu.options");
		
		VBox vbox = new VBox(5);
		vbox.setAlignment(Pos.CENTER);
		vbox.getChildren().setAll(
			library, gamesLabel,
			dvdmenu, dvdmenuLabel,
			options, optionsLabel
		);
		
		return vbox;
	}
	
	private VBox createHeaderGroup(){
		VBox vbox = new VBox(6);
		vbox.setAlignment(Pos.CENTER);
		
        HBox hBox = new HBox();
        hBox.setPadding(new Insets(5, 0, 0, 5));
        
        dockedIcon = new Circle(3.5);
        dockedIcon.setId("docked-icon");
		dockedIcon.setFill(isDocked ? Color.web("00eee2") : Color.web("007d9b"));
        // Clicking the dot toggles docking and writes the new state to the config file at once.
        dockedIcon.addEventHandler(MouseEvent.MOUSE_CLICKED, (MouseEvent event) -> {
        	isDocked = !isDocked;
			refreshDockedIcon(isDocked);

			config.menubarDocked = isDocked;
			config.saveToFile();
        });
        refreshDockedIcon(isDocked);
        hBox.getChildren().add(dockedIcon);

		vbox.getChildren().setAll(
			hBox,
			createButton("menubar-close", MenuBarEvent.CLOSE_CLICKED, 18),
			createButton("menubar-minimize", MenuBarEvent.MINIMIZE_CLICKED, 18)
		);
		
		return vbox;
	}
	
	private VBox createBottomGroup(){
		VBox vbox = new VBox();
		vbox.setAlignment(Pos.CENTER);
		vbox.setPadding(new Insets(0, 0, 20, 0));
		
		return vbox;
	}
	
	private Pane createRemoveGroup(){
		// No event type here: pressing remove only enters remove mode, and REMOVE_CLICKED comes
		// from the confirm button instead.
		Button removeButton = createButton("menubar-remove", null, 30);
		removeButton.setId("remove-button");
		removeButton.setLayoutX(14);
		removeButton.setLayoutY(30);
		removeButton.addEventHandler(ActionEvent.ACTION, event -> {
			setRemoveActivated(true);
		});

		Button btnOk = createButton("menubar-save", MenuBarEvent.REMOVE_CLICKED, 30);
		// Cancel fires nothing outward and only leaves remove mode.
		Button btnCancel =  createButton("menubar-cancel", null, 30);
		
		// Starts hidden at the top of the pane, while the remove button sits 30 pixels lower; the
		// ids let setRemoveActivated find both by lookup.
		VBox okCancelGroup = new VBox(5);
		okCancelGroup.setId("okcancel-group");
		okCancelGroup.setLayoutX(15);
		okCancelGroup.setVisible(false);
		okCancelGroup.getChildren().setAll(btnOk, btnCancel);

		EventHandler<ActionEvent> handler = (ActionEvent event) -> setRemoveActivated(false);
		btnOk.addEventHandler(ActionEvent.ACTION, handler);
		btnCancel.addEventHandler(ActionEvent.ACTION, handler);
		
		Pane pane = new Pane();
		pane.getChildren().addAll(removeButton, okCancelGroup);
		return pane;
	}
	
	private Pane createEditGroup(){
		// Unlike remove, the edit button itself fires EDIT_CLICKED and its cancel fires
		// CANCEL_CLICKED, besides switching the mode.
		Button editButton = createButton("menubar-edit", MenuBarEvent.EDIT_CLICKED, 30);
		editButton.setId("edit-button");
		editButton.setLayoutX(17);
		editButton.setLayoutY(30);
		editButton.addEventHandler(ActionEvent.ACTION, (ActionEvent event) -> {
			setEditActivated(true);
		});
		
		Button btnSave = createButton("menubar-save", MenuBarEvent.SAVE_CLICKED, 30);
		Button btnCancel =  createButton("menubar-cancel", MenuBarEvent.CANCEL_CLICKED, 30);
		
		VBox saveCancelGroup = new VBox(5);
		saveCancelGroup.setId("savecancel-group");
		saveCancelGroup.setLayoutX(15);
		saveCancelGroup.setVisible(false);
		saveCancelGroup.getChildren().setAll(btnSave, btnCancel);

		EventHandler<ActionEvent> handler = (ActionEvent event) -> setEditActivated(false);
		btnSave.addEventHandler(ActionEvent.ACTION, handler);
		btnCancel.addEventHandler(ActionEvent.ACTION, handler);
		
		Pane pane = new Pane();
		pane.getChildren().addAll(editButton, saveCancelGroup);
		return pane;
	}
	
	private void refreshDockedIcon(boolean value) {
		// The dot is dim only when both value and isDocked are false; an active edit or remove
		// mode passes true, so the dot stays bright until the mode ends and passes false.
		dockedIcon.setFill((!value && !isDocked) ? Color.web("007d9b") : Color.web("00eee2"));
	}
	
	public void setRemoveActivated(boolean value){
		if(isRemoveActivated == value)
			return;

		// Runs before the flag changes. Entering the mode can slide the bar in, because the lock
		// check still sees the mode off. Leaving it finds the flag still true and returns early,
		// so the bar stays shown.
		hidden(!value);

		isRemoveActivated = value;
		// Swaps the remove button for its confirm and cancel pair and hides the other controls; on
		// exit, only the actions whose enabled flag is set reappear.
		removeGroup.lookup("#remove-button").setVisible(!isRemoveActivated);
		removeGroup.lookup("#okcancel-group").setVisible(isRemoveActivated);
		mainGroup.setVisible(!isRemoveActivated);
		abgxButton.setVisible(!isRemoveActivated && abgxEnabled);
		editGroup.setVisible(!isRemoveActivated && editEnabled);
		buildButton.setVisible(!isRemoveActivated && buildEnabled);
		refreshDockedIcon(isRemoveActivated);
	}
	
	public void setEditActivated(boolean value){
		if(isEditActivated == value)
			return;

		// Same order as setRemoveActivated: the slide is requested while isEditActivated still
		// holds its old value.
		hidden(!value);

		isEditActivated = value;
		editGroup.lookup("#edit-button").setVisible(!isEditActivated);
		editGroup.lookup("#savecancel-group").setVisible(isEditActivated);
		mainGroup.setVisible(!isEditActivated);
		abgxButton.setVisible(!isEditActivated && abgxEnabled);
		removeGroup.setVisible(!isEditActivated && removeEnabled);
		buildButton.setVisible(!isEditActivated && buildEnabled);
		refreshDockedIcon(isEditActivated);
	}
	
	public void setEditEnabled(boolean enabled){
		if(editEnabled != enabled){
			editEnabled = enabled;
			if(enabled){
				bottomGroup.getChildren().add(editGroup);
				// Visibility is reset because ending remove mode while edit was disabled left the
				// group invisible.
				editGroup.setVisible(true);
			}else{
				bottomGroup.getChildren().remove(editGroup);
				// Removing the group while in edit mode also ends the mode, which restores the
				// other enabled controls.
				setEditActivated(false);
			}

		}
	}
	
	public void setBuildEnabled(boolean enabled){
		if(buildEnabled != enabled){
			buildEnabled = enabled;
			if(enabled){
				// Build goes after abgx and remove, so the bottom order stays abgx, remove, build,
				// edit in whatever order the flags are set; with abgx and remove both on, index is
				// 2.
				int index = (abgxEnabled ? 1 : 0) + (removeEnabled ? 1 : 0);
				bottomGroup.getChildren().add(index, buildButton);
				buildButton.setVisible(true);
			}else{
				bottomGroup.getChildren().remove(buildButton);
			}

		}
	}
	
	public void setRemoveEnabled(boolean enabled){
		if(removeEnabled != enabled){
			removeEnabled = enabled;
			if(enabled){
				// Remove follows abgx when abgx is present, so index is 0 or 1.
				int index = abgxEnabled ? 1 : 0;
				bottomGroup.getChildren().add(index, removeGroup);
				removeGroup.setVisible(true);
			}else{
				bottomGroup.getChildren().remove(removeGroup);
				setRemoveActivated(false);
			}

		}
	}

	public void setAbgxEnabled(boolean enabled){
		if(abgxEnabled != enabled){
			abgxEnabled = enabled;
			if(enabled){
				// Abgx always goes first in the bottom group.
				bottomGroup.getChildren().add(0, abgxButton);
				abgxButton.setVisible(true);
			}else{
				bottomGroup.getChildren().remove(abgxButton);
			}
		}
	}
	
	/**
	 * Applies all four flags; each setter does nothing when its flag already matches.
	 */
	public void setEnabled(boolean abgx, boolean remove, boolean build, boolean edit){
		setAbgxEnabled(abgx);
		setRemoveEnabled(remove);
		setBuildEnabled(build);
		setEditEnabled(edit);
	}
	
	protected void hidden(boolean hidden, boolean ignoreLock){
		// Without ignoreLock, the request is dropped during edit or remove mode, when the bar is
		// already in the requested state, or when docked.
		if(!ignoreLock && (isEditActivated || isRemoveActivated || isHidden == hidden || isDocked))
			return;
		
		isHidden = hidden;
		
        TranslateTransition translateTransition = new TranslateTransition();
        translateTransition.setNode(this);

        // Hiding animates translateX from 0 to the bar's own width, shifting it right by that
        // much; showing runs the reverse. With a width of 80, hiding goes from 0 to 80.
        translateTransition.setFromX(hidden ? 0 : getWidth());
        translateTransition.setToX(hidden ? getWidth() : 0);
        
        translateTransition.setOnFinished((ActionEvent event) -> {
            if(!isVisible())
                setVisible(true);
        });
        translateTransition.play();
	}
	
	/**
	 * Public form that respects the mode and dock lock.
	 */
	public void hidden(boolean hidden){
		hidden(hidden, false);
	}
}
