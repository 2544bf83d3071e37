/*
 * Builds DVD projects through DvdStylerHelper, then checks the DVDStyler XML it writes and the
 * files it leaves in the build folder. Each test writes generated game images, starts the program
 * and opens a new theme in the DVD menu view. It then runs the build on the JavaFX thread and
 * reads the vmgm menus and titlesets back with JDOM. The vmgm menus hold pages of game buttons,
 * and each titleset holds one root menu plus one details menu per game. The button actions
 * asserted here therefore trace how paging and the g0 and g1 registers tie the two together.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevia.utils.XConfig;
import com.soltevia.utils.XUtils;
import com.soltevia.views.dvdmenu.jaxb.DvdStylerHelper;
import com.soltevia.views.dvdmenu.jaxb.XGameDragItem;
import com.soltevia.views.dvdmenu.jaxb.XScene;
import com.soltevia.views.dvdmenu.jaxb.XSize;
import com.soltevia.views.dvdmenu.jaxb.XTextDragItem;
import com.soltevia.views.dvdmenu.jaxb.XTheme;
import com.soltevia.vo.Game;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.concurrent.Task;
import javafx.scene.control.TabPane;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class DvdStylerHelperTest extends AppTest {

    @Test
    void projectOfFourteenGamesAtSixPerMenuAndFourPerTitleset() throws Throwable {
        // Fourteen games with at most four details menus per titleset. Six game slots per page
        // give pages of 6, 6 and 2 games, and the games split into titlesets of 4, 4, 4 and 2.
        XTheme theme = startWithNewTheme(14, "maxMenuPerTitleSet", "4");
        List<Game> list = app.getStore().getSelectedGames();
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setTitle("Game " + i);
        }
        // This long title, together with the 150 by 40 box set below, forces the text to be
        // wrapped and cut.
        list.get(0).setTitle("Harbor & Lights Rally of the Long Night Drive Through the Old Town");
        XTextDragItem firstTitle = (XTextDragItem) theme.dvdMenuScene.getDragItems().stream()
                .filter(item -> item instanceof XTextDragItem && ((XTextDragItem) item).getIndex() == 0).findFirst().get();
        firstTitle.setSize(new XSize(150, 40));

        build(theme, list);
        Element root = new SAXBuilder().build(new File(XConfig.dvdsFilePath)).getRootElement();
        List<Element> vmenus = root.getChild("vmgm").getChild("menus").getChildren("pgc");
        // Three vmgm pages: 6 + 6 + 2 games.
        assertEquals(3, vmenus.size());
        // Page one has a next button, then one button per game. Each game button sets g0 to its
        // details menu within the titleset (menus 2 to 5, after the root menu) and sets g1 to 1024
        // times its own button number, so its page highlights it again on return. Navigation
        // buttons set g1 to the number of a navigation button on the target page.
        assertEquals(List.of("g1=1024*1;jump vmgm menu 2;", "g0=2;g1=1024*2;jump titleset 1 menu;",
                "g0=3;g1=1024*3;jump titleset 1 menu;", "g0=4;g1=1024*4;jump titleset 1 menu;",
                "g0=5;g1=1024*5;jump titleset 1 menu;", "g0=2;g1=1024*6;jump titleset 2 menu;",
                "g0=3;g1=1024*7;jump titleset 2 menu;"), actions(vmenus.get(0)));
        // Page two starts with its next and previous buttons, so its game buttons are numbered 3
        // to 8. Games 6 to 11 fall in titlesets 2 and 3.
        assertEquals(List.of("g1=1024*1;jump vmgm menu 3;", "g1=1024*1;jump vmgm menu 1;",
                "g0=4;g1=1024*3;jump titleset 2 menu;", "g0=5;g1=1024*4;jump titleset 2 menu;",
                "g0=2;g1=1024*5;jump titleset 3 menu;", "g0=3;g1=1024*6;jump titleset 3 menu;",
                "g0=4;g1=1024*7;jump titleset 3 menu;", "g0=5;g1=1024*8;jump titleset 3 menu;"), actions(vmenus.get(1)));
        // the last page holds games 12 and 13 only: no buttons or titles for the slots past them
        assertEquals(List.of("g1=1024*2;jump vmgm menu 2;", "g0=2;g1=1024*2;jump titleset 4 menu;",
                "g0=3;g1=1024*3;jump titleset 4 menu;"), actions(vmenus.get(2)));
        // Two objects remain, one for each game shown on the last page.
        assertEquals(2, menu(vmenus.get(2)).getChildren("object").size());
        // The page restores its highlighted button from g1, which every jump to a page sets first.
        assertEquals("button=g1;", vmenus.get(2).getChildText("pre"));

        // the long title is cut into lines that fit, the last one ended with the ellipsis
        Element text = menu(vmenus.get(0)).getChild("svg").getChild("defs").getChildren("svg").stream()
                .filter(svg -> svg.getAttributeValue("id").equals("s_obj01")).findFirst().get()
                .getChild("g").getChild("text");
        assertTrue(text.getChildren("tbreak").size() >= 1);
        assertTrue(text.getValue().startsWith("Harbor & Lights") && text.getValue().endsWith("..."), text.getValue());

        List<Element> titlesets = root.getChildren("titleset");
        // Each titleset holds its root menu plus one details menu per game: 1 + 4 three times,
        // then 1 + 2 for the last two games.
        assertEquals(List.of(5, 5, 5, 3), titlesets.stream()
                .map(ts -> ts.getChild("menus").getChildren("pgc").size()).collect(Collectors.toList()));
        List<Element> last = titlesets.get(3).getChild("menus").getChildren("pgc");
        // The root menu of a titleset dispatches on g0 to the details menu of the chosen game.
        assertEquals("if (g0 == 2) jump menu 2; else if (g0 == 3) jump menu 3;", last.get(0).getChildText("pre"));
        List<Element> second = titlesets.get(1).getChild("menus").getChildren("pgc");
        // Details menus return to the vmgm page that lists their game. Games 4 and 5 are on page
        // 1, and games 6 and 7 are on page 2.
        assertEquals(List.of("jump vmgm menu 1;", "jump vmgm menu 1;", "jump vmgm menu 2;", "jump vmgm menu 2;"),
                second.subList(1, 5).stream().flatMap(pgc -> actions(pgc).stream()).collect(Collectors.toList()));
        for (int i = 0; i < 14; i++) {
            // One front cover image is written per game, numbered from 0.
            assertTrue(new File(XConfig.buildFolderPath, "frontcover" + i + ".png").isFile());
        }
        assertTrue(new File(XConfig.buildFolderPath, "menu2.png").isFile());
        assertTrue(new File(XConfig.buildFolderPath, "blank.mpg").isFile());

        // more menus or titlesets than allowed
        app.getConfig().maxMenuPerVmg = 2;
        // Three pages do not fit in two, so the build fails.
        assertThrows(IndexOutOfBoundsException.class, () -> build(theme, list));
        app.getConfig().maxMenuPerVmg = 3;
        app.getConfig().maxTitleSet = 3;
        // Four titlesets are needed but only three are allowed.
        assertThrows(IndexOutOfBoundsException.class, () -> build(theme, list));
    }

    @Test
    void aMenuWithoutGameSlotsStillGetsEachGamesDetailsMenu() throws Throwable {
        XTheme theme = startWithNewTheme(2);
        // Removing every game item that has an index leaves the menu without game slots.
        interact(() -> theme.dvdMenuScene.getChildren().removeIf(n -> n instanceof XGameDragItem && ((XGameDragItem) n).getIndex() != null));
        build(theme, app.getStore().getSelectedGames());
        Element root = new SAXBuilder().build(new File(XConfig.dvdsFilePath)).getRootElement();
        assertEquals(1, root.getChild("vmgm").getChild("menus").getChildren("pgc").size());
        List<Element> details = root.getChild("titleset").getChild("menus").getChildren("pgc");
        // The titleset still has its root menu and one details menu for each of the two games.
        assertEquals(3, details.size());
        // The last game's details menu returns to the single vmgm page.
        assertEquals(List.of("jump vmgm menu 1;"), actions(details.get(2)));
        assertTrue(new File(XConfig.buildFolderPath, "menu0.png").isFile());
    }

    /** Writes the games, starts the program, and creates a theme in the DVD menu view. */
    static XTheme startWithNewTheme(AppTest test, int count, String... keyValues) throws Exception {
        for (int i = 0; i < count; i++) {
            // Each image gets its own title id from its index, is disc one of one, and has all
            // region bytes set.
            XboxImages.write(new File(test.games, "game" + i + ".iso"), XboxImages.XGD3, String.format("4D5309%02d", i),
                    1, 1, new byte[] {-1, -1, -1, -1});
        }
        // The menubar is always docked, and any extra key/value settings come after that pair.
        test.settings(Stream.concat(Stream.of("menubarDocked", "true"), Stream.of(keyValues)).toArray(String[]::new));
        test.start();
        test.clickOn(".menubar-dvdmenu");
        test.settle();
        test.clickOn("New");
        test.settle();
        TabPane tabs = test.node("#sceneTab");
        // The new theme is the one shown in the first scene tab.
        return ((XScene) tabs.getTabs().get(0).getContent()).themeProperty.get();
    }

    private XTheme startWithNewTheme(int count, String... keyValues) throws Exception {
        return startWithNewTheme(this, count, keyValues);
    }

    /** Runs the helper on the JavaFX thread, as the build popup does. */
    static void build(XTheme theme, List<Game> games) throws Throwable {
        try {
            XUtils.runAndWait(new Task<Void>() {
                @Override
                protected Void call() throws Exception {
                    new DvdStylerHelper().build(theme, games);
                    return null;
                }
            });
        } catch (ExecutionException ex) {
            // The cause is rethrown so that assertThrows sees the helper's own exception rather
            // than the ExecutionException wrapping it.
            throw ex.getCause();
        }
    }

    private static Element menu(Element pgc) {
        return pgc.getChild("vob").getChild("menu");
    }

    private static List<String> actions(Element pgc) {
        // Gives the action text of every button in the menu, in document order.
        return menu(pgc).getChildren("button").stream().map(b -> b.getChildText("action")).collect(Collectors.toList());
    }
}
