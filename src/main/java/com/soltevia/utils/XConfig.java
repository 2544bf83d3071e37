/*
 * Holds the application's settings and the fixed file locations they rely on. The static block
 * builds every path from resPath(), the folder one level above the code source. Each instance
 * fills its public fields from the properties file at configFilePath in the constructor, writing
 * the current defaults first when that file is absent. saveToFile copies the fields back and
 * rewrites the file. Reading goes through the check helpers, which turn a missing key into a
 * default, and sets loadedWithError when the file was absent or a stored path fails validation.
 */
package com.soltevia.utils;

import com.google.common.base.Strings;
import com.soltevia.SolteVia;
import com.soltevia.controllers.GameLibraryViewController.GameListType;
import com.soltevia.core.gameinfo.GameInfoUrls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;

public class XConfig
{
	//------------------------------------------------------------------------------
    // Constants
    //  
	public static final int NUMBER_OF_GAME_FOR_DEBUG = 0;
	public static final int MAX_GAME_PER_MENU = 16;
	
	private static final int MAX_TITLESET = 99;
	/**
	 * Shares the cap of 99 with MAX_TITLESET, so both maxMenuPerVmg and maxTitleSet start at 99.
	 */
	private static final int MAX_MENU_PER_VMG = MAX_TITLESET;
	private static final int MAX_GAME_PER_TITLESET = 10;

	public static final String APP_VERSION = "1.7.1";
	public static final String APP_INFO = "SampleDev @\u00a02013-2014 (version " + APP_VERSION + ")";

	public static final String storeFileName  = "soltevia.odb";
	public static final String confFileName  = "soltevia";
	public static final String layoutFileName = "layout.xml";
	public static final String dvdsFileName = "theme.dvds";
	public static final String isoFileName  = "menu.iso";
	public static final String xskFileName  = "menu.xsk";
	public static final String xsoFileName  = "menu.xso";
	public static final String logFileName  = "log.txt";

	//------------------------------------------------------------------------------
    // Paths
    //
	public static final String storeFilePath;
    public static final String configFilePath;
    public static final String logFilePath;
    public static final String themesFolderPath;
    public static final String buildFolderPath;
    public static final String dvdsFilePath;
    public static final String isoFilePath;
    public static final String xskFilePath;
    
    public static final String dvdstylerUrl;
    public static final String paypalUrl;
    public static final String bitbucketUrl;

    //------------------------------------------------------------------------------
    // Static Init block
    //
    static
    {
    	// Computed once so every path below shares the same base; it ends with a separator, so the
    	// plain concatenations need none of their own.
    	String resPath = resPath();
    	
    	// Example: with the code source at /opt/xkb/app.jar, resPath is /opt/xkb/ and this becomes
    	// /opt/xkb/data/soltevia.odb.
    	storeFilePath = resPath + "data" + File.separator + storeFileName;
    	configFilePath = resPath + "bin" + File.separator + confFileName;
    	logFilePath = resPath + "bin" + File.separator + logFileName;
    	themesFolderPath = resPath  + "themes";
    	buildFolderPath = resPath  + "build";
    	dvdsFilePath = buildFolderPath + File.separator + dvdsFileName;
    	isoFilePath = buildFolderPath + File.separator + isoFileName;
    	xskFilePath = buildFolderPath + File.separator + xskFileName;
    	
    	dvdstylerUrl = "http://www.dvdstyler.org/";
    	paypalUrl = "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=PAYPAL_BUTTON_ID";
    	bitbucketUrl = "https://bitbucket.org/SampleDev/soltevia";
    }
    
    //------------------------------------------------------------------------------
    // PUBLIC
    //
    public GameListType libraryViewType = GameListType.THUMB;
    public String lastUsedTheme = "";
    public boolean menubarDocked = false;
    
    //------------------------------------------------------------------------------
    // Constructors
    //  
    public XConfig()
    {
    	// All field initializers, including those written below this constructor, have run before
    	// this body, so loadFromFile sees the declared defaults and keeps them for absent keys.
    	properties = new Properties();
    	loadFromFile();
    }

    //------------------------------------------------------------------------------
    // Fields
    //
    private final Properties properties;
    
	/**
	 * A single space marks an unset path. It is saved as is, and on load checkStringValidity
	 * treats it as blank, so the field keeps this default and no error is flagged.
	 */
	public String gamesFolderPath = " ";
	public String dvdstylerPath = " ";

	public String abgxOptions = "-c --af3 --splitvid --patchitanyway --patchgarbage";
	public String abgxPath = " ";
	public String language = "en";

	public int bannerSource = 0;
	public int frontCoverSource = 0;
	public boolean showCache = false;

	public int maxGamePerTitleSet = MAX_GAME_PER_TITLESET;
	public int maxMenuPerVmg = MAX_MENU_PER_VMG;
	public int maxTitleSet = MAX_TITLESET;
	
	public boolean buildDvds = true;
	public boolean buildIso = true;
	public boolean buildXsk = true;
	public boolean deploy = true;
	public boolean openWith = false;

	/**
	 * Set by loadFromFile when the file was absent or a stored games or abgx path does not
	 * validate; cleared by saveToFile.
	 */
	public boolean loadedWithError = false;
	
	//------------------------------------------------------------------------------
	// GETTERS
	//  
	public static String jarPath()
    {
        try
        {
			// Location of the jar or class folder the class was loaded from, as a URL path in
			// which characters such as spaces are percent-encoded, so it is decoded before File
			// sees it.
			final String path = XConfig.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			final File jarFile = new File(URLDecoder.decode(path, "UTF-8"));
			return jarFile.getAbsolutePath() + File.separator;
		} 
        catch (UnsupportedEncodingException ex) 
        {
        	XLogger.error(ex);
		}
        return null;
    }
    
    public static String resPath()
    {
		try
		{
			final String path = jarPath() + "../";
			// The trailing separator from jarPath lets ../ step out of the jar; canonicalizing
			// turns /opt/xkb/app.jar/../ into /opt/xkb, and a separator is added back. An
			// IOException is logged and gives null.
			return new File(path).getCanonicalPath() + File.separator;
		} 
		catch (IOException ex) 
		{
			XLogger.error(ex);
		}
        return null;
    }
	
	//------------------------------------------------------------------------------
	// Validation
	//  
	private GameListType checkLibraryViewTypeValidity(String type)
    {
		// Parses the stored ordinal: null gives THUMB, 0 gives FLAT, any other number THUMB, and a
		// non-numeric value throws NumberFormatException.
		return type != null && Integer.parseInt(type) == 0 ? GameListType.FLAT : GameListType.THUMB;
	}
	
	private String checkLanguageValidity(String language)
	{
		final XLocale locale = SolteVia.getApp().getLocale();
		// A null or unlisted code falls back to the locale's default language. SolteVia.getApp()
		// must already return the app when the config loads.
		return (language != null && locale.getLanguages().containsKey(language)) ? language : locale.getDefaultLanguage();
	}
	
	private int checkDefaultFrontCoverSourceValidity(String source)
	{
		if (source != null)
		{
			int sourceInt = Integer.parseInt(source);
			// Accepts only an index into GameInfoUrls.frontCoverUrls; with three URLs, 2 is kept
			// while 5 or -1 fall back to 0. A non-numeric value throws NumberFormatException.
			if (sourceInt >= 0 && sourceInt < GameInfoUrls.frontCoverUrls.size())
			{
				return sourceInt;
			}
		}
		return 0;
	}

	private boolean checkBooleanValidity(String value, boolean defaultValue)
	{
		// Boolean.parseBoolean is true only for true in any case, so a present but different value
		// such as yes reads as false, not as the default.
		return (value != null) ? Boolean.parseBoolean(value) : defaultValue;
	}

	private int checkNumberValidity(String value, int defaultValue)
	{
		// A present but non-numeric value throws NumberFormatException, which loadFromFile does
		// not catch, so it leaves the constructor.
		return (value != null) ? Integer.parseInt(value) : defaultValue;
	}

	private String checkStringValidity(String value)
	{
		String trimmedValue = (value != null) ? value.trim() : null;
		// Blank means null or only whitespace, but a non-blank value is returned untrimmed: three
		// spaces give null while " x " comes back as " x ".
		return (Strings.isNullOrEmpty(trimmedValue)) ? null : value;
	}

	private String checkStringValidity(String value, String defaultValue)
	{
		String val = checkStringValidity(value);
		return (val != null) ? val : defaultValue;
	}
	
	//------------------------------------------------------------------------------
	// Methods
	//
    public void saveToFile()
    {
    	properties.setProperty("dvdstylerPath", dvdstylerPath);
    	properties.setProperty("buildDvds", Boolean.toString(buildDvds));
    	properties.setProperty("buildIso", Boolean.toString(buildIso));
    	properties.setProperty("buildXsk", Boolean.toString(buildXsk));
    	properties.setProperty("deploy", Boolean.toString(deploy));
    	properties.setProperty("openWith", Boolean.toString(openWith));
    	properties.setProperty("gamesFolderPath", gamesFolderPath);
    	properties.setProperty("showCache", Boolean.toString(showCache));
    	properties.setProperty("language", language);
    	properties.setProperty("abgxPath", abgxPath);
    	properties.setProperty("abgxOptions", abgxOptions);
    	properties.setProperty("bannerSource", String.valueOf(bannerSource));
    	properties.setProperty("frontCoverSource", String.valueOf(frontCoverSource));
    	properties.setProperty("libraryViewType", Integer.toString(libraryViewType.ordinal()));
    	properties.setProperty("lastUsedTheme", lastUsedTheme);
    	properties.setProperty("menubarDocked", Boolean.toString(menubarDocked));
    	properties.setProperty("maxMenuPerVmg", String.valueOf(maxMenuPerVmg));
    	// The key maxMenuPerTitleSet carries maxGamePerTitleSet, and loadFromFile reads it back
    	// under that same key.
    	properties.setProperty("maxMenuPerTitleSet", String.valueOf(maxGamePerTitleSet));
    	properties.setProperty("maxTitleSet", String.valueOf(maxTitleSet));

    	try
    	{
    		final File file = new File(configFilePath);
    		if (!file.exists())
    		{
    			file.getParentFile().mkdirs();
    		}
    		// Append is false, so the whole file is replaced; a failure is only logged and not
    		// passed to the caller.
    		try (FileOutputStream outputStream = new FileOutputStream(file, false))
    		{
    			properties.store(outputStream, null);
    		}
    	}
    	catch (IOException ex)
    	{
    		XLogger.error(ex);
    	}
    	
    	// Cleared on every call, even when the write failed, so loadFromFile sets its own flag
    	// only after calling this.
    	this.loadedWithError = false;
    }

    private void loadFromFile()
    {
    	this.loadedWithError = false;
    	try
    	{
    		File file = new File(configFilePath);
    		if (!file.exists())
    		{
    			// Writes the current field values, still the defaults here, so the read below
    			// finds a file; the flag is set after the call because saveToFile clears it.
    			saveToFile();
    			this.loadedWithError = true;
    		}

    		try (FileInputStream inputStream = new FileInputStream(configFilePath))
    		{
    			properties.load(inputStream);
    		}
    	}
    	catch (IOException ex)
    	{
    		// After a failed read the properties may be empty; the checks below still run and
    		// absent keys keep their defaults.
    		XLogger.error(ex);
    	}

    	String gamesFolderPathProperty = checkStringValidity(properties.getProperty("gamesFolderPath"));
    	if (gamesFolderPathProperty != null)
    	{
	        this.gamesFolderPath = gamesFolderPathProperty;
	        // The path is kept even when it fails: XUtils.isValidPath must return a File named
	        // exactly games, case-sensitive, so /x/games passes while /x/Games flags an error.
	        File gamesFolder = XUtils.isValidPath(gamesFolderPathProperty);
	        if (gamesFolder == null || !gamesFolder.getName().equals("games"))
	        {
	        	this.loadedWithError = true;
	        }
    	}

    	String abgxPathProperty = checkStringValidity(properties.getProperty("abgxPath"));
    	if (abgxPathProperty != null)
    	{
	        this.abgxPath = abgxPathProperty;
	        if (XUtils.isValidPath(abgxPathProperty) == null)
	        {
	        	this.loadedWithError = true;
	        }
    	}

    	// Each of these passes its current value as the default, so an absent key leaves the
    	// declared initial value; libraryViewType, language and frontCoverSource use their own
    	// fallbacks instead.
    	this.abgxOptions = checkStringValidity(properties.getProperty("abgxOptions"), this.abgxOptions);
    	this.libraryViewType = checkLibraryViewTypeValidity(properties.getProperty("libraryViewType"));
    	this.lastUsedTheme = checkStringValidity(properties.getProperty("lastUsedTheme"), this.lastUsedTheme);
    	this.menubarDocked = checkBooleanValidity(properties.getProperty("menubarDocked"), this.menubarDocked);
    	this.language = checkLanguageValidity(properties.getProperty("language"));
    	this.bannerSource = checkNumberValidity(properties.getProperty("bannerSource"), this.bannerSource);
    	this.frontCoverSource = checkDefaultFrontCoverSourceValidity(properties.getProperty("frontCoverSource"));
    	this.dvdstylerPath = checkStringValidity(properties.getProperty("dvdstylerPath"), this.dvdstylerPath);
    	this.showCache = checkBooleanValidity(properties.getProperty("showCache"), this.showCache);
    	this.buildDvds = checkBooleanValidity(properties.getProperty("buildDvds"), this.buildDvds);
    	this.buildIso = checkBooleanValidity(properties.getProperty("buildIso"), this.buildIso);
    	this.buildXsk = checkBooleanValidity(properties.getProperty("buildXsk"), this.buildXsk);
    	this.deploy = checkBooleanValidity(properties.getProperty("deploy"), this.deploy);
    	this.openWith = checkBooleanValidity(properties.getProperty("openWith"), this.openWith);
    	this.maxMenuPerVmg = checkNumberValidity(properties.getProperty("maxMenuPerVmg"), this.maxMenuPerVmg);
    	this.maxGamePerTitleSet = checkNumberValidity(properties.getProperty("maxMenuPerTitleSet"), this.maxGamePerTitleSet);
    	this.maxTitleSet = checkNumberValidity(properties.getProperty("maxTitleSet"), this.maxTitleSet);
    }
}
