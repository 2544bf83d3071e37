package com.soltevia.views.components.popup;

import com.soltevia.SolteVia;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

/**
 * A single static dimmer is shared, so only one modal can be on screen at a time.
 */
public class Popup {

	private static final StackPane dimmer = new StackPane();
	private static boolean locked;
	private static Timeline hideTimeline;
	
	static {
		dimmer.setStyle("-fx-background-color: rgb(0,0,0,0.4)");
		dimmer.setPadding(new Insets(0, 0, 0, 0));
		locked = false;
	}
	
	/**
	 * Verrouille le panel pour empêcher la fermeture.
	 * @param value true ou false
	 */
	public static void setLocked(boolean value) {
		locked = value;
	}
	
	/**
	 * Affiche le panel.
	 * @param node le panel à afficher
	 * @param alignment alignement
	 */
	public static void showModal(Node node, Pos alignment) {
		// A fade-out still running would remove this popup when it ends, so the close ends now.
		if (hideTimeline != null) hideTimeline.stop();
		hideModal();

		// Definition des critères d'affichage
		dimmer.setAlignment(alignment);

		// Ajout
		SolteVia.getApp().getMainView().getChildren().add(dimmer);
		dimmer.getChildren().add(node);

		// Animation d'affichage
		dimmer.setOpacity(0f);
		dimmer.setVisible(true);
		// Caching is on only for the fade, and the end of the fade-in turns it off.
		dimmer.setCache(true);

		// Récupération du focus
		dimmer.setFocusTraversable(false);
		dimmer.requestFocus();
		
		// Evénement pour fermer le popup
		dimmer.setOnMouseClicked(e -> {
			// While the popup is locked the click is not consumed and the popup stays open.
			if (!locked) {
				e.consume();
				hideModal(true);
			}
		});

		// Animation d'affichage
		Timeline timeline = new Timeline(new KeyFrame(Duration.seconds(0.3),
				e -> dimmer.setCache(false),
				new KeyValue(dimmer.opacityProperty(), 1, Interpolator.EASE_BOTH)));
		timeline.play();
	}

	// Mécanisme de fermeture
	private static void hideModal() {
		dimmer.setCache(false);
		dimmer.setVisible(false);
		dimmer.getChildren().clear();
		SolteVia.getApp().getMainView().getChildren().remove(dimmer);
		// Every close clears the lock, so each new modal that must stay open has to lock again.
		locked = false;
	}

	public static void hideModal(boolean animated) {
		// The cache stays on during the fade-out. The private hideModal turns it off once the fade
		// ends.
		dimmer.setCache(true);

		if (animated) {
			// Fades to transparent over 0.3 s, then removes the dimmer and its content.
			hideTimeline = new Timeline(new KeyFrame(Duration.seconds(0.3),
					e -> hideModal(),
					new KeyValue(dimmer.opacityProperty(), 0, Interpolator.EASE_BOTH)));
			hideTimeline.play();
		} else {
			hideModal();
		}
	}
}
