/*
 * Receives each non-null log message by level, before level filtering applies.
 */
package app.logging;

public interface LogListener
{
	void onError(String tag, String msg);

	void onVerbose(String tag, String msg);

	void onDebug(String tag, String msg);

	void onWarning(String tag, String msg);
}
