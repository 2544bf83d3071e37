/*
 * Builds the main window and routes its events. showView loads the library or DVD menu FXML
 * through the locale into the centre of the border pane, then records that view's controller and
 * type. Menubar clicks, mode events fired on mainView and hovers over the menubar mask are then
 * sent to that current controller or used to set the menubar's states. The store and config are
 * fetched once in initialize and reused by the handlers. Data loading is deferred until after
 * initialization, so the library view and all handlers are in place first.
 */
package com.soltevia.controllers;

import com.soltevia.SolteVia;
import com.soltevia.utils.XConfig;
import com.soltevia.utils.XStore;
import com.soltevia.utils.XUtils;
import com.soltevia.views.components.popup.Popup;
import com.soltevia.views.dvdmenu.PanelItem;
import com.soltevia.views.main.MainEvent;
import com.soltevia.views.main.menubar.MenuBar;
import com.soltevia.views.main.menubar.MenuBarEvent;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class MainViewController implements Initializable {

    /** The different popups. */
    private enum PopupType {
        Options,
        Build
    }

    /** The different available view types. */
    private enum ViewType {
        Library,
        DvdMenu
    }

    /** The main view. */
    @FXML private StackPane mainView;
    
    /** The border pane. */
    @FXML private BorderPane borderPane;
    
    /** The menu label. */
    @FXML private Label menuLabel;

    /** The menubar. */
    @FXML private MenuBar menubar;
    
    /** The menubar mask. */
    @FXML private VBox menubarMask;

    /** The current view controller. */
    private AbstractViewController currentViewController;
    /** The current view type. */
    private ViewType currentViewType;

    /** The mouse drag offset x. */
    private double mouseDragOffsetX = 0;
    /** The mouse drag offset y. */
    private double mouseDragOffsetY = 0;

    /** The config. */
    private XConfig config;
    /** The store. */
    private XStore store;

    /**
     * The order of steps matters. The store and config must be set before any handler can run. The
     * first view must be loaded before the menubar handlers can call currentViewController.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        store = SolteVia.getApp().getStore();
        config = SolteVia.getApp().getConfig();

        // currentViewType is still null here, so the guard in showView cannot skip this first load
        // even though force is false.
        showView(ViewType.Library, false);

        initMainEventHandlers();
        initMenuBarEventHandlers();
        initMenuBarMaskEventHandlers();
        initGlobalEventHandlers();

        // Deferred with runLater so that hiding the menubar and the first store load happen after
        // initialize returns. The first load passes false, so web infos are not updated.
        Platform.runLater(() -> {
            menubar.hidden(true);
            reloadData(false);
        });
    }

    /* ********************************************************************************
     * Methods (window drag)
     **********************************************************************************/

    /**
     * Set the mouse offset on window mouse pressed.
     *
     * @param e the mouse event
     */
    @FXML
    private void onWinMousePressed(MouseEvent e) {
        // Stores the press point in scene coordinates, which is its offset from the window's
        // content origin. Dragging then keeps that point under the cursor.
        mouseDragOffsetX = e.getSceneX();
        mouseDragOffsetY = e.getSceneY();
    }

    /**
     * Allows window to be draggable.
     *
     * @param e the mouse event
     */
    @FXML
    private void onWinMouseDragged(MouseEvent e) {
        // Drags that start on a PanelItem do not move the window, which leaves those drags to the
        // item. Example: a press at scene (40, 10) followed by a drag to screen (500, 300) places
        // the stage at (460, 290).
        if (!((e.getTarget()) instanceof PanelItem)) {
            SolteVia.getApp().getStage().setX(e.getScreenX() - mouseDragOffsetX);
            SolteVia.getApp().getStage().setY(e.getScreenY() - mouseDragOffsetY);
        }
    }

    /* ********************************************************************************
     * Methods (add event handler)
     **********************************************************************************/

    /**
     * Initializes the main event handlers.
     */
    private void initMainEventHandlers() {
        // A single handler serves the three main event types and branches on the event type.
        EventHandler<MainEvent> handler = (e) -> {
            if (e.getEventType() == MainEvent.RELOAD_DATA) {
                // Whoever fires RELOAD_DATA must put a Boolean in object, because it is unboxed
                // here. A null would throw on unboxing. The options popup sets it to false.
                reloadData((Boolean) e.object);

            } else if (e.getEventType() == MainEvent.LANGUAGE_CHANGED) {
                menuLabel.setText(SolteVia.getApp().getLocale().getString("app.menu"));
                menubar.languageChanged();
                // force is true so the current view is loaded again through the locale even though
                // its type has not changed.
                showView(currentViewType, true);

            } else if (e.getEventType() == MainEvent.SHOW_OPTIONS) {
                showPopup(PopupType.Options);
            }
        };
        mainView.addEventHandler(MainEvent.RELOAD_DATA, handler);
        mainView.addEventHandler(MainEvent.LANGUAGE_CHANGED, handler);
        mainView.addEventHandler(MainEvent.SHOW_OPTIONS, handler);
    }

    /**
     * Initializes the menubar mask event handlers.
     */
    private void initMenuBarMaskEventHandlers() {
        // Hovering over the mask shows the menubar and leaving it hides it again. The menubar
        // starts hidden because of the deferred call in initialize.
        EventHandler<MouseEvent> handler = (e) -> {
            if (e.getEventType() == MouseEvent.MOUSE_ENTERED) {
                menubar.hidden(false);
            } else if (e.getEventType() == MouseEvent.MOUSE_EXITED) {
                menubar.hidden(true);
            }
        };
        menubarMask.addEventHandler(MouseEvent.MOUSE_ENTERED, handler);
        menubarMask.addEventHandler(MouseEvent.MOUSE_EXITED, handler);
    }

    /**
     * Initializes the menubar event handlers.
     */
    private void initMenuBarEventHandlers() {
        EventHandler<MenuBarEvent> handler = (e) -> {
            if (e.getEventType() == MenuBarEvent.CLOSE_CLICKED) {
                // The store is closed before the JavaFX platform exits.
                store.close();
                Platform.exit();

            } else if (e.getEventType() == MenuBarEvent.MINIMIZE_CLICKED) {
                SolteVia.getApp().getStage().setIconified(true);

            } else if (e.getEventType() == MenuBarEvent.EDIT_CLICKED) {
                // Edit, save and cancel go to whichever view controller showView loaded last.
                // Their effect therefore depends on the view that is current.
                currentViewController.edit(true);

            } else if (e.getEventType() == MenuBarEvent.SAVE_CLICKED) {
                currentViewController.save();

            } else if (e.getEventType() == MenuBarEvent.CANCEL_CLICKED) {
                currentViewController.cancel();

            } else if (e.getEventType() == MenuBarEvent.BUILD_CLICKED) {
                showPopup(PopupType.Build);

            } else if (e.getEventType() == MenuBarEvent.REMOVE_CLICKED) {
                ((GameLibraryViewController) currentViewController).delete();

            } else if (e.getEventType() == MenuBarEvent.ABGX_CLICKED) {
                ((GameLibraryViewController) currentViewController).abgx();

            } else if (e.getEventType() == MenuBarEvent.LIBRARY_CLICKED) {
                // force is false, so clicking the button of the view already shown does nothing.
                showView(ViewType.Library, false);

            } else if (e.getEventType() == MenuBarEvent.DVDMENU_CLICKED) {
                showView(ViewType.DvdMenu, false);

            } else if (e.getEventType() == MenuBarEvent.OPTIONS_CLICKED) {
                showPopup(PopupType.Options);
            }
        };
        menubar.addEventHandler(MenuBarEvent.CLOSE_CLICKED, handler);
        menubar.addEventHandler(MenuBarEvent.MINIMIZE_CLICKED, handler);
        menubar.addEventHandler(MenuBarEvent.EDIT_CLICKED, handler);
        menubar.addEventHandler(MenuBarEvent.SAVE_CLICKED, handler);
        menubar.addEventHandler(MenuBarEvent.CANCEL_CLICKED, handler);
        menubar.addEventHandler(MenuBarEvent.BUILD_CLICKED, handler);
        menubar.addEventHandler(MenuBarEvent.REMOVE_CLICKED, handler);
        menubar.addEventHandler(MenuBarEvent.ABGX_CLICKED, handler);
        menubar.addEventHandler(MenuBarEvent.LIBRARY_CLICKED, handler);
        menubar.addEventHandler(MenuBarEvent.DVDMENU_CLICKED, handler);
        menubar.addEventHandler(MenuBarEvent.OPTIONS_CLICKED, handler);
    }

    /**
     * Initializes the global event handlers.
     */
    private void initGlobalEventHandlers() {
        EventHandler<MenuBarEvent> handler = (e) -> {
            if (e.getEventType() == MenuBarEvent.EDIT_GAME_MODE) {
                // Only the first flag passed to setEnabled depends on the check, which counts as
                // passing when XUtils.isValidPath returns non-null for config.abgxPath. The other
                // three flags are the same in both branches.
                if (XUtils.isValidPath(config.abgxPath) != null) {
                    menubar.setEnabled(true, false, false, true);
                } else {
                    menubar.setEnabled(false, false, false, true);
                }
                currentViewController.edit(e.isEditMode());
                menubar.setEditActivated(e.isEditMode());

            } else if (e.getEventType() == MenuBarEvent.CACHED_GAME_MODE) {
                // A cached game ends edit mode on the current view and hides the menubar again.
                menubar.setEnabled(false, true, false, false);
                currentViewController.edit(false);
                menubar.hidden(true);

            } else if (e.getEventType() == MenuBarEvent.NEW_THEME_MODE) {
                // A new theme only switches the edit control on and activates it. The other
                // enabled states are left as they were.
                menubar.setEditEnabled(true);
                menubar.setEditActivated(true);

            } else if (e.getEventType() == MenuBarEvent.EDIT_THEME_MODE) {
                menubar.setEnabled(false, false, false, true);
                currentViewController.edit(e.isEditMode());
                menubar.setEditActivated(e.isEditMode());

            } else if (e.getEventType() == MenuBarEvent.BUILD_THEME_MODE) {
                menubar.setEnabled(false, false, true, true);

            } else if (e.getEventType() == MenuBarEvent.NO_MODE) {
                menubar.setEnabled(false, false, false, false);
            }
        };
        mainView.addEventHandler(MenuBarEvent.EDIT_GAME_MODE, handler);
        mainView.addEventHandler(MenuBarEvent.CACHED_GAME_MODE, handler);
        mainView.addEventHandler(MenuBarEvent.NEW_THEME_MODE, handler);
        mainView.addEventHandler(MenuBarEvent.EDIT_THEME_MODE, handler);
        mainView.addEventHandler(MenuBarEvent.BUILD_THEME_MODE, handler);
        mainView.addEventHandler(MenuBarEvent.NO_MODE, handler);
    }

    /* ********************************************************************************
     * Methods (toolbar handlers)
     **********************************************************************************/

    /**
     * Show the specified popup.
     *
     * @param type the popup type
     */
    private void showPopup(PopupType type) {
        // The popup type only selects the FXML path. Both types are then loaded and shown modally
        // in the same way.
        String viewPath = "";
        switch (type) {
            case Options:
                viewPath = "/com/soltevia/views/popups/OptionsPopup.fxml";
                break;
            case Build:
                viewPath = "/com/soltevia/views/popups/BuildPopup.fxml";
                break;
        }

        Node node = SolteVia.getApp().getLocale().getResource(viewPath);
        if (type == PopupType.Build) {
            BuildPopupController buildPopupController = SolteVia.getApp().getLocale().getController();
            // Reached from BUILD_CLICKED. The cast requires the DVD menu view to be current. The
            // theme is assigned after the popup is loaded but before it is shown.
            buildPopupController.currentTheme = ((DvdMenuViewController) currentViewController).getCurrentTheme();
        }
        Popup.showModal(node, Pos.CENTER);
    }

    /**
     * Show the specified view.
     *
     * @param type the view type
     * @param force whether to reload the view even if it is already shown
     */
    private void showView(ViewType type, boolean force) {
        // Returns early when the requested view is already shown, unless force asks for a rebuild,
        // as after a language change.
        if (currentViewType == type && !force) {
            return;
        }

        String viewPath = "";
        switch (type) {
            case Library:
                viewPath = "/com/soltevia/views/library/GameLibraryView.fxml";
                break;
            case DvdMenu:
                viewPath = "/com/soltevia/views/dvdmenu/DvdMenuView.fxml";
                break;
        }
        // The new content goes into the centre first. The next line then reads the controller from
        // the locale, so these calls must stay in this order and next to each other.
        borderPane.setCenter(SolteVia.getApp().getLocale().getResource(viewPath));
        currentViewController = SolteVia.getApp().getLocale().getController();
        // The type is updated last, so currentViewType and currentViewController always describe
        // the same loaded view.
        currentViewType = type;
    }

    /**
     * Reload the data.
     *
     * @param updateWebInfos whether or not to update the web infos
     */
    private void reloadData(boolean updateWebInfos) {
        // The configured games folder path is turned into a File and scanned by the store, and
        // updateWebInfos is passed through unchanged.
        store.loadGamesFromDirectory(new File(config.gamesFolderPath), updateWebInfos);
    }
}
