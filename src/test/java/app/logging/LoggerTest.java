package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String read(File file) throws Exception
	{
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void messagesAtOrAboveTheLevelReachTheStreamWithTheirOwnLevel()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Logger.init(new LoggerConfig().setLevel(Logger.Level.DEBUG).setLogToConsole(false).setOutputStream(out));

		Logger.verbose("T", "too quiet");
		Logger.debug("T", "debug line");
		Logger.error("T", "error line");

		String text = out.toString();
		assertFalse(text.contains("too quiet"));
		assertTrue(text.contains("[DEBUG] T: debug line"));
		assertTrue(text.contains("[ERROR] T: error line"));
	}

	@Test
	public void logFileGetsTheLinesAndIsClearedPastItsMaximumSize() throws Exception
	{
		File file = folder.newFile("app.log");
		Logger.init(new LoggerConfig().setLevel(Logger.Level.WARNING).setLogToConsole(false)
				.setLogFile(file).setAutoFlush(true).setMaxFileSize(200));

		Logger.debug("T", "below the level");
		Logger.warning("T", "first warning");
		assertTrue(read(file).contains("[WARNING] T: first warning"));
		assertFalse(read(file).contains("below the level"));

		Logger.warning("T", new String(new char[300]).replace('\0', 'x'));
		Logger.error("T", "after clearing");

		String text = read(file);
		assertFalse(text.contains("first warning"));
		assertTrue(text.contains("[ERROR] T: after clearing"));
	}

	@Test
	public void consoleMessageLongerThanTheLimitIsSplit()
	{
		ShadowLog.clear();
		Logger.init(new LoggerConfig().setLevel(Logger.Level.DEBUG).setLogToConsole(true));

		Logger.debug("Split", new String(new char[4500]).replace('\0', 'a'));

		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Split");
		assertEquals(2, items.size());
		assertTrue(items.get(0).msg.startsWith("Part 1/2: "));
		assertEquals("Part 2/2: " + new String(new char[500]).replace('\0', 'a'), items.get(1).msg);
	}
}
