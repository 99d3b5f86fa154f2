/*
 * Wraps a list of parsed artifacts, handing out single commands cast to T and a read-only view of
 * the whole list; the view is backed by the wrapped list.
 */
package app.secure.script;

import app.crypto.model.Artifact;

import java.util.Collections;
import java.util.List;

public class ScriptList<T extends Artifact>
{
	private List<Artifact> commands;

	public ScriptList(List<Artifact> commands)
	{
		this.commands = commands;
	}

	public final T getCommand(int index)
	{
		return (T) commands.get(index);
	}

	public final List<Artifact> getCommands()
	{
		return Collections.unmodifiableList(commands);
	}
}
