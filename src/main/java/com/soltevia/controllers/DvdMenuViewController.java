/*
 * Drives a view where the user ticks games in a searchable list and previews or edits a menu theme
 * shown across two tabs: a menu scene and a game-details scene. Store data changes, search, single
 * checkbox changes and the select-all toggle all refresh the list, the selected count and the menu
 * bar mode, then reload the current theme. Themes are folders under the configured themes path
 * that hold a layout file; picking one in the combo box loads it and puts its two scenes into the
 * tabs. Edit mode swaps the games panel for a properties panel, and clicks on items choose which
 * editor shows; outside edit mode, clicks page the menu or open a game's details. The methods
 * share currentTheme, currentScene, currentDragItem and editModeEnabled.
 */
package com.soltevia.controllers;

import com.soltevia.SolteVia;
import com.soltevia.utils.XConfig;
import com.soltevia.utils.XLocale;
import com.soltevia.utils.XLogger;
import com.soltevia.utils.XStore;
import com.soltevia.utils.XUtils;
import com.soltevia.views.components.CheckBoxListCell;
import com.soltevia.views.components.searchbox.SearchBox;
import com.soltevia.views.components.searchbox.SearchBoxEvent;
import com.soltevia.views.dvdmenu.DragItemEvent;
import com.soltevia.views.dvdmenu.jaxb.XDragItem;
import com.soltevia.views.dvdmenu.jaxb.XGameDragItem;
import com.soltevia.views.dvdmenu.jaxb.XNavDragItem;
import com.soltevia.views.dvdmenu.jaxb.XPosition;
import com.soltevia.views.dvdmenu.jaxb.XScene;
import com.soltevia.views.dvdmenu.jaxb.XSize;
import com.soltevia.views.dvdmenu.jaxb.XTextDragItem;
import com.soltevia.views.dvdmenu.jaxb.XTheme;
import com.soltevia.views.dvdmenu.properties.GamePropertiesHelper;
import com.soltevia.views.dvdmenu.properties.GeneralPropertiesHelper;
import com.soltevia.views.dvdmenu.properties.NavPropertiesHelper;
import com.soltevia.views.dvdmenu.properties.ScenePropertiesHelper;
import com.soltevia.views.dvdmenu.properties.TextPropertiesHelper;
import com.soltevia.views.lists.EmptyListPlaceHolder;
import com.soltevia.views.main.menubar.MenuBarEvent;
import com.soltevia.vo.GameLight;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

/**
 * Implements the save, cancel and edit calls that the surrounding application makes on the active
 * view.
 */
public class DvdMenuViewController implements Initializable, AbstractViewController {

    
//<editor-fold defaultstate="collapsed" desc="FXML">
    
    @FXML private TabPane sceneTab;
    /**
     * Holds the theme's menu scene; the click handler and setEditModeEnable select index 0 to show
     * it.
     */
    @FXML private Tab dvdMenuTab;
    /**
     * Holds the theme's game-details scene; the click handler selects index 1 to show it after
     * setting the game index.
     */
    @FXML private Tab gameDetailsTab;

    @FXML private ProgressIndicator progressIndicator;

    @FXML private SearchBox searchBox;
    
    @FXML private ListView<GameLight> listView;
    @FXML private Label itemCountLabel;
    
    @FXML private ToggleButton toggleSelectedButton;
    
    @FXML private ComboBox<String> toolBarComboBox;
    
    @FXML private HBox toolBarRight;
    /**
     * Child order must match PANELSTACK: index 0 is the properties panel shown in edit mode, index
     * 1 is the games panel shown otherwise.
     */
    @FXML private StackPane panelStack;
    /**
     * Child order must match COMPSTACK: index 0 is the details component set, index 1 is the menu
     * component set.
     */
    @FXML private StackPane componentStack;
    @FXML private StackPane propertiesStack;
    @FXML private Label itemTypeLabel;
    
//</editor-fold>
    
    private boolean isCreatingNewTheme;
    /**
     * Decides what an item click does: pick the item for editing when true, navigate the preview
     * when false.
     */
    private boolean editModeEnabled;
    /**
     * Last item clicked in edit mode; showPanelForCurrentDragItem builds its editor from this.
     */
    private XDragItem currentDragItem;
    /**
     * Content of the selected tab; set by both tab listeners and reset to the menu scene whenever
     * edit mode is switched.
     */
    private XScene currentScene;
    
    private XStore store;
    private XLocale locale;
    private XConfig config;
    
    /**
     * Null until a theme loads, after a failed load, or when the themes folder holds no theme; the
     * listeners and reloadCurrentTheme check for null before using it.
     */
    private XTheme currentTheme;
    
//<editor-fold defaultstate="collapsed" desc="Theme">
    
    public XTheme getCurrentTheme() {
        return currentTheme;
    }

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="Listeners">
    
    private ChangeListener<Boolean> storeDataChangedListener = (ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) -> {
        if (newValue) {
            refreshListItems(store.getLoadedGamesLight());
            refreshSelection();
            reloadCurrentTheme();
        }
    };
    /**
     * The store keeps only this weak wrapper; the field above holds the strong lambda so it lives
     * exactly as long as the controller. The other weak wrappers below follow the same pattern.
     */
    private WeakChangeListener<Boolean> weakStoreDataChangedListener = new WeakChangeListener<>(storeDataChangedListener);

    private ChangeListener<String> toolBarComboBoxSelectedItemChangedListener = (ObservableValue<? extends String> ov, String oldValue, String newValue) -> {
        // Null comes through while the combo's items are replaced or cleared, and loading is
        // skipped then.
        if (newValue != null) {
            loadThemeFromFolderName(newValue);
        }
    };
    private WeakChangeListener<String> weakToolBarComboBoxSelectedItemChangedListener = new WeakChangeListener<>(toolBarComboBoxSelectedItemChangedListener);

    private ChangeListener<Number> sceneTabSelectedIndexChangedListener = (ObservableValue<? extends Number> ov, Number oldValue, Number newValue) -> {
        // Tab contents are always XScene nodes, either placed by loadThemeFromFolderName or left
        // null, so the cast follows that.
        currentScene = (XScene) sceneTab.getTabs().get(newValue.intValue()).getContent();
        if (currentTheme != null) {
            if (currentScene == currentTheme.gameDetailsScene) {
                // Shows a fresh snapshot of the menu scene behind the details scene whenever the
                // details tab is opened.
                refreshGameDetailsSceneBackground();
            }
            if (editModeEnabled) {
                showPanelForCurrentScene();
            }
        }
    };
    private WeakChangeListener<Number> weakSceneTabSelectedIndexChangedListener = new WeakChangeListener<>(sceneTabSelectedIndexChangedListener);

    private ChangeListener<Boolean> sceneTabFocusChangedListener = (ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) -> {
        currentScene = (XScene) sceneTab.getSelectionModel().getSelectedItem().getContent();
        // Runs when the tab pane gains focus in edit mode, for example after ITEM_REMOVED calls
        // requestFocus, so the panel falls back to the scene's properties.
        if (newValue && editModeEnabled) {
            showPanelForCurrentScene();
        }
    };
    private WeakChangeListener<Boolean> weakSceneTabFocusChangedListener = new WeakChangeListener<>(sceneTabFocusChangedListener);

    private final ChangeListener<Number> aspectRatioChangedListener = (ObservableValue<? extends Number> ov, Number oldValue, Number newValue) -> {
        refreshAspectRatio();
        // Index 0 is treated as 4:3 and gives 1.33; any other index gives 1 / 1.33. A 200x100 item
        // going to the other ratio becomes round(150.38) x round(75.19) = 150x75, and going back
        // gives round(199.5) x round(99.75) = 200x100.
        final double ratio = newValue.intValue() == 0 ? 1.33 : 0.7518796992481203;
        // The loop bound of 1 means only the first tab's items are rescaled.
        for (int i = 0; i < 1; i++) {
            XScene scene = (XScene) sceneTab.getTabs().get(i).getContent();
            scene.getChildren().stream()
                    .filter(node -> node instanceof XDragItem)
                    .map(node -> (XDragItem) node)
                    .map((item) -> {
                        // Width and height are both scaled, each rounded separately.
                        item.setSize(new XSize((int) Math.round(item.getSize().width * ratio), (int) Math.round(item.getSize().height * ratio)));
                        return item;
                    })
                    .forEach((item) -> {
                        // Only y is scaled; x keeps its value while the height of the scene
                        // changes.
                        item.setPosition(new XPosition(item.getPosition().x, (int) Math.round(item.getPosition().y * ratio)));
                    });
        }
    };
    private final WeakChangeListener<Number> weakAspectRatioChangedListener = new WeakChangeListener<>(aspectRatioChangedListener);

//</editor-fold>
    
//<editor-fold defaultstate="collapsed" desc="Initialize">
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // init
        locale = SolteVia.getApp().getLocale();
        // Locale, store and config are taken from the application once and reused by every handler
        // here.
        store = SolteVia.getApp().getStore();
        config = SolteVia.getApp().getConfig();
        
        // set placeholder when empty
        listView.setPlaceholder(new EmptyListPlaceHolder());

        // when item is selected
        listView.setCellFactory(CheckBoxListCell.forListView((Object item)-> ((GameLight) item).selectedProperty()));
        
        // when store data is changed
        store.dataChangedProperty.addListener(weakStoreDataChangedListener);

        // when search box search is triggered
        searchBox.searchEvent(e -> {
            // A null result means no matches: the box shows an error and the list is emptied. An
            // empty list is passed to refreshListItems unchanged.
            List<GameLight> filteredGames = store.findGamesWithPattern(e.getPattern());
            if (filteredGames == null) {
                searchBox.showError(locale.getString("app.noMatches"));
                refreshListItems(null);
            } else {
                refreshListItems(filteredGames);
            }
        });
        
        // when theme selection is changed
        toolBarComboBox.getSelectionModel().selectedItemProperty().addListener(weakToolBarComboBoxSelectedItemChangedListener);
        
        // when item is clicked on sceneTab
        sceneTab.addEventHandler(DragItemEvent.ITEM_CLICKED, (DragItemEvent e) -> {
            // In edit mode a click only selects the item for the properties panel; no navigation
            // happens.
            if (editModeEnabled) {
                currentDragItem = (XDragItem) e.getTarget();
                showPanelForCurrentDragItem();
            } else {
                if (e.getTarget() instanceof XNavDragItem) {
                    XNavDragItem item = (XNavDragItem) e.getTarget();
                    if (item.isPrevious()) {
                        // Previous and next page the menu scene in place; back returns to the menu
                        // tab.
                        currentTheme.dvdMenuScene.previousMenu();
                    } else if (item.isNext()) {
                        currentTheme.dvdMenuScene.nextMenu();
                    } else if (item.isBack()) {
                        sceneTab.getSelectionModel().select(0);
                    }
                } else if (e.getTarget() instanceof XGameDragItem) {
                    XGameDragItem item = (XGameDragItem) e.getTarget();
                    // Game items with a null index are plain images and do nothing when clicked.
                    if (item.getIndex() != null) {
                        final int menuIndex = currentTheme.dvdMenuScene.getMenuIndex();
                        final int numberOfGamePerMenu = currentTheme.dvdMenuScene.gameCount();
                        // Converts a slot on the current menu page into a global game index: with
                        // 6 games per menu, menu index 2 and slot 3 give 6 * 2 + 3 = 15.
                        final int itemIndex = numberOfGamePerMenu * menuIndex + item.getIndex();
                        currentTheme.gameDetailsScene.setGameIndex(itemIndex);
                        sceneTab.getSelectionModel().select(1);
                    }
                }
            }
        });
        sceneTab.addEventHandler(DragItemEvent.ITEM_REMOVED, e -> {
            // Moving focus to the tab pane lets the focus listener show the scene panel in place
            // of the removed item's editor.
            sceneTab.requestFocus();
        });

        // when tab is selected/focused
        sceneTab.getSelectionModel().selectedIndexProperty().addListener(weakSceneTabSelectedIndexChangedListener);
        sceneTab.focusedProperty().addListener(weakSceneTabFocusChangedListener);

        // The indicator stays up until the deferred block below has run, after initialize returns.
        progressIndicator.setVisible(true);
        // Order matters: the list comes first so refreshSelection can compare with its size, then
        // the theme list selection loads a theme, and edit mode is turned off last.
        Platform.runLater(() -> {
            // refresh list
            refreshListItems(store.getLoadedGamesLight());
            // refresh stats
            refreshSelection();
            // refresh theme list
            refreshThemeList();
            // hide edit mode
            setEditModeEnable(false);
            
            progressIndicator.setVisible(false);
        });
    }

//</editor-fold>
    
//<editor-fold defaultstate="collapsed" desc="Public Methods">
    
    @Override
    public void save() {
        
        // write xml file
        XTheme.writeToFile(currentTheme, currentTheme.getFilePath());
        
        // check if name has changed
        String currentFolderName = currentTheme.getFolderName();
        // Renames only when the new name is non-blank and differs from the current folder. The XML
        // is written first, to the path under the old folder name.
        if (!currentTheme.newFolderName.trim().isEmpty() && !currentTheme.newFolderName.equals(currentFolderName)) {
            // rename folder
            currentTheme.renameFolder(currentTheme.newFolderName);
            // update combo
            int index = toolBarComboBox.getSelectionModel().getSelectedIndex();
            // The combo entry is replaced in place and its index reselected, so the list keeps the
            // renamed theme selected.
            toolBarComboBox.getItems().set(index, currentTheme.getFolderName());
            toolBarComboBox.getSelectionModel().select(index);
        }
        
        // Save always leaves edit mode and ends new-theme mode, even when nothing was renamed.
        setEditModeEnable(false);
        isCreatingNewTheme = false;
    }

    @Override
    public void cancel() {
        if (isCreatingNewTheme) {
            // A theme that was never saved is discarded by deleting its whole folder and
            // rebuilding the combo list.
            try {
                // delete theme folder
                XUtils.deleteDirIfExists(currentTheme.getFolderPath());
                // reload themes
                refreshThemeList();
            } catch (IOException ex) {
                // A failed delete is only logged; edit mode is still turned off below.
                XLogger.error(ex);
            }
        } else {
            // Rebuilds the theme from its file on disk, which discards unsaved edits.
            reloadCurrentTheme();
        }
        setEditModeEnable(false);
        isCreatingNewTheme = false;
    }

    @Override
    public void edit(boolean value) {
        // Entering edit mode also selects the menu tab and shows the theme's general properties.
        setEditModeEnable(value);
    }

//</editor-fold>
    
//<editor-fold defaultstate="collapsed" desc="User Interface Events">
    
    @FXML
    private void onToggleSelectedAction(ActionEvent e) {

        // new selected state from the toggle button
        boolean newSelected = ((ToggleButton) e.getTarget()).isSelected();

        // allocate arrays
        List<Long> isoIds = new ArrayList<>();

        // Each item's listener is detached while it is set and reattached after, so the store gets
        // one batch update and the theme reloads once, not once per item. Only the items shown by
        // the current search are affected.
        listView.getItems().stream()
                .map((item) -> {
                    // disable listener
                    item.selectedProperty().removeListener(item.selectedChangelistener);
                    return item;
                }).map((item) -> {
                    // change selected property
                    item.setSelected(newSelected);
                    return item;
                }).map((item) -> {
                    // enable listener
                    item.selectedProperty().addListener(item.selectedChangelistener);
                    return item;
                }).forEach((item) -> {
                    // add to lists
                    isoIds.add(item.getIsoId());
                });

        // update store
        store.updateSelectedGames(isoIds, newSelected);

        // refresh stats
        refreshSelection();

        // reload dvd theme
        reloadCurrentTheme();

    }

    @FXML
    private void onRefreshThemeListAction(ActionEvent e) {
        refreshThemeList();
    }
    
    @FXML
    private void onCreateThemeAction(ActionEvent e) {
        // Starts at 0 so the first name tried is the bare new-theme label.
        createNewTheme(0);
    }
    
    @FXML
    private void onGeneralButtonAction(ActionEvent e) {
        showPanelForCurrentTheme();
    }
    
//</editor-fold>
    
//<editor-fold defaultstate="collapsed" desc="Private Methods">
    
    private enum PANELSTACK { PANEL, GAMES };
    /**
     * Every entry to or exit from edit mode goes through here, including each theme load, which
     * always ends with edit mode off.
     */
    private void setEditModeEnable(boolean value) {
        editModeEnabled = value;
        
        // The theme picker is disabled while editing so the edited theme can't be swapped out.
        toolBarRight.setDisable(value);
        sceneTab.getTabs().stream().forEach((Tab tab) -> {
            // Outside edit mode the tab headers are fully transparent and disabled, leaving only
            // the scene preview usable.
            tab.setStyle("-fx-opacity:" + (value ? "1" : "0"));
            tab.setDisable(!value);
            // A disabled tab disables its content too; the preview is clicked through it.
            if (tab.getContent() != null) {
                tab.getContent().setDisable(false);
            }
        });
        
        panelStack.getChildren().get(PANELSTACK.PANEL.ordinal()).setVisible(value);
        panelStack.getChildren().get(PANELSTACK.GAMES.ordinal()).setVisible(!value);
        
        // Always returns to the menu tab; this can fire the selected-index listener, which sets
        // currentScene again.
        sceneTab.getSelectionModel().select(0);
        
        if (currentTheme != null) {
            currentScene = currentTheme.dvdMenuScene;
            // Passes the mode to the theme so its scenes can switch between editing and preview
            // behaviour.
            currentTheme.setEditMode(value);
        }
        
        if (value) {
            showPanelForCurrentTheme();
        }
    }

    /**
     * Constant order must match the child order of componentStack.
     */
    private enum COMPSTACK { DETAILS, DVDMENU };
    private void createNewTheme(int counter) {
        // 0 gives the bare name followed by a space, and then " 1", " 2" and so on. The first name
        // without an existing folder is used. If mkdirs fails, nothing else happens.
        final String folderName = locale.getString("app.newTheme") + " " + (counter > 0 ? counter : "");

        // Recursion stops at the first counter whose folder doesn't exist yet.
        File newFolder = new File(XConfig.themesFolderPath, folderName);
        if (!newFolder.exists()) {
            if (newFolder.mkdirs()) {

                // copy theme from resources
                InputStream imageStream = getClass().getResourceAsStream("/com/soltevia/assets/" + XConfig.layoutFileName);
                XUtils.saveStreamToDirectory(imageStream, new File(newFolder, XConfig.layoutFileName).getAbsolutePath());

                // refresh list
                refreshThemeList();
                // select combobox item
                toolBarComboBox.getSelectionModel().select(folderName);
                // force load theme even if item is selected (in case of a numbered name)
                loadThemeFromFolderName(folderName);
                // put in edit mode
                setEditModeEnable(true);
                // update main menu bar
                SolteVia.getApp().getMainView().fireEvent(
                    new MenuBarEvent(MenuBarEvent.NEW_THEME_MODE));
                
                // Set last, after the load, because loading a theme does not change this flag.
                isCreatingNewTheme = true;
            }

        } else {
            createNewTheme(counter + 1);
        }
    }
    
    /**
     * The general panel edits the theme as a whole rather than one scene or item.
     */
    private void showPanelForCurrentTheme() {
        propertiesStack.getChildren().clear();
        itemTypeLabel.setText(locale.getString("dvdmenu.general"));
        propertiesStack.getChildren().add(GeneralPropertiesHelper.getProperties(currentTheme));
    }

    /**
     * The label follows the item type; a nav item that is none of previous, next or back keeps the
     * earlier label text.
     */
    private void showPanelForCurrentDragItem() {
        propertiesStack.getChildren().clear();
        if (currentDragItem instanceof XNavDragItem) {
            XNavDragItem dragItem = (XNavDragItem) currentDragItem;
            if (dragItem.isPrevious()) {
                itemTypeLabel.setText(locale.getString("dvdmenu.previous"));
            } else if (dragItem.isNext()) {
                itemTypeLabel.setText(locale.getString("dvdmenu.next"));
            } else if (dragItem.isBack()) {
                itemTypeLabel.setText(locale.getString("dvdmenu.back"));
            }
            propertiesStack.getChildren().add(NavPropertiesHelper.getProperties(dragItem, currentScene));
        } else if (currentDragItem instanceof XGameDragItem) {
            XGameDragItem dragItem = (XGameDragItem) currentDragItem;
            // A game item with a null index is a static image and gets the image editor, not the
            // game editor.
            if (dragItem.getIndex() == null) {
                itemTypeLabel.setText(locale.getString("dvdmenu.image"));
                propertiesStack.getChildren().add(GamePropertiesHelper.getImageProperties(dragItem));
            } else {
                itemTypeLabel.setText(locale.getString("dvdmenu.game"));
                propertiesStack.getChildren().add(GamePropertiesHelper.getGameProperties(dragItem));
            }
        } else if (currentDragItem instanceof XTextDragItem) {
            XTextDragItem dragItem = (XTextDragItem) currentDragItem;
            itemTypeLabel.setText(locale.getString("dvdmenu.text"));
            // Text on the menu scene and text on the details scene use different editors.
            if (currentScene == currentTheme.dvdMenuScene) {
                propertiesStack.getChildren().add(TextPropertiesHelper.getTextProperties(dragItem));
            } else {
                propertiesStack.getChildren().add(TextPropertiesHelper.getTextDetailProperties(dragItem));
            }
        }

    }
    
    /**
     * Switches the component palette to match the scene and shows that scene's properties.
     */
    private void showPanelForCurrentScene() {

        // show appropriate panel
        boolean sceneIsDvdMenu = currentScene == currentTheme.dvdMenuScene;
        componentStack.getChildren().get(COMPSTACK.DVDMENU.ordinal()).setVisible(sceneIsDvdMenu);
        componentStack.getChildren().get(COMPSTACK.DETAILS.ordinal()).setVisible(!sceneIsDvdMenu);
        
        itemTypeLabel.setText(locale.getString("dvdmenu.scene"));
        propertiesStack.getChildren().clear();

        if (currentScene == currentTheme.dvdMenuScene) {
            propertiesStack.getChildren().add(ScenePropertiesHelper.getDvdMenuProperties(currentScene));
        } else {
            propertiesStack.getChildren().add(ScenePropertiesHelper.getGameDetailsProperties(currentScene));
        }
    }

    
    private void reloadCurrentTheme() {
        if (currentTheme != null) {
            // Deferred with runLater so the reload runs after the current handler, such as a store
            // update, has finished; the theme is rebuilt from its file.
            Platform.runLater(() -> loadThemeFromFolderName(currentTheme.getFolderName()));
        }
    }

    private void loadThemeFromFolderName(String foldername) {
        
        File filePath = new File(new File(XConfig.themesFolderPath, foldername), XConfig.layoutFileName);
        // Returns null on failure; the tabs then keep whatever they showed before, and edit mode
        // is still turned off at the end.
        currentTheme = XTheme.loadFromFile(filePath);
        if (currentTheme != null) {

            // Both tabs are emptied before the new scenes are set.
            dvdMenuTab.setContent(null);
            gameDetailsTab.setContent(null);
            progressIndicator.setVisible(true);

            // load dvd menu scene
            currentTheme.dvdMenuScene.themeProperty.setValue(currentTheme);
            // Alpha and blur are reset to null each time the menu scene is loaded into the view.
            currentTheme.dvdMenuScene.setAlpha(null);
            currentTheme.dvdMenuScene.setBlur(null);
            dvdMenuTab.setContent(currentTheme.dvdMenuScene);

            // load game details scene
            currentTheme.gameDetailsScene.themeProperty.setValue(currentTheme);
            gameDetailsTab.setContent(currentTheme.gameDetailsScene);
            // The details scene is a template: game and text items lose their index and every nav
            // item except back is removed. Removal waits until the loop ends so the child list is
            // not changed while it is being streamed.
            List<Node> toBeRemoved = new ArrayList<>();
            currentTheme.gameDetailsScene.getChildren().stream().forEach((node) -> {
                if (node instanceof XGameDragItem) {
                    ((XGameDragItem) node).setIndex(null);
                } else if (node instanceof XTextDragItem) {
                    ((XTextDragItem) node).setIndex(null);
                } else if (node instanceof XNavDragItem) {
                    // remove everything not back
                    if (!((XNavDragItem) node).isBack()) {
                        toBeRemoved.add(node);
                    }
                }
            });
            currentTheme.gameDetailsScene.getChildren().removeAll(toBeRemoved);

            // when aspect ratio is changed
            currentTheme.aspectRatioProperty.addListener(weakAspectRatioChangedListener);
            refreshAspectRatio();

            // save last used theme
            if (!config.lastUsedTheme.equals(currentTheme.getFolderName())) {
                config.lastUsedTheme = currentTheme.getFolderName();
                config.saveToFile();
            }

            progressIndicator.setVisible(false);
        }

        setEditModeEnable(false);
    }

    /**
     * Replaces the list with a copy of the given games and wires each item's checkbox to the
     * store; null gives an empty list.
     */
    private void refreshListItems(List<GameLight> items) {
        
        if (items != null) {
            
            // More than 12 items moves the list's right edge to 2, otherwise 11: 13 items give 2
            // and 12 give 11.
            AnchorPane.setRightAnchor(listView, items.size() > 12 ? 2d : 11d);
            listView.setItems(FXCollections.observableArrayList(items));

            // set change listener
            listView.getItems().stream().map((item) -> {
                // The listener is stored on the item so onToggleSelectedAction can detach it
                // during a batch change. Each change updates the store for that one game,
                // refreshes the counts and reloads the theme.
                item.selectedChangelistener = (ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) -> {
                    // update selected value in store
                    store.updateSelectedGames(Arrays.asList(item.getIsoId()), newValue);
                    // refresh stats
                    refreshSelection();
                    // reload dvd theme
                    reloadCurrentTheme();
                };
                return item;
            }).forEach((item) -> {
                item.selectedProperty().addListener(item.selectedChangelistener);
            });
            
        } else {
            listView.setItems(FXCollections.observableArrayList());
        }
    }

    private void refreshGameDetailsSceneBackground() {

        // refresh the snapshot of latest view
        Platform.runLater(() -> {
            Image snapshot = currentTheme.dvdMenuScene.getSnapShot();
            currentTheme.gameDetailsScene.backgroundImageViewForTransparency.setImage(snapshot);
        });

    }

    private void refreshAspectRatio() {
        boolean isFourThird = currentTheme.getAspectRatio() == 0;
        // Heights are 540 + 28 + 6 + 2 = 576 for 4:3 and 405 + 28 + 72 + 2 = 507 otherwise; min,
        // max and preferred are set alike to fix the height.
        double newHeight = (isFourThird ? 540 : 405) + 28 + (isFourThird ? 6 : 72) + 2;
        sceneTab.setMaxHeight(newHeight);
        sceneTab.setMinHeight(newHeight);
        sceneTab.setPrefHeight(newHeight);

        String fourThirdClass = "tab-content-area-four-third";
        String sixteenNineClass = "tab-content-area-sixteen-nine";
        
        // Keeps exactly one of the two style classes on the tab pane, with no duplicates.
        if (isFourThird) {
            if (!sceneTab.getStyleClass().contains(fourThirdClass)) {
                sceneTab.getStyleClass().add(fourThirdClass);
            }
            if (sceneTab.getStyleClass().contains(sixteenNineClass)) {
                sceneTab.getStyleClass().remove(sixteenNineClass);
            }
        } else {
            if (!sceneTab.getStyleClass().contains(sixteenNineClass)) {
                sceneTab.getStyleClass().add(sixteenNineClass);
            }
            if (sceneTab.getStyleClass().contains(fourThirdClass)) {
                sceneTab.getStyleClass().remove(fourThirdClass);
            }
        }

        // refresh background
        currentTheme.dvdMenuScene.refreshBackground();
        currentTheme.gameDetailsScene.refreshBackground();

    }

    private void refreshThemeActions() {
        int selectedCount = store.getSelectedGameCount();
        // No games selected and no themes gives NO_MODE, no games selected with themes gives
        // EDIT_THEME_MODE, and any selection gives BUILD_THEME_MODE.
        if (selectedCount == 0) {
            if (toolBarComboBox.getItems().isEmpty()) {
                // update main menu bar
                SolteVia.getApp().getMainView().fireEvent(
                        new MenuBarEvent(MenuBarEvent.NO_MODE));
            } else {
                // update main menu bar
                SolteVia.getApp().getMainView().fireEvent(
                        new MenuBarEvent(MenuBarEvent.EDIT_THEME_MODE));
            }
        } else {
            // update main menu bar
            SolteVia.getApp().getMainView().fireEvent(
                    new MenuBarEvent(MenuBarEvent.BUILD_THEME_MODE));
        }
    }
    
    private void refreshSelection() {

        int selectedCount = store.getSelectedGameCount();

        // The count comes from the whole store while the size is that of the current list, so
        // after a search the toggle reflects only how the two numbers compare.
        toggleSelectedButton.setSelected(selectedCount == listView.getItems().size());
        
        itemCountLabel.setText(selectedCount == 0 ? "0" : Integer.toString(selectedCount));

        // The menu bar mode depends on the selected count, so it is refreshed each time the count
        // is.
        refreshThemeActions();

    }

    private void refreshThemeList() {

        File themeFolder = new File(XConfig.themesFolderPath);
        // Only subfolders that hold a layout file count as themes.
        String[] directories = themeFolder.list((File file, String name) -> {
            File currentFile = new File(file, name);
            File layoutFile = new File(currentFile, XConfig.layoutFileName);
            return currentFile.isDirectory() && layoutFile.exists();
        });

        // null when the themes folder can't be listed
        if (directories != null) {

            // set theme list
            toolBarComboBox.setItems(FXCollections.observableArrayList(directories));

            // select last used theme
            int lastUsedThemeIndex = toolBarComboBox.getItems().indexOf(config.lastUsedTheme);
            // Selection order: last used theme, then the first theme, otherwise no theme at all; a
            // changed selection loads through the combo listener.
            if (lastUsedThemeIndex != -1) {
                toolBarComboBox.getSelectionModel().select(lastUsedThemeIndex);
            } else if (directories.length > 0) {
                toolBarComboBox.getSelectionModel().selectFirst();
            } else {
                // With no themes, both tabs are emptied and currentTheme becomes null.
                currentTheme = null;
                dvdMenuTab.setContent(null);
                gameDetailsTab.setContent(null);
            }

            refreshThemeActions();

        } else {
            // Only the combo is emptied here; the menu bar mode and the tabs are left as they
            // were.
            toolBarComboBox.getItems().clear();
        }
    }

//</editor-fold>
    
}
