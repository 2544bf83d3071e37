/*
 * Runs the build popup. It fills the form with the saved build options from XConfig, and when the
 * user presses start it runs the build as a JavaFX Task on a daemon background thread. The task
 * first writes the form back to XConfig. It then either generates the DVDStyler project, by
 * copying the current theme and calling DvdStylerHelper, before the follow-up actions, or goes
 * straight to those actions. The follow-up actions either open the project in DVDStyler, or build
 * the ISO, write the XSK file and deploy both to the games folder. While the task runs, the
 * progress label is bound to its message, and the task's lifecycle callbacks lock the controls and
 * move the buttons between the BUILD, REBUILD and DONE states.
 */
package com.soltevia.controllers;

import com.soltevia.SolteVia;
import com.soltevia.core.dvdinfo.DvdMenuReadSectors;
import com.soltevia.utils.XConfig;
import com.soltevia.utils.XLocale;
import com.soltevia.utils.XLogger;
import com.soltevia.utils.XUtils;
import com.soltevia.views.components.popup.Popup;
import com.soltevia.views.dvdmenu.jaxb.DvdStylerHelper;
import com.soltevia.views.dvdmenu.jaxb.XTheme;
import com.soltevia.vo.Game;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.ResourceBundle;
import java.util.zip.DataFormatException;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

public class BuildPopupController implements Initializable {
    private XConfig config;
    private XLocale locale;
    /**
     * Theme whose folder is copied into the build folder and which DvdStylerHelper builds from.
     * Nothing in this class assigns it, so it must be set before start() runs a build that
     * generates the DVDS file.
     */
    public XTheme currentTheme;
    /**
     * Selected games taken from XStore in initialize. Their order pairs with the menu sectors in
     * buildXskFile: entry i goes with sector i.
     */
    private List<Game> selectedGames;

    @FXML
    private Accordion accordion;

    @FXML
    private TextField dvdstylerPathTextField;

    @FXML
    private ProgressIndicator progressIndicator;

    @FXML
    private Label progressLabel;

    @FXML
    private CheckBox buildDvdsCheckbox;

    @FXML
    private CheckBox buildIsoCheckbox;

    @FXML
    private CheckBox buildXskCheckbox;

    @FXML
    private CheckBox deployCheckbox;

    @FXML
    private CheckBox openWithCheckbox;

    @FXML
    private VBox buildContainer;

    @FXML
    private Button startButton;

    @FXML
    private Button cancelButton;

    @FXML
    private Button openFileButton;

    /**
     * Expanding any accordion pane hides the progress widgets and resets the buttons to BUILD. A
     * null value (all panes collapsed, as running() does) is ignored, so a build in progress keeps
     * its progress display.
     */
    private final ChangeListener<TitledPane> accordionExpandedPaneChangedListener = (ov, oldValue, newValue) -> {
        if (newValue != null) {
            progressLabel.setVisible(false);
            progressIndicator.setVisible(false);
            setState(State.BUILD);
        }
    };

    /**
     * The accordion holds only this weak wrapper. The strong listener field above keeps it
     * reachable for as long as the controller is, so the property does not keep a discarded
     * controller alive.
     */
    private final WeakChangeListener<TitledPane> weakAccordionExpandedPaneChangedListener =
            new WeakChangeListener<>(accordionExpandedPaneChangedListener);

    @Override
    public void initialize(final URL location, final ResourceBundle resources) {
        config = SolteVia.getApp().getConfig();
        locale = SolteVia.getApp().getLocale();
        selectedGames = SolteVia.getApp().getStore().getSelectedGames();

        accordion.expandedPaneProperty().addListener(weakAccordionExpandedPaneChangedListener);

        dvdstylerPathTextField.setText(config.dvdstylerPath);
        buildDvdsCheckbox.setSelected(config.buildDvds);
        buildIsoCheckbox.setSelected(config.buildIso);
        buildXskCheckbox.setSelected(config.buildXsk);
        deployCheckbox.setSelected(config.deploy);
        openWithCheckbox.setSelected(config.openWith);

        // With open-with checked, the ISO, XSK and deploy options are not used (see
        // processActions), so their container starts disabled to match.
        buildContainer.setDisable(openWithCheckbox.isSelected());

        setState(State.BUILD);
        // Disables the start button at once if the stored DVDStyler path fails validation.
        validateForm();
    }

    @FXML
    private void onMouseClicked(final MouseEvent e) {
        // Consumed so clicks inside the popup do not reach ancestor nodes.
        e.consume();
    }

    @FXML
    private void onCloseAction(final ActionEvent e) {
        Popup.hideModal(true);
    }

    @FXML
    private void onOpenWithAction(ActionEvent e) {
        buildContainer.setDisable(((CheckBox) e.getTarget()).isSelected());
    }

    @FXML
    private void onCancelButtonAction(final ActionEvent e) {
        Popup.hideModal(true);
    }

    @FXML
    private void onStartButtonAction(final ActionEvent e) {
        start();
    }

    private void start() {
        // A new Task is built on each start press because a JavaFX Task can run only once. Its
        // helper methods run on the background thread, in the order call() chooses.
        Task task = new Task() {
            private void updateProgressMessage(final String message) throws InterruptedException {
                updateMessage(message);

                // Holds each step's message for half a second before the next step starts. An
                // interrupt here fails the task.
                Thread.sleep(500);
            }

            // Copies the current form choices into XConfig and writes them to disk. Later steps
            // read config.dvdstylerPath and so see the path just chosen.
            private void saveForm() {
                config.dvdstylerPath = dvdstylerPathTextField.getText();
                config.buildDvds = buildDvdsCheckbox.isSelected();
                config.buildIso = buildIsoCheckbox.isSelected();
                config.buildXsk = buildXskCheckbox.isSelected();
                config.deploy = deployCheckbox.isSelected();
                config.openWith = openWithCheckbox.isSelected();

                config.saveToFile();
            }

            private void buildXskFile() throws Exception {
                XLogger.info("[BUILDING XSK FILE]");

                // Both streams are closed when the block exits, on failure as well. The XSK file
                // is overwritten on each run.
                try (FileOutputStream fos = new FileOutputStream(XConfig.xskFilePath);
                        DvdMenuReadSectors reader = new DvdMenuReadSectors(XConfig.isoFilePath)) {

                    MessageDigest md = MessageDigest.getInstance("SHA-1");

                    //Get the list of sectors the menu starts from
                    List<byte[]> sectors = reader.fillListWithMenuSectors();

                    // Writes one 24-byte record per menu sector: the first 4 bytes of the sector
                    // entry, then the 20-byte SHA-1 of game i's path. Three sectors give a 72-byte
                    // file. Each sector needs a matching selected game; otherwise get(i) throws an
                    // IndexOutOfBoundsException, which failed() reports with
                    // build.errorOutOfBound.
                    for (int i = 0; i < sectors.size(); i++) {
                        // calculate the hash for the game with this digest
                        String gamePath = selectedGames.get(i).getFilePathFromGamesFolder();

                        md.update(gamePath.getBytes("UTF-8"));

                        // digest() also resets md, so each hash covers only this game's UTF-8 path
                        // and not the paths hashed before it.
                        byte[] sha1hash = md.digest();

                        // write the sector info
                        fos.write(sectors.get(i), 0, 4);

                        // write the digest info
                        fos.write(sha1hash, 0, sha1hash.length);
                    }

                    fos.flush();
                }
            }

            // Carries an exception out of the nested task so it can be rethrown on this task's
            // thread. It stays null when DvdStylerHelper.build returns normally.
            private Exception buildDvdsFileException = null;
            private void buildDvdsFile() throws Exception {
                XLogger.info("[BUILDING DVDS FILE]");

                // Project generation runs in a second Task handed to XUtils.runAndWait. Only
                // IndexOutOfBoundsException and DataFormatException are caught there and stored.
                XUtils.runAndWait(new Task() {
                    @Override
                    protected Object call() throws Exception {
                        try {
                            DvdStylerHelper dvdStylerHelper = new DvdStylerHelper();
                            dvdStylerHelper.build(currentTheme, selectedGames);
                            return true;
                        } catch (IndexOutOfBoundsException | DataFormatException ex) {
                            buildDvdsFileException = ex;
                            return false;
                        }
                    }
                });

                // The follow-up actions run only after the DVDS file is built. A stored exception
                // is rethrown so that failed() picks the matching error message and the DONE
                // state.
                if (buildDvdsFileException == null) {
                    processActions();
                } else {
                    throw buildDvdsFileException;
                }
            }

            private void buildIsoFile() throws IOException {
                XLogger.info("[BUILDING ISO FILE]");

                // Where DVDStyler reads its preferences, chosen per OS. The bundled DVDStyler.ini
                // is written there before DVDStyler is started.
                String dvdStylerPrefFilePath = "";
                if (XUtils.isMac()) {
                    dvdStylerPrefFilePath = System.getProperty("user.home") + "/Library/Preferences/DVDStyler Preferences";
                } else if (XUtils.isWindows()) {
                    // The whole path is lowercased, then the executable name is swapped for an ini
                    // one folder up. For example, C:\Apps\DVDStyler\bin\DVDStyler.exe becomes
                    // c:\apps\dvdstyler\bin\..\DVDStyler.ini.
                    dvdStylerPrefFilePath = config.dvdstylerPath.toLowerCase().replace("dvdstyler.exe", "..\\DVDStyler.ini");
                } else {
                    dvdStylerPrefFilePath = System.getProperty("user.home") + "/.dvdstyler";
                }

                XLogger.info("--> copying DVDStyler preferences file to " + dvdStylerPrefFilePath);
                InputStream inputStream = SolteVia.class.getResourceAsStream("/com/soltevia/assets/DVDStyler.ini");
                XUtils.saveStreamToDirectory(inputStream, dvdStylerPrefFilePath);

                String dvdsFilePath = new File(XConfig.dvdsFilePath).getAbsolutePath();
                // Runs DVDStyler with -s and -e on the absolute DVDS path. The exit value is only
                // logged, so a nonzero exit does not fail the task.
                int exitVal = XUtils.startProcessBuilder(new ProcessBuilder(config.dvdstylerPath, "-s", "-e", dvdsFilePath));
                XLogger.debug(String.format("--> [DVDStyler] Exited with value %d", exitVal));
            }

            private void openDvdsFile() throws IOException {
                XLogger.info("[OPENING DVDS FILE WITH DVDSTYLER]");
                String dvdsFilePath = new File(XConfig.dvdsFilePath).getAbsolutePath();
                // Same launch as in buildIsoFile, but without -s and without writing the
                // preferences file first.
                int exitVal = XUtils.startProcessBuilder(new ProcessBuilder(config.dvdstylerPath, "-e", dvdsFilePath));
                XLogger.debug(String.format("--> [DVDStyler] Exited with value %d", exitVal));
            }

            private void copyResourcesToBuildFolder() throws IOException {
                XLogger.info("[COPYING RESOURCES TO BUILD FOLDER]");
                // Clearing the folder first means it holds only the current theme's files, with
                // nothing left over from an earlier build.
                XUtils.deleteDirIfExists(XConfig.buildFolderPath);
                XUtils.copyDir(currentTheme.getFolderPath(), XConfig.buildFolderPath);
            }

            // Copies the built ISO and the XSK file into the configured games folder, under
            // XConfig.xsoFileName and XConfig.xskFileName.
            private void deployToGamesFolder() {
                XLogger.info("[DEPLOYING XSO & XSK TO GAMES FOLDER]");
                XUtils.copyFile(XConfig.isoFilePath, new File(config.gamesFolderPath, XConfig.xsoFileName).getAbsolutePath());
                XUtils.copyFile(XConfig.xskFilePath, new File(config.gamesFolderPath, XConfig.xskFileName).getAbsolutePath());
            }

            // Open-with replaces every other action. Otherwise ISO, XSK and deploy run in that
            // order, each only when its box is checked, so when both are selected the XSK step
            // reads the ISO built in this same run.
            private void processActions() throws Exception {
                if (openWithCheckbox.isSelected()) {
                    updateProgressMessage(locale.getString("build.openingWith"));
                    openDvdsFile();
                } else {
                    if (buildIsoCheckbox.isSelected()) {
                        updateProgressMessage(locale.getString("build.buildingIsoFile"));
                        buildIsoFile();
                    }

                    if (buildXskCheckbox.isSelected()) {
                        updateProgressMessage(locale.getString("build.buildingXskFile"));
                        buildXskFile();
                    }

                    if (deployCheckbox.isSelected()) {
                        updateProgressMessage(locale.getString("build.deploying"));
                        deployToGamesFolder();
                    }
                }
            }

            @Override
            protected Object call() throws Exception {
                updateProgressMessage(locale.getString("build.saving"));
                saveForm();

                // When open-with or build-DVDs is checked, the copy and generate steps run, and
                // buildDvdsFile then calls processActions itself. With neither box checked,
                // processActions works on the build output already on disk.
                if (openWithCheckbox.isSelected() || buildDvdsCheckbox.isSelected()) {
                    updateProgressMessage(locale.getString("build.copying"));
                    copyResourcesToBuildFolder();

                    updateProgressMessage(locale.getString("build.buildingDvdsFile"));
                    buildDvdsFile();
                } else {
                    processActions();
                }

                return null;
            }

            // Maps the failure to a UI state. DataFormatException and IndexOutOfBoundsException
            // end in DONE with the start button hidden; anything else ends in REBUILD so the user
            // can retry.
            public void failed(final Throwable ex) {
                if (ex instanceof DataFormatException) {
                    updateMessage(locale.getString("build.error"));
                    BuildPopupController.this.setState(BuildPopupController.State.DONE);
                } else if (ex instanceof IndexOutOfBoundsException) {
                    updateMessage(locale.getString("build.errorOutOfBound"));
                    BuildPopupController.this.setState(BuildPopupController.State.DONE);
                } else {
                    updateMessage(locale.getString("build.safeError"));
                    BuildPopupController.this.setState(BuildPopupController.State.REBUILD);
                }
                XLogger.error(ex);

                // The label is unbound after the message is set, so it keeps showing that text.
                Platform.runLater(() -> {
                    progressLabel.textProperty().unbind();
                    progressIndicator.setVisible(false);
                    setLocked(false);
                });
            }

            // The Task hook takes no argument, so this passes the stored exception to the overload
            // above.
            @Override
            protected void failed() {
                super.failed();
                failed(getException());
            }

            @Override
            protected void running() {
                super.running();
                Platform.runLater(() -> {
                    setLocked(true);
                    // Collapsing the accordion hides the form during the build. The expanded-pane
                    // listener ignores this null value.
                    accordion.setExpandedPane(null);
                    // The label follows each updateMessage from the background steps until
                    // succeeded or failed unbinds it.
                    progressLabel.textProperty().bind(messageProperty());
                    progressLabel.setVisible(true);
                    progressIndicator.setVisible(true);
                });
            }

            @Override
            protected void succeeded() {
                super.succeeded();
                updateMessage(locale.getString("build.done"));
                // DONE hides the start button and relabels cancel as OK.
                BuildPopupController.this.setState(BuildPopupController.State.DONE);

                Platform.runLater(() -> {
                    progressLabel.textProperty().unbind();
                    progressIndicator.setVisible(false);
                    setLocked(false);
                });
            }
        };

        // Nothing runs when the DVDStyler path is invalid. The daemon flag keeps the build thread
        // from holding the JVM open after the window closes.
        if (validateForm()) {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            thread.start();
        }
    }

    @FXML
    private void onDVDStylerPathAction(ActionEvent e) {
        FileChooser fileChooser = new FileChooser();

        // On macOS the user picks the .app bundle and the executable inside it is used. Windows
        // filters to .exe files, and other systems get no filter.
        if (XUtils.isMac()) {
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("DVDStyler.app", "*.app"));
        } else if (XUtils.isWindows()) {
            fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("DVDStyler.exe", "*.exe"));
        }

        File selectedFile = fileChooser.showOpenDialog(SolteVia.getApp().getStage());

        if (selectedFile != null) {
            // For example, /Applications/DVDStyler.app becomes
            // /Applications/DVDStyler.app/Contents/MacOS/DVDStyler. If that file does not exist,
            // the text field keeps its old value.
            if (XUtils.isMac()) {
                File file = new File(selectedFile.getAbsolutePath() + "/Contents/MacOS/DVDStyler");
                if (file.exists()) {
                    dvdstylerPathTextField.setText(file.getAbsolutePath());
                }
            } else {
                dvdstylerPathTextField.setText(selectedFile.getAbsolutePath());
            }
            validateForm();
        }
    }

    /**
     * BUILD and REBUILD differ only in the start button's label. DONE hides the start button and
     * leaves only OK.
     */
    public enum State {
        BUILD, REBUILD, DONE
    }

    private void setState(final State value) {
        switch (value) {
            case BUILD: {
                startButton.setText(locale.getString("build.build"));
                cancelButton.setText(locale.getString("app.cancel"));
                break;
            }
            case REBUILD: {
                startButton.setText(locale.getString("build.rebuild"));
                cancelButton.setText(locale.getString("app.cancel"));
                break;
            }
            case DONE: {
                cancelButton.setText(locale.getString("build.ok"));
                break;
            }
        }
        startButton.setVisible(value != State.DONE);
    }

    /**
     * Disables the popup's controls, and Popup itself, while a build runs.
     */
    private void setLocked(final boolean value) {
        startButton.setDisable(value);
        cancelButton.setDisable(value);
        accordion.setDisable(value);
        openFileButton.setDisable(value);
        Popup.setLocked(value);
    }

    /**
     * Enables start only when XUtils.validateTextFieldPath accepts the DVDStyler path field, and
     * returns that result so start() can decide whether to run.
     */
    private boolean validateForm() {
        boolean formIsValid = XUtils.validateTextFieldPath(dvdstylerPathTextField);

        startButton.setDisable(!formIsValid);

        return formIsValid;
    }
}
