/*
 * Cuts a long message into numbered chunks of at most chunkSize characters, each carrying its part
 * number and the total count, so an output with a length limit can print it in pieces.
 */
package app.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class MessageSplitter
{
	private final String format;
	private final int chunkSize;

	MessageSplitter(int chunkSize, String headerPrefix, String headerMiddle, String headerSuffix)
	{
		// Builds a positional format of part number, total and chunk; with "Part ", "/" and ": ",
		// the second of three chunks reads "Part 2/3: …".
		this(chunkSize, headerPrefix + "%1$d" + headerMiddle + "%2$d" + headerSuffix + "%3$s");
	}

	MessageSplitter(int chunkSize, String format)
	{
		this.chunkSize = chunkSize;
		this.format = format;
	}

	String[] split(String message)
	{
		int length = message.length();
		int chunks = chunkCount(length);
		List<String> parts = new ArrayList<>();

		int part = 1;
		// The total is the ceiling of length / chunkSize: 9000 characters at 4000 give 3 chunks of
		// 4000, 4000 and 1000. An empty message yields an empty array.
		for (int i = 0; i < length; i = i + chunkSize)
		{
			String chunk = message.substring(i, Math.min(i + chunkSize, length));
			parts.add(String.format(Locale.getDefault(), format, part++, chunks, chunk));
		}

		return parts.toArray(new String[parts.size()]);
	}

	private int chunkCount(int messageLength)
	{
		int result = messageLength / chunkSize;
		if (messageLength % chunkSize != 0)
		{
			result = result + 1;
		}

		return result;
	}
}
