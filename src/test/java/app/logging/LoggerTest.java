/*
 * Checks Logger's level filter and its console splitting. One test sends output to a byte stream
 * with the console off and expects only messages at DEBUG or above, each tagged with its own
 * level. The other logs to the console and reads Robolectric's ShadowLog to see a long message
 * split into numbered parts.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest
{
	@Test
	public void messagesAtOrAboveTheLevelReachTheStreamWithTheirOwnLevel()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The level is DEBUG, so verbose is filtered out while debug and error pass.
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
	public void consoleMessageLongerThanTheLimitIsSplit()
	{
		ShadowLog.clear();
		Logger.init(new LoggerConfig().setLevel(Logger.Level.DEBUG).setLogToConsole(true));

		// 4500 'a' characters. Part 2 holds the last 500, so part 1 carries 4000 characters of
		// text after its Part prefix.
		Logger.debug("Split", new String(new char[4500]).replace('\0', 'a'));

		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Split");
		// ShadowLog keeps each console call as one item, so two items mean two calls.
		assertEquals(2, items.size());
		assertTrue(items.get(0).msg.startsWith("Part 1/2: "));
		assertEquals("Part 2/2: " + new String(new char[500]).replace('\0', 'a'), items.get(1).msg);
	}
}
