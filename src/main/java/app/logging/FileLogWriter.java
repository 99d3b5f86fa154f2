/*
 * Appends timestamped log lines and exception stack traces to the output stream held in a shared
 * LoggerConfig. init must run first: it stores the config, opens the log file for appending when
 * no stream was supplied, and prepares the timestamp format. Until then, or while no stream
 * exists, write and writeException return without output. Before each write the file is emptied
 * once it grows past the configured maximum size, and the stream is flushed after the write when
 * auto-flush is on.
 */
package app.logging;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class FileLogWriter
{
	private static final String TAG = FileLogWriter.class.getSimpleName();

	private static SimpleDateFormat dateFormat;
	private static LoggerConfig config;

	static void init(LoggerConfig config)
	{
		FileLogWriter.config = config;
		// A caller-supplied stream takes precedence over the log file; if the file can't be
		// opened, the stream stays null and later writes are skipped.
		if (config.getOutputStream() == null && config.getLogFile() != null)
		{
			try
			{
				config.setOutputStream(new FileOutputStream(config.getLogFile(), true));
			}
			catch (FileNotFoundException e)
			{
				Log.e(TAG, "Can't create OutputStream! Ex: ");
			}
		}
		dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss:SSS", Locale.US);
	}

	private static String format(String tag, String msg, Logger.Level level)
	{
		return String.format("%s [%s] %s: %s%n", dateFormat.format(new Date()), level.name(), tag, msg);
	}

	private static String formatException(Exception ex)
	{
		StringBuilder sb = new StringBuilder(String.format("%s [Exception] %s%n", dateFormat.format(new Date()), ex.getMessage()));
		StackTraceElement[] elements = ex.getStackTrace();
		for (StackTraceElement element : elements)
		{
			sb.append(element.toString()).append("\r\n");
		}
		return sb.toString();
	}

	static void write(String tag, String message, Logger.Level level)
	{
		if (config == null || !config.hasOutputStream())
		{
			return;
		}

		message = format(tag, message, level);
		writeText(message);
	}

	static void writeException(Exception exception)
	{
		if (config == null || !config.hasOutputStream())
		{
			return;
		}

		String message = formatException(exception);
		writeText(message);
	}

	private static void writeText(String string)
	{
		try
		{
			// A max size of 0 or less disables the cap; with a max of 1000 and a 1001-byte file,
			// the file is emptied first and this message becomes its first content.
			if (config.getLogFile() != null && config.getMaxFileSize() > 0 && config.getLogFile().length() > config.getMaxFileSize())
			{
				clearFile(config.getLogFile());
			}

			// getBytes encodes with the platform default charset.
			config.getOutputStream().write(string.getBytes());
			if (config.isAutoFlush())
			{
				config.getOutputStream().flush();
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Can't write to OutputStream! Ex: " + e.getMessage());
		}
	}

	private static void clearFile(File logFile)
	{
		PrintWriter pw = null;
		try
		{
			// Opening a PrintWriter on the file truncates it to zero length; the old stream is
			// then closed and replaced by a new appending one.
			pw = new PrintWriter(logFile);
			pw.print("");
			pw.flush();
			config.getOutputStream().close();
			config.setOutputStream(new FileOutputStream(logFile, true));
		}
		catch (IOException e)
		{
			Log.e(TAG, "Can't write to OutputStream! Ex: " + e.getMessage());
		}
		finally
		{
			if (pw != null)
			{
				pw.close();
			}
		}
	}
}
