/*
 * Gives the UI tests a common harness that launches the real application on a new Stage and drives
 * it through TestFX. Before each test, cleanHome deletes the bin, data, themes and build folders
 * under HOME and creates an empty games folder inside the JUnit temporary directory. A test writes
 * its settings file with settings(), then calls start(), which waits for the store's first data
 * change before returning the running app. After each test, stop() closes the store on the FX
 * thread and removes every stage, but only when start() actually built an app with a store. The
 * other helpers wait on conditions, look up nodes, check open files and delete folder trees.
 */
package com.soltevia;

import com.soltevia.utils.XConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.scene.Node;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the real program on a fresh Stage, as its launcher does, with the files it keeps beside
 * the classes folder (bin, data, themes, build) removed first, and drives it with TestFX.
 */
public abstract class AppTest extends FxRobot {
    /**
     * Resolved once per class load from XConfig.resPath(), so every test cleans the same folder.
     */
    protected static final File HOME = new File(XConfig.resPath());

    /**
     * JUnit injects a new temporary directory for each test, so games never points at the previous
     * test's folder.
     */
    @TempDir
    protected Path tmp;
    protected File games;
    protected SolteVia app;

    @BeforeEach
    void cleanHome() throws IOException {
        // Removes what earlier runs left behind, so a missing settings file, theme or build output
        // means this test did not write it.
        for (String name : new String[] {"bin", "data", "themes", "build"}) {
            delete(new File(HOME, name).toPath());
        }
        games = tmp.resolve("games").toFile();
        games.mkdirs();
    }

    @AfterEach
    void stop() throws Exception {
        // Skipped when start() was never called or failed, because then there is no store to close
        // and no stage to clean up.
        if (app != null && app.getStore() != null) {
            FxToolkit.setupFixture(() -> {
                try {
                    // Runs on the FX thread through setupFixture. A store the test already closed
                    // throws IllegalStateException, which is swallowed here.
                    app.getStore().close();
                } catch (IllegalStateException ex) {
                    // already closed by the test
                }
            });
            FxToolkit.cleanupStages();
        }
    }

    /** Writes bin/soltevia with the games folder set and the given extra settings. */
    protected void settings(String... keyValues) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("gamesFolderPath", games.getAbsolutePath());
        // Reads the arguments as key, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. A pair can override gamesFolderPath because it is set
        // after the default.
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        File file = new File(XConfig.configFilePath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
    }

    /** Starts the program and waits until its first scan is over. */
    protected SolteVia start() throws Exception {
        // Starts the FX toolkit once. The Stage is then created inside setupFixture because JavaFX
        // only allows stages to be built on the FX thread.
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupFixture(() -> {
            app = new SolteVia();
            try {
                app.start(new Stage());
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        // Polls for up to 30 seconds until the store signals its first data change, which is the
        // end of its first scan.
        waitFor(() -> app.getStore().dataChangedProperty.get());
        settle();
        return app;
    }

    protected void settle() {
        // The fixed 700 ms pause gives animations and background work time to finish, then
        // waitForFxEvents drains the FX event queue.
        sleep(700);
        WaitForAsyncUtils.waitForFxEvents();
    }

    protected static void waitFor(BooleanSupplier condition) throws Exception {
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, condition::getAsBoolean);
    }

    protected <T extends Node> T node(String query) {
        return lookup(query).query();
    }

    /** True while this process holds the file open. */
    protected static boolean isOpen(File file) throws IOException {
        Path path = file.getCanonicalFile().toPath();
        // Linux lists each open descriptor as a symbolic link in /proc/self/fd. A descriptor that
        // closes while being read gives an IOException and counts as not matching.
        try (var fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException ex) {
                    return false;
                }
            });
        }
    }

    protected static void delete(Path path) throws IOException {
        if (Files.exists(path)) {
            try (var walk = Files.walk(path)) {
                // Reverse path order deletes children before their parent folders, so each
                // directory is empty when its turn comes.
                walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
