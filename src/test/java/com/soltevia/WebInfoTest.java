/*
 * Runs the game-info jobs against a local site process, started once for the class, which the
 * program reaches as an HTTP proxy on 127.0.0.1. The process is launched from a single Java source
 * with the argument 0, writes "port N" as the first line of its log file, and asked later searches
 * that log for request URLs. Before each test the proxy port is pointed back at the site, and
 * tests switch it to port 1 or to a socket that never answers to make fetches fail or hang.
 * Expected pictures come from cover, which fetches them through the program's own URL builder and
 * loader.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.soltevia.core.gameinfo.GameInfoUrls;
import com.soltevia.core.shared.ImageLoader;
import com.soltevia.utils.XConfig;
import com.soltevia.views.components.ImageChooser;
import com.soltevia.views.lists.thumb.ThumbGameListCell;
import com.soltevia.vo.Game;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The web infos jobs against the game-info site's stand-in, started here on a free port. */
class WebInfoTest extends AppTest {
    private static final File SITE_LOG = new File(HOME, "marketplace.log");
    private static Process site;
    private static String port;

    @BeforeAll
    static void startSite() throws Exception {
        // Standard output and errors go into the same log file, from which the port and the
        // requests are read back.
        site = new ProcessBuilder("java", "stubs/marketplace/Marketplace.java", "0")
                .redirectErrorStream(true).redirectOutput(SITE_LOG).start();
        waitFor(() -> read(SITE_LOG).startsWith("port "));
        // substring(5) drops the "port " prefix, e.g. "port 41234" gives "41234".
        port = read(SITE_LOG).lines().findFirst().get().substring(5);
        // Only the host is set once; the port is set before each test, because tests overwrite it.
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @AfterAll
    static void stopSite() {
        site.destroy();
    }

    @BeforeEach
    void throughTheSite() {
        System.setProperty("http.proxyPort", port);
    }

    @Test
    void refreshFillsWhatIsMissingKeepsWhatIsSetAndGoesPastAnUnknownTitle() throws Exception {
        settings("menubarDocked", "true");
        iso("53560001");
        iso("53560003");
        iso("DEADBEEF");
        // With port 1, every fetch during start fails, so 53560003 starts without info and shows
        // its warning icon.
        System.setProperty("http.proxyPort", "1");
        start();
        assertTrue(warned("53560003"));
        clickOn(cell("53560001"));
        clickOn("#edit-button");
        // The title of 53560001 is set by hand before any info has been fetched, so the refresh
        // must keep it.
        clickOn("#titleTextField").write("My Rally");
        clickOn("#savecancel-group .menubar-save");

        // With the site reachable again and a new image in the folder, Refresh lists 53560002 and
        // fetches info for the games still missing it.
        throughTheSite();
        iso("53560002");
        clickOn("Refresh");
        waitFor(() -> cell("53560002") != null);
        settle();

        for (String titleId : new String[] {"53560002", "53560003"}) {
            assertArrayEquals(cover(0, titleId), cell(titleId).getItem().getRawFrontCover());
            assertFalse(warned(titleId));
        }
        clickOn(cell("53560003"));
        assertEquals("Copper Comet", text("#titleTextField"));
        assertEquals("Tinplate Interactive", text("#developerTextField"));
        clickOn(cell("53560001"));
        assertEquals("My Rally", text("#titleTextField"));
        // The hand-set title stays, while the developer field, empty until now, is filled from the
        // site.
        assertEquals("Quayside Works", text("#developerTextField"));
        // cell matches the filename without regard to case, so the lowercase id finds
        // DEADBEEF.iso.
        clickOn(cell("deadbeef"));
        assertTrue(warned("deadbeef"));
        assertTrue(Strings.isNullOrEmpty(text("#titleTextField")));
        // The site answers the unknown title with a 404, which shows up in the program's log as
        // Status=404.
        assertTrue(read(new File(XConfig.logFilePath)).contains("Status=404"));
    }

    @Test
    void pickingASourceDownloadsItsPictureAFailureShowsTheDefaultAndSaveKeepsTheChoice() throws Exception {
        settings("menubarDocked", "true");
        iso("53560001");
        iso("DEADBEEF");
        start();
        ImageChooser chooser = node("#frontCoverImageChooser");
        clickOn(cell("deadbeef"));
        clickOn("#edit-button");
        // For the unknown title the download from source 1 fails, so the chooser must fall back to
        // the default front cover from the assets; cancel then drops the pick.
        pick(chooser, "Tiles.xbox.com", ByteStreams.toByteArray(
                getClass().getResourceAsStream("/com/soltevia/assets/images/defaultFrontCover.png")));
        clickOn("#savecancel-group .menubar-cancel");

        clickOn(cell("53560001"));
        clickOn("#edit-button");
        List<Boolean> progress = new ArrayList<>();
        // Records each change of the progress indicator's visibility; one download must show it
        // once and hide it once.
        from(chooser).lookup(".progress-indicator").queryAs(ProgressIndicator.class)
                .visibleProperty().addListener((o, was, shown) -> progress.add(shown));
        pick(chooser, "Tiles.xbox.com", cover(1, "53560001"));
        assertEquals(List.of(true, false), progress);
        // Counts the requests for this cover so far, so the wait below can check that the
        // chooser's button makes exactly one more.
        long asked = asked("tiles.xbox.com/consoleAssets/53560001");
        clickOn(from(chooser).lookup(".button").queryAs(Node.class));
        waitFor(() -> asked("tiles.xbox.com/consoleAssets/53560001") == asked + 1);
        // Switching to source 0 and back to 1 before saving checks that save stores the last pick,
        // source 1, together with its picture.
        pick(chooser, "Download.xbox.com", cover(0, "53560001"));
        pick(chooser, "Tiles.xbox.com", cover(1, "53560001"));
        clickOn("#savecancel-group .menubar-save");

        Game game = app.getStore().getGame(cell("53560001").getItem().getIsoId());
        assertEquals(1, game.getFrontCoverSource());
        assertArrayEquals(cover(1, "53560001"), game.getRawFrontCover());
        // The list cell shows the new cover as well, not only the stored game.
        assertArrayEquals(cover(1, "53560001"), cell("53560001").getItem().getRawFrontCover());
    }

    @Test
    void aNewPickCancelsTheDownloadStillRunningAndSaveDoesNotWaitForIt() throws Exception {
        settings("menubarDocked", "true");
        iso("53560001");
        start();
        ImageChooser chooser = node("#frontCoverImageChooser");
        clickOn(cell("53560001"));
        clickOn("#edit-button");
        // a proxy that takes the request and never answers keeps a download running
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            // Expecting null waits until the chooser holds no picture while the download hangs.
            pick(chooser, "Tiles.xbox.com", null);
            throughTheSite();
            // The proxy is restored before the second pick, so only the new download can complete.
            pick(chooser, "Download.xbox.com", cover(0, "53560001"));
        }
        settle();
        // The picture is still the source-0 cover after settle, so the first, cancelled download
        // never replaced it.
        assertArrayEquals(cover(0, "53560001"), chooser.getRawImage());

        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            pick(chooser, "Tiles.xbox.com", null);
            // Save is clicked while the download still hangs, and the stored source is 1 right
            // away.
            clickOn("#savecancel-group .menubar-save");
            assertEquals(1, app.getStore().getGame(cell("53560001").getItem().getIsoId()).getFrontCoverSource());
        }
    }

    @Test
    void newGamesAreFetchedFromTheCoverSourceChosenInOptions() throws Exception {
        settings("menubarDocked", "true");
        start();
        clickOn(".menubar-options");
        clickOn("#defaultFrontCoverSourceComboBox");
        clickOn("Tiles.xbox.com");
        clickOn("Save");
        // The options dialog saved the choice as frontCoverSource=1 in the config file.
        assertTrue(read(new File(XConfig.configFilePath)).contains("frontCoverSource=1"));

        iso("53560004");
        clickOn("Refresh");
        // Waiting for isComplete, and not only for the cell to appear, lets the fetch finish
        // before the cover is compared.
        waitFor(() -> cell("53560004") != null && cell("53560004").getItem().isComplete());
        assertArrayEquals(cover(1, "53560004"), cell("53560004").getItem().getRawFrontCover());
    }

    private void iso(String titleId) throws IOException {
        // Writes <titleId>.iso into the games folder in the GDF layout, as disc 1 of 1 with four
        // region bytes.
        XboxImages.write(new File(games, titleId + ".iso"), XboxImages.GDF, titleId, 1, 1, new byte[4]);
    }

    /** The cover the site serves for this source, fetched as the program fetches it. */
    private static byte[] cover(int source, String titleId) throws IOException {
        // Because the URL and the loader are the program's own, this request also goes through the
        // current proxy settings.
        return ImageLoader.getByteFromUrl(GameInfoUrls.getFrontCoverUrlForTitleId(source, titleId));
    }

    private ThumbGameListCell cell(String titleId) {
        // Returns the first grid cell whose item's filename is <titleId>.iso in any case, or null
        // while no such cell is listed, which the waitFor conditions rely on.
        return lookup(".grid-cell").queryAllAs(ThumbGameListCell.class).stream()
                .filter(cell -> cell.getItem() != null
                        && cell.getItem().getFilename().equalsIgnoreCase(titleId + ".iso"))
                .findFirst().orElse(null);
    }

    private boolean warned(String titleId) {
        // Reads whether the .icon node inside the title's cell is visible.
        return from(cell(titleId)).lookup(".icon").query().isVisible();
    }

    private String text(String query) {
        return this.<TextField>node(query).getText();
    }

    /** Picks a source in the chooser and waits until it shows the expected picture. */
    private void pick(ImageChooser chooser, String source, byte[] expected) throws Exception {
        clickOn(from(chooser).lookup(".choice-box").queryAs(Node.class));
        clickOn(lookup(".context-menu").lookup(source).queryAs(Node.class));
        waitFor(() -> {
            try {
                return Arrays.equals(expected, chooser.getRawImage());
            } catch (NullPointerException downloading) {
                return false;
            }
        });
    }

    private static long asked(String url) {
        // Counts the site log lines that contain the url; the pick test compares the count before
        // and after a click.
        return read(SITE_LOG).lines().filter(line -> line.contains(url)).count();
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (IOException ex) {
            // The exception is rethrown unchecked so that read can be called from the lambdas
            // passed to waitFor.
            throw new UncheckedIOException(ex);
        }
    }
}
