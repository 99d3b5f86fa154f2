package app.logging;

import java.io.File;
import java.io.OutputStream;

public class LoggerConfig
{
	private boolean logToConsole = true;
	private boolean reportCrashes = false;
	private Logger.Level level = Logger.Level.DEBUG;
	private LogListener listener;

	private File logFile;
	private boolean autoFlush;
	private long maxFileSize;
	private OutputStream outputStream;

	/**
	 * Log to the standard console output (logcat).
	 *
	 * @param logToConsole <code>boolean</code> - whether log to console or not
	 * @return The Same Object - to allow call chaining
	 */
	public LoggerConfig setLogToConsole(boolean logToConsole)
	{
		this.logToConsole = logToConsole;
		return this;
	}

	/**
	 * @return <code>boolean</code> - reportCrashes
	 */
	boolean isReportCrashes()
	{
		return reportCrashes;
	}

	/**
	 * Returns Log Listener
	 */
	LogListener getListener()
	{
		return listener;
	}

	/**
	 * Level of the log to the standard console output (logcat).
	 *
	 * @param level <code>Level</code> - Log level
	 * @return The Same Object - to allow call chaining
	 */
	public LoggerConfig setLevel(Logger.Level level)
	{
		this.level = level;
		return this;
	}

	/**
	 * @return <code>Level</code> - Log level
	 */
	Logger.Level getLevel()
	{
		return level;
	}


	/**
	 * @return <code>File</code> - Log file
	 */
	File getLogFile()
	{
		return logFile;
	}

	OutputStream getOutputStream()
	{
		return outputStream;
	}

	boolean hasOutputStream()
	{
		return outputStream != null;
	}

	/**
	 * @return <code>long</code> - Max log file size
	 */
	public long getMaxFileSize()
	{
		return maxFileSize;
	}

	boolean isAutoFlush()
	{
		return autoFlush;
	}

	public LoggerConfig setOutputStream(OutputStream outputStream)
	{
		this.outputStream = outputStream;
		return this;
	}

	/**
	 * @return <code>boolean</code> - log to console
	 */

	boolean isLogToConsole()
	{
		return logToConsole;
	}
}
