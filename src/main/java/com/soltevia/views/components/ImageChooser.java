/*
 * Shows one game image with a small choice box of image sources and a refresh button over it.
 * Choosing a URL source substitutes %titleid% with gameTitleId and downloads the picture in an
 * ImageLoader worker; the last entry, appended by setItems, opens a file dialog for a local jpg or
 * png instead. rawImage holds the bytes shown, source holds the index of the source they came
 * from, and defaultRawImage is the fallback for null input and failed downloads. select() moves
 * the choice box without starting a load by marking the index in forceSelectedIndex for the
 * listener to skip.
 */
package com.soltevia.views.components;

import com.google.common.io.Files;
import com.soltevia.SolteVia;
import com.soltevia.core.gameinfo.GameInfoUrl;
import com.soltevia.core.shared.ImageLoader;
import com.soltevia.utils.XLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;

public class ImageChooser extends Pane {
  /**
   * A progress of -1 makes this an indeterminate spinner, shown only during a download or file
   * read.
   */
  private final ProgressIndicator progressIndicator = new ProgressIndicator(-1);

  private final ChoiceBox<GameInfoUrl> choiceBox = new ChoiceBox<GameInfoUrl>();

  private final ImageView imageView = new ImageView();

  private final HBox imageBox = new HBox(imageView);

  private final Button refreshButton = new Button();

  /**
   * Index set by select() so the listener ignores the change that call causes; -1 means no pending
   * mark.
   */
  private int forceSelectedIndex = -1;

  /**
   * Must be set before a URL source is chosen, since it replaces %titleid% in the source URL.
   */
  public String gameTitleId;

  /**
   * Index of the source last applied; the choice box returns to it when a custom file pick is
   * cancelled or fails.
   */
  private int source;

  private byte[] rawImage;

  /**
   * Shown by setImage(null) and by downloads that do not succeed; it must be set before either
   * happens, since a null array cannot be wrapped in a ByteArrayInputStream.
   */
  private byte[] defaultRawImage;

  /**
   * The last download started. A new one cancels it, so an earlier picture cannot replace it.
   */
  private ImageLoader loader;

  public int getSource() {
    return source;
  }

  public byte[] getRawImage() {
    // rawImage is null while a download is running, and so is the result.
    return (rawImage != null) ? rawImage.clone() : null;
  }

  public void setDefaultRawImage(byte[] rawImage) {
    // Copied so later changes to the caller's array do not alter the fallback.
    defaultRawImage = rawImage.clone();
  }

  public ImageChooser() {
    getStyleClass().add("image-chooser");

    progressIndicator.setPrefHeight(46);
    progressIndicator.setPrefWidth(46);
    progressIndicator.setVisible(false);
    getChildren().add(progressIndicator);

    imageView.setCache(true);
    imageView.setPreserveRatio(true);
    imageView.setSmooth(true);
    imageBox.setAlignment(Pos.CENTER);
    getChildren().add(imageBox);

    // Choice box sits at x=3 and is 18 px wide, so the refresh button goes at 3 + 18 + 2 = 23.
    choiceBox.setPrefSize(18, 18);
    choiceBox.setMinSize(18, 18);
    choiceBox.setLayoutX(3);
    choiceBox
        .getSelectionModel()
        .selectedItemProperty()
        .addListener(weakChoiceBoxSelectedItemChangedListener);
    getChildren().add(choiceBox);

    refreshButton.setPrefWidth(21);
    refreshButton.setMinWidth(20);
    refreshButton.setLayoutX(choiceBox.getLayoutX() + choiceBox.getPrefWidth() + 2);
    refreshButton.setOnAction(
        e -> {
          GameInfoUrl gameInfoUrl = choiceBox.getSelectionModel().getSelectedItem();
          // Reloads the currently selected source and does nothing when no entry is selected.
          if (gameInfoUrl != null)
            loadImageFromUrl(gameInfoUrl.url.replace("%titleid%", gameTitleId));
        });
    getChildren().add(refreshButton);
  }

  public void select(int index) {
    // Records the programmatic index in source and marks it so the listener skips this change
    // instead of loading.
    forceSelectedIndex = index;
    source = index;
    choiceBox.getSelectionModel().select(index);
    // Selecting the index already selected fires no change, so the mark would skip the next pick.
    forceSelectedIndex = -1;
  }

  public void setEditable(boolean value) {
    choiceBox.setVisible(value);
    refreshButton.setVisible(value);
  }

  public void setImage(byte[] value) {
    // Null input shows the default image.
    if (value == null) rawImage = defaultRawImage;
    else rawImage = value.clone();
    imageView.setImage(new Image(new ByteArrayInputStream(rawImage)));
  }

  public void setItems(List<GameInfoUrl> items) {
    ObservableList<GameInfoUrl> list = FXCollections.observableArrayList(items);
    // The localized custom entry is always appended last, and the listener treats the last index
    // as the local file option.
    list.add(new GameInfoUrl(SolteVia.getApp().getLocale().getString("imagechooser.custom"), null));
    choiceBox.setItems(list);
  }

  private void loadImageFromUrl(String url) {
    // The previous download is cancelled so an earlier picture cannot arrive after this one.
    if (loader != null) loader.cancel();
    loader = new ImageLoader(url);
    loader
        .stateProperty()
        .addListener(
            (ObservableValue<? extends Worker.State> ov,
                Worker.State oldValue,
                Worker.State newValue) -> {
              if (newValue == Worker.State.RUNNING) {
                // rawImage is cleared while downloading, so getRawImage returns null until the
                // download settles.
                rawImage = null;
                imageView.setImage(null);
                progressIndicator.setVisible(true);
              } else if (newValue == Worker.State.SUCCEEDED && loader.getValue() != null) {
                rawImage = loader.getValue();
                imageView.setImage(new Image(new ByteArrayInputStream(rawImage)));
                progressIndicator.setVisible(false);
              } else {
                rawImage = defaultRawImage;
                imageView.setImage(new Image(new ByteArrayInputStream(rawImage)));
                progressIndicator.setVisible(false);
              }
            });

    loader.start();
  }

  private final ChangeListener<GameInfoUrl> choiceBoxSelectedItemChangedListener =
      (ObservableValue<? extends GameInfoUrl> ov, GameInfoUrl oldValue, GameInfoUrl newValue) -> {
        // Compared with the index marked by select() to tell programmatic changes from user picks.
        int selectedIndex = choiceBox.getSelectionModel().getSelectedIndex();

        if (forceSelectedIndex == selectedIndex) {
          forceSelectedIndex = -1;
          return;
        } else if (newValue == null) {
          // A null item means the selection was cleared, so there is nothing to load.
          return;
        } else if (selectedIndex == choiceBox.getItems().size() - 1) {
          // Last entry is the custom image: pick a local file
          FileChooser fileChooser = new FileChooser();
          fileChooser
              .getExtensionFilters()
              .add(new FileChooser.ExtensionFilter("IMAGE files", "*.jpg", "*.png"));
          // Owned by the application stage, so this blocks until the user picks or cancels.
          File selectedFile = fileChooser.showOpenDialog(SolteVia.getApp().getStage());
          if (selectedFile != null) {
            try {
              progressIndicator.setVisible(true);
              rawImage = Files.toByteArray(selectedFile);
              imageView.setImage(new Image(new ByteArrayInputStream(rawImage)));
              progressIndicator.setVisible(false);
              source = selectedIndex;
            } catch (IOException ex) {
              XLogger.error(ex);
              progressIndicator.setVisible(false);
              // Returns the choice box to the previous source, marked so it does not trigger
              // another load.
              select(source);
            }
          } else {
            select(source);
          }
          return;
        } else {
          // Any other entry is a URL source, loaded with gameTitleId substituted.
          source = selectedIndex;
          loadImageFromUrl(newValue.url.replace("%titleid%", gameTitleId));
        }
      };

  /**
   * Field initializers run before the constructor body, so this wrapper already exists when the
   * constructor registers it; the strong field above keeps the wrapped listener alive as long as
   * the chooser.
   */
  private final WeakChangeListener<GameInfoUrl> weakChoiceBoxSelectedItemChangedListener =
      new WeakChangeListener<GameInfoUrl>(choiceBoxSelectedItemChangedListener);

  @Override
  protected void layoutChildren() {
    // Centres the spinner, fills the pane with the image, and places the choice box 4 px above the
    // bottom and the refresh button 2 px past the bottom edge.
    progressIndicator.setLayoutX((getWidth() - progressIndicator.getWidth()) / 2);
    progressIndicator.setLayoutY((getHeight() - progressIndicator.getHeight()) / 2);
    imageBox.setPrefSize(getWidth(), getHeight());
    imageView.setFitHeight(imageBox.getPrefHeight());
    imageView.setFitWidth(imageBox.getPrefWidth());
    super.layoutChildren();
    choiceBox.setLayoutY(getHeight() - choiceBox.getHeight() - 4);
    refreshButton.setLayoutY(getHeight() - refreshButton.getHeight() + 2);
  }
}
