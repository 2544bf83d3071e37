/*
 * Drives the library view of the running program over a games folder filled with generated images.
 * It covers the scan, the grid and list views, search, editing, removal, the cache of games whose
 * image has gone, the abgx360 launch and the store queries behind them. Each test writes images
 * and settings and starts the program through AppTest. It then acts through the UI, or on XStore
 * inside interact, and reads results back from node texts, the store, the log and the settings
 * file. A rescan is detected by clearing the store's dataChangedProperty and waiting for it to
 * turn true again.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevia.dao.entity.GameEntity;
import com.soltevia.utils.XConfig;
import com.soltevia.utils.XStore;
import com.soltevia.views.lists.flat.FlatGameList;
import com.soltevia.vo.Game;
import com.soltevia.vo.GameLight;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.IndexedCell;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.junit.jupiter.api.Test;

class LibraryTest extends AppTest {
    /**
     * A byte with all bits set, used in the region bytes.
     */
    private static final byte F = (byte) 0xFF;

    /**
     * Four discs of three titles (GDF, XGD3 in a subfolder, two discs of one title), and files the
     * scan passes over: an XSF image, a broken file, a name starting with "_".
     */
    private void images() throws IOException {
        XboxImages.write(new File(games, "Alpha Game.iso"), XboxImages.GDF, "4D5307E6", 1, 1, new byte[] {F, F, F, F});
        XboxImages.write(new File(games, "sub/Beta XGD3.iso"), XboxImages.XGD3, "41560817", 1, 1, new byte[] {0, (byte) 0xFE, 0, F});
        XboxImages.write(new File(games, "Gamma/Gamma Disc1.iso"), XboxImages.GDF, "4D530064", 1, 2, new byte[] {F, F, 0, 0});
        XboxImages.write(new File(games, "Gamma/Gamma Disc2.iso"), XboxImages.GDF, "4D530064", 2, 2, new byte[] {F, F, 0, 0});
        XboxImages.writeXsf(new File(games, "Old Xbox.iso"));
        Files.write(new File(games, "broken.iso").toPath(), new byte[1000]);
        XboxImages.write(new File(games, "_skipped.iso"), XboxImages.GDF, "4D5307E7", 1, 1, new byte[4]);
    }

    private XStore store() {
        return app.getStore();
    }

    private String text(String query) {
        Node node = node(query);
        // Reads a Label or a TextField; any other node type fails the cast.
        return node instanceof Label ? ((Label) node).getText() : ((TextField) node).getText();
    }

    private static List<String> names(List<GameLight> items) {
        // Null, which findGamesWithPattern gives when nothing matches, maps to an empty list.
        return items == null ? List.of() : items.stream().map(GameLight::getFilename).collect(Collectors.toList());
    }

    private void rescan() throws Exception {
        // The flag is cleared first so that the wait below can only end on the change made by this
        // refresh.
        interact(() -> store().dataChangedProperty.set(false));
        clickOn("Refresh");
        waitFor(() -> store().dataChangedProperty.get());
        settle();
    }

    private Node cell(int index) {
        // Picks the grid cell for the item at the given index, inside a row whose own index is not
        // negative. This skips spare rows that show no item.
        return lookup(".grid-cell").match((IndexedCell<?> cell) -> cell.getIndex() == index
                && ((IndexedCell<?>) cell.getParent().getParent()).getIndex() >= 0).query();
    }

    private List<String> regionTooltips() {
        HBox regionBox = node("#regionBox");
        return regionBox.getChildren().stream().map(icon -> {
            // A tooltip only shows while the pointer rests on its icon, so the pointer visits each
            // icon in turn.
            moveTo(icon);
            return text("#regionTooltip");
        }).collect(Collectors.toList());
    }

    @Test
    void scanReadsTheXbox360ImagesAndKeepsAMissingOneCached() throws Exception {
        images();
        settings();
        start();

        // Only the four Xbox 360 discs count. The XSF image, the broken file and the name starting
        // with "_" are passed over.
        assertEquals("4", text("#itemCountLabel"));
        List<GameLight> items = store().getGamesLight();
        assertEquals(List.of("Alpha Game.iso", "Beta XGD3.iso", "Gamma Disc1.iso", "Gamma Disc2.iso"), names(items));
        // Both Gamma discs belong to one game.
        assertEquals(items.get(2).getGameId(), items.get(3).getGameId());
        String log = Files.readString(new File(XConfig.logFilePath).toPath());
        assertTrue(log.contains("Provided iso is not XBOX360 iso"));
        // The EOFException is logged after the broken file's name.
        assertTrue(log.indexOf("EOFException", log.indexOf("broken.iso")) > 0);

        assertTrue(new File(games, "Alpha Game.iso").delete());
        rescan();
        assertEquals("3", text("#itemCountLabel"));
        // The deleted disc stays in the store as a cached game, listed after the loaded ones,
        // while the count shows only the three found.
        assertEquals(List.of("Beta XGD3.iso", "Gamma Disc1.iso", "Gamma Disc2.iso", "Alpha Game.iso"),
                names(store().getGamesLight()));
        assertEquals(1, store().getCachedGameCount());
    }

    @Test
    void listsShowTheItemsAndTheSelectedOnesDetails() throws Exception {
        images();
        settings();
        start();

        // The first item is selected at start, and its title id is shown in lower case.
        assertEquals("4d5307e6", text("#titleIdTextField"));
        assertEquals(List.of("Region Free"), regionTooltips());

        clickOn(cell(2));
        assertEquals("4d530064", text("#titleIdTextField"));
        assertEquals("1/2", text("#discTextField"));
        assertEquals("Gamma" + File.separator + "Gamma Disc1.iso", text("#filePathTextField"));
        // These are the tooltips expected for the region bytes written for the Gamma discs.
        assertEquals(List.of("Other", "PAL"), regionTooltips());
        assertFalse(node("#abgxVerifiedButton").isVisible());

        clickOn("List");
        VBox listBox = node("#listBox");
        assertTrue(listBox.getChildren().get(1) instanceof FlatGameList);
        // Switching to the list view is saved at once, and the selection carries over.
        assertTrue(Files.readString(new File(XConfig.configFilePath).toPath()).contains("libraryViewType=0"));
        assertEquals("Gamma Disc1.iso", ((FlatGameList) listBox.getChildren().get(1)).getSelectedItem().getFilename());
        clickOn("Beta XGD3.iso");
        assertEquals("41560817", text("#titleIdTextField"));
        assertEquals(List.of("PAL (Excludes AUS/NZ)", "NTSC/U"), regionTooltips());
        assertEquals(1, node("#gameDetailsPane").getOpacity());
    }

    @Test
    void searchFiltersByFileNameIgnoringCase() throws Exception {
        images();
        settings();
        start();

        // Search is by file name and ignores case, and the first match becomes selected.
        clickOn("#searchBox .text-field").write("GAMMA");
        assertEquals("2", text("#itemCountLabel"));
        assertTrue(text("#filePathTextField").endsWith("Gamma Disc1.iso"));

        // "GAMMAx" matches nothing, which shows a tooltip instead of items.
        write("x");
        assertEquals("0", text("#itemCountLabel"));
        assertTrue(listWindows().stream().anyMatch(w -> w instanceof Tooltip && w.isShowing()
                && ((Tooltip) w).getText().startsWith("No matches")));

        clickOn("#clear-button");
        assertEquals("4", text("#itemCountLabel"));
    }

    @Test
    void editSavesThroughTheStoreAndCancelPutsTheStoredValuesBack() throws Exception {
        images();
        settings("menubarDocked", "true");
        start();
        clickOn(cell(3));
        List<GameLight> items = store().getGamesLight();
        // The icon on the selected Gamma Disc2 cell is visible before the edit.
        assertTrue(from(cell(3)).lookup(".icon").query().isVisible());

        clickOn("#edit-button");
        String[] fields = {"#titleTextField", "#dateTextField", "#genreTextField", "#developerTextField",
            "#publisherTextField", "#overviewTextArea"};
        for (String field : fields) {
            // Each field gets the four characters after the '#' of its id, such as "titl" for the
            // title field.
            clickOn(field).write(field.substring(1, 5));
        }
        clickOn("#abgxVerifiedButton");
        clickOn("#savecancel-group .menubar-save");

        // The title and overview are saved for the game, so both discs show them. The abgx
        // verified flag is kept only for the selected disc.
        Game disc1 = store().getGame(items.get(2).getIsoId());
        Game disc2 = store().getGame(items.get(3).getIsoId());
        assertEquals("titl", disc1.getTitle());
        assertEquals("over", disc1.getOverview());
        assertFalse(disc1.isAbgxVerified());
        assertTrue(disc2.isAbgxVerified());
        // Once the disc is marked verified, the icon on its cell is hidden.
        assertFalse(from(cell(3)).lookup(".icon").query().isVisible());
        assertFalse(((TextField) node("#titleTextField")).isEditable());
        // Outside edit mode a click does not change the toggle.
        clickOn("#abgxVerifiedButton");
        assertTrue(((Toggle) node("#abgxVerifiedButton")).isSelected());

        clickOn("#edit-button");
        clickOn("#titleTextField").write("X");
        clickOn("#abgxVerifiedButton");
        // Cancel puts back the stored title and toggle state, and nothing reaches the store.
        clickOn("#savecancel-group .menubar-cancel");
        assertEquals("titl", text("#titleTextField"));
        assertTrue(((Toggle) node("#abgxVerifiedButton")).isSelected());
        assertEquals("titl", store().getGame(items.get(3).getIsoId()).getTitle());
    }

    @Test
    void removeTakesACachedGameOutOfTheStore() throws Exception {
        images();
        settings("menubarDocked", "true", "showCache", "true");
        start();
        assertTrue(new File(games, "Alpha Game.iso").delete());
        rescan();

        clickOn(cell(3));
        // Cell 3 holds the cached Alpha disc at the end of the list.
        assertEquals("Alpha Game.iso", text("#filePathTextField"));
        // A cached game's details are dimmed and offer no edit button.
        assertEquals(0.3, node("#gameDetailsPane").getOpacity(), 0.01);
        assertTrue(lookup("#edit-button").tryQuery().isEmpty());

        clickOn("#remove-button");
        clickOn("#okcancel-group .menubar-save");
        settle();
        assertEquals("3", text("#itemCountLabel"));
        assertEquals(List.of("Beta XGD3.iso", "Gamma Disc1.iso", "Gamma Disc2.iso"), names(store().getGamesLight()));
    }

    @Test
    void optionsShowTheCachedGamesAndClearThem() throws Exception {
        images();
        settings("menubarDocked", "true");
        start();
        assertTrue(new File(games, "Gamma/Gamma Disc2.iso").delete());
        rescan();
        assertEquals("3", text("#itemCountLabel"));

        clickOn(".menubar-options");
        // The checkbox text carries the number of cached games.
        assertTrue(((Labeled) node("#cacheCheckbox")).getText().contains("(1 "));
        clickOn("#cacheCheckbox");
        interact(() -> store().dataChangedProperty.set(false));
        clickOn("Save");
        waitFor(() -> store().dataChangedProperty.get());
        settle();
        // With cached games shown, the deleted disc is counted again.
        assertEquals("4", text("#itemCountLabel"));

        clickOn(".menubar-options");
        clickOn("#clearButton");
        assertTrue(((Labeled) node("#cacheCheckbox")).getText().contains("(0 "));
        assertEquals(0, store().getCachedGameCount());
        // Clearing the cache drops the entry, so only the three discs on disk remain.
        assertEquals("3", text("#itemCountLabel"));
    }

    @Test
    void abgxRunsTheCheckerOnTheSelectedIsoInXterm() throws Exception {
        File iso = XboxImages.write(new File(games, "Alpha Game.iso"), XboxImages.GDF, "4D5307E6", 1, 1, new byte[4]);
        String abgx = new File("stubs/abgx360/abgx360").getAbsolutePath();
        settings("menubarDocked", "true", "abgxPath", abgx);
        start();

        clickOn(".menubar-abgx");
        waitFor(() -> xterm().isPresent());
        ProcessHandle xterm = xterm().get();
        String arguments = String.join(" ", xterm.info().arguments().orElseThrow());
        // The window is ended before the assert, so it does not outlive a failure.
        xterm.destroy();
        // The checker runs inside xterm, kept open after it ends. It gets the default options,
        // then "--" and the image path in single quotes.
        assertEquals("-hold -e " + abgx + " -c --af3 --splitvid --patchitanyway --patchgarbage -- '"
                + iso.getAbsolutePath() + "'", arguments);
    }

    private static Optional<ProcessHandle> xterm() {
        // Finds the xterm launched by the program among this JVM's child processes, by the end of
        // its command path.
        return ProcessHandle.current().children()
                .filter(process -> process.info().command().orElse("").endsWith("/xterm")).findFirst();
    }

    @Test
    void storeQueriesAndTheRemovalOfTheLastDisc() throws Exception {
        images();
        settings();
        start();
        XStore store = store();
        List<GameLight> items = store.getGamesLight();

        // The pattern matches file names in any case, so both Gamma discs are found.
        assertEquals(names(items.subList(2, 4)), names(store.findGamesWithPattern("gAmMa")));
        assertNull(store.findGamesWithPattern("delta"));
        assertEquals(4, store.getSelectedGameCount());
        assertEquals(List.of("4d5307e6", "41560817"),
                store.getSelectedGames(2).stream().map(Game::getTitleId).collect(Collectors.toList()));

        // Takes Alpha out of the selection.
        interact(() -> store.updateSelectedGames(List.of(items.get(0).getIsoId()), false));
        assertEquals(3, store.getSelectedGames().size());
        assertTrue(new File(games, "Gamma/Gamma Disc1.iso").delete());
        assertTrue(new File(games, "Gamma/Gamma Disc2.iso").delete());
        rescan();
        // The loaded list leaves out the cached Gamma discs, and neither still counts as selected,
        // so only Beta is left.
        assertEquals(names(items.subList(0, 2)), names(store.getLoadedGamesLight()));
        assertEquals(2, store.getCachedGameCount());
        assertEquals(1, store.getSelectedGameCount());
        // Search covers only the loaded games.
        assertNull(store.findGamesWithPattern("gamma"));

        Game gamma = store.getGame(items.get(2).getIsoId());
        gamma.setTitle("Gamma");
        interact(() -> store.saveGame(gamma));
        interact(store::removeCachedGames);
        assertEquals(0, store.getCachedGameCount());
        images();
        rescan();
        // After the cache is cleared and the images are written again, the Gamma discs come back
        // without the saved title. Removing cached games therefore also dropped their stored
        // details.
        assertNull(store.getGame(store.getGamesLight().get(2).getIsoId()).getTitle());

        GameEntity game = new GameEntity();
        assertTrue(game.getIsos().isEmpty());
        // A new GameEntity equals itself but not another new one.
        assertTrue(game.equals(game) && !game.equals(new GameEntity()));
    }
}
