/*
 * Exercises the build popup end to end through TestFX clicks. openPopup creates three game images,
 * writes the settings, starts the app, saves a new theme and opens the popup, and build() presses
 * Start and returns the final progress message. The first test checks every output file and how
 * the XSK records line up with the ISO's menu sectors. The second covers the two failure endings,
 * and the third covers an open-only run and a build that reuses the existing build folder.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevia.core.dvdinfo.DvdMenuReadSectors;
import com.soltevia.utils.XConfig;
import com.soltevia.vo.Game;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.testfx.util.NodeQueryUtils;

/** The build popup, as a user opens and runs it with three games and a new theme. */
class BuildTest extends AppTest {
    /**
     * Resolved against the working directory, so the tests must run from the project root.
     */
    private static final String DVDSTYLER = new File("stubs/dvdstyler/dvdstyler").getAbsolutePath();
    /**
     * build() waits until the progress label shows one of these three final messages.
     */
    private static final List<String> ENDS = List.of("Done", "Too many games for one DVD menu.",
            "The build failed. See the log, then try again.");

    @Test
    void buildMakesTheProjectIsoXskAndDeploysThem() throws Exception {
        // The first assertions check how the popup starts from the settings: XSK building off,
        // deploying on, and the DVDStyler path shown read-only.
        openPopup("buildXsk", "false");
        assertEquals(DVDSTYLER, this.<TextField>node("#dvdstylerPathTextField").getText());
        assertFalse(this.<TextField>node("#dvdstylerPathTextField").isEditable());
        assertFalse(this.<CheckBox>node("#buildXskCheckbox").isSelected());
        assertTrue(this.<CheckBox>node("#deployCheckbox").isSelected());
        assertFalse(this.<Button>node("#startButton").isDisabled());
        clickOn("#buildXskCheckbox");

        List<String> steps = new ArrayList<>();
        // Records every text the label shows, because the label only shows one step at a time.
        this.<Label>node("#progressLabel").textProperty().addListener((ov, o, text) -> steps.add(text));
        assertEquals("Done", build());
        // Checks that the build released its handle on the ISO before reporting Done.
        assertFalse(isOpen(new File(XConfig.isoFilePath)));
        // Removes blank texts and repeats, so the list is the order of the steps, each listed
        // once.
        assertEquals(List.of("Saving the settings...", "Copying the theme files...", "Building the DVDStyler project...",
                "Building the ISO file...", "Building the XSK file...", "Deploying to the games folder...", "Done"),
                steps.stream().filter(s -> s != null && !s.isEmpty()).distinct().toList());
        assertEquals("OK", this.<Button>node("#cancelButton").getText());
        // Ticking the box before Start must be saved, flipping the stored false to true.
        assertTrue(Files.readString(Path.of(XConfig.configFilePath)).contains("buildXsk=true"));

        File build = new File(XConfig.buildFolderPath);
        assertTrue(new File(build, "layout.xml").isFile() && new File(XConfig.dvdsFilePath).isFile());
        // The build copies the bundled blank clip and DVDStyler.ini, the latter to .dvdstyler in
        // the user's home folder.
        assertArrayEquals(resource("blank.mpg"), Files.readAllBytes(new File(build, "blank.mpg").toPath()));
        assertArrayEquals(resource("DVDStyler.ini"), Files.readAllBytes(Path.of(System.getProperty("user.home"), ".dvdstyler")));

        // each game menu sector of the ISO, then the SHA-1 of the game's path below the games folder
        List<byte[]> sectors = new DvdMenuReadSectors(XConfig.isoFilePath).fillListWithMenuSectors();
        // The XSK file holds one 24-byte record per selected game, in selection order. Each record
        // is the game's 4-byte menu sector followed by the 20-byte SHA-1 of the game's path
        // relative to the games folder, taken in UTF-8. For example, record 2 covers bytes 48 to
        // 71: the sector is bytes 48 to 51 and the digest is bytes 52 to 71.
        List<Game> selected = app.getStore().getSelectedGames();
        byte[] xsk = Files.readAllBytes(Path.of(XConfig.xskFilePath));
        assertEquals(3, sectors.size());
        assertEquals(3 * 24, xsk.length);
        for (int i = 0; i < 3; i++) {
            String path = games.toPath().relativize(Path.of(selected.get(i).getFilePath())).toString();
            assertArrayEquals(sectors.get(i), Arrays.copyOfRange(xsk, 24 * i, 24 * i + 4));
            assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(path.getBytes("UTF-8")),
                    Arrays.copyOfRange(xsk, 24 * i + 4, 24 * i + 24));
        }
        // Deploying copies the ISO and the XSK unchanged into the games folder as menu.xso and
        // menu.xsk.
        assertArrayEquals(Files.readAllBytes(Path.of(XConfig.isoFilePath)), Files.readAllBytes(new File(games, "menu.xso").toPath()));
        assertArrayEquals(xsk, Files.readAllBytes(new File(games, "menu.xsk").toPath()));
    }

    @Test
    void tooManyTitlesetsOrAFailingDvdstylerEndTheBuildWithTheirMessage() throws Exception {
        // With maxTitleSet at 0, the popup opens with Start disabled.
        openPopup("dvdstylerPath", new File(games, "none").getPath(), "maxTitleSet", "0");
        assertTrue(this.<Button>node("#startButton").isDisabled());
        clickOn("#cancelButton");
        settle();

        // as the settings file would give them after a restart: DVDStyler a program that fails
        app.getConfig().dvdstylerPath = "/bin/false";
        // The popup is a child of the main view, so an equal child count after cancel shows it was
        // removed. The dvdstylerPath set just before applies to the running config only, and
        // /bin/false always exits with a non-zero status.
        int children = app.getMainView().getChildren().size();
        clickOn(".menubar-build");
        // The button on the menubar runs the build despite the limit, and the build stops with the
        // too-many-games message and hides Start.
        assertEquals("Too many games for one DVD menu.", build());
        assertFalse(this.<Button>node("#startButton").isVisible());
        clickOn("#cancelButton");
        settle();
        assertEquals(children, app.getMainView().getChildren().size());

        // Raising the limit lets the build reach DVDStyler, which fails. Start then comes back as
        // Rebuild, and nothing is deployed.
        app.getConfig().maxTitleSet = 99;
        clickOn(".menubar-build");
        assertEquals("The build failed. See the log, then try again.", build());
        Button start = node("#startButton");
        assertTrue(start.isVisible() && !start.isDisabled());
        assertEquals("Rebuild", start.getText());
        assertFalse(new File(games, "menu.xso").exists());
    }

    @Test
    void openWithOnlyWritesAndOpensTheProjectAndABuildWithoutItUsesTheBuildFolder() throws Exception {
        openPopup("openWith", "true");
        // When openWith is on, the ISO checkbox is disabled.
        assertTrue(this.<CheckBox>node("#buildIsoCheckbox").isDisabled());
        assertEquals("Done", build());
        File dvds = new File(XConfig.dvdsFilePath);
        assertTrue(dvds.isFile());
        assertFalse(new File(XConfig.isoFilePath).exists());
        // The log file may be written after Done appears, so this polls until the open of the
        // project file is logged.
        waitFor(() -> log().contains("would open " + dvds.getAbsolutePath()));
        assertFalse(log().contains("[BUILDING ISO FILE]"));
        clickOn("#cancelButton");
        settle();

        // a copy of the theme would bring layout.xml back
        String project = Files.readString(dvds.toPath());
        // layout.xml is deleted so the next check can show that the theme was not copied again.
        new File(XConfig.buildFolderPath, "layout.xml").delete();
        clickOn(".menubar-build");
        clickOn("#openWithCheckbox");
        assertFalse(this.<CheckBox>node("#buildIsoCheckbox").isDisabled());
        // Clicking this checkbox turns project writing off, so the build reuses the existing .dvds
        // file. That file must stay byte for byte the same, and layout.xml must stay deleted.
        clickOn("#buildDvdsCheckbox");
        assertEquals("Done", build());
        assertEquals(project, Files.readString(dvds.toPath()));
        assertFalse(new File(XConfig.buildFolderPath, "layout.xml").exists());
        assertEquals(3 * 24, new File(XConfig.xskFilePath).length());
        assertTrue(new File(games, "menu.xso").length() > 0 && new File(games, "menu.xsk").length() == 3 * 24);
        String settings = Files.readString(Path.of(XConfig.configFilePath));
        // The unticked boxes are saved as false.
        assertTrue(settings.contains("openWith=false") && settings.contains("buildDvds=false"));
    }

    /** Three games, a new theme saved in the DVD menu view, then the menubar's build button. */
    private void openPopup(String... keyValues) throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Each game gets its own folder, and the fourth argument ends in the game's number, so
            // the three images differ.
            XboxImages.write(new File(games, "Game " + i + "/game" + i + ".iso"), XboxImages.GDF, "4D53090" + i, 1, 1,
                    new byte[] {-1, -1, -1, -1});
        }
        // The caller's pairs come after the defaults, so a later setProperty can override
        // dvdstylerPath.
        settings(Stream.concat(Stream.of("menubarDocked", "true", "dvdstylerPath", DVDSTYLER), Stream.of(keyValues))
                .toArray(String[]::new));
        start();
        clickOn(".menubar-dvdmenu");
        settle();
        clickOn("New");
        settle();
        // More than one save button can exist, so this clicks the first visible one.
        clickOn(lookup(".menubar-save").match(NodeQueryUtils.isVisible()).<Button>query());
        settle();
        clickOn(".menubar-build");
        settle();
    }

    /** Starts the build and waits for its last message. */
    private String build() throws Exception {
        Label label = node("#progressLabel");
        clickOn("#startButton");
        // Also waits for Cancel to be enabled again, so the popup has finished its run before the
        // label is read.
        waitFor(() -> ENDS.contains(label.getText()) && !node("#cancelButton").isDisabled());
        return label.getText();
    }

    private static byte[] resource(String name) throws Exception {
        // Reads the file bundled under the assets folder, so a copied output can be compared byte
        // for byte.
        return SolteVia.class.getResourceAsStream("/com/soltevia/assets/" + name).readAllBytes();
    }

    private static String log() {
        try {
            // Returns an empty text while the log does not exist yet, so a waitFor on it keeps
            // polling.
            return Files.readString(Path.of(XConfig.logFilePath));
        } catch (Exception ex) {
            return "";
        }
    }
}
