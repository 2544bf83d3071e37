/*
 * Checks the sliding menubar and the close button on the running program. The tests run in a fixed
 * order because the second one ends the JavaFX runtime, which cannot be started again in the same
 * JVM.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevia.utils.XConfig;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.Node;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.testfx.api.FxToolkit;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuBarTest extends AppTest {

    @Test
    @Order(1)
    void menubarSlidesInAndADockedOneStaysAfterARestart() throws Exception {
        settings();
        start();
        Node menubar = node("#menubar");
        // While hidden, the menubar is shifted right by its own width.
        assertEquals(menubar.getBoundsInLocal().getWidth(), menubar.getTranslateX(), 1);

        moveTo("#menubarMask");
        settle();
        // Hovering the mask slides the menubar fully in.
        assertEquals(0, menubar.getTranslateX(), 1);
        clickOn("#docked-icon");
        moveTo(100, 300);
        settle();
        // Once docked, it stays in after the pointer leaves, and the docked state is saved.
        assertEquals(0, menubar.getTranslateX(), 1);
        assertTrue(Files.readString(new File(XConfig.configFilePath).toPath()).contains("menubarDocked=true"));

        stop();
        start();
        assertEquals(0, node("#menubar").getTranslateX(), 1);
    }

    @Test
    @Order(2)
    void closeClosesTheStoreAndEndsTheProgram() throws Exception {
        settings("menubarDocked", "true");
        start();
        javafx.scene.control.Button close = node(".menubar-close");
        // fire runs on the JavaFX thread, where control actions belong.
        javafx.application.Platform.runLater(close::fire);
        // The program has ended once the JavaFX application thread is gone.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("JavaFX Application Thread")));
        // The store is closed, so any query on it throws.
        assertThrows(IllegalStateException.class, () -> app.getStore().getCachedGameCount());
        // The program has already ended, so app no longer refers to a running one.
        app = null;
    }
}
