/*
 * Fills one SecuredScript through chained calls that forward to its package-private setters, and
 * build hands back that same instance. The object is created once in the constructor, so calling
 * build twice returns the same script, and setters called after build still change it.
 */
package app.secure.script;

import app.pin.model.HashAlgorithm;

final class SecuredScriptBuilder
{
	private SecuredScript script;

	SecuredScriptBuilder()
	{
		this.script = new SecuredScript();
	}

	final SecuredScriptBuilder algorithm(HashAlgorithm algorithm)
	{
		script.setAlgorithm(algorithm);
		return this;
	}

	final SecuredScriptBuilder signature(byte[] signature)
	{
		script.setSignature(signature);
		return this;
	}

	final SecuredScriptBuilder version(byte version)
	{
		script.setVersion(version);
		return this;
	}

	final SecuredScriptBuilder hashLength(int hashLength)
	{
		script.setHashLength(hashLength);
		return this;
	}

	final SecuredScriptBuilder payload(byte[] payload)
	{
		script.setPayload(payload);
		return this;
	}

	final SecuredScriptBuilder reserved(int reserved)
	{
		script.setReserved(reserved);
		return this;
	}

	final SecuredScript build()
	{
		return script;
	}
}
