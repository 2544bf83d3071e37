/*
 * Makes an image draggable by showing a floating copy of it that follows the cursor. Pressing
 * makes the item pass mouse events through; drag detection snapshots it into a second image view
 * added to the main view and starts a full press-drag-release gesture; each drag motion recentres
 * that copy on the cursor; release removes the copy and restores the cursor and mouse handling.
 * The type field only tags the item's role and is set by callers.
 */
package com.soltevia.views.dvdmenu;

import com.soltevia.SolteVia;

import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;

public class PanelItem extends ImageView {
	
	public static enum PanelItemType {NEXT, PREVIOUS, BACK, GAME, GAME_IMAGE, TEXT}
	
	private boolean isDragging;
	private PanelItemType type;
	private final ImageView dragImageView;

	/**
	 * Retourne le type de l'élément.
	 * @return le type de l'élément
	 */
	public PanelItemType getType() {
		return type;
	}

	/**
	 * Définit le type de l'élément.
	 * @param value valeur
	 */
	public void setType(final PanelItemType value) {
		this.type = value;
	}
	
	public PanelItem() {
		// Initialisation d'une image de dragging
		dragImageView = new ImageView();
		
		// Mécanisme de Drag and Drop
		setOnDragDetected(e -> {
			SnapshotParameters snapParams = new SnapshotParameters();
			snapParams.setFill(Color.TRANSPARENT);
			dragImageView.setImage(snapshot(snapParams, null));
			dragImageView.setVisible(false);
			SolteVia.getApp().getMainView().getChildren().add(dragImageView);
			// A full drag sends mouse-drag events to the nodes under the cursor, which the
			// mouse-transparent item and copy do not block.
			startFullDrag();
			isDragging = true;
			
			e.consume();
		});

		setOnMouseDragged(e -> {
			if (isDragging) {
				relocateDragImageView(e);
				e.consume();
				dragImageView.setVisible(true);
			}
		});

		setOnMousePressed(e -> {
			// L'élément et son image de dragging laissent passer la souris aux éléments situés dessous
			dragImageView.setMouseTransparent(true);
			setMouseTransparent(true);
			setCursor(Cursor.CLOSED_HAND);
			
			e.consume();
		});
		
		setOnMouseEntered(e -> {
			setCursor(Cursor.HAND);
			e.consume();
		});
		
		setOnMouseReleased(e -> {			
			dragImageView.setMouseTransparent(false);
			setMouseTransparent(false);
			setCursor(Cursor.DEFAULT);			
			SolteVia.getApp().getMainView().getChildren().remove(dragImageView);
			isDragging = false;
			
			e.consume();
		});
	}
	
	private void relocateDragImageView(MouseEvent e) {
		Point2D eventPoint = new Point2D(e.getSceneX(), e.getSceneY());
		Point2D localPoint = SolteVia.getApp().getMainView().sceneToLocal(eventPoint);
		Bounds dragImageViewBounds = dragImageView.getBoundsInLocal();
		// Offsets by half the snapshot's size; a 100 by 40 copy at local point (300, 200) gets
		// translate (250, 180).
		dragImageView.setTranslateX((int) (localPoint.getX() - dragImageViewBounds.getWidth() / 2));
		dragImageView.setTranslateY((int) (localPoint.getY() - dragImageViewBounds.getHeight() / 2));
	}
}
