package app.secure.script;

import app.crypto.model.Artifact;

import java.util.Collections;
import java.util.List;

public class ScriptList<T extends Artifact>
{
	private List<Artifact> scripts;

	public ScriptList(List<Artifact> scripts)
	{
		this.scripts = scripts;
	}

	public final T getScript(int index)
	{
		return (T) scripts.get(index);
	}

	public final List<Artifact> getScripts()
	{
		return Collections.unmodifiableList(scripts);
	}
}
