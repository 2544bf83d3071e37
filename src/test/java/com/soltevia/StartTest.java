/*
 * Checks the first start of the program against a start where settings were written beforehand.
 * Without settings(), start() creates the config file, opens a 1142 by 672 scene with an empty
 * list, and shows the options' games-folder field. When settings() runs before start(), that field
 * is absent and the config keeps the games folder path.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevia.utils.XConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest extends AppTest {

    @Test
    void firstStartWritesTheSettingsAndOpensTheOptions() throws Exception {
        start();

        assertTrue(new File(XConfig.configFilePath).isFile());
        assertEquals(1142, app.getStage().getScene().getWidth());
        assertEquals(672, app.getStage().getScene().getHeight());
        assertNotNull(node("#menubar"));
        assertNotNull(node("#listBox"));
        assertTrue(lookup("No items").tryQuery().isPresent());
        assertTrue(lookup("#gamesFolderPathTextField").tryQuery().isPresent());
    }

    @Test
    void startWithAValidGamesFolderOpensNoPopup() throws Exception {
        settings();
        start();

        assertFalse(lookup("#gamesFolderPathTextField").tryQuery().isPresent());
        // The config must hold the folder in absolute form, so the expected line is built from
        // games.getAbsolutePath().
        assertTrue(Files.readString(new File(XConfig.configFilePath).toPath())
                .contains("gamesFolderPath=" + games.getAbsolutePath()));
    }
}
