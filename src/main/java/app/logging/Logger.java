package app.logging;

import android.util.Log;

/**
 * Provides simple loggin methods.
 */

public class Logger
{
	private static final String TAG = Logger.class.getSimpleName();

	private static MessageSplitter splitter = new MessageSplitter(4000, "Part ", "/", ": ");
	private static LoggerConfig config;
	private static boolean initialized;

	static
	{
		//default configuration - log to console
		if (config == null)
		{
			LoggerConfig loggerConfig = new LoggerConfig();
			loggerConfig.setLogToConsole(true);
			loggerConfig.setLevel(Level.DEBUG);

			Logger.config = loggerConfig;
		}
	}

	/**
	 * Init logger with custom Config.
	 */
	public static void init(LoggerConfig config)
	{
		Logger.config = config;

		FileLogWriter.init(Logger.config);

		initialized = true;
	}

	private static void logVerboseChunks(String tag, String[] chunks)
	{
		for (String chunk : chunks)
		{
			Log.v(tag, chunk);
		}
	}

	private static void logDebugChunks(String tag, String[] chunks)
	{
		for (String chunk : chunks)
		{
			Log.d(tag, chunk);
		}
	}

	public static void debug(String tag, String msg)
	{
		if (msg == null)
		{
			Log.d(tag, "Message passed to Logger is null.");
			return;
		}

		if (config.getListener() != null)
		{
			config.getListener().onDebug(tag, msg);
		}

		if (config.getLevel().isAbove(Level.DEBUG))
		{
			return;
		}

		if (config.isLogToConsole())
		{
			if (msg.length() > 4000)
			{
				logDebugChunks(tag, splitter.split(msg));
			}
			else
			{
				Log.d(tag, msg);
			}
		}

		sendToCrashlytics(tag, msg, Level.DEBUG);
		FileLogWriter.write(tag, msg, Level.DEBUG);
	}

	private static void logErrorChunks(String tag, String[] chunks)
	{
		for (String chunk : chunks)
		{
			Log.e(tag, chunk);
		}
	}

	private static void logWarningChunks(String tag, String[] chunks)
	{
		for (String chunk : chunks)
		{
			Log.w(tag, chunk);
		}
	}

	public enum Level
	{
		VERBOSE,
		DEBUG,
		WARNING,
		ERROR,
		OFF;

		boolean isAbove(Level level)
		{
			return this.compareTo(level) > 0;
		}
	}

	public static void error(String tag, String msg)
	{
		if (msg == null)
		{
			Log.e(tag, "Message passed to Logger is null.");
			return;
		}

		if (config.getListener() != null)
		{
			config.getListener().onError(tag, msg);
		}

		if (config.getLevel().isAbove(Level.ERROR))
		{
			return;
		}

		if (config.isLogToConsole())
		{
			if (msg.length() > 4000)
			{
				logErrorChunks(tag, splitter.split(msg));
			}
			else
			{
				Log.e(tag, msg);
			}
		}

		sendToCrashlytics(tag, msg, Level.ERROR);
		FileLogWriter.write(tag, msg, Level.ERROR);
	}

	public static void verbose(String tag, String msg)
	{
		if (msg == null)
		{
			Log.v(tag, "Message passed to Logger is null.");
			return;
		}

		if (config.getListener() != null)
		{
			config.getListener().onVerbose(tag, msg);
		}

		if (config.getLevel().isAbove(Level.VERBOSE))
		{
			return;
		}

		if (config.isLogToConsole())
		{
			if (msg.length() > 4000)
			{
				logVerboseChunks(tag, splitter.split(msg));
			}
			else
			{
				Log.v(tag, msg);
			}
		}

		sendToCrashlytics(tag, msg, Level.VERBOSE);
		FileLogWriter.write(tag, msg, Level.VERBOSE);
	}

	public static void warning(String tag, String msg)
	{
		if (msg == null)
		{
			Log.w(tag, "Message passed to Logger is null.");
			return;
		}

		if (config.getListener() != null)
		{
			config.getListener().onWarning(tag, msg);
		}

		if (config.getLevel().isAbove(Level.WARNING))
		{
			return;
		}

		if (config.isLogToConsole())
		{
			if (msg.length() > 4000)
			{
				logWarningChunks(tag, splitter.split(msg));
			}
			else
			{
				Log.w(tag, msg);
			}
		}

		sendToCrashlytics(tag, msg, Level.WARNING);
		FileLogWriter.write(tag, msg, Level.WARNING);
	}

	/**
	 * Sends Exception to Crashlytics.
	 *
	 * @param ex Exception to log.
	 */
	public static void logException(Exception ex, boolean reportNonFatalCrashes)
	{
		reportException(ex, reportNonFatalCrashes);
	}

	/**
	 * Log an Error message.
	 *
	 * @param tag     <code>String</code> - The Tag used for Logging the Error
	 * @param message <code>String</code> - Error Message to Log
	 */
	public static void logError(String tag, String message)
	{
		error(tag, message);
	}

	/**
	 * Log a Warning message.
	 *
	 * @param tag     <code>String</code> - The Tag used for Logging the Error
	 * @param message <code>String</code> - Warning message to Log
	 */
	public static void logWarning(String tag, String message)
	{
		warning(tag, message);
	}

	/**
	 * Sends Exception to Crashlytics.
	 *
	 * @param ex Exception to log.
	 */
	public static void reportException(Exception ex, boolean reportNonFatalCrashes)
	{
		if (ex == null)
		{
			Log.e(TAG, "Exception to log is null!");
			return;
		}

		warning(TAG, ex.getMessage());
		if (config.isLogToConsole())
		{
			ex.printStackTrace();
		}

		if (config.isReportCrashes() && reportNonFatalCrashes)
		{
			if (initialized)
			{
				com.crashlytics.android.Crashlytics.logException(ex);
			}
			else
			{
				Log.e(TAG, "Orbit Logger has not been initialized! Use 'Logger.init()' with Config first.");
			}
			FileLogWriter.writeException(ex);
		}
	}

	/**
	 * Log a Verbose message.
	 *
	 * @param tag     <code>String</code> - The Tag used for Logging the Error
	 * @param message <code>String</code> - Verbose message to Log
	 */
	public static void logVerbose(String tag, String message)
	{
		verbose(tag, message);
	}

	public static void logDebug(String tag, String message)
	{
		debug(tag, message);
	}

	/**
	 * Sends logged string to the Crashlytics report.
	 *
	 * @param tag   message tag
	 * @param msg   message
	 * @param level level of message
	 */
	private static void sendToCrashlytics(String tag, String msg, Level level)
	{
		if (!config.isReportCrashes())
		{
			return;
		}

		if (initialized)
		{
			com.crashlytics.android.Crashlytics.log(level + " : " + tag + " : " + msg);
		}
		else
		{
			Log.e(TAG, "Orbit Logger has not been initialized! Use 'Logger.init()' with Config first.");
		}
	}
}
