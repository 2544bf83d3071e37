/*
 * Opens the options popup of the running program and checks how it is filled from the settings and
 * how it marks invalid paths. It also checks what Save, Cancel, clearing the cache and changing
 * the language do to the settings file, the library and the shown texts. The popup is reached by
 * hovering the menubar mask so the menubar slides in, then clicking its options button. Whether
 * the popup is shown is judged by the presence of the games folder field.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevia.core.gameinfo.GameInfoUrls;
import com.soltevia.utils.XConfig;
import com.soltevia.views.main.MainEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class OptionsTest extends AppTest {
    /**
     * Region bytes for the images written in these tests.
     */
    private static final byte[] REGIONS = {(byte) 0xFF, 0, 0, 0};

    private void openOptions() {
        moveTo("#menubarMask");
        settle();
        clickOn(".menubar-options");
        settle();
    }

    private boolean optionsShown() {
        return lookup("#gamesFolderPathTextField").tryQuery().isPresent();
    }

    private String settingsFile() throws Exception {
        return Files.readString(new File(XConfig.configFilePath).toPath());
    }

    @Test
    void optionsOpenFromTheMenubarFilledFromTheSettingsAndCloseOnAClickOutside() throws Exception {
        File abgx = tmp.resolve("abgx360").toFile();
        abgx.createNewFile();
        settings("abgxPath", abgx.getPath(), "abgxOptions", "-c", "frontCoverSource", "1");
        start();
        assertFalse(optionsShown());
        openOptions();

        // The popup's parent is an overlay placed directly in the main view.
        Node popup = node("#gamesFolderPathTextField").getParent().getParent();
        assertSame(app.getMainView(), popup.getParent().getParent());
        assertTrue(popup.getParent().getStyle().contains("0.4"));
        TextField games = node("#gamesFolderPathTextField");
        TextField abgxPath = node("#abgxPathTextField");
        TextField abgxOptions = node("#abgxOptionsTextField");
        assertEquals(this.games.getAbsolutePath(), games.getText());
        assertEquals(abgx.getPath(), abgxPath.getText());
        // Paths cannot be typed into their fields.
        assertFalse(games.isEditable() || abgxPath.isEditable());
        // A path that exists gets no marking style.
        assertEquals("", abgxPath.getStyle());
        assertEquals("-c", abgxOptions.getText());
        assertFalse(abgxOptions.isDisabled());
        assertEquals("English", ((ComboBox<?>) node("#languageComboBox")).getValue());
        // A frontCoverSource of 1 in the settings selects the second cover source.
        assertEquals(GameInfoUrls.frontCoverUrls.get(1).source, ((ComboBox<?>) node("#defaultFrontCoverSourceComboBox")).getValue());
        assertEquals("Show cached games (0 entries)", ((CheckBox) node("#cacheCheckbox")).getText());
        assertTrue(node("#clearButton").isDisabled());
        assertTrue(((Label) node("#appInfoLabel")).getText().contains("(version " + XConfig.APP_VERSION + ")"));
        for (String link : new String[] {"#paypalImageView", "#dvdstylerImageView", "#bitbucketImageView"}) {
            assertEquals(Cursor.HAND, node(link).getCursor());
            // The links show a hand cursor, and clicking them leaves the options open.
            clickOn(link);
        }
        settle();
        assertTrue(optionsShown());

        // A click outside the popup closes it and removes the overlay from the main view.
        clickOn(app.getStage().getX() + 30, app.getStage().getY() + 600);
        settle();
        assertFalse(optionsShown());
        assertFalse(app.getMainView().getChildren().contains(popup.getParent()));

        // opened again while the cancelled one still fades out, it stays
        openOptions();
        clickOn("Cancel");
        // Showing the options again while the cancelled popup is still fading out must leave the
        // new one in place.
        interact(() -> app.getMainView().fireEvent(new MainEvent(MainEvent.SHOW_OPTIONS)));
        settle();
        assertTrue(optionsShown());
    }

    @Test
    void invalidPathsOpenTheOptionsAtStartMarkedAndTheAbgxOptionsDisabled() throws Exception {
        settings("gamesFolderPath", tmp.resolve("gone/games").toString(), "abgxPath", tmp.resolve("gone/abgx360").toString());
        start();

        // With a missing games folder, the options open by themselves at start, and both path
        // fields carry a marking style.
        assertTrue(optionsShown());
        assertFalse(((TextField) node("#gamesFolderPathTextField")).getStyle().isEmpty());
        assertFalse(((TextField) node("#abgxPathTextField")).getStyle().isEmpty());
        // Without a valid abgx360 path, its options field is disabled.
        assertTrue(node("#abgxOptionsTextField").isDisabled());
    }

    @Test
    void saveWritesTheSettingsAndReloadsTheLibraryCancelChangesNothing() throws Exception {
        settings();
        start();
        File other = tmp.resolve("more/games").toFile();
        XboxImages.write(new File(other, "a.iso"), XboxImages.GDF, "53560001", 1, 1, REGIONS);
        String before = settingsFile();

        openOptions();
        // Cancel drops the toggled cache checkbox, so the setting and the file stay as they were.
        clickOn("#cacheCheckbox").clickOn("Cancel");
        settle();
        assertFalse(optionsShown());
        assertFalse(app.getConfig().showCache);
        assertEquals(before, settingsFile());

        openOptions();
        TextField games = node("#gamesFolderPathTextField");
        // Typing is ignored because the field is not editable.
        clickOn(games).write("x");
        assertEquals(this.games.getAbsolutePath(), games.getText());
        // what Browse... does with the chosen folder
        interact(() -> games.setText(other.getAbsolutePath()));
        clickOn("Save");
        // Save reloads the library from the new folder, which holds one image.
        waitFor(() -> "1".equals(((Label) node("#itemCountLabel")).getText()));
        assertFalse(optionsShown());
        assertTrue(settingsFile().contains("gamesFolderPath=" + other.getPath()));

        stop();
        // The saved folder is used again after a restart.
        start();
        assertEquals(other.getPath(), app.getConfig().gamesFolderPath);
        assertEquals("1", ((Label) node("#itemCountLabel")).getText());
        assertFalse(optionsShown());
    }

    @Test
    void clearCacheRemovesTheCachedGamesAndUpdatesTheCount() throws Exception {
        File iso = XboxImages.write(new File(games, "a.iso"), XboxImages.GDF, "53560001", 1, 1, REGIONS);
        settings("showCache", "true");
        start();
        assertTrue(iso.delete());
        stop();
        start();
        // The deleted image is still cached after the restart and is counted because showCache is
        // on.
        assertEquals(1, app.getStore().getCachedGameCount());
        assertEquals("1", ((Label) node("#itemCountLabel")).getText());

        openOptions();
        CheckBox cache = node("#cacheCheckbox");
        assertEquals("Show cached games (1 entries)", cache.getText());
        clickOn("#clearButton");
        settle();
        // The checkbox text and the item count follow the clear at once.
        assertEquals("Show cached games (0 entries)", cache.getText());
        assertTrue(node("#clearButton").isDisabled());
        assertEquals(0, app.getStore().getCachedGameCount());
        assertEquals("0", ((Label) node("#itemCountLabel")).getText());
    }

    @Test
    void anotherLanguageShowsAtOnceAndAfterARestartWhateverTheMachineLocale() throws Exception {
        Locale machine = Locale.getDefault();
        // The machine locale is French, yet the program starts in English.
        Locale.setDefault(Locale.FRANCE);
        try {
            settings();
            start();
            assertTrue(lookup("Covers").tryQuery().isPresent());

            openOptions();
            // Choosing French and saving changes the labels without a restart.
            clickOn("#languageComboBox").clickOn("Français");
            clickOn("Save");
            settle();
            assertFalse(optionsShown());
            assertTrue(lookup("Jaquettes").tryQuery().isPresent());
            assertTrue(lookup("Jeux").tryQuery().isPresent());
            assertTrue(settingsFile().contains("language=fr"));

            // Looking up options.none gives "not found" and writes the key to the log.
            assertEquals("not found", app.getLocale().getString("options.none"));
            assertTrue(Files.readString(new File(XConfig.logFilePath).toPath()).contains("options.none"));

            stop();
            start();
            // After a restart the saved language is used again.
            assertTrue(lookup("Jaquettes").tryQuery().isPresent());
            assertTrue(lookup("Jeux").tryQuery().isPresent());
        } finally {
            // The machine locale is restored so that other tests start from their own default.
            Locale.setDefault(machine);
        }
    }
}
