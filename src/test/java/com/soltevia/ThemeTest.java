/*
 * Tests theme files, the paging of the DVD menu scene and the sort order of drag items, each after
 * settings() and start() have readied the program. Most tests copy the bundled layout.xml into a
 * folder of their own with shipped, load it with XTheme.loadFromFile and work on the resulting
 * theme objects inside interact. The locale test restores the machine's default locale in a
 * finally block, so later tests run under it again.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevia.utils.XConfig;
import com.soltevia.views.dvdmenu.jaxb.XDragItem;
import com.soltevia.views.dvdmenu.jaxb.XDragItemClassComparator;
import com.soltevia.views.dvdmenu.jaxb.XDvdMenuScene;
import com.soltevia.views.dvdmenu.jaxb.XGameDragItem;
import com.soltevia.views.dvdmenu.jaxb.XGameDragItem.XGameDragItemType;
import com.soltevia.views.dvdmenu.jaxb.XNavDragItem;
import com.soltevia.views.dvdmenu.jaxb.XNavDragItem.XNavDragItemValue;
import com.soltevia.views.dvdmenu.jaxb.XPosition;
import com.soltevia.views.dvdmenu.jaxb.XScene;
import com.soltevia.views.dvdmenu.jaxb.XSize;
import com.soltevia.views.dvdmenu.jaxb.XTextDragItem;
import com.soltevia.views.dvdmenu.jaxb.XTextDragItem.XTextDragItemAlign;
import com.soltevia.views.dvdmenu.jaxb.XTheme;
import com.soltevia.views.dvdmenu.properties.ScenePropertiesHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Slider;
import javafx.scene.layout.Region;

import org.junit.jupiter.api.Test;

/** The rules of the theme file, the menu paging and the build order of the items. */
class ThemeTest extends AppTest {

    /**
     * Copies the bundled layout.xml to <themes folder>/<folder>/layout.xml, creating the folder
     * first, and returns that file; each test here passes a different folder name.
     */
    private File shipped(String folder) throws Exception {
        File layout = new File(XConfig.themesFolderPath, folder + "/layout.xml");
        layout.getParentFile().mkdirs();
        Files.write(layout.toPath(), getClass().getResourceAsStream("/com/soltevia/assets/layout.xml").readAllBytes());
        return layout;
    }

    /**
     * Joins the simple class names of the items in list order, e.g. "XNavDragItem,XGameDragItem",
     * so comparing two such strings checks both the kinds and their order.
     */
    private static String kinds(List<? extends XDragItem> items) {
        return items.stream().map(i -> i.getClass().getSimpleName()).collect(Collectors.joining(","));
    }

    @Test
    void aThemeWrittenToFileLoadsBackEqual() throws Exception {
        settings();
        start();
        File layout = shipped("R");
        // The theme is pointed at music.mp2 and bg.png, so both files are written beside
        // layout.xml; the picture is a real PNG from the assets.
        Files.write(new File(layout.getParentFile(), "music.mp2").toPath(), new byte[] {1});
        Files.write(new File(layout.getParentFile(), "bg.png").toPath(), getClass().getResourceAsStream("/com/soltevia/assets/images/next.png").readAllBytes());
        File again = new File(layout.getParentFile(), "again.xml");
        // A lambda can't assign local variables, so the kind strings from before and after the
        // reload leave interact through this array.
        String[] kinds = new String[2];
        interact(() -> {
            XTheme theme = XTheme.loadFromFile(layout);
            theme.setVideoFormat(1);
            theme.setAspectRatio(1);
            theme.setAudioFile("music.mp2");
            theme.setAudioFormat(0);
            theme.copyright = "(c) test";
            theme.dvdMenuScene.setBackgroundFile("bg.png");
            theme.gameDetailsScene.setBackgroundColor("#102030");
            theme.gameDetailsScene.setAlpha("0.50");
            theme.gameDetailsScene.setBlur("3.00");
            // One item of each kind is added, a next button, a banner image and a text, each with
            // its styling values set so the attribute checks below cover them.
            XNavDragItem nav = new XNavDragItem(XNavDragItemValue.next, false);
            nav.setImageFile("bg.png");
            nav.setSize(new XSize(30, 20));
            nav.setPosition(new XPosition(5, 6));
            nav.setBorderWidth(2);
            nav.setBorderColor("#AABBCC");
            nav.setSelectionColor("#00FF00");
            nav.setAlpha("0.70");
            XGameDragItem image = new XGameDragItem(XGameDragItemType.banner, false);
            image.setSize(new XSize(200, 40));
            image.setPosition(new XPosition(7, 8));
            image.setAlpha("0.40");
            XTextDragItem text = new XTextDragItem(false);
            text.setFontFamily("Serif");
            text.setFontStyle("Bold");
            text.setFontSize(20);
            text.setFontColor("#123456");
            text.setBackgroundColor("#654321");
            text.setTextAlign(XTextDragItemAlign.right);
            text.setValue(3);
            text.setIndex(2);
            text.setSize(new XSize(150, 40));
            text.setPosition(new XPosition(9, 10));
            theme.dvdMenuScene.getChildren().addAll(nav, image, text);
            // The theme is written over layout.xml and read back, and the reloaded theme is
            // written to again.xml so that the two files can be compared as text.
            XTheme.writeToFile(theme, layout.getPath());
            kinds[0] = kinds(theme.dvdMenuScene.getDragItems()) + ";" + kinds(theme.gameDetailsScene.getDragItems());

            XTheme loaded = XTheme.loadFromFile(layout);
            assertEquals("music.mp2", loaded.getAudioFile());
            assertEquals("bg.png", loaded.dvdMenuScene.getBackgroundFile());
            kinds[1] = kinds(loaded.dvdMenuScene.getDragItems()) + ";" + kinds(loaded.gameDetailsScene.getDragItems());
            XTheme.writeToFile(loaded, again.getPath());
        });
        // The item kinds and their order come through the write and reload unchanged.
        assertEquals(kinds[0], kinds[1]);
        String written = Files.readString(layout.toPath());
        // Writing the reloaded theme gives exactly the same text, so a load-write cycle changes
        // nothing.
        assertEquals(written, Files.readString(again.toPath()));
        // every value set above reached the file
        for (String attribute : new String[] {"videoFormat=\"1\"", "aspectRatio=\"1\"", "audioFile=\"music.mp2\"", "audioFormat=\"0\"",
                "copyright=\"(c) test\"", "backgroundFile=\"bg.png\"", "alpha=\"0.50\" backgroundColor=\"#102030\" blur=\"3.00\"",
                "borderColor=\"#AABBCC\" borderWidth=\"2\" selectionColor=\"#00FF00\" alpha=\"0.70\" imageFile=\"bg.png\" value=\"next\" x=\"5\" y=\"6\" width=\"30\" height=\"20\"",
                "alpha=\"0.40\" type=\"banner\" x=\"7\" y=\"8\" width=\"200\" height=\"40\"",
                "backgroundColor=\"#654321\" fontColor=\"#123456\" fontFamily=\"Serif\" fontSize=\"20\" fontStyle=\"Bold\" index=\"2\" textAlign=\"right\" value=\"3\" x=\"9\" y=\"10\" width=\"150\" height=\"40\""}) {
            // Each string is matched whole, so the attribute order inside an element is checked
            // too, e.g. alpha, then backgroundColor, then blur for the scene.
            assertTrue(written.contains(attribute), attribute);
        }

        // a missing audio file is dropped when the theme is read
        Files.delete(new File(layout.getParentFile(), "music.mp2").toPath());
        assertNull(XTheme.loadFromFile(layout).getAudioFile());
        // nor is a file that fails to parse held open
        Files.writeString(again.toPath(), "<theme><dvdmenu></theme><dvdmenu/>");
        assertNull(XTheme.loadFromFile(again));
        assertFalse(isOpen(again));
    }

    @Test
    void aFolderRenameThatFailsKeepsTheThemeFile() throws Exception {
        settings();
        start();
        File layout = shipped("N");
        interact(() -> {
            XTheme theme = XTheme.loadFromFile(layout);
            // The rename to "no/such" fails, and afterwards the theme must still report folder N
            // and the absolute path of its original layout.xml.
            theme.renameFolder("no/such");
            assertEquals("N", theme.getFolderName());
            assertEquals(layout.getAbsolutePath(), theme.getFilePath());
        });
    }

    @Test
    void aSnapshotCopyKeepsTheSceneOpacityAndBlurAndTheTextHeight() throws Exception {
        settings();
        start();
        File layout = shipped("C");
        interact(() -> {
            XScene details = XTheme.loadFromFile(layout).gameDetailsScene;
            details.setAlpha("0.40");
            details.setBlur("2.00");
            // The snapshot copy must carry the scene's alpha and blur strings unchanged.
            XScene copy = details.copyForSnapshot();
            assertEquals("0.40", copy.getAlpha());
            assertEquals("2.00", copy.getBlur());
            XTextDragItem text = new XTextDragItem(false);
            text.setFontSize(20);
            text.setSize(new XSize(150, 60));
            // The copy keeps the set height of 60 rather than a height derived from the font size
            // of 20.
            assertEquals(60, text.copyForSnapshot().getSize().height);
        });
    }

    @Test
    void opacityBlurAndBorderInsetsAreWrittenWithADotOnACommaDecimalMachine() throws Exception {
        settings();
        start();
        File layout = shipped("F");
        Locale machine = Locale.getDefault();
        // In the French locale numbers format with a decimal comma, which is what the file writing
        // must not pick up.
        Locale.setDefault(Locale.FRANCE);
        try {
            interact(() -> {
                XTheme theme = XTheme.loadFromFile(layout);
                // The theme is set on the scene's theme property before the properties panel is
                // built from that scene.
                theme.gameDetailsScene.themeProperty.setValue(theme);
                // The sliders are taken in lookup order; the assertions below show that the first
                // one drives alpha and the second one blur.
                List<Slider> sliders = ScenePropertiesHelper.getGameDetailsProperties(theme.gameDetailsScene)
                        .lookupAll(".slider").stream().map(Slider.class::cast).toList();
                sliders.get(0).setValue(0.55);
                sliders.get(1).setValue(4);
                XTheme.writeToFile(theme, layout.getPath());
                XScene loaded = XTheme.loadFromFile(layout).gameDetailsScene;
                // Although 0.55 was set under the French locale, the file must hold "0.55", and
                // the blur of 4 must be stored as "4.00".
                assertEquals("0.55", loaded.getAlpha());
                assertEquals("4.00", loaded.getBlur());

                // a border 3 wide sits 1.5 outside the item
                XNavDragItem nav = new XNavDragItem(XNavDragItemValue.next, false);
                // Wrapping the item in a Scene lets applyCss resolve its styles; the scene object
                // itself isn't kept.
                new Scene(new Group(nav));
                nav.setBorderWidth(3);
                nav.applyCss();
                // Picks the region whose inline style sets border-insets, which is the one that
                // draws the border.
                Region border = nav.lookupAll("*").stream().filter(n -> n instanceof Region && ((Region) n).getStyle().contains("border-insets"))
                        .map(Region.class::cast).findFirst().get();
                // A width of 3 gives a top inset of -3 / 2 = -1.5, and this must hold even though
                // the style was built under the French locale.
                assertEquals(-1.5, border.getBorder().getStrokes().get(0).getInsets().getTop());
            });
        } finally {
            Locale.setDefault(machine);
        }
    }

    @Test
    void menuPagingShowsTheSlotsOfAPageAndHidesNextAndPreviousAtTheEnds() throws Exception {
        // Seven images, g1 to g7 with title ids 53560001 to 53560007 in the XGD3 layout, give the
        // menu seven games.
        for (int i = 1; i <= 7; i++) {
            XboxImages.write(new File(games, "g" + i + ".iso"), XboxImages.XGD3, "5356000" + i, 1, 1, new byte[] {-1, -1, -1, -1});
        }
        settings();
        start();
        File layout = shipped("P");
        interact(() -> {
            XDvdMenuScene menu = XTheme.loadFromFile(layout).dvdMenuScene;
            // a game image without an index is no slot
            menu.getChildren().add(new XGameDragItem(XGameDragItemType.banner, false));
            // As this count shows, the shipped layout has six indexed game images, and the added
            // banner without an index doesn't raise it.
            assertEquals(6, menu.gameCount());
            menu.setMenuIndex(0);
            // Page 0 holds games 1 to 6, so all six slots and texts are shown, previous is hidden
            // on the first page, and next is shown because a seventh game remains.
            assertEquals("previous:false next:true slots:111111 texts:111111", shown(menu));
            menu.nextMenu();
            // Page 1 holds only game 7, so one slot of six is shown, and next is hidden on the
            // last page.
            assertEquals("previous:true next:false slots:100000 texts:100000", shown(menu));
            // past the last page every slot is hidden
            menu.nextMenu();
            assertEquals("previous:true next:false slots:000000 texts:000000", shown(menu));
            menu.previousMenu();
            menu.previousMenu();
            menu.previousMenu();
            // Stepping back from page 2 goes to 1 and then 0, and the third step stays at 0 rather
            // than going below zero.
            assertEquals(0, menu.getMenuIndex());

            // six games fill one page; no game hides every slot
            List<Long> ids = app.getStore().getLoadedGamesLight().stream().map(g -> g.getIsoId()).toList();
            // Passing one of the seven ids to updateSelectedGames with false leaves six games for
            // the menu, exactly one page, so neither previous nor next is shown.
            app.getStore().updateSelectedGames(ids.subList(0, 1), false);
            menu.setMenuIndex(0);
            assertEquals("previous:false next:false slots:111111 texts:111111", shown(menu));
            // With all seven ids passed, no game is left and every slot and text is hidden.
            app.getStore().updateSelectedGames(ids, false);
            menu.setMenuIndex(0);
            assertEquals("previous:false next:false slots:000000 texts:000000", shown(menu));
            // in edit mode every item stays shown
            menu.setEditMode(true);
            menu.setMenuIndex(0);
            assertEquals("previous:true next:true slots:111111 texts:111111", shown(menu));
        });
    }

    /**
     * Describes visibility as one string: each nav item as value:visible in child order, then one
     * digit per indexed game image and one per text item, with 1 for shown and 0 for hidden. Game
     * images without an index and other node kinds are left out.
     */
    private static String shown(XDvdMenuScene menu) {
        StringBuilder slots = new StringBuilder();
        StringBuilder texts = new StringBuilder();
        String nav = "";
        for (Node node : menu.getChildren()) {
            if (node instanceof XNavDragItem) {
                nav += ((XNavDragItem) node).getValue() + ":" + node.isVisible() + " ";
            } else if (node instanceof XGameDragItem && ((XGameDragItem) node).getIndex() != null) {
                slots.append(node.isVisible() ? 1 : 0);
            } else if (node instanceof XTextDragItem) {
                texts.append(node.isVisible() ? 1 : 0);
            }
        }
        return nav + "slots:" + slots + " texts:" + texts;
    }

    @Test
    void itemsAreOrderedNavFirstThenGamesByIndexThenTexts() throws Exception {
        settings();
        start();
        interact(() -> {
            XGameDragItem game0 = new XGameDragItem(XGameDragItemType.frontcover, false);
            game0.setIndex(0);
            XGameDragItem game2 = new XGameDragItem(XGameDragItemType.frontcover, false);
            game2.setIndex(2);
            XGameDragItem otherGame2 = new XGameDragItem(XGameDragItemType.banner, false);
            otherGame2.setIndex(2);
            XNavDragItem back = new XNavDragItem(XNavDragItemValue.back, false);
            XNavDragItem previous = new XNavDragItem(XNavDragItemValue.previous, false);
            XNavDragItem next = new XNavDragItem(XNavDragItemValue.next, false);
            XTextDragItem text = new XTextDragItem(false);
            // The items go in mixed up; the expected order puts the nav items first as next,
            // previous, back, then the game images by index 0 and 2, then the text.
            List<XDragItem> items = new ArrayList<>(Arrays.asList(text, game2, back, game0, previous, next));
            items.sort(new XDragItemClassComparator());
            assertEquals(List.of(next, previous, back, game0, game2, text), items);
            XDragItemClassComparator comparator = new XDragItemClassComparator();
            // Game images with the same index compare equal whatever their type, and so do two
            // text items.
            assertEquals(0, comparator.compare(game2, otherGame2));
            assertEquals(0, comparator.compare(text, new XTextDragItem(false)));
            // A plain XDragItem compares as 1 against a nav item, so it sorts after it.
            assertEquals(1, comparator.compare(new XDragItem(), next));
        });
    }
}
