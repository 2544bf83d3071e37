/*
 * Builds a DVDStyler project XML document from a theme and a list of selected games, then writes
 * it to XConfig.dvdsFilePath. build attaches an off-screen rendering scene to the main view,
 * delegates to buildDocument and detaches the scene afterwards. buildDocument computes how many
 * vmgm menus and titlesets are needed, loads XML templates from the classpath through getResource
 * and fills them through createMenus, createMenu and createTitleset. createMenu hands each scene's
 * drag items to createObjects, which emits a matching triple: an SVG definition in defs, a use
 * element in an objects or buttons group, and an object or button element on the menu. The shared
 * objIndex and buttonIndex counters give each triple one id suffix, and exported game images and
 * background snapshots are cached as files in the build folder and reused when already present.
 */
package com.soltevia.views.dvdmenu.jaxb;

import com.soltevia.SolteVia;
import com.soltevia.utils.XConfig;
import com.soltevia.utils.XLogger;
import com.soltevia.utils.XUtils;
import com.soltevia.vo.Game;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.zip.DataFormatException;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import javax.imageio.ImageIO;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.output.XMLOutputter;

public class DvdStylerHelper {
    
    /**
     * Off-screen scene used only to compose game-detail backgrounds: it shows a snapshot of a vmgm
     * menu under the detail scene's alpha, blur and background, and is then snapshotted itself.
     */
    private final XScene renderingScene = new XScene();
    private XTheme theme;
    private XConfig config;
    private List<Game> selectedGames;
    
    /**
     * Counts set in buildDocument and read later by createMenu, createObjects, createButton and
     * createSvgButton, so those helpers only give correct numbers after buildDocument has set
     * them.
     */
    private int numberOfGamePerVmenu;
    private int numberOfVmenu;
    private int numberOfTitleset;
    
    /**
     * Set in buildDocument; every helper that writes an href attribute uses xlinkNamespace, so the
     * helpers depend on buildDocument having run first.
     */
    private Document dvdStylerDocument;
    private Namespace xlinkNamespace;
    /**
     * Per-menu id counters, reset to 0 in createMenu and incremented before each object or button
     * is built, so the first ids on a menu end in 01.
     */
    private int objIndex = 0;
    private int buttonIndex = 0;


    public DvdStylerHelper() {
    }


    public void build(XTheme theme, List<Game> games) throws IndexOutOfBoundsException, DataFormatException {
        // The rendering scene is inserted at index 0, beneath the main view's other children, and
        // is removed once the document is built or has failed.
        SolteVia.getApp().getMainView().getChildren().add(0, renderingScene);
        // The rendering scene takes the vmgm menu scene's size, so the detail backgrounds it
        // renders match the menu snapshots drawn into it.
        renderingScene.setXHeight(theme.dvdMenuScene.getHeight());
        renderingScene.setXWidth(theme.dvdMenuScene.getWidth());
        renderingScene.themeProperty.setValue(theme);
        try {
            buildDocument(theme, games);
        } finally {
            SolteVia.getApp().getMainView().getChildren().remove(renderingScene);
        }
    }
    
    
    private void buildDocument(XTheme theme, List<Game> games)
    throws IndexOutOfBoundsException, DataFormatException {
        this.theme = theme;
        this.selectedGames = games;
        this.config = SolteVia.getApp().getConfig();
        
        // Example: 10 games with 4 game slots per menu gives ceil(2.5) = 3 vmgm menus; a scene
        // with no game slots still gets one menu.
        this.numberOfGamePerVmenu = theme.dvdMenuScene.gameCount();
        this.numberOfVmenu = (this.numberOfGamePerVmenu == 0) ? 1 :
                (int) Math.ceil((double) this.selectedGames.size() / this.numberOfGamePerVmenu );
        if (this.numberOfVmenu > config.maxMenuPerVmg)
            throw new IndexOutOfBoundsException(
                String.format("Max menu allowed in vmg is %d (detected: %d)",
                    config.maxMenuPerVmg, this.numberOfVmenu));
        
        // titleset
        this.numberOfTitleset = (int) Math.ceil((double) this.selectedGames.size() / config.maxGamePerTitleSet );
        if (this.numberOfTitleset > config.maxTitleSet)
            throw new IndexOutOfBoundsException(
                String.format("Max titleset allowed is %d (detected: %d)",
                    config.maxTitleSet, this.numberOfTitleset));

        // The bundled blank video is copied into the build folder before any menu is generated.
        InputStream videoStream = SolteVia.class.getResourceAsStream("/com/soltevia/assets/blank.mpg");
        XUtils.saveStreamToDirectory(videoStream, new File(XConfig.buildFolderPath, "blank.mpg").getAbsolutePath());
        
        XLogger.debug(String.format("-> Theme: %s", theme.getFolderName()));
        XLogger.debug(String.format("-> Selected game: %d", this.selectedGames.size()));
        XLogger.debug(String.format("-> Game per menu: %d", numberOfGamePerVmenu));
        XLogger.debug(String.format("-> Max game per titleset: %d", config.maxGamePerTitleSet));
        XLogger.debug(String.format("-> Number of vmenu: %d (max: %d)", this.numberOfVmenu, config.maxMenuPerVmg));
        XLogger.debug(String.format("-> Number of titleset: %d (max: %d)", this.numberOfTitleset, config.maxTitleSet));

        // start document
        this.xlinkNamespace = Namespace.getNamespace("xlink", "http://www.w3.org/1999/xlink");
        // Each getResource call parses a fresh copy of the template; it returns null when the
        // template cannot be read or parsed.
        this.dvdStylerDocument = getResource("dvdstyler.xml");

        // get root and add namespace
        Element dvdStyler = this.dvdStylerDocument.getRootElement();
        dvdStyler.addNamespaceDeclaration(xlinkNamespace);
        dvdStyler.setAttribute("isoFile", XConfig.isoFilePath);
        // A theme value of 0 selects the first code and any other value selects the second; the
        // same rule is used for all three attributes.
        dvdStyler.setAttribute("aspectRatio", theme.getAspectRatio() == 0? "1":"2");
        dvdStyler.setAttribute("videoFormat", theme.getVideoFormat() == 0? "2":"3");
        dvdStyler.setAttribute("audioFormat", theme.getAudioFormat() == 0? "2":"3");

        // vmgm menus
        Element vmgmMenus = createMenus();
        for (int menuIndex = 0; menuIndex < this.numberOfVmenu; menuIndex++) {
            XLogger.debug(String.format("--> creating vmgmMenu %d/%d", menuIndex+1, this.numberOfVmenu));
            // Each vmgm menu's pre command highlights the button stored in g1, which button
            // actions set to the button number times 1024 before jumping.
            Element vmenu = createMenu(menuIndex, theme.dvdMenuScene);
            vmenu.addContent(new Element("pre").setText("button=g1;"));
            vmgmMenus.addContent(vmenu);
        }
        dvdStyler.getChild("vmgm").addContent(vmgmMenus);

        // titleset
        for (int titlesetIndex = 0; titlesetIndex < this.numberOfTitleset; titlesetIndex++) {
            XLogger.debug(String.format("--> creating titleset %d/%d", titlesetIndex+1, this.numberOfTitleset));
            Element titleset = createTitleset();
            Element titlesetMenus = createMenus();
            // Every titleset but the last holds the maximum number of games, and the last holds
            // the rest. Example: 10 games with a maximum of 4 gives 4, 4 and 10 - 8 = 2.
            int numberOfGameOnTitleset = this.selectedGames.size();
            if (this.numberOfVmenu > 0) {
                if (titlesetIndex == this.numberOfTitleset-1)
                    numberOfGameOnTitleset = this.selectedGames.size() - ((this.numberOfTitleset-1)*config.maxGamePerTitleSet);
                else
                    numberOfGameOnTitleset = config.maxGamePerTitleSet;
            }
            // Rejects a titleset that would be given more games than the configured maximum.
            if (numberOfGameOnTitleset > config.maxGamePerTitleSet)
                throw new IndexOutOfBoundsException(
                        String.format("Max game allowed in titleset is %d (detected:%d)",
                             config.maxGamePerTitleSet, numberOfGameOnTitleset));
            
            XLogger.debug("----> creating menu main");
            // The main menu is added first, so each game's detail menu is menu 2 onward in its
            // titleset; this matches the g0 values (local index + 2) that vmgm game buttons set.
            titlesetMenus.addContent(createMainMenuTitleset(numberOfGameOnTitleset));
            for (int titlesetMenuIndex = 0; titlesetMenuIndex < numberOfGameOnTitleset; titlesetMenuIndex++) {
                XLogger.debug(String.format("----> creating menu %d/%d", titlesetMenuIndex+1, numberOfGameOnTitleset));
                // Global game index passed as the menu index of the detail menu. Example: titleset
                // 1, local menu 2 and a maximum of 4 per titleset gives 1*4 + 2 = 6.
                int menuIndex = (titlesetIndex*config.maxGamePerTitleSet) + titlesetMenuIndex;
                titlesetMenus.addContent(createMenu(menuIndex, theme.gameDetailsScene));
            }
            titleset.addContent(titlesetMenus);
            dvdStyler.addContent(titleset);
        }

        writeToFile();
    }

    
    /**
     * Reads the current objIndex, so it must run after the increment that also named the matching
     * SVG definition and use element.
     */
    private Element createImage(XDragItem item) {
        String objectId = getObjectIdName("obj", this.objIndex);
        Document imageDocument = getResource("image.xml");
        Element image = imageDocument.getRootElement();
        image.setAttribute("id", objectId);
        return imageDocument.getRootElement().detach();
    }
    
    
    /**
     * Like createImage, takes its id from the current objIndex, which createObjects has already
     * incremented for this text.
     */
    private Element createText(XDragItem item) {
        String objectId = getObjectIdName("obj", this.objIndex);
        Document textDocument = getResource("text.xml");
        Element text = textDocument.getRootElement();
        text.setAttribute("id", objectId);
        return textDocument.getRootElement().detach();
    }
    
    
    /**
     * Builds the DVD button element whose id and commands use the current buttonIndex. menuIndex
     * is the 0-based vmgm menu for navigation and game buttons, and the global game index on
     * detail menus.
     */
    private Element createButton(XDragItem item, int menuIndex) {
        String objectId = getObjectIdName("button", this.buttonIndex);
        Document buttonDocument = getResource("button.xml");
        Element button = buttonDocument.getRootElement();
        button.setAttribute("id", objectId);
        
        Element action = button.getChild("action");
        if (item instanceof XNavDragItem) {
            XNavDragItem navItem = (XNavDragItem) item;
            if (navItem.isNext()) {
                // vmgm menus are numbered from 1, so from 0-based menuIndex 0 the next menu is
                // menu 2; the target menu opens with the button of the same number highlighted.
                action.setText("g1=1024*" + this.buttonIndex + ";jump vmgm menu " + (menuIndex+2) + ";");
            } else if (navItem.isPrevious()) {
                // Leaving the second menu (menuIndex 1) highlights button 1 there, and leaving the
                // last menu highlights button 2; otherwise the current button number is kept. The
                // first test wins when both hold.
                int properButtonIndex = this.buttonIndex;
                if (menuIndex == 1) properButtonIndex = 1;
                else if (menuIndex == this.numberOfVmenu-1) properButtonIndex = 2;
                action.setText("g1=1024*" + properButtonIndex + ";jump vmgm menu " + menuIndex + ";");
            }
            else if (navItem.isBack()) {
                // On a detail menu, menuIndex is a game index. Example: game 7 with 4 games per
                // menu lands on vmgm menu 7/4 = 1, so the jump goes to menu 2.
                int vmenuIndex = (this.numberOfGamePerVmenu == 0) ? 0 : (int) Math.floor(menuIndex/this.numberOfGamePerVmenu);
                action.setText("jump vmgm menu " + (vmenuIndex+1) + ";");
            }
        } else if (item instanceof XGameDragItem) {
            XGameDragItem dragItem = (XGameDragItem) item;
            // Example: menuIndex 1, 4 games per menu and item index 2 gives game 6; with 4 games
            // per titleset that is titleset 6/4 + 1 = 2, and g0 = 6%4 + 2 = 4 selects detail menu
            // 4 there.
            int gameIndex = (this.numberOfGamePerVmenu * menuIndex) + dragItem.getIndex();
            int titlesetIndex = (gameIndex / config.maxGamePerTitleSet) + 1;
            int gameMenuIndex = (gameIndex % config.maxGamePerTitleSet) + 2;
            action.setText("g0=" + gameMenuIndex + ";g1=1024*" + this.buttonIndex + ";jump titleset " + titlesetIndex + " menu;");
        }


        // Every item reaching this point is cast to XBorderDragItem. A border width of 0 turns the
        // normal-state stroke off, while the highlight and select colours both use the selection
        // colour.
        String borderColor = ((XBorderDragItem)item).getBorderColor();
        borderColor = ((XBorderDragItem)item).getBorderWidth() > 0 ? borderColor : "none";
        Element stroke = button.getChild("parameter");
        stroke.setAttribute("normal", borderColor);
        stroke.setAttribute("highlighted", ((XBorderDragItem)item).getSelectionColor());
        stroke.setAttribute("selected", ((XBorderDragItem)item).getSelectionColor());

        
        return buttonDocument.getRootElement().detach();
    }
    
    
    /**
     * Text items, and game images on the detail scene, reference the s_obj definition through
     * objIndex; everything else references s_button through buttonIndex. The href must equal the
     * id given by the matching createSvg call with the same counter value.
     */
    private Element createUseObject(XScene scene, XDragItem item) {
        String svgObjectId = getObjectIdName("s_button", this.buttonIndex);
        String objectId = getObjectIdName("button", this.buttonIndex);
        if (item instanceof XTextDragItem|| (item instanceof XGameDragItem && scene == this.theme.gameDetailsScene)) {
            svgObjectId = getObjectIdName("s_obj", this.objIndex);
            objectId = getObjectIdName("obj", this.objIndex);
        }
        
        Document useDocument = getResource("use.xml");
        Element use = useDocument.getRootElement();
        use.setAttribute("id", objectId);
        // Size and position are copied from the drag item in scene coordinates.
        use.setAttribute("width", String.valueOf(item.getSize().width));
        use.setAttribute("height", String.valueOf(item.getSize().height));
        use.setAttribute("y", String.valueOf(item.getPosition().y));
        use.setAttribute("x", String.valueOf(item.getPosition().x));
        use.setAttribute("href", "#"+svgObjectId, this.xlinkNamespace);
        
        return useDocument.getRootElement().detach();
    }


    /**
     * Called only for detail menus, where menuIndex is the global game index, so it also names the
     * exported image file.
     */
    private Element createSvgImage(XGameDragItem item, int menuIndex) {
        String svgObjectId = getObjectIdName("s_obj", this.objIndex);
        Document svgImageDocument = getResource("svg_image.xml");
        Element svgImage = svgImageDocument.getRootElement();
        svgImage.setAttribute("id", svgObjectId);
        
        Element image = svgImage.getChild("image");
        image.setAttribute("href", exportGameImage(menuIndex, item), this.xlinkNamespace);
        image.setAttribute("width", String.valueOf(item.getSize().width));
        image.setAttribute("height", String.valueOf(item.getSize().height));
        image.setAttribute("style", "opacity:"+item.getAlpha()+";");
        
        return svgImageDocument.getRootElement().detach();
    }
    
    
    /**
     * Builds an SVG group with a background rect and a text element whose style comes from the
     * item's font, colours and alignment.
     */
    private Element createSvgText(XScene scene, XTextDragItem item, String gameInfo) throws DataFormatException {
        String svgObjectId = getObjectIdName("s_obj", this.objIndex);
        Document svgTextDocument = getResource("svg_text.xml");
        Element svgText = svgTextDocument.getRootElement();
        svgText.setAttribute("id", svgObjectId);
                
        // handle rect background
        Element svgRect = svgText.getChild("rect");
        svgRect.setAttribute("style", "fill:"+item.getBackgroundColor()+";fill-opacity:1;");
        
        // handle text
        Element svgMain = svgText.getChild("g");
        svgMain.setAttribute("style", "fill:"+item.getFontColor()+";fill-opacity:1;stroke:none;stroke-opacity:1;");

        Element text = svgMain.getChild("text");
        String style = "dominant-baseline:middle;stroke-width:0;";
        style += "font-family:" + item.getFontFamily() + ";";
        style += "font-size:" + item.getFontSize() + ";";
        // The font style string is matched case-insensitively; italic takes precedence over
        // oblique, and anything else is normal.
        if (item.getFontStyle().toLowerCase().contains("bold"))
            style += "font-weight:bold;";
        else
            style += "font-weight:normal;";
        if (item.getFontStyle().toLowerCase().contains("italic"))
            style += "font-style:italic;";
        else if (item.getFontStyle().toLowerCase().contains("oblique"))
            style += "font-style:oblique;";
        else
            style += "font-style:normal;";
        // An alignment other than these three leaves x unset and adds no text-anchor.
        if (item.getTextAlign() == XTextDragItem.XTextDragItemAlign.center) {
            text.setAttribute("x", "50%");
            style += "text-anchor:middle;";
        }
        else if (item.getTextAlign() == XTextDragItem.XTextDragItemAlign.left) {
            text.setAttribute("x", "0%");
            style += "text-anchor:left;";
        }
        else if (item.getTextAlign() == XTextDragItem.XTextDragItemAlign.right) {
            text.setAttribute("x", "100%");
            style += "text-anchor:end;";
        }
        text.setAttribute("style", style);
        
        // The game text is wrapped to the item's box, with line breaks marked by <tbreak/>
        // elements and overrun handled with the item's ellipsis.
        String breakText = XUtils.computeBreakText(item.getFont(), gameInfo, item.getSize().width, item.getSize().height,
                            item.getTextOverrun(), item.getEllipsisString(), "<tbreak/>");
        try 
        {
            // escape ampersands and less-than signs but the breaks, so the text parses as XML
            String xmlText = "<xml>" + breakText.replaceAll("&", "&amp;").replaceAll("<(?!tbreak/>)", "&lt;") + "</xml>";

            ByteArrayInputStream xmlTextStream = new ByteArrayInputStream(xmlText.getBytes(StandardCharsets.UTF_8));
            Document doc = new org.jdom2.input.SAXBuilder().build(xmlTextStream);
            // Each node is cloned because it still belongs to the temporary parsed document, and
            // JDOM refuses to add content that already has a parent.
            doc.getRootElement().getContent().stream().forEach((content) -> {
                text.addContent(content.clone());
            });
        } 
        catch (JDOMException | IOException ex) {
            // A parse failure is only logged, leaving the text element without content.
            XLogger.warn(ex.getMessage());
        }

        return svgTextDocument.getRootElement().detach();
    }
    
    
    /**
     * Game buttons show the image exported for the global game index, and navigation buttons show
     * their own image file; any other item type leaves the image without an href.
     */
    private Element createSvgButton(XDragItem item, int menuIndex) {
        String svgObjectId = getObjectIdName("s_button", this.buttonIndex);
        Document svgButtonDocument = getResource("svg_button.xml");
        Element svgButton = svgButtonDocument.getRootElement();
        svgButton.setAttribute("id", svgObjectId);
        
        Element svgImage = svgButton.getChild("image");
        if (item instanceof XGameDragItem) {
            int gameIndex = (this.numberOfGamePerVmenu * menuIndex) + ((XGameDragItem)item).getIndex();
            svgImage.setAttribute("href", exportGameImage(gameIndex, (XGameDragItem)item), this.xlinkNamespace);
            svgImage.setAttribute("style", "opacity:"+((XGameDragItem)item).getAlpha()+";");
        }
        else if (item instanceof XNavDragItem) {
            svgImage.setAttribute("href", ((XNavDragItem)item).getImageFile(), this.xlinkNamespace);
            svgImage.setAttribute("style", "opacity:"+((XNavDragItem)item).getAlpha()+";");
        }
        

        String borderColor = ((XBorderDragItem)item).getBorderColor();
        int borderWidth = ((XBorderDragItem)item).getBorderWidth();
        // A width of 0 removes the stroke colour but still gives the rect a stroke width of 4.
        borderColor = borderWidth == 0 ? "none" : borderColor;
        borderWidth = borderWidth == 0 ? 4 : borderWidth;
        
        Element svgMain = svgButton.getChild("g");
        svgMain.setAttribute("style", "fill:none;stroke:"+borderColor+";");

        Element svgRect = svgMain.getChild("rect");
        svgRect.setAttribute("rx", "0");
        svgRect.setAttribute("ry", "0");
        svgRect.setAttribute("style", "stroke-width:"+borderWidth+";");
        
        return svgButtonDocument.getRootElement().detach();
    }
    
    
    /**
     * The menu template's svg holds defs followed by two g groups: the first collects non-button
     * objects and the second collects buttons.
     */
    private void createObjects(XScene scene, Element menu, int menuIndex) throws DataFormatException {
        Element defs = menu.getChild("svg").getChild("defs");
        Element objects = menu.getChild("svg").getChildren("g").get(0);
        Element buttons = menu.getChild("svg").getChildren("g").get(1);

        List<? extends XDragItem> sceneDragItems = scene.getDragItems();
        
        // Sorting by item class fixes both document order, and so z-order, and the order in which
        // ids are numbered.
        Collections.sort(sceneDragItems,new XDragItemClassComparator()); 
        for (int i=0; i< scene.getDragItems().size(); i++) {
            XDragItem item =  sceneDragItems.get(i);
            
            // The first vmgm menu drops its previous button and the last drops its next button.
            // Skipped items take no index, so button numbers stay contiguous.
            if (scene == this.theme.dvdMenuScene && item instanceof XNavDragItem) {
                XNavDragItem navItem = (XNavDragItem) item;
                if ((navItem.isPrevious() && menuIndex == 0) ||
                    (navItem.isNext() && menuIndex == this.numberOfVmenu-1))
                    continue;
            }

            if (item instanceof XNavDragItem) {
                XLogger.debug("-> creating nav-button");
                // The counter is incremented before the three elements are built, so the SVG
                // definition, use element and button all share one number.
                this.buttonIndex++;
                defs.addContent(createSvgButton(item, menuIndex));
                buttons.addContent(createUseObject(scene, item));
                menu.addContent(createButton(item, menuIndex));
            } else if (item instanceof XGameDragItem && scene == this.theme.gameDetailsScene) {
                XLogger.debug("-> creating image");
                this.objIndex++;
                defs.addContent(createSvgImage((XGameDragItem)item, menuIndex));
                objects.addContent(createUseObject(scene, item));
                menu.addContent(createImage(item));
            } else if (item instanceof XGameDragItem && scene == this.theme.dvdMenuScene) {
                XLogger.debug("-> creating button");
                XGameDragItem dragItem = (XGameDragItem) item;
                int gameIndex = (this.numberOfGamePerVmenu * menuIndex) + dragItem.getIndex();
                // Game slots past the end of the list are left out. Example: 10 games with 4 per
                // menu, so menu 2 holds games 8 and 9 and slots 2 and 3 are skipped.
                if (gameIndex < this.selectedGames.size()) {
                    this.buttonIndex++;
                    defs.addContent(createSvgButton(dragItem, menuIndex));
                    buttons.addContent(createUseObject(scene, dragItem));
                    menu.addContent(createButton(dragItem, menuIndex));
                }
            } else if (item instanceof XTextDragItem) {
                XLogger.debug("-> creating text");
                XTextDragItem dragItem = (XTextDragItem) item;
                // A text item without an index refers to the first game slot of the menu.
                int gameIndex = (dragItem.getIndex() != null)? dragItem.getIndex() : 0; // get index of title
                int realGameIndex = (this.numberOfGamePerVmenu * menuIndex) + gameIndex;
                // check if it's gamedetailscene or check gamecount
                if (scene == this.theme.gameDetailsScene || (realGameIndex < this.selectedGames.size()))
                {
                    // On a detail menu, menuIndex already is the game index.
                    if (scene == this.theme.gameDetailsScene)
                        realGameIndex = menuIndex;
                    String gameInfo = XUtils.getGameInfoForXTextDragItem(selectedGames, realGameIndex, dragItem.getValue());
                    // A text with no game info is skipped without using up an objIndex.
                    if (gameInfo != null) {
                        this.objIndex++;
                        defs.addContent(createSvgText(scene, dragItem, gameInfo));
                        objects.addContent(createUseObject(scene, dragItem));
                        menu.addContent(createText(item));
                    }
                }
            }
        }
    }
    
    
    /**
     * The titleset main menu has no scene, so it gets no background or objects, only a pre command
     * that jumps on g0. Example: 3 menus gives "if (g0 == 2) jump menu 2; else if (g0 == 3) jump
     * menu 3; else if (g0 == 4) jump menu 4;", and 0 menus gives no pre command.
     */
    private Element createMainMenuTitleset(int numberOfMenu) throws DataFormatException {
        Element mainMenu = createMenu(0, null);
        if ( numberOfMenu > 0) {
            String preCommand = "if (g0 == 2) jump menu 2;";
            for (int i=1; i<numberOfMenu; i++) {
                preCommand += " else if (g0 == " + (i+2) + ") jump menu " + (i+2) + ";";
            }
            mainMenu.addContent(new Element("pre").setText(preCommand));
        }
        return mainMenu;
    }
    
    
    /**
     * The 540 or 405 height follows the same aspect-ratio rule as the svg and rect in createMenu.
     */
    private void createMenuBackgroundImage(Element svg, String filename) {
        Element image = svg.getChild("image");
        image.setAttribute("height", this.theme.getAspectRatio() == 0 ? "540" : "405");
        image.setAttribute("href", new File(XConfig.buildFolderPath, filename).getAbsolutePath(), this.xlinkNamespace);
    }
    
    
    /**
     * Resetting both counters makes object and button ids unique only within one menu. A null
     * scene yields a bare menu from the template.
     */
    private Element createMenu(int menuIndex, XScene scene) throws DataFormatException {
        this.objIndex = 0;
        this.buttonIndex = 0;
        
        Document menuDocument = getResource("pgc_menu.xml");
        
        // get menu object
        Element menu = menuDocument.getRootElement().getChild("vob").getChild("menu");
        menu.setAttribute("aspectRatio", this.theme.getAspectRatio() == 0 ? "1" : "2");
        menu.setAttribute("videoFormat", this.theme.getVideoFormat() == 0 ? "PAL" : "NTSC");
        
        // handle background
        Element svg = menu.getChild("svg");
        svg.setAttribute("height", this.theme.getAspectRatio() == 0 ? "540" : "405");

        // set fixed background
        Element rect = svg.getChild("rect");
        rect.setAttribute("height", this.theme.getAspectRatio() == 0 ? "540" : "405");

        if (scene != null) {
            if (scene == this.theme.gameDetailsScene) {
                // Example: game 6 with 4 games per menu uses menu1.png, so all detail menus under
                // one vmgm menu share a single rendered background that is generated only once.
                int vmenuIndex = (this.numberOfGamePerVmenu == 0) ? 0 : (int) Math.floor(menuIndex/this.numberOfGamePerVmenu);
                String filename = "menu" + vmenuIndex + ".png";
                File file = new File(XConfig.buildFolderPath, filename);
                if (!file.exists()) {
                    Image snapshotImage = this.theme.dvdMenuScene.getSnapShotForMenuIndex(vmenuIndex, this.selectedGames);
                    
                    // create a fake scene to handle transparency
                    this.renderingScene.backgroundImageViewForTransparency.setImage(snapshotImage);
                    this.renderingScene.setAlpha(scene.getAlpha());
                    this.renderingScene.setBlur(scene.getBlur());
                    if (scene.getBackgroundFile() != null) {
                        this.renderingScene.setBackgroundFile(scene.getBackgroundFile());
                        this.renderingScene.setBackgroundColor(null);
                    } else {
                        this.renderingScene.setBackgroundFile(null);
                        this.renderingScene.setBackgroundColor(scene.getBackgroundColor());
                    }
                    
                    // take a snapshot of rendered fake scene
                    SnapshotParameters params = new SnapshotParameters(); 
                    // A transparent fill keeps uncovered areas transparent in the written PNG.
                    params.setFill(Color.TRANSPARENT);
                    Image snapshot = this.renderingScene.snapshot(params, null);
                    
                    try {
                        java.awt.image.BufferedImage bufferedImage = SwingFXUtils.fromFXImage(snapshot, null);
                        ImageIO.write(bufferedImage, "png", file);
                    } catch (IOException ex) {
                        // A write failure is only logged; the background href still points at the
                        // file name.
                        XLogger.error(ex);
                    }
                }
                createMenuBackgroundImage(svg, filename);
            } else if (scene.getBackgroundFile() != null) {
                createMenuBackgroundImage(svg, scene.getBackgroundFile());
            } else
                rect.setAttribute("style", "fill:"+scene.getBackgroundColor()+";");
            
            // add object, sort for z-index
            createObjects(scene, menu, menuIndex);
        }
        
        return menuDocument.getRootElement().detach();
    }
    
    
    /**
     * Aspect 0 gives 4:3 and any other value 16:9; format 0 gives pal and any other value ntsc,
     * the same rule createTitleset uses.
     */
    private Element createMenus() {
        Document menusDocument = getResource("menus.xml");
        Element video = menusDocument.getRootElement().getChild("video");
        video.setAttribute("aspect", this.theme.getAspectRatio() == 0 ? "4:3" : "16:9");
        video.setAttribute("format", this.theme.getVideoFormat() == 0 ? "pal" : "ntsc");

        return menusDocument.getRootElement().detach();
    }

    
    private Element createTitleset() {
        Document titlesetDocument = getResource("titleset.xml");
        Element video = titlesetDocument.getRootElement().getChild("titles").getChild("video");
        video.setAttribute("aspect", this.theme.getAspectRatio() == 0 ? "4:3" : "16:9");
        video.setAttribute("format", this.theme.getVideoFormat() == 0 ? "pal" : "ntsc");

        return titlesetDocument.getRootElement().detach();
    }

    
    /**
     * Pads to at least two digits: index 3 gives "obj03" and 12 gives "button12"; an index of 100
     * or more simply gets more digits.
     */
    private String getObjectIdName(String name, int index) {
        return name + (index < 10 ? "0" : "") + index;
    }
    
    
    /**
     * The file is named from the item's image type and the game index, written only once, and
     * returned as a bare file name rather than an absolute path.
     */
    private String exportGameImage(int gameIndex, XGameDragItem item) {
        String imageFileName = item.getType().toString() + gameIndex + ".png";
        File imageFile = new File(XConfig.buildFolderPath, imageFileName);
        if (!imageFile.exists()) {
            InputStream imageStream = XUtils.getGameImageStreamForGame(this.selectedGames, gameIndex, item.getType());
            XUtils.saveStreamToDirectory(imageStream, imageFile.getAbsolutePath());
        }
        return imageFileName;
    }
    
    
    private Document getResource(String filename) {
        try 
        { 
            // Templates are read from /com/soltevia/core/dvdstyler/ on the classpath; callers
            // change the fresh tree and detach its root.
            InputStream inputStream = getClass().getResourceAsStream("/com/soltevia/core/dvdstyler/" + filename);
            return new org.jdom2.input.SAXBuilder().build(inputStream);
        } 
        catch (JDOMException | IOException ex) {
            // Read or parse errors are logged and turned into a null return.
            XLogger.error(ex);
            return null;
        }
    }
    
    
    /**
     * Writes the pretty-printed document as UTF-8, replacing any existing file; an I/O error is
     * logged, not thrown, and nothing is written when no document has been built.
     */
    private void writeToFile() {
        if (this.dvdStylerDocument != null) {
            try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(XConfig.dvdsFilePath), StandardCharsets.UTF_8))) {
                XMLOutputter xmlOutputter = new XMLOutputter(org.jdom2.output.Format.getPrettyFormat());
                out.write(xmlOutputter.outputString(this.dvdStylerDocument));
                out.flush();
            } catch (IOException ex) {
                XLogger.error(ex);
            }
        }
    }

    
}
