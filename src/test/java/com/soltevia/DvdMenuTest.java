/*
 * Drives the DVD menu view through TestFX the way a user would. prepare writes empty game images,
 * a theme T copied from the bundled layout and the settings, and the test then starts the app and
 * opens the view. The helpers find nodes by type and predicate, get the menu scene (tab 0) or the
 * details scene (tab 1), and pick drag items inside a scene. The four tests cover game selection
 * and the menubar, theme listing and creation, paging through the preview, and the editor's drop,
 * move, delete, save and cancel.
 */
package com.soltevia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soltevia.utils.XConfig;
import com.soltevia.views.dvdmenu.PanelItem;
import com.soltevia.views.dvdmenu.jaxb.XDragItem;
import com.soltevia.views.dvdmenu.jaxb.XGameDragItem;
import com.soltevia.views.dvdmenu.jaxb.XNavDragItem;
import com.soltevia.views.dvdmenu.jaxb.XScene;
import com.soltevia.views.dvdmenu.jaxb.XTextDragItem;
import com.soltevia.vo.Game;
import com.soltevia.vo.GameLight;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;

/** The DVD menu view driven as a user does: games, themes, preview and editor. */
class DvdMenuTest extends AppTest {

    /** n ISOs g1.iso..gn.iso, a theme "T" copied from the shipped layout, the docked menubar. */
    private void prepare(int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            // Each image gets a value ending in its number, so the n games are distinct.
            XboxImages.write(new File(games, "g" + i + ".iso"), XboxImages.GDF, "5356000" + i, 1, 1, new byte[] {-1, -1, -1, -1});
        }
        theme("T");
        settings("menubarDocked", "true");
    }

    /**
     * REPLACE_EXISTING lets a test write the same theme again, as the Wide theme is written and
     * then edited.
     */
    private static File theme(String name) throws Exception {
        File layout = new File(XConfig.themesFolderPath, name + "/layout.xml");
        layout.getParentFile().mkdirs();
        Files.copy(DvdMenuTest.class.getResourceAsStream("/com/soltevia/assets/layout.xml"), layout.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return layout;
    }

    /** The first node of the type that matches, in any window. */
    private <T extends Node> T find(Class<T> type, Predicate<T> match) {
        // The lookup runs across every open window, and query returns the first node that matches
        // the predicate.
        return lookup((Node n) -> type.isInstance(n) && match.test(type.cast(n))).query();
    }

    private void openDvdMenu() {
        clickOn(".menubar-dvdmenu");
        settle();
    }

    private XScene scene(int tab) {
        // Tab 0 holds the menu scene and tab 1 the details scene, as the tests below use them.
        return (XScene) ((TabPane) node("#sceneTab")).getTabs().get(tab).getContent();
    }

    private <T extends XDragItem> T item(XScene scene, Class<T> type, Predicate<T> match) {
        // orElseThrow makes a missing item fail the test with NoSuchElementException.
        return scene.getDragItems().stream().filter(type::isInstance).map(type::cast).filter(match).findFirst().orElseThrow();
    }

    private boolean shown(String query) {
        // tryQuery gives an empty result when no node matches, so absent menubar buttons read as
        // false.
        return lookup(query).tryQuery().isPresent();
    }

    private Button button(String text) {
        return find(Button.class, b -> text.equals(b.getText()));
    }

    @Test
    void gameSelectionIsStoredAtOnceAndSetsTheMenubar() throws Exception {
        prepare(3);
        start();
        openDvdMenu();
        ListView<GameLight> list = node("#listView");
        // Every scanned game starts selected.
        assertEquals(3, list.getItems().size());
        assertTrue(list.getItems().stream().allMatch(GameLight::isSelected));
        assertTrue(shown(".menubar-build") && shown(".menubar-edit"));

        // Unticking the first row updates the store at once, with no save needed.
        clickOn(from(list).lookup(".check-box").nth(0).queryAs(Node.class));
        assertEquals(2, app.getStore().getSelectedGameCount());
        assertEquals("2", ((Label) node("#itemCountLabel")).getText());

        // From a partial selection, the toggle selects all three, and a second press clears them
        // all.
        clickOn("#toggleSelectedButton");
        assertEquals(3, app.getStore().getSelectedGameCount());
        clickOn("#toggleSelectedButton");
        settle();
        assertEquals(0, app.getStore().getSelectedGameCount());
        assertEquals("0", ((Label) node("#itemCountLabel")).getText());
        assertTrue(shown(".menubar-edit"));
        // With no game selected, Build disappears but Edit stays, because theme T still exists.
        assertFalse(shown(".menubar-build"));

        // The search filters the list by filename, and typing zz makes the text g2zz, which
        // matches nothing.
        clickOn("#searchBox .text-field").write("g2");
        assertEquals(List.of("g2.iso"), list.getItems().stream().map(GameLight::getFilename).toList());
        write("zz");
        assertEquals("No matches", find(Labeled.class, l -> l.getText() != null && l.getText().startsWith("No matches")).getText().trim());
        // The toggle acts on an empty filtered list, so the selection count stays 0.
        clickOn("#toggleSelectedButton");
        assertEquals(0, list.getItems().size());
        assertEquals(0, app.getStore().getSelectedGameCount());
        assertEquals("0", ((Label) node("#itemCountLabel")).getText());

        // with no theme left and nothing selected the menubar offers nothing
        delete(new File(XConfig.themesFolderPath, "T").toPath());
        // After the theme folder is deleted, Refresh leaves nothing to edit or build.
        clickOn(button("Refresh"));
        assertFalse(shown(".menubar-edit") || shown(".menubar-build"));
    }

    @Test
    void themesAreListedCreatedAndTheLastUsedOneComesBack() throws Exception {
        prepare(1);
        // A theme folder without layout.xml is not listed.
        new File(XConfig.themesFolderPath, "Empty").mkdirs();
        start();
        openDvdMenu();
        ComboBox<String> combo = node("#toolBarComboBox");
        assertEquals(List.of("T"), combo.getItems());
        // The shipped layout is 4:3, so both scenes are 720 by 540.
        assertEquals(720, scene(0).getWidth());
        assertEquals(540, scene(0).getHeight());
        assertEquals(540, scene(1).getHeight());

        clickOn(button("New"));
        settle();
        // The first new theme is named "New theme " with a trailing space, and the next one is
        // "New theme 1".
        File created = new File(XConfig.themesFolderPath, "New theme ");
        assertEquals(new String(getClass().getResourceAsStream("/com/soltevia/assets/layout.xml").readAllBytes()),
                Files.readString(new File(created, "layout.xml").toPath()));
        assertTrue(node("#componentStack").isVisible() && node("#componentStack").getParent().isVisible());
        clickOn(".menubar-save");
        clickOn(button("New"));
        settle();
        assertTrue(new File(XConfig.themesFolderPath, "New theme 1/layout.xml").isFile());
        clickOn(".menubar-save");

        // a theme written in 16:9 shows both scenes 720x405
        File wide = theme("Wide");
        // Changing aspectRatio from 0 to 1 selects 16:9, which makes the height 720 × 9 / 16 =
        // 405.
        Files.writeString(wide.toPath(), Files.readString(wide.toPath()).replace("aspectRatio=\"0\"", "aspectRatio=\"1\""));
        clickOn(button("Refresh"));
        assertEquals(List.of("New theme ", "New theme 1", "T", "Wide"), combo.getItems().sorted());
        interact(() -> combo.getSelectionModel().select("Wide"));
        settle();
        assertEquals(720, scene(0).getWidth());
        assertEquals(405, scene(0).getHeight());
        assertEquals(405, scene(1).getHeight());

        // Restarting reloads the settings, so the last theme picked must come back selected.
        stop();
        start();
        openDvdMenu();
        assertEquals("Wide", ((ComboBox<?>) node("#toolBarComboBox")).getValue());
    }

    @Test
    void previewPagesThroughTheGamesAndOpensTheirDetails() throws Exception {
        prepare(8);
        start();
        // The titles are changed inside interact so the store updates on the FX thread.
        interact(() -> app.getStore().getLoadedGamesLight().forEach(light -> {
            Game game = app.getStore().getGame(light.getIsoId());
            game.setTitle("Title " + light.getFilename());
            app.getStore().saveGame(game);
        }));
        openDvdMenu();
        XScene menu = scene(0);
        XNavDragItem next = item(menu, XNavDragItem.class, XNavDragItem::isNext);
        XNavDragItem previous = item(menu, XNavDragItem.class, XNavDragItem::isPrevious);
        XTextDragItem title0 = item(menu, XTextDragItem.class, t -> t.getIndex() == 0);
        XGameDragItem slot1 = item(menu, XGameDragItem.class, g -> g.getIndex() == 1);
        XGameDragItem slot2 = item(menu, XGameDragItem.class, g -> g.getIndex() == 2);
        // On the first page, Next is shown and Previous is hidden.
        assertTrue(next.isVisible() && !previous.isVisible() && slot2.isVisible());
        assertEquals("Title g1.iso", title0.label.getText());

        // The second page starts at g7, so a page holds six games. Only g8 fills slot 1, slot 2
        // hides, and so does Next.
        clickOn(next);
        assertTrue(!next.isVisible() && previous.isVisible() && slot1.isVisible() && !slot2.isVisible());
        assertEquals("Title g7.iso", title0.label.getText());

        // Clicking a game slot switches to the details tab, which shows that game's title.
        clickOn(slot1);
        settle();
        assertEquals(1, ((TabPane) node("#sceneTab")).getSelectionModel().getSelectedIndex());
        XScene details = scene(1);
        assertEquals("Title g8.iso", item(details, XTextDragItem.class, t -> t.getValue() == 0).label.getText());
        clickOn(item(details, XNavDragItem.class, XNavDragItem::isBack));
        assertEquals(0, ((TabPane) node("#sceneTab")).getSelectionModel().getSelectedIndex());
        clickOn(previous);
        assertEquals("Title g1.iso", title0.label.getText());
    }

    @Test
    void editorDropsMovesDeletesAndSavesItems() throws Exception {
        prepare(1);
        start();
        openDvdMenu();
        clickOn(".menubar-edit");
        settle();
        XScene menu = scene(0);
        List<? extends XDragItem> before = menu.getDragItems();
        int count = before.size();
        // Takes the Text item from the panel that is currently visible, because more than one
        // panel can hold one.
        drag(find(PanelItem.class, p -> p.getType() == PanelItem.PanelItemType.TEXT && p.getParent().getParent().isVisible()), MouseButton.PRIMARY)
                .moveTo(menu).drop();
        assertEquals(count + 1, menu.getDragItems().size());
        XTextDragItem dropped = item(menu, XTextDragItem.class, t -> !before.contains(t));
        // A dropped text starts at index 0 with black text.
        assertEquals(0, dropped.getIndex());
        assertEquals(Color.BLACK, dropped.label.getTextFill());

        clickOn(dropped);
        assertEquals("Text", ((Label) node("#itemTypeLabel")).getText());
        int x = dropped.getPosition().x;
        // Each Right arrow moves the selected item one unit, so two presses add 2 to x.
        type(KeyCode.RIGHT, 2);
        assertEquals(x + 2, dropped.getPosition().x);
        assertEquals(0, ((TabPane) node("#sceneTab")).getSelectionModel().getSelectedIndex());
        type(KeyCode.DELETE);
        assertEquals(count, menu.getDragItems().size());

        // Adds a second Next item. The saved XML must then contain value="next" twice, which makes
        // split return three parts.
        drag(find(PanelItem.class, p -> p.getType() == PanelItem.PanelItemType.NEXT), MouseButton.PRIMARY).moveTo(menu).drop();
        clickOn(button("General"));
        TextField name = find(TextField.class, t -> "T".equals(t.getText()));
        clickOn(name);
        interact(name::selectAll);
        write("Renamed");
        // Switching to 16:9 rescales the items, making game slot 0 123 high.
        clickOn("16:9");
        XGameDragItem slot = item(menu, XGameDragItem.class, g -> g.getIndex() == 0);
        assertEquals(123, slot.getSize().height);
        clickOn(".menubar-save");
        settle();
        File saved = new File(XConfig.themesFolderPath, "Renamed/layout.xml");
        // Saving under a new name writes the Renamed folder and removes the old T folder.
        assertFalse(new File(XConfig.themesFolderPath, "T").exists());
        String xml = Files.readString(saved.toPath());
        assertTrue(xml.contains("aspectRatio=\"1\""));
        assertEquals(3, xml.split("value=\"next\"").length);
        assertTrue(node("#listView").getParent().getParent().isVisible());

        // cancel reloads the theme from disk
        clickOn(".menubar-edit");
        // The deletion is undone by Cancel, so the scene again has the saved count, which includes
        // the extra Next item.
        clickOn(item(scene(0), XNavDragItem.class, XNavDragItem::isPrevious));
        type(KeyCode.DELETE);
        clickOn(".menubar-cancel");
        settle();
        assertEquals(count + 1, scene(0).getDragItems().size());
    }
}
