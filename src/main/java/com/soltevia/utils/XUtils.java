package com.soltevia.utils;

import com.google.common.io.MoreFiles;
import com.google.common.io.RecursiveDeleteOption;
import com.soltevia.core.shared.StreamReader;
import com.soltevia.views.dvdmenu.jaxb.XGameDragItem.XGameDragItemType;
import com.soltevia.vo.Game;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.OverrunStyle;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

/**
 * Static helpers: platform checks, files and processes, text measuring and the game data shown by
 * the dvd menu items.
 */
public class XUtils {

    private static final String imagesPath = "/com/soltevia/assets/images/";

    public static final Image cachedImage = new Image(XUtils.class.getResourceAsStream(imagesPath + "cached.png"));
    public static final Image cachedImageSmall = new Image(XUtils.class.getResourceAsStream(imagesPath + "cachedSmall.png"));
    public static final Image warningImage = new Image(XUtils.class.getResourceAsStream(imagesPath + "warning.png"));
    public static final Image notFoundImage = new Image(XUtils.class.getResourceAsStream(imagesPath + "notFound.png"));
    public static final Image defaultFrontCoverImage = new Image(XUtils.class.getResourceAsStream(imagesPath + "defaultFrontCover.png"));

    // --------------------------------------------------------------------------
    // Platform
    //
    private static final String os = System.getProperty("os.name").toLowerCase();

    public static boolean isMac() {
        return os.contains("mac");
    }

    public static boolean isWindows() {
        return os.contains("win");
    }

    public static boolean isUnix() {
        return os.contains("nix") || os.contains("nux") || os.contains("aix");
    }

    // --------------------------------------------------------------------------
    // Files
    //
    /**
     * @return the file when it exists, else null
     */
    public static File isValidPath(String path) {
        File file = new File(path);
        return file.exists() ? file : null;
    }

    /**
     * Colors the field's text when its path does not exist.
     */
    public static boolean validateTextFieldPath(TextField textField) {
        boolean isValid = isValidPath(textField.getText()) != null;
        textField.setStyle(isValid ? "" : "-fx-text-fill: #E64D4D;");
        return isValid;
    }

    /**
     * Every file below the directory, subfolders included; empty for a missing directory.
     */
    public static List<File> getAllFileInDir(File directory) {
        List<File> result = new ArrayList<File>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    result.addAll(getAllFileInDir(file));
                } else {
                    result.add(file);
                }
            }
        }
        return result;
    }

    /**
     * i.e.: 0 Bytes, 512 Bytes, 1.5 KB, 2.3 GB
     */
    public static String lengthFormat(long length) {
        String[] units = { "Bytes", "KB", "MB", "GB", "TB" };
        double size = length;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("#,##0.#").format(size) + " " + units[unit];
    }

    public static void deleteDirIfExists(String path) throws IOException {
        Path directory = Paths.get(path);
        if (Files.exists(directory)) {
            MoreFiles.deleteRecursively(directory, RecursiveDeleteOption.ALLOW_INSECURE);
        }
    }

    public static void copyDir(String sourcePath, String targetPath) throws IOException {
        Path source = Paths.get(sourcePath);
        Path target = Paths.get(targetPath);
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path newPath = target.resolve(source.relativize(path));
                if (Files.isDirectory(path)) {
                    Files.createDirectories(newPath);
                } else {
                    Files.copy(path, newPath, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    public static void copyFile(String sourcePath, String targetPath) {
        try {
            Files.copy(Paths.get(sourcePath), Paths.get(targetPath), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            XLogger.error(ex);
        }
    }

    /**
     * Writes the stream to the file at path, replacing it, and closes the stream.
     */
    public static void saveStreamToDirectory(InputStream inputStream, String path) {
        try (InputStream in = inputStream) {
            new File(path).getParentFile().mkdirs();
            Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            XLogger.error(ex);
        }
    }

    // --------------------------------------------------------------------------
    // Processes
    //
    public static void exec(String... command) throws IOException {
        new ProcessBuilder(command).start();
    }

    /**
     * Starts the process, logs its output and error streams and waits for it.
     *
     * @return the exit value
     */
    public static int startProcessBuilder(ProcessBuilder processBuilder) throws IOException {
        Process process = processBuilder.start();
        new StreamReader("OUTPUT", process.getInputStream()).start();
        new StreamReader("ERROR", process.getErrorStream()).start();
        try {
            return process.waitFor();
        } catch (InterruptedException ex) {
            process.destroy();
            throw new InterruptedIOException("Interrupted while waiting for " + processBuilder.command());
        }
    }

    /**
     * Runs the task on the JavaFX thread and waits for it. Call it from another thread.
     */
    public static void runAndWait(Task<?> task) throws InterruptedException, ExecutionException {
        Platform.runLater(task);
        task.get();
    }

    // --------------------------------------------------------------------------
    // Colors and fonts
    //
    /**
     * @return color in the RGB hex format i.e.: #0078D7
     */
    public static String colorToHexString(Color color) {
        return String.format("#%02X%02X%02X", (int) Math.round(color.getRed() * 255),
                (int) Math.round(color.getGreen() * 255), (int) Math.round(color.getBlue() * 255));
    }

    public static ObservableList<String> getFontFamilies() {
        return FXCollections.observableArrayList(Font.getFamilies());
    }

    /**
     * A wrapping width of 0 keeps the text on its own lines.
     */
    public static double computeTextHeight(Font font, String text, double wrappingWidth) {
        Text helper = new Text(text);
        helper.setFont(font);
        helper.setWrappingWidth(wrappingWidth);
        return helper.getLayoutBounds().getHeight();
    }

    private static double computeTextWidth(Font font, String text) {
        Text helper = new Text(text);
        helper.setFont(font);
        return helper.getLayoutBounds().getWidth();
    }

    /**
     * Cuts the text into lines that fit the width, breaking at the last space that fits or inside
     * a word too long for a line, and joins them with breakTag. Lines past the height are dropped
     * and the last line kept ends with the ellipsis (none when clipping).
     */
    public static String computeBreakText(Font font, String text, int width, int height, OverrunStyle textOverrun,
                                          String ellipsis, String breakTag) {
        List<String> lines = new ArrayList<String>();
        String rest = text.trim();
        while (!rest.isEmpty()) {
            int end = 1;
            while (end < rest.length() && computeTextWidth(font, rest.substring(0, end + 1)) <= width) {
                end++;
            }
            if (end < rest.length()) {
                int space = rest.lastIndexOf(' ', end);
                if (space > 0) {
                    end = space;
                }
            }
            lines.add(rest.substring(0, end).trim());
            rest = rest.substring(end).trim();
        }

        int maxLines = Math.max(1, (int) (height / computeTextHeight(font, "", 0)));
        if (lines.size() > maxLines) {
            lines = lines.subList(0, maxLines);
            if (textOverrun == OverrunStyle.CLIP) {
                ellipsis = "";
            }
            String last = lines.get(maxLines - 1);
            while (!last.isEmpty() && computeTextWidth(font, last + ellipsis) > width) {
                last = last.substring(0, last.length() - 1);
            }
            lines.set(maxLines - 1, last.trim() + ellipsis);
        }
        return String.join(breakTag, lines);
    }

    // --------------------------------------------------------------------------
    // Games
    //
    /**
     * @return the cover or banner of the game at index, or the default one for index -1, no list,
     *         an index past the list or a game without one
     */
    public static InputStream getGameImageStreamForGame(List<Game> games, int index, XGameDragItemType type) {
        byte[] image = null;
        if (games != null && index >= 0 && index < games.size()) {
            Game game = games.get(index);
            image = (type == XGameDragItemType.banner) ? game.getRawBanner() : game.getRawFrontCover();
        }
        if (image == null) {
            String defaultImage = (type == XGameDragItemType.banner) ? "defaultBanner.png" : "defaultFrontCover.png";
            return XUtils.class.getResourceAsStream(imagesPath + defaultImage);
        }
        return new ByteArrayInputStream(image);
    }

    /**
     * @param value index in XTextDragItem.values: 0 name, 1 genre, 2 developer, 3 publisher,
     *              4 releaseDate
     * @return the game's info, or null past the list
     */
    public static String getGameInfoForXTextDragItem(List<Game> games, int index, int value) {
        if (index >= games.size()) {
            return null;
        }
        Game game = games.get(index);
        switch (value) {
            case 1:
                return game.getGenre();
            case 2:
                return game.getDeveloper();
            case 3:
                return game.getPublisher();
            case 4:
                return game.getOriginalReleaseDate();
            default:
                return game.getTitle();
        }
    }
}
