/*
 * Starts the JavaFX application and keeps it as a process-wide singleton. Other code uses it to
 * reach the shared XConfig, XStore and XLocale, the primary Stage and the root StackPane. start()
 * creates these in a fixed order, puts the main view in an undecorated 1142x672 window and shows
 * it.
 */
package com.soltevia;

import com.soltevia.utils.XConfig;
import com.soltevia.utils.XLocale;
import com.soltevia.utils.XLogger;
import com.soltevia.utils.XStore;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SolteVia extends Application {
    /**
     * Returned by getApp(). It stays null until start() runs, then holds the running Application
     * instance.
     */
    private static SolteVia app = null;
    private XConfig config;
    private XStore store;
    private XLocale locale;
    private Stage stage;
    private StackPane mainView;

    public static SolteVia getApp() {
        return app;
    }

    public XConfig getConfig() {
        return config;
    }

    public XStore getStore() {
        return store;
    }

    public XLocale getLocale() {
        return locale;
    }

    public Stage getStage() {
        return stage;
    }

    public StackPane getMainView() {
        return mainView;
    }

    public static void main(final String[] args) {
        launch(SolteVia.class, args);
    }

    @Override
    public void start(final Stage stage) throws Exception {
        XLogger.init();
        Font.loadFont(SolteVia.class.getResource("/com/soltevia/assets/fonts/applecasual.ttf").toExternalForm(), 22);
        // Set before locale, config and store are built and before MainView.fxml loads.
        // Controllers that call getApp() in initialize, as BuildPopupController does for config,
        // locale and store, find the instance with those values already in place.
        app = this;
        this.stage = stage;

        locale = new XLocale();

        config = new XConfig();

        store = new XStore();
        // The root of MainView.fxml must be a StackPane or this assignment throws.
        mainView = locale.getResource("/com/soltevia/views/main/MainView.fxml");

        Scene scene = new Scene(mainView, 1142, 672);
        scene.getStylesheets().add("/com/soltevia/assets/css/soltevia.css");

        stage.setTitle("SolteVia");
        stage.initStyle(StageStyle.UNDECORATED);
        stage.setScene(scene);
        stage.show();
    }
}
