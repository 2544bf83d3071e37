/*
 * Holds one menu theme that JAXB reads from and writes to XML through MOXy bindings: the video,
 * aspect and audio settings plus the DVD menu and game details scenes, which get this theme passed
 * in. loadFromFile unmarshals with DTDs and external entities turned off, then records the source
 * file and checks the audio file name again. Folder, path and resource methods resolve names
 * against that file's folder, so they need loadFromFile to have set it first. writeToFile marshals
 * a theme back to indented XML, and both directions build a new JAXB context on each call.
 */
package com.soltevia.views.dvdmenu.jaxb;

import com.google.common.io.Files;
import com.soltevia.utils.XConfig;
import com.soltevia.utils.XLogger;
import com.soltevia.utils.XUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.image.Image;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

@XmlRootElement(name = "theme")
public class XTheme {

    @XmlTransient
    public String newFolderName = "";

    @XmlTransient
    private File file;

    private int videoFormat = 0;

    @XmlAttribute
    public int getVideoFormat() {
        return videoFormat;
    }

    @XmlAttribute
    public void setVideoFormat(int value) {
        // Any value other than 0 or 1 is ignored and the previous format is kept; aspect ratio and
        // audio format follow the same rule.
        if(value == 0||value==1) {
        videoFormat = value;
        }
    }

    @XmlTransient
    public SimpleIntegerProperty aspectRatioProperty = new SimpleIntegerProperty(0);

    @XmlAttribute
    public int getAspectRatio() {
        return aspectRatioProperty.getValue();
    }

    @XmlAttribute
    public void setAspectRatio(int value) {
        if(value == 0||value==1) {
        aspectRatioProperty.setValue(value);
        }
    }

    private String audioFile;

    @XmlAttribute
    public String getAudioFile() {
        return audioFile;
    }

    @XmlAttribute
    public void setAudioFile(String value) {
         // Kept only when the name resolves to an existing file beside the theme file; otherwise
         // stored as null. While the file is read the theme file is not known yet, so the name is
         // kept and checked once loadFromFile has set it.
         audioFile = (file == null || getResourceFile(value) != null)?value:null;
}

    private int audioFormat = 1;

    @XmlAttribute
    public int getAudioFormat() {
        return audioFormat;
    }

    @XmlAttribute
    public void setAudioFormat(int value) {
        if(value == 0||value==1) {
        audioFormat = value;
        }
    }

    @XmlAttribute
    public String copyright = "";

    @XmlElement(name = "dvdmenu")
    public XDvdMenuScene dvdMenuScene = new XDvdMenuScene(this);

    @XmlElement(name = "gamedetails")
    public XGameDetailsScene gameDetailsScene = new XGameDetailsScene(this);

    /**
     * Does nothing when the target folder already exists or the rename fails. On rename, file is
     * repointed into the new folder under the same file name.
     */
    public void renameFolder(String name) {
        File newFolder = new File(XConfig.themesFolderPath, name);
        if (!newFolder.exists()) {
            try {
                // Only the folder is renamed, so the theme file keeps its name; an exception is
                // logged and leaves file unchanged.
                if (file.getParentFile().renameTo(newFolder)) {
                    file = new File(newFolder, file.getName());
                }
            } catch (Exception ex) {
                XLogger.error(ex);
            }
        }
    }

    public String getFolderName() {
        return file.getParentFile().getName();
    }

    public String getFolderPath() {
        return file.getParentFile().getAbsolutePath();
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    public void setEditMode(boolean value) {
        // Both scenes also go back to their first menu or game whenever edit mode changes.
        dvdMenuScene.setEditMode(value);
        dvdMenuScene.setMenuIndex(0);
        gameDetailsScene.setEditMode(value);
        gameDetailsScene.setGameIndex(0);
    }

    public File getResourceFile(String filename) {
        // Null or blank names give null; otherwise the name is resolved beside the theme file, so
        // "bg.png" for themes/Blue/theme.xml means themes/Blue/bg.png, and a missing file also
        // gives null.
        if(filename!=null && !filename.trim().isEmpty()) {
        File resourceFile = new File(file.getParent(), filename);
        if (resourceFile.exists()) {
            return resourceFile;
        }
        }
        return null;
    }

    public Image getResourceImage(String filename) {
        if (filename != null && !filename.trim().isEmpty() && file != null) {
            File resourceFile = getResourceFile(filename);
            if (resourceFile != null) {
                try {
                    // The image is decoded from an in-memory copy of the file's bytes; a read
                    // error is logged and falls through to the placeholder.
                    return new Image(new ByteArrayInputStream(Files.toByteArray(resourceFile)));
                } catch (IOException ex) {
                    XLogger.error(ex);
                }
            }
        }
        // Callers get XUtils.notFoundImage instead of null for a blank name, an unset theme file,
        // a missing file or a failed read.
        return XUtils.notFoundImage;
    }

    public static XTheme loadFromFile(File file) {
        if (file != null && file.exists()) {
            // The reader is closed by try-with-resources and the stream reader explicitly; any
            // parse or I/O error is logged and the method returns null.
            try (FileReader reader = new FileReader(file.getAbsolutePath())) {
                JAXBContext jaxbContext = createJAXBContext();
                Unmarshaller um = jaxbContext.createUnmarshaller();

                // no DTDs or external entities in theme files
                XMLInputFactory xif = XMLInputFactory.newFactory();
                xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader xsr = xif.createXMLStreamReader(reader);
                XTheme theme = (XTheme) um.unmarshal(xsr);
                xsr.close();

                // Must come before the setAudioFile call, which only checks the file once file is
                // set.
                theme.file = file;
                theme.setAudioFile(theme.audioFile);

                return theme;
            } catch (JAXBException | IOException | XMLStreamException ex) {
                XLogger.error(ex);
            }
            return null;
        }
        return null;
    }

    public static void writeToFile(XTheme theme, String filePath) {

        try {
            JAXBContext jaxbContext = createJAXBContext();
            Marshaller m = jaxbContext.createMarshaller();

            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

            // Failures are only logged, so callers are not told whether the file was written.
            m.marshal(theme, new File(filePath));
        } catch (JAXBException ex) {
            XLogger.error(ex);
        }

    }

    // create JAXBContext with metadata for MOXy
    private static JAXBContext createJAXBContext() throws JAXBException {
        StreamSource ss =
                new StreamSource(
                        XTheme.class.getResourceAsStream("/com/soltevia/views/dvdmenu/jaxb/XThemeOxmModel.xml"));

        Map<String, Source> metadataSource = new HashMap<>();
        // The binding file from the classpath applies to every class in this package.
        metadataSource.put("com.soltevia.views.dvdmenu.jaxb", ss);

        // create JAXBContext
        Map<String, Object> properties = new HashMap<>();
        properties.put("eclipselink.oxm.metadata-source", metadataSource);

        return JAXBContext.newInstance(new Class[] { XTheme.class }, properties);
    }
}
