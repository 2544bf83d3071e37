/*
 * Wraps the log4j root logger in static helpers. init attaches a console appender and a file
 * appender at XConfig.logFilePath; calling it twice attaches both again and every entry then
 * appears twice. Each level offers four overloads that funnel into the two log methods, differing
 * only in whether a Throwable is passed and whether a line break is added. shutdown flushes and
 * closes the appenders through LogManager.
 */
package com.soltevia.utils;

import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class XLogger
{
	// --------------------------------------------------------------------------
	// Init
	//
    public static void init()
    {
	    addConsoleAppender();
	    // The console appender goes first so that an error from creating the file appender still
	    // reaches the console.
	    addFileAppender();
    }

    public static void addConsoleAppender()
	{
		// The pattern has no %n, so line breaks come from the log methods below.
		PatternLayout patternLayout = new PatternLayout("[%d{HH:mm:ss}] (%p) %m");
		ConsoleAppender consoleAppender = new ConsoleAppender(patternLayout);
		// Level.ALL lets every entry through this appender; which levels get logged is left to the
		// root logger's level.
		consoleAppender.setThreshold(Level.ALL);
		Logger.getRootLogger().addAppender(consoleAppender);
	}

	public static void addFileAppender()
	{
		try
		{
			PatternLayout patternLayout = new PatternLayout("[%d{HH:mm:ss}] (%p) %m");
			// Reading XConfig.logFilePath runs XConfig's static initializer if it has not run yet;
			// append is false, so each start truncates the file.
			FileAppender fileAppender = new FileAppender(patternLayout, XConfig.logFilePath, false);
			fileAppender.setThreshold(Level.ALL);
			fileAppender.setEncoding("UTF-8");
			Logger.getRootLogger().addAppender(fileAppender);
		} 
		catch (IOException ex)
		{
			// Reaches only appenders already attached, which with init's order means the console.
			error(ex);
		}
	}

	public static void shutdown()
	{
		LogManager.shutdown();
	}

	// --------------------------------------------------------------------------
	// Generic Log Methods
	//
    public static void log(Level level, Object message, boolean endWithNewLine)
    {
	    // The message is concatenated, so a null message prints as null; with endWithNewLine false
	    // the next entry follows on the same line, with its own time and level prefix.
	    Logger.getRootLogger().log(level, message + (endWithNewLine ? "\r\n" : ""));
    }

    public static void log(Level level, Object message, Throwable t, boolean endWithNewLine)
    {
    	Logger.getRootLogger().log(level, message + (endWithNewLine ? "\r\n" : ""), t);
    }

    // --------------------------------------------------------------------------
	// Debug
	//
    public static void debug(Object message, boolean endWithNewLine)
    {
	    log(Level.DEBUG, message, endWithNewLine);
    }
    
	public static void debug(Object message)
	{
		log(Level.DEBUG, message, true);
	}

	public static void debug(Throwable t, boolean endWithNewLine)
	{
		// Uses the Throwable's own message as the text; when it has none that prints as null,
		// followed by the stack trace from log4j.
		log(Level.DEBUG, t.getMessage(), t, endWithNewLine);
	}

	public static void debug(Throwable t)
	{
		log(Level.DEBUG, t.getMessage(), t, true);
	}

	// --------------------------------------------------------------------------
	// Info
	//
    public static void info(Object message, boolean endWithNewLine)
    {
        log(Level.INFO, message, endWithNewLine);
    }
    
	public static void info(Object message)
	{
		log(Level.INFO, message, true);
	}

	public static void info(Throwable t, boolean endWithNewLine)
	{
		log(Level.INFO, t.getMessage(), t, endWithNewLine);
	}

	public static void info(Throwable t)
	{
		log(Level.INFO, t.getMessage(), t, true);
	}

	// --------------------------------------------------------------------------
	// Warn
	//
    public static void warn(Object message, boolean endWithNewLine)
    {
        log(Level.WARN, message, endWithNewLine);
    }
    
	public static void warn(Object message)
	{
		log(Level.WARN, message, true);
	}

	public static void warn(Throwable t, boolean endWithNewLine)
	{
		log(Level.WARN, t.getMessage(), t, endWithNewLine);
	}

	public static void warn(Throwable t)
	{
		log(Level.WARN, t.getMessage(), t, true);
	}

	// --------------------------------------------------------------------------
	// Error
	//
    public static void error(Object message, boolean endWithNewLine)
    {
        log(Level.ERROR, message, endWithNewLine);
    }
    
	public static void error(Object message)
	{
		log(Level.ERROR, message, true);
	}

	public static void error(Throwable t, boolean endWithNewLine)
	{
		log(Level.ERROR, t.getMessage(), t, endWithNewLine);
	}

	public static void error(Throwable t)
	{
		log(Level.ERROR, t.getMessage(), t, true);
	}

	// --------------------------------------------------------------------------
	// Fatal
	//
    public static void fatal(Object message, boolean endWithNewLine)
    {
        log(Level.FATAL, message, endWithNewLine);
    }
    
	public static void fatal(Object message)
	{
		log(Level.FATAL, message, true);
	}

	public static void fatal(Throwable t, boolean endWithNewLine)
	{
		log(Level.FATAL, t.getMessage(), t, endWithNewLine);
	}

	public static void fatal(Throwable t)
	{
		log(Level.FATAL, t.getMessage(), t, true);
	}
}
