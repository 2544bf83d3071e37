package com.soltevia.controllers;

import com.google.common.base.Strings;
import com.soltevia.SolteVia;
import com.soltevia.core.gameinfo.GameInfoUrl;
import com.soltevia.core.gameinfo.GameInfoUrls;
import com.soltevia.utils.XConfig;
import com.soltevia.utils.XLocale;
import com.soltevia.utils.XLogger;
import com.soltevia.utils.XStore;
import com.soltevia.utils.XUtils;
import com.soltevia.views.components.popup.Popup;
import com.soltevia.views.main.MainEvent;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

/**
 * Controller of the options popup. It copies the config into the form, writes changed values back
 * on save, and fires reload or language events when needed.
 */
public class OptionsPopupController implements Initializable {

    /** The games folder path text field. */
    @FXML private TextField gamesFolderPathTextField;
    /** the ABGX360 path text field. */
    @FXML private TextField abgxPathTextField;
    /** The ABGX360 options text field. */
    @FXML private TextField abgxOptionsTextField;
    /** The info label. */
    @FXML private Label appInfoLabel;
    /** The language combo box. */
    @FXML private ComboBox<String> languageComboBox;
    /** The default front cover source combo box. */
    @FXML private ComboBox<String> defaultFrontCoverSourceComboBox;
    /** The cache checkbox. */
    @FXML private CheckBox cacheCheckbox;
    /** The clear cache button. */
    @FXML private Button clearButton;
    
    /** The PayPal button. */
    @FXML private ImageView paypalImageView;
    /** The DVDStyler button. */
    @FXML private ImageView dvdstylerImageView;
    /** The Bitbucket button. */
    @FXML private ImageView bitbucketImageView;

    /** The config. */
    private XConfig config;
    /** The store. */
    private XStore store;
    /** The locale. */
    private XLocale locale;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        config = SolteVia.getApp().getConfig();
        store = SolteVia.getApp().getStore();
        locale = SolteVia.getApp().getLocale();

        paypalImageView.setCursor(Cursor.HAND);
        dvdstylerImageView.setCursor(Cursor.HAND);
        bitbucketImageView.setCursor(Cursor.HAND);

        // Sets the cache checkbox label and the clear button state from the store's current cached
        // count.
        refreshStoreInfo();

        gamesFolderPathTextField.setText(config.gamesFolderPath);
        abgxPathTextField.setText(config.abgxPath);
        abgxOptionsTextField.setText(config.abgxOptions);
        appInfoLabel.setText("Appmaker @\u00a02013-2014 (version 1.7.1)");
        defaultFrontCoverSourceComboBox.getItems().clear();
        // The combo items are built in the order of frontCoverUrls, so the selected index and
        // config.frontCoverSource refer to the same list.
        for (GameInfoUrl frontCoverUrl : GameInfoUrls.frontCoverUrls) {
            defaultFrontCoverSourceComboBox.getItems().add(frontCoverUrl.source);
        }
        defaultFrontCoverSourceComboBox.getSelectionModel().select(config.frontCoverSource);
        cacheCheckbox.setSelected(config.showCache);

        languageComboBox.getItems().clear();
        languageComboBox.getItems().addAll(locale.getLanguages().values());
        // The languages map runs from key to display name. The combo holds display names only.
        languageComboBox.setValue(locale.getLanguages().get(config.language));

        validateForm();
    }

    /**
     * Consumes mouse clicks on the popup.
     *
     * @param e the mouse event
     */
    @FXML
    private void onMouseClicked(MouseEvent e) {
        // Consuming the click stops it from propagating past the popup.
        e.consume();
    }

    /**
     * Hide and close the modal on cancel button action.
     *
     * @param e the action event
     */
    @FXML
    private void onCancelButtonAction(ActionEvent e) {
        Popup.hideModal(true);
    }

    /**
     * Save the config and hide modal on save button action.
     *
     * @param e the action event
     */
    @FXML
    private void onSaveButtonAction(ActionEvent e) {
        boolean reloadDataNeeded = false;
        if (Strings.isNullOrEmpty(gamesFolderPathTextField.getText())) {
            reloadDataNeeded = true;
        } else if (!gamesFolderPathTextField.getText().equals(config.gamesFolderPath)) {
            config.gamesFolderPath = gamesFolderPathTextField.getText();
            reloadDataNeeded = true;
        }
        // The abgx path is replaced only when the new value is present and differs.
        // Changing it never triggers a reload.
        if (!Strings.isNullOrEmpty(abgxPathTextField.getText()) && (!abgxPathTextField.getText().equals(config.abgxPath))) {
            config.abgxPath = abgxPathTextField.getText();
        }

        if (config.showCache != cacheCheckbox.isSelected()) {
            config.showCache = cacheCheckbox.isSelected();
            reloadDataNeeded = true;
        }

        // Reverse lookup from display name to key. LANGUAGE_CHANGED fires immediately, before the
        // config is saved.
        for (Map.Entry<String, String> entry : locale.getLanguages().entrySet()) {
            if (entry.getValue().equals(languageComboBox.getValue())) {
                if (!config.language.equals(entry.getKey())) {
                    config.language = entry.getKey();
                    SolteVia.getApp().getMainView().fireEvent(new MainEvent(MainEvent.LANGUAGE_CHANGED));
                }
                break;
            }
        }

        config.abgxOptions = abgxOptionsTextField.getText();
        // Stores an index into the list built in initialize. The value is -1 when nothing is
        // selected.
        config.frontCoverSource = defaultFrontCoverSourceComboBox.getSelectionModel().getSelectedIndex();

        if (reloadDataNeeded) {
            // The reload is queued with runLater, so it runs after saveToFile and hideModal have
            // completed.
            fireReloadData();   
        }

        config.saveToFile();
        Popup.hideModal(false);
    }

    /**
     * Shows the open directory dialog.
     *
     * @param e the action event
     */
    @FXML
    private void onGamesFolderPathAction(ActionEvent e) {
        File selectedDirectory = new DirectoryChooser().showDialog(SolteVia.getApp().getStage());
        if (selectedDirectory != null) {
            // Only a folder named exactly "games" is accepted. Any other folder is logged and
            // leaves the field unchanged.
            if (selectedDirectory.getName().equals("games")) {
                gamesFolderPathTextField.setText(selectedDirectory.getAbsolutePath());
            } else {
                XLogger.error(new Exception(String.format("Expected folder 'games', received '%s'", selectedDirectory.getName())));
            }
            validateForm();
        }
    }

    /**
     * Shows the open file dialog.
     *
     * @param e the action event
     */
    @FXML
    private void onAbgxPathAction(ActionEvent e) {
        FileChooser fileChooser = new FileChooser();
        if (XUtils.isWindows()) {
            // The exe filter applies only on Windows. Elsewhere the dialog lists any file, and the
            // name check below decides.
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("abgx360.exe", "*.exe"));
        }
        File selectedFile = fileChooser.showOpenDialog(SolteVia.getApp().getStage());
        if (selectedFile != null) {
            if (selectedFile.getName().contains("abgx360")) {
                abgxPathTextField.setText(selectedFile.getAbsolutePath());
                validateForm();
            } else {
                XLogger.error(new Exception(String.format("Expected file 'abgx360' or 'abgx360.exe', received '%s'", selectedFile.getName())));
            }
        }
    }

    /**
     * Removes the cached games on clear button action.
     *
     * @param e the action event
     */
    @FXML
    private void onClearCacheAction(ActionEvent e) {
        // Setting the property to false first ensures that setting it back to true is a real
        // change, so listeners are notified even if it was already true.
        store.dataChangedProperty.set(false);
        store.removeCachedGames();
        refreshStoreInfo();
        store.dataChangedProperty.set(true);
    }

    /**
     * Visit DVDStyler website on mouse clicked.
     *
     * @param e the mouse event
     */
    @FXML
    private void onDVDStylerMouseClicked(MouseEvent e) {
        SolteVia.getApp().getHostServices().showDocument("http://www.dvdstyler.org/");
    }

    /**
     * Visit PayPal website on mouse clicked.
     *
     * @param e the mouse event
     */
    @FXML
    private void onPayPalMouseClicked(MouseEvent e) {
        SolteVia.getApp().getHostServices().showDocument("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=PAYPAL_BUTTON_ID");
    }

    /**
     * Visit the source code page on mouse clicked.
     *
     * @param e the mouse event
     */
    @FXML
    private void onBitbucketMouseClicked(MouseEvent e) {
        SolteVia.getApp().getHostServices().showDocument("https://repo.example/appmaker/soltevia");
    }

    /**
     * Validate the form. Will indicate invalid path, and disable ABGX options field if ABGX is not setup properly.
     */
    private void validateForm() {
        XUtils.validateTextFieldPath(gamesFolderPathTextField);
        boolean isAbgxPathValid = XUtils.validateTextFieldPath(abgxPathTextField);
        // An invalid abgx path dims the options field and makes it disabled and read-only.
        abgxOptionsTextField.setOpacity(isAbgxPathValid ? 1 : 0.15);
        abgxOptionsTextField.setDisable(!isAbgxPathValid);
        abgxOptionsTextField.setEditable(isAbgxPathValid);
    }

    /**
     * Refresh cache info.
     */
    private void refreshStoreInfo() {
        int cachedCount = store.getCachedGameCount();
        // A count of 3 gives "(3 " followed by the localized entities word and ")".
        String cachedCountString = "(" + cachedCount + " " + locale.getString("options.entities") + ")";
        cacheCheckbox.setText(locale.getString("options.showCached") + " " + cachedCountString);
        // With nothing cached, there is nothing to clear.
        clearButton.setDisable(cachedCount == 0);
    }

    /**
     * Fire a reload data event.
     */
    private void fireReloadData() {
        Platform.runLater(() -> {
            MainEvent event = new MainEvent(MainEvent.RELOAD_DATA);
            // false means no web info update. The value must be a Boolean because the main view
            // casts it.
            event.object = false;
            SolteVia.getApp().getMainView().fireEvent(event);
        });
    }
}
