/*
 * Checks how XConfig loads and saves settings, using the app's own configuration and fresh XConfig
 * instances. It starts with no settings file, then uses a games folder with no games, then invalid
 * values, and finally a full save and re-read.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevia.controllers.GameLibraryViewController.GameListType;
import com.soltevia.utils.XConfig;

import java.io.File;

import org.junit.jupiter.api.Test;

class ConfigTest extends AppTest {

    @Test
    void settingsRules() throws Exception {
        // cleanHome removed the bin folder, so there is no settings file. The config loads with an
        // error and falls back to its defaults.
        start();
        XConfig first = app.getConfig();
        assertTrue(first.loadedWithError);
        assertEquals(" ", first.gamesFolderPath);
        assertEquals("en", first.language);
        assertEquals(0, first.frontCoverSource);
        assertFalse(first.showCache);

        File notGames = tmp.resolve("notgames").toFile();
        notGames.mkdirs();
        // A folder with no games still gives loadedWithError, but the path is kept as written.
        settings("gamesFolderPath", notGames.getPath());
        XConfig config = new XConfig();
        assertTrue(config.loadedWithError);
        assertEquals(notGames.getPath(), config.gamesFolderPath);

        // The unknown language and out-of-range cover source fall back to en and 0 without
        // flagging an error, because the games folder is valid again.
        settings("language", "de", "frontCoverSource", "9");
        config = new XConfig();
        assertFalse(config.loadedWithError);
        assertEquals("en", config.language);
        assertEquals(0, config.frontCoverSource);

        config.language = "cn";
        config.abgxOptions = "-c";
        config.frontCoverSource = 1;
        config.showCache = true;
        config.libraryViewType = GameListType.FLAT;
        config.maxGamePerTitleSet = 7;
        // Every field set above must survive saveToFile and a new load. gamesFolderPath keeps the
        // value settings() wrote.
        config.saveToFile();
        XConfig read = new XConfig();
        assertFalse(read.loadedWithError);
        assertEquals(games.getAbsolutePath(), read.gamesFolderPath);
        assertEquals("cn", read.language);
        assertEquals("-c", read.abgxOptions);
        assertEquals(1, read.frontCoverSource);
        assertTrue(read.showCache);
        assertEquals(GameListType.FLAT, read.libraryViewType);
        assertEquals(7, read.maxGamePerTitleSet);
    }
}
