/*
 * Drives the game library screen: a flat or thumbnail list of games beside a details pane that
 * shows, edits, saves or deletes the selected game. initialize takes the store, locale and config
 * from the app. It then wires the search box, toggle group, store properties and button filters,
 * builds the list and loads data. Selecting a list item sets currentGameLight and refills the
 * details pane, which also tells the menu bar, through MenuBarEvent, which mode to offer. Edits
 * stay in the controls until save copies them into the Game and the store, or until cancel rereads
 * them from the store.
 */
package com.soltevia.controllers;

import com.google.common.io.ByteStreams;
import com.soltevia.SolteVia;
import com.soltevia.core.gameinfo.GameInfoUrls;
import com.soltevia.utils.XConfig;
import com.soltevia.utils.XLocale;
import com.soltevia.utils.XLogger;
import com.soltevia.utils.XStore;
import com.soltevia.utils.XUtils;
import com.soltevia.views.components.ImageChooser;
import com.soltevia.views.components.searchbox.SearchBox;
import com.soltevia.views.lists.GameList;
import com.soltevia.views.lists.flat.FlatGameList;
import com.soltevia.views.lists.thumb.ThumbGameList;
import com.soltevia.views.main.MainEvent;
import com.soltevia.views.main.menubar.MenuBarEvent;
import com.soltevia.vo.Game;
import com.soltevia.vo.GameLight;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.event.EventType;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class GameLibraryViewController implements Initializable, AbstractViewController {

    /**
     * Order matters: setListType maps ordinal 0 (FLAT) to toggle index 1 and any other ordinal to
     * toggle index 0, so reordering these constants changes which toggle gets selected.
     */
    public enum GameListType {
        FLAT,
        THUMB
    }


    /**
     * Set in initialize from the application object; the other methods rely on initialize having
     * run first.
     */
    private XStore store;
    private XLocale locale;
    private XConfig config;


    /**
     * Starts null, so the first setListType call with a non-null type builds a list; later calls
     * with the same type return early.
     */
    private GameListType currentGameListType;
    private GameList currentGameList;

    /**
     * Follows the list selection through the selection listener and may be null; save, abgx and
     * delete read it directly, so they need a selected game.
     */
    private GameLight currentGameLight;

    /**
     * Read by the mouse event filters on abgxVerifiedButton, which swallow clicks while this is
     * false.
     */
    private boolean editModeEnabled;


    /**
     * setListType replaces the child at index 1, so this box must have at least two children.
     */
    @FXML
    private VBox listBox;
    @FXML
    private SearchBox searchBox;
    @FXML
    private ToggleGroup toggleGroup;
    @FXML
    private Label itemCountLabel;

    @FXML
    private BorderPane gameDetailsPane;
    @FXML
    private ImageChooser bannerImageChooser;
    @FXML
    private ImageChooser frontCoverImageChooser;
    @FXML
    private TextField titleTextField;
    @FXML
    private TextField titleIdTextField;
    @FXML
    private TextField discTextField;
    @FXML
    private TextField dateTextField;
    @FXML
    private TextField genreTextField;
    @FXML
    private TextField filePathTextField;
    @FXML
    private TextField developerTextField;
    @FXML
    private TextField publisherTextField;
    @FXML
    private TextArea overviewTextArea;
    @FXML
    private ToggleButton abgxVerifiedButton;
    /**
     * Emptied and refilled by createRegionIcons each time a game is shown.
     */
    @FXML
    private HBox regionBox;
    /**
     * Shared footer label, written on hover by addFooterTooltip and cleared when the mouse leaves.
     */
    @FXML
    private Label regionTooltip;




    @Override
    public void initialize(URL location, ResourceBundle resources) {
        store = SolteVia.getApp().getStore();
        locale = SolteVia.getApp().getLocale();
        config = SolteVia.getApp().getConfig();

        frontCoverImageChooser.setItems(GameInfoUrls.frontCoverUrls);
        bannerImageChooser.setItems(GameInfoUrls.bannerUrls);

        // Both default images are read fully into byte arrays, and try-with-resources closes the
        // streams; a read failure is only logged, and any setDefaultRawImage call not yet reached
        // is skipped.
        try (InputStream frontCoverStream = getClass().getResourceAsStream("/com/soltevia/assets/images/defaultFrontCover.png");
             InputStream bannerStream = getClass().getResourceAsStream("/com/soltevia/assets/images/defaultBanner.png")) {
            frontCoverImageChooser.setDefaultRawImage(ByteStreams.toByteArray(frontCoverStream));
            bannerImageChooser.setDefaultRawImage(ByteStreams.toByteArray(bannerStream));
        } catch (IOException ex) {
            XLogger.error(ex);
        }

        // Search results replace the list items; on null the error is shown, the list gets null
        // and the count shows 0, and selecting index 0 lets the selection listener refresh the
        // details pane.
        searchBox.searchEvent(event -> {
            List<GameLight> filteredGames = store.findGamesWithPattern(event.getPattern());
            if (filteredGames == null) searchBox.showError(locale.getString("app.noMatches"));
            updateCurrentGameListItems(filteredGames);
            currentGameList.setSelectedIndex(0);
        });


        // Registered through the weak wrapper; the lambda stays reachable through its final field
        // for as long as this controller is reachable.
        toggleGroup.selectedToggleProperty().addListener(weakToggleGroupSelectedChangedListener);


        addFooterTooltip(abgxVerifiedButton, "ABGX verified");
        // disable abgxVerifiedButton in not edit mode but still show state
        EventHandler eventHandler = e -> { if (!editModeEnabled) e.consume(); };
        // Filters run before the button's own handlers, so consuming press, release and click
        // outside edit mode keeps the toggle from changing while it still shows its state.
        abgxVerifiedButton.addEventFilter(MouseEvent.MOUSE_CLICKED, eventHandler);
        abgxVerifiedButton.addEventFilter(MouseEvent.MOUSE_PRESSED, eventHandler);
        abgxVerifiedButton.addEventFilter(MouseEvent.MOUSE_RELEASED, eventHandler);







        // when store data change
        store.dataChangedProperty.addListener(weakStoreDataChangedListener);
        // clear game list
        store.clearProperty.addListener(weakStoreClearChangedListener);


        // The list must exist before reloadData fills it; setEditModeEnable(false) also hides the
        // verified button unless it is selected.
        setListType(config.libraryViewType);
        setEditModeEnable(false);
        reloadData();
    }





    @FXML
    private void onRefreshMouseClicked(MouseEvent e) {
        // Reloading is handed to the main view, with true carried in event.object, rather than
        // calling reloadData here.
        MainEvent event = new MainEvent(MainEvent.RELOAD_DATA);
        event.object = true;
        SolteVia.getApp().getMainView().fireEvent(event);
    }

    @FXML
    private void onFlatListMouseClicked(MouseEvent e) {
        setListType(GameListType.FLAT);
    }


    @FXML
    private void onThumbListMouseClicked(MouseEvent e) {
        setListType(GameListType.THUMB);
    }


    @Override
    public void cancel() {
        // Throws away unsaved edits by rereading every field from the store for the current game,
        // then locks the controls.
        initDetailsView();
        setEditModeEnable(false);
    }


    @Override
    public void save() {
        // Only the editable fields are copied back; title id, disc and file path are for display.
        // If the store has no game for this iso id, nothing is written but edit mode is still
        // left. After saving, every list item with the same game id is updated so the list shows
        // the new values without a reload.
        Game game = store.getGame(currentGameLight.getIsoId());

        if (game != null) {

            // set fields
            game.setRawBanner(bannerImageChooser.getRawImage());
            game.setBannerSource(bannerImageChooser.getSource());
            game.setRawFrontCover(frontCoverImageChooser.getRawImage());
            game.setFrontCoverSource(frontCoverImageChooser.getSource());
            game.setTitle(titleTextField.getText());
            game.setOriginalReleaseDate(dateTextField.getText());
            game.setGenre(genreTextField.getText());
            game.setDeveloper(developerTextField.getText());
            game.setPublisher(publisherTextField.getText());
            game.setOverview(overviewTextArea.getText());
            game.setAbgxVerified(abgxVerifiedButton.isSelected());


            // save game
            store.saveGame(game);


            // update items currentGameLight
            currentGameList.getItems().stream()
                           .filter(gameLight -> Objects.equals(gameLight.getGameId(), currentGameLight.getGameId()))
                           .forEach(gameLight -> gameLight.update(game));
        }

        setEditModeEnable(false);
    }


    @Override
    public void edit(boolean value) {
        setEditModeEnable(value);
    }


    public void abgx() {
        // Runs on a daemon thread so the UI thread is not blocked and the JVM can still exit; the
        // Task is used as a Runnable and its null result is ignored.
        Thread thread = new Thread(new Task() {
            @Override
            protected Object call() throws Exception {
                XLogger.info("[LOADING ABGX]");

                // Looked up off the UI thread, using whatever game is selected when the task runs.
                Game game = store.getGame(currentGameLight.getIsoId());
                String script;

                // On macOS the path is shell-quoted for the Terminal shell, then escaped to sit
                // inside the AppleScript string literal; -- marks the end of options for the
                // command.
                if (XUtils.isMac()) {
                    // use osascript to open Terminal and run abgx in it
                    script = String.format("tell application \"Terminal\" to do script " +
                                           "\"%s %s -- %s\" in selected tab of the front window",
                                           config.abgxPath,
                                           config.abgxOptions,
                                           appleScriptEscape(shellQuote(game.getFilePath())));
                    // Terminal is opened first so that the script has a front window whose
                    // selected tab it can run in.
                    XUtils.exec("open", "-a", "Terminal");
                    XUtils.exec("osascript", "-e", script);
                }

                else {
                    if (XUtils.isWindows()) {
                        // On Windows the path is wrapped in double quotes instead of shellQuote,
                        // because cmd.exe does not treat single quotes as quoting.
                        script = String.format("%s %s -- \"%s\"",
                                               config.abgxPath,
                                               config.abgxOptions,
                                               game.getFilePath());
                        // The outer cmd /k runs start, which opens a new console running cmd /k
                        // with the script; /k keeps that console open after the command ends.
                        XUtils.exec("cmd.exe", "/k", "start", "cmd.exe", "/k", script);
                    }
                    else if (XUtils.isUnix()) {
                        script = String.format("%s %s -- %s",
                                               config.abgxPath,
                                               config.abgxOptions,
                                               shellQuote(game.getFilePath()));
                        // -hold keeps the xterm window open after the command exits, so its output
                        // stays readable.
                        XUtils.exec("xterm", "-hold", "-e", script);
                    }
                }

                return null;
            }
        });
        thread.setDaemon(true);
        thread.start();
    }


    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen); for example a'b becomes 'a'\''b'. A null value becomes the quoted text null.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }


    /**
     * Backslashes must be doubled before quotes are escaped: a"b becomes a\"b, while the reverse
     * order would give a\\"b.
     */
    private static String appleScriptEscape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }


    public void delete() {
        // delete game
        store.deleteGame(currentGameLight.getIsoId());

        // Reloading refreshes the list from the store and selects its first item, which refills
        // the details pane.
        reloadData();
    }



    private void setEditModeEnable(boolean value) {
        // Stored before the controls change, so the verified-button filters see the new mode at
        // once.
        editModeEnabled = value;

        bannerImageChooser.setEditable(value);
        frontCoverImageChooser.setEditable(value);
        titleTextField.setEditable(value);
        genreTextField.setEditable(value);
        publisherTextField.setEditable(value);
        developerTextField.setEditable(value);
        overviewTextArea.setEditable(value);
        dateTextField.setEditable(value);

        // Leaving edit mode hides the verified button only when it is unselected, and entering
        // edit mode always shows it; leaving while it is selected keeps it visible.
        if (!value && !abgxVerifiedButton.isSelected())
            abgxVerifiedButton.setVisible(false);
        else if (value)
            abgxVerifiedButton.setVisible(true);
    }


    private void initDetailsView() {
        if (currentGameLight != null) {
            Game game = store.getGame(currentGameLight.getIsoId());

            // Each chooser gets the title id, the stored raw image and the recorded source, the
            // same pair that save writes back through getRawImage and getSource.
            bannerImageChooser.gameTitleId = game.getTitleId();
            bannerImageChooser.setImage(game.getRawBanner());
            bannerImageChooser.select(game.getBannerSource());

            frontCoverImageChooser.gameTitleId = game.getTitleId();
            frontCoverImageChooser.setImage(game.getRawFrontCover());
            frontCoverImageChooser.select(game.getFrontCoverSource());

            titleIdTextField.setText(game.getTitleId());
            // Shown as number over count; for example disc 1 of 2 gives 1/2.
            discTextField.setText(game.getDiskNumber() + "/" + game.getDiskCount());
            titleTextField.setText(game.getTitle());
            dateTextField.setText(game.getOriginalReleaseDate());
            genreTextField.setText(game.getGenre());
            developerTextField.setText(game.getDeveloper());
            publisherTextField.setText(game.getPublisher());

            // The queued wrap toggle runs after the setText below, so wrapping is applied again to
            // the new text.
            Platform.runLater(() -> {
                overviewTextArea.setWrapText(false);
                overviewTextArea.setWrapText(true);
            });
            overviewTextArea.setText(game.getOverview());

            // The path relative to the games folder is shown here, while abgx uses the full
            // getFilePath.
            String filePath = game.getFilePathFromGamesFolder();
            filePathTextField.setText(filePath);
            filePathTextField.setTooltip(new Tooltip(filePath + "  "));

            abgxVerifiedButton.setSelected(game.isAbgxVerified());
            // Unverified games hide the button outside edit mode, in line with setEditModeEnable.
            abgxVerifiedButton.setVisible(game.isAbgxVerified());

            createRegionIcons(game.getRegions());


            // Loaded games get full opacity and the edit menu mode; entries that are only cached
            // are dimmed and get the cached mode.
            if (currentGameLight.isLoaded()) {
                setGameDetailsEnabled(true);
                fireEvent(MenuBarEvent.EDIT_GAME_MODE);
            } else {
                setGameDetailsEnabled(false);
                fireEvent(MenuBarEvent.CACHED_GAME_MODE);
            }
        }
        else {
            // With no selection, the pane is dimmed and the menu bar is told that no game actions
            // apply.
            setGameDetailsEnabled(false);
            fireEvent(MenuBarEvent.NO_MODE);
        }
    }


    public void setListType(GameListType type) {
        // Returns early for the same type, so clicking the list button that is already active does
        // not rebuild the list.
        if (currentGameListType == type) return;

        currentGameListType = type;
        // FLAT has ordinal 0 and selects toggle 1; THUMB selects toggle 0.
        toggleGroup.getToggles().get(type.ordinal() == 0 ? 1 : 0).setSelected(true);


        // Items and selection of the old list carry over to the new one; on the first call both
        // stay null.
        List<GameLight> backupItems = null;
        GameLight selectedItem = null;

        if (currentGameList != null) {
            backupItems = currentGameList.getItems();
            selectedItem = currentGameList.getSelectedItem();
        }


        switch (type) {
            case FLAT:
                currentGameList = new FlatGameList();
                break;
            case THUMB:
                currentGameList = new ThumbGameList();
                break;
        }
        // Lets the list take all spare vertical space in listBox.
        VBox.setVgrow(currentGameList, Priority.ALWAYS);

        // set current game list to boxList
        listBox.getChildren().set(1, currentGameList);
        // set list listener
        currentGameList.getSelectedItemProperty().addListener(weakCurrentGameListSelectedItemChangedListener);



        // update the new list items, actual game light item, update edit game details etc...
        updateCurrentGameListItems(backupItems);
        // Restores the selection taken from the old list, if there was one.
        currentGameList.setSelectedItem(selectedItem);


        // The config file is written only when the type really changes, so the startup call with
        // the saved type does not rewrite it.
        if (config.libraryViewType != type) {
            config.libraryViewType = type;
            config.saveToFile();
        }
    }


    public void reloadData() {
        // The search is cleared first so that the reload shows the unfiltered set.
        searchBox.clear();

        // showCache chooses between every known game and only the loaded ones.
        List<GameLight> items = config.showCache ? store.getGamesLight() : store.getLoadedGamesLight();
        updateCurrentGameListItems(items);

        // With nothing to show, the text fields and both images are cleared and the pane is dimmed
        // here directly.
        if (items == null || items.isEmpty()) {
            bannerImageChooser.setImage(null);
            frontCoverImageChooser.setImage(null);
            titleIdTextField.setText("");
            discTextField.setText("");
            titleTextField.setText("");
            dateTextField.setText("");
            genreTextField.setText("");
            developerTextField.setText("");
            publisherTextField.setText("");
            overviewTextArea.setText("");
            filePathTextField.setText("");
            filePathTextField.setTooltip(new Tooltip(""));


            setGameDetailsEnabled(false);
            fireEvent(MenuBarEvent.NO_MODE);
        } else {
            // Selecting the first item lets the selection listener refill the details pane.
            if (currentGameList != null)
                currentGameList.setSelectedIndex(0);
        }
    }


    private void updateCurrentGameListItems(List<GameLight> items) {
        // A null list is skipped, which can only happen before setListType has built one.
        if (currentGameList != null)
            currentGameList.setItems(items);


        // The count label shows 0 for both a null list and an empty one.
        if (items != null && !items.isEmpty())
            itemCountLabel.setText(Integer.toString(items.size()));
        else
            itemCountLabel.setText("0");
    }


    private void setGameDetailsEnabled(boolean value) {
        // Only the opacity changes: 1 when enabled and 0.3 when disabled.
        gameDetailsPane.setOpacity(value ? 1 : 0.3);
    }


    private void fireEvent(EventType<? extends MenuBarEvent> eventType) {
        // Nothing is fired when getMainView returns null.
        StackPane mainView = SolteVia.getApp().getMainView();
        if (mainView != null)
            mainView.fireEvent(new MenuBarEvent(eventType));
    }




    private void addFooterTooltip(Node node, String tooltip) {
        // Hovering writes the text into the shared footer label and leaving clears it, so one
        // label serves every hovered node.
        node.addEventHandler(MouseEvent.MOUSE_ENTERED, e -> regionTooltip.setText(tooltip));
        node.addEventHandler(MouseEvent.MOUSE_EXITED, e -> regionTooltip.setText(""));
    }



    private void createRegionIcon(String imageName, String tooltip) {
        // Loaded from its URL, so the image loader closes the stream it opens.
        String imageUrl = getClass().getResource("/com/soltevia/assets/images/" + imageName).toExternalForm();
        // Width and height of 0 load the image at its own size; the two true flags keep its ratio
        // and smooth it.
        ImageView regionImageView = new ImageView(new Image(imageUrl, 0, 0, true, true));
        addFooterTooltip(regionImageView, tooltip);
        regionBox.getChildren().add(regionImageView);
    }


    private void createRegionIcons(byte[] regions) {
        // Icons from the previously shown game are removed first; a null array leaves the row
        // empty.
        regionBox.getChildren().clear();
        if (regions != null) {
            // The first four bytes are read as one big-endian int, so the array needs at least
            // four bytes or getInt throws; all four at 0xFF give one Region Free icon. Otherwise
            // each of bytes 0 to 3 gets at most one icon: 0 gives none, the listed values pick a
            // specific tooltip, and any other nonzero value gives the Unknown one. For example 00
            // FE 00 FF shows PAL (Excludes AUS/NZ) and NTSC/U.
            if (ByteBuffer.wrap(regions).getInt() == 0xFFFFFFFF) {
                createRegionIcon("region-free.png", "Region Free");
            } else {
                // OTHER
                if ((regions[0] & 0xFF) == 0xFF)
                    createRegionIcon("region-other.png", "Other");
                else if ((regions[0] & 0xFF) != 0)
                    createRegionIcon("region-other.png", "Other (Unknown)");

                // PAL
                if ((regions[1] & 0xFF) == 0xFF)
                    createRegionIcon("region-pal.png", "PAL");
                else if ((regions[1] & 0xFF) == 0xFE)
                    createRegionIcon("region-pal.png", "PAL (Excludes AUS/NZ)");
                else if ((regions[1] & 0xFF) == 0x01)
                    createRegionIcon("region-pal.png", "PAL (AUZ/NZ only)");
                else if ((regions[1] & 0xFF) != 0)
                    createRegionIcon("region-pal.png", "PAL (Unknown)");

                // NTSC/J
                if ((regions[2] & 0xFF) == 0xFF)
                    createRegionIcon("region-ntsc-j.png", "NTSC/J");
                else if ((regions[2] & 0xFF) == 0xFD)
                    createRegionIcon("region-ntsc-j.png", "NTSC/J (Exclude China)");
                else if ((regions[2] & 0xFF) == 0xFE)
                    createRegionIcon("region-ntsc-j.png", "NTSC/J (Exclude Japan)");
                else if ((regions[2] & 0xFF) == 0xFC)
                    createRegionIcon("region-ntsc-j.png", "NTSC/J (Exclude Japan and China)");
                else if ((regions[2] & 0xFF) == 0x01)
                    createRegionIcon("region-ntsc-j.png", "NTSC/J (Japan only)");
                else if ((regions[2] & 0xFF) == 0x02)
                    createRegionIcon("region-ntsc-j.png", "NTSC/J (China only)");
                else if ((regions[2] & 0xFF) == 0x03)
                    createRegionIcon("region-ntsc-j.png", "NTSC/J (Japan and China only)");
                else if ((regions[2] & 0xFF) != 0)
                    createRegionIcon("region-ntsc-j.png", "NTSC/J (Unknown)");

                // NTSC/U
                if ((regions[3] & 0xFF) == 0xFF)
                    createRegionIcon("region-ntsc-u.png", "NTSC/U");
                else if ((regions[3] & 0xFF) != 0)
                    createRegionIcon("region-ntsc-u.png", "NTSC/U (Unknown)");
            }
        }
    }




    /**
     * Clicking the selected toggle again would leave none selected; selecting the old toggle again
     * keeps one list type highlighted.
     */
    private final ChangeListener<Toggle> toggleGroupSelectedChangedListener = (observable, oldValue, newValue) -> {
        if (newValue == null)
            oldValue.setSelected(true);
    };

    /**
     * The weak wrapper keeps the toggle group from holding this controller alive, while the field
     * above holds the lambda for the controller's lifetime.
     */
    private final WeakChangeListener<Toggle> weakToggleGroupSelectedChangedListener =
            new WeakChangeListener<>(toggleGroupSelectedChangedListener);



    /**
     * Reloads only when the property turns true; a change back to false does nothing.
     */
    private final ChangeListener<Boolean> storeDataChangedListener = (observable, oldValue, newValue) -> {
        if (newValue) reloadData();
    };

    private final WeakChangeListener<Boolean> weakStoreDataChangedListener =
            new WeakChangeListener<>(storeDataChangedListener);



    /**
     * When clear turns true the list is emptied and the count shows 0, and the details pane is
     * left as it is.
     */
    private final ChangeListener<Boolean> storeClearChangedListener = (observable, oldValue, newValue) -> {
        if (newValue) updateCurrentGameListItems(null);
    };

    private final WeakChangeListener<Boolean> weakStoreClearChangedListener =
            new WeakChangeListener<>(storeClearChangedListener);



    /**
     * This is the only path from a list selection to the details pane; a null newItem dims the
     * pane and sets NO_MODE.
     */
    private final ChangeListener<GameLight> currentGameListSelectedItemChangedListener = (observable, oldItem, newItem) -> {
        currentGameLight = newItem;
        initDetailsView();
    };

    /**
     * Added to every list that setListType creates.
     */
    private final WeakChangeListener<GameLight> weakCurrentGameListSelectedItemChangedListener =
            new WeakChangeListener<>(currentGameListSelectedItemChangedListener);
}
