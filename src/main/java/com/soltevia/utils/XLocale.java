/*
 * Supplies translated text and FXML views in the language stored in the app config. getString and
 * getResource both call getBundle, which reads SolteVia.getApp().getConfig().language each time,
 * so a language change applies to the next lookup. getResource keeps its loader in a field so
 * getController can return the controller of the latest view; call them in that order.
 */
package com.soltevia.utils;

import com.soltevia.SolteVia;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;

public class XLocale
{
	//--------------------------------------------------------------------------
	// Constants
	//
	private static final String defaultLanguage = "en";
	/**
	 * Maps each offered language code to its display name; XConfig's language check accepts only
	 * these keys.
	 */
	private static final Map<String, String> languages;
	static
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("fr","Français");
		map.put("en","English");
		map.put("cn","简体字");
		languages = Collections.unmodifiableMap(map);
	}

	//--------------------------------------------------------------------------
	// PUBLIC
	//
	public String getDefaultLanguage()
	{
	    return defaultLanguage;
	}
	
	public Map<String, String> getLanguages()
	{
	    return Collections.unmodifiableMap(languages);
	}
	
	//--------------------------------------------------------------------------
	// PRIVATE
	//
    private FXMLLoader fxmlLoader;
	
	private ResourceBundle getBundle()
	{
	    Locale locale = new Locale(SolteVia.getApp().getConfig().language);
		// No fallback to the machine's locale: "en" has no bundle of its own and must reach the base.
		return ResourceBundle.getBundle("com.soltevia.assets.languages.Bundle", locale, ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_DEFAULT));
	}
	
	public String getString(String key)
	{
		try
		{
			return getBundle().getString(key);
		}
		catch (MissingResourceException ex)
		{
		    XLogger.error(ex);
		    // A missing key is logged and shown as the text not found rather than failing the
		    // caller.
		    return "not found";
		}
	}
	
    public <T extends Node> T getResource(String path)
	{
	    try
        {
            // A new loader on each call, so the field refers to the latest view, even when its
            // load failed.
            fxmlLoader = new FXMLLoader();
            fxmlLoader.setLocation(XLocale.class.getResource(path));
            fxmlLoader.setResources(getBundle());
            return fxmlLoader.load();
        } 
	    catch (IOException ex)
        {
            XLogger.error(ex);
            return null;
        }
	}
	
    public <T> T getController()
    {
        // Null until getResource has run at least once.
        return (fxmlLoader != null) ? fxmlLoader.<T>getController() : null;
    }
}
