/*
 * Holds the parts of a secured script as read from its binary form (hash algorithm, version, hash
 * length, signature and payload), plus the command list parsed from that payload. Its constructor
 * and most setters are package-private, so they can be called only from code in this package, such
 * as the parser and builder. getPayload and getSignature return copies, so callers can't change
 * the stored bytes.
 */
package app.secure.script;

import app.crypto.codec.Hex;
import app.pin.model.HashAlgorithm;

import java.util.Arrays;

public class SecuredScript
{
	private HashAlgorithm algorithm;
	private byte version;
	private int hashLength;
	private byte[] signature;

	private byte[] payload;
	private ScriptList scripts;

	SecuredScript()
	{
	}

	final void setAlgorithm(HashAlgorithm algorithm)
	{
		this.algorithm = algorithm;
	}

	final void setSignature(byte[] signature)
	{
		this.signature = signature;
	}

	final void setVersion(byte version)
	{
		this.version = version;
	}

	final void setHashLength(int hashLength)
	{
		this.hashLength = hashLength;
	}

	final void setPayload(byte[] payload)
	{
		this.payload = payload;
	}

	public void setScripts(ScriptList scripts)
	{
		this.scripts = scripts;
	}

	public byte[] getPayload()
	{
		return Arrays.copyOf(payload, payload.length);
	}

	final void setReserved(int reserved)
	{
		/*RFU*/
	}

	public HashAlgorithm getAlgorithm()
	{
		return algorithm;
	}

	public byte[] getSignature()
	{
		return Arrays.copyOf(signature, signature.length);
	}

	public ScriptList getScripts()
	{
		return scripts;
	}

	/**
	 * Equality compares version, hash length, algorithm, signature and payload but ignores the
	 * parsed scripts, so two objects read from the same bytes compare equal.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SecuredScript that = (SecuredScript) o;

		if (version != that.version) return false;
		if (hashLength != that.hashLength) return false;
		if (algorithm != that.algorithm) return false;
		if (!Arrays.equals(signature, that.signature)) return false;
		return Arrays.equals(payload, that.payload);
	}

	/**
	 * Combines the same fields as equals, so equal objects get equal hashes.
	 */
	@Override
	public int hashCode()
	{
		int result = algorithm.hashCode();
		result = 31 * result + (int) version;
		result = 31 * result + hashLength;
		result = 31 * result + Arrays.hashCode(signature);
		result = 31 * result + Arrays.hashCode(payload);
		return result;
	}

	/**
	 * Prints only the payload as hex; the header and signature are left out.
	 */
	@Override
	public String toString()
	{
		return Hex.toHex(payload);
	}
}
