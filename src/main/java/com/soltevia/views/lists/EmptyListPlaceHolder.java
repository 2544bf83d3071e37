/*
 * Builds the centered placeholder that a game list shows when it has nothing to display. It stacks
 * a faint 96-pixel image above a localized label, and 60 pixels of bottom padding lift the pair
 * above true center.
 */
package com.soltevia.views.lists;

import com.soltevia.SolteVia;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class EmptyListPlaceHolder extends VBox {

    public EmptyListPlaceHolder() {
        super();

        setSpacing(4);
        setAlignment(Pos.CENTER);
        setPadding(new Insets(0, 0, 60, 0));

        // Loaded from its URL, so the image loader closes the stream it opens.
        String url = getClass().getResource("/com/soltevia/assets/images/list-no-items.png").toExternalForm();

        // The image is requested at 96 by 96 with its ratio kept and smooth scaling, so it is
        // decoded to fit inside that box.
        ImageView logo = new ImageView(new Image(url, 96, 96, true, true));
        logo.setOpacity(0.08);

        Label label = new Label(SolteVia.getApp().getLocale().getString("app.noItems"));
        label.setStyle("-fx-text-fill: #037d86; -fx-opacity: 0.5; -fx-font-size: 16px");

        getChildren().addAll(logo, label);
    }
}
