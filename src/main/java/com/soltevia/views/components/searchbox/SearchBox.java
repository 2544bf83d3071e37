package com.soltevia.views.components.searchbox;

import com.soltevia.SolteVia;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Point2D;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Duration;

/**
 * Text field with clear and search buttons. Every text change, including clearing, is sent to the
 * handler set by searchEvent.
 */
public class SearchBox extends HBox {
	
	private final Tooltip searchErrorTooltip = new Tooltip();
	private final Button searchButton = new Button();
	private final Button clearButton = new Button();
	private final TextField textBox = new TextField();
	private Timeline searchErrorTooltipHider;
	private EventHandler<SearchBoxEvent> searchEventHandler;
	
	private final ChangeListener<String> textChangeListener = (observable, oldValue, newValue) -> {
			clearButton.setVisible(textBox.getText().length() != 0);
			
			if (textBox.getText().length() == 0) {
				// Emptying the text hides any error tooltip that is showing.
				showError(null);
			}
			
			// searchEvent must be called before the text first changes, otherwise this throws a
			// NullPointerException.
			searchEventHandler.handle(new SearchBoxEvent(textBox.getText()));
	};
	
	/**
	 * The textChangeListener field holds a strong reference to the target, so the weak listener
	 * works as long as this SearchBox exists.
	 */
	private final WeakChangeListener<String> weakTextChangeListener = new WeakChangeListener<>(textChangeListener);

	/**
	 * Initialise une nouvelle SearchBox.
	 */
	public SearchBox() {
		// Définition du texte de la textbox
		if (SolteVia.getApp() != null)
			textBox.setPromptText(SolteVia.getApp().getLocale().getString("app.search"));
		
		// Ajout et expansion du textfield dans le layout
		HBox.setHgrow(textBox, Priority.ALWAYS);
		getChildren().add(textBox);
		
		// Ajout du bouton clear
		clearButton.setId("clear-button");
		clearButton.setVisible(false);
		getChildren().add(clearButton);
		
		// Ajout du bouton de recherche
		searchButton.setId("search-button");
		getChildren().addAll(searchButton);
		
		// Evenements
		textBox.textProperty().addListener(weakTextChangeListener);
		
		// Evenement sur le bouton effacer
		clearButton.setOnAction(e -> {
			textBox.setText("");
			textBox.requestFocus();
		});
	}
	
	/**
	 * Nettoye la barre de recherche.
	 */
	public void clear() {
		textBox.setText("");
	}
	
	/**
	 * Attache l'evenement de recherche.
	 * @param eventHandler le gestionnaire appelé à chaque modification du texte
	 */
	public void searchEvent(EventHandler<SearchBoxEvent> eventHandler) {		
		searchEventHandler = eventHandler;
	}
	
	/**
	 * Affiche l'erreur (tooltip).
	 * @param message le message a afficher
	 */
	public void showError(String message) {
		// Without a scene there is no window to anchor the tooltip, so the call does nothing.
		if (textBox.getScene() == null)
			return;
		
		searchErrorTooltip.setText(message + "   ");

		// A new error stops the previous one-second timer, so an older timer cannot hide the new
		// message early.
		if (searchErrorTooltipHider != null) {
			searchErrorTooltipHider.stop();
		}

		if (message != null) {
			// Takes the bottom-left corner of the text field and moves it to screen coordinates by
			// adding the scene's offset in the window and the window's position.
			Point2D toolTipPos = textBox.localToScene(0, textBox.getLayoutBounds().getHeight());
			double x = toolTipPos.getX() + textBox.getScene().getX() + textBox.getScene().getWindow().getX();
			double y = toolTipPos.getY() + textBox.getScene().getY() + textBox.getScene().getWindow().getY();

			searchErrorTooltip.show(textBox.getScene().getWindow(), x, y);

			searchErrorTooltipHider = new Timeline();
			searchErrorTooltipHider.getKeyFrames().add(new KeyFrame(Duration.seconds(1), e -> {
				searchErrorTooltip.hide();
				searchErrorTooltip.setText(null);
			}));
			searchErrorTooltipHider.play();
		} else {
			searchErrorTooltip.hide();
		}
	}
	
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		
		// Redimensionner la textbox pour éviter qu'elle déborde
		textBox.resize(textBox.getWidth() - 5, getHeight());
		
		// Repositionner et redimensionner le bouton clear
		clearButton.resizeRelocate(((int)textBox.getWidth()) + 5, ((int)((getHeight() - 13) / 2)) + 1, 12, 13);
		
		// Redimensionner le bouton de recherche
		searchButton.resize(getHeight(), getHeight());
	}
}
