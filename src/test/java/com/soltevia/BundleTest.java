/*
 * Checks that the three language bundles hold exactly the message keys the sources use. scan walks
 * the Java and FXML files under src/main with a regex for each, collecting every captured key into
 * one sorted set. The test then loads each bundle as UTF-8 and requires its key set to equal the
 * collected set and every value to be non-blank.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every key the code and the FXML use, and no other, is in each of the three bundles. */
class BundleTest {
    private static final Path MAIN = Path.of("src/main");
    /** getString("key") and the makers that hand a key on to it (labels, properties, radio toggles). */
    private static final Pattern CODE = Pattern.compile(
            "\\b(?:getString|createButtonLabel|Property(?:\\.\\w+)?|createRadioToggleProperty)\\s*\\(\\s*\"([\\w.]+)\"(?:\\s*,\\s*\"([\\w.]+)\")?");
    /**
     * Matches FXML resource references such as "%title", capturing title without the percent sign.
     */
    private static final Pattern FXML = Pattern.compile("\"%([\\w.]+)\"");

    @Test
    void theBundlesHoldTheKeysInUse() throws Exception {
        Set<String> used = new TreeSet<>();
        scan("java", ".java", CODE, used);
        scan("resources", ".fxml", FXML, used);
        // Stops the test from passing when the scan found nothing.
        assertFalse(used.isEmpty());

        for (String name : new String[] {"Bundle", "Bundle_fr", "Bundle_cn"}) {
            Properties bundle = new Properties();
            try (Reader in = Files.newBufferedReader(
                    MAIN.resolve("resources/com/soltevia/assets/languages/" + name + ".properties"), StandardCharsets.UTF_8)) {
                bundle.load(in);
            }
            // Exact equality, so a bundle fails both for a missing key and for a key no source
            // uses.
            assertEquals(used, new TreeSet<>(bundle.stringPropertyNames()), name);
            bundle.forEach((key, value) -> assertFalse(value.toString().isBlank(), name + " " + key));
        }
    }

    private static void scan(String folder, String suffix, Pattern pattern, Set<String> keys) throws Exception {
        try (Stream<Path> files = Files.walk(MAIN.resolve(folder))) {
            // Casting the stream's iterator to Iterable allows a for-each loop, so the checked
            // IOException from readString can propagate.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(suffix))::iterator) {
                Matcher m = pattern.matcher(Files.readString(file));
                while (m.find()) {
                    for (int i = 1; i <= m.groupCount(); i++) {
                        // The optional second group is null when a call has only one string
                        // argument.
                        if (m.group(i) != null) {
                            keys.add(m.group(i));
                        }
                    }
                }
            }
        }
    }
}
