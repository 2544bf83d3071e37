/*
 * Builds a loading panel: a styled box of at most 420 by 120 holding, on the left, a localized
 * title with a percentage label beside it and a message label below, and on the right a spinning
 * indeterminate indicator. Callers drive it through two properties: progress, whose listener
 * rewrites the percentage text, and message, which is the message label's own text property. The
 * panel swallows mouse clicks and caps its own size at the box plus a 50-pixel margin on each
 * side.
 */
package com.soltevia.views.components.popup;

import com.soltevia.SolteVia;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class LoadingPopup extends VBox {

	private Label titleLabel;
	private Label messageLabel;
	private Label progressLabel;

	/**
	 * Starts at -1, and the label is only written on a change, so the percentage stays blank until
	 * the first progress value is set.
	 */
	private final DoubleProperty progress = new SimpleDoubleProperty(this, "progress", -1);

	/**
	 * Retourne la propriétée <b>message</b>.
	 * @return la propriétée <b>message</b>
	 */
	public StringProperty messageProperty() {
		// Returns the label's property itself, so binding or setting it changes the displayed text
		// directly; it is valid only after the constructor has run createLeft.
		return messageLabel.textProperty();
	}

	/**
	 * Retourne la propriétée <b>progress</b>.
	 * @return la propriétée <b>progress</b>
	 */
	public DoubleProperty progressProperty() {
		return this.progress;
	}

	/**
	 * Initialise une nouvelle Popup Loading.
	 */
	public LoadingPopup() {
		// Padding
		double padding = 50;

		// Conteneur
		HBox container = new HBox();
		container.getStyleClass().add("popup-loading");
		// The outer panel's limit adds 50 on each side, giving 520 by 220.
		container.setMaxSize(420, 120);
		container.getChildren().addAll(
				createLeft(),
				createRight());

		// Définition de la taille
		setMaxSize(container.getMaxWidth() + padding * 2, container.getMaxHeight() + padding * 2);
		setAlignment(Pos.CENTER);

		// Evenement clique souris
		addEventHandler(MouseEvent.MOUSE_CLICKED, e -> e.consume());

		// Ajout du container dans le panel
		getChildren().add(container);
	}

	private VBox createLeft() {
		VBox vbox = new VBox(6);
		HBox.setHgrow(vbox, Priority.ALWAYS);

		// Label 1
		titleLabel = new Label();
		titleLabel.setText(SolteVia.getApp().getLocale().getString("app.loading"));
		titleLabel.getStyleClass().add("popup-loading-title");
		VBox.setVgrow(titleLabel, Priority.ALWAYS);
		VBox.setMargin(titleLabel, new Insets(0, 0, 10, 0));
		titleLabel.setMaxWidth(Double.MAX_VALUE);

		// Label 2 (pourcentage)
		progressLabel = new Label();
		HBox.setMargin(progressLabel, new Insets(3, 0, 0, 0));
		progressLabel.getStyleClass().add("popup-loading-progress-label");
		progress.addListener((observable, oldValue, newValue) -> {
			// Scales the 0 to 1 fraction to a whole percent with rounding, e.g. 0.456 gives "46
			// %".
			progressLabel.setText(String.format("%1$.0f %%", newValue.floatValue() * 100));
		});

		// Label 3 (message complémentaire)
		messageLabel = new Label();
		messageLabel.getStyleClass().add("popup-loading-message");
		messageLabel.setMaxHeight(Double.MAX_VALUE);
		VBox.setVgrow(messageLabel, Priority.ALWAYS);
		messageLabel.setMaxWidth(Double.MAX_VALUE);

		// Zone 1
		HBox hbox = new HBox(10);
		hbox.setAlignment(Pos.CENTER_LEFT);
		hbox.getChildren().addAll(
				titleLabel,
				progressLabel
				);

		// Ajout des enfants
		vbox.getChildren().addAll(
				hbox,
				messageLabel
				);

		return vbox;
	}

	private HBox createRight() {
		HBox box = new HBox();
		box.setAlignment(Pos.CENTER);
		box.setPadding(new Insets(0, 10, 0, 0));

		ProgressIndicator progressIndicator = new ProgressIndicator(ProgressIndicator.INDETERMINATE_PROGRESS);
		progressIndicator.getStyleClass().add("popup-loading-progress-indicator");

		box.getChildren().addAll(progressIndicator);

		return box;
	}
}
