/*
 * Accepts a secured script only when its payload carries a valid RSA-SHA256 signature, and only
 * then parses it into commands. The header is parsed first, and a format error leaves the script
 * unverified. ALG_RSA_SHA256 is the one algorithm that can pass; it is checked against the public
 * key built from PublicKeys. On success the input is parsed again in full; otherwise null is
 * returned.
 */
package app.secure.script;

import app.crypto.PublicKeys;
import app.crypto.codec.Crypto;
import app.logging.Logger;

import java.security.PublicKey;

public class ScriptVerifier extends ScriptParser
{
	private static final String TAG = ScriptVerifier.class.getSimpleName();

	public static SecuredScript verify(byte[] input)
	{
		boolean verified = false;
		SecuredScript script = null;

		try
		{
			// Any exception from reading the header, such as an out-of-range length, leaves script
			// null and so the result null.
			script = parseSecured(input);
		}
		catch (Exception e)
		{
			Logger.logDebug(TAG, "SecuredScript has invalid format.");
		}

		if (script != null)
		{
			switch (script.getAlgorithm())
			{
				case ALG_NONE:
				case ALG_SHA1:
				case ALG_SHA256:
					// No signature, or a plain hash that anyone can compute, proves nothing of the sender
					verified = false;
					break;

				case ALG_RSA_SHA256:
					byte[] payload = script.getPayload();
					byte[] signature = script.getSignature();
					String modulus = PublicKeys.getModulus();
					String exponent = PublicKeys.getExponent();
					PublicKey key = Crypto.toPublicKey(modulus, exponent);

					if (key != null)
					{
						verified = Crypto.verifySignature(payload, signature, key);
					}
					else
					{
						Logger.logError(TAG, "Public Key is null. Cannot check script validity with RSA_SHA256.");
						verified = false;
					}
					break;
			}
		}

		if (verified)
		{
			// The raw input is parsed again so that the returned script also holds its command
			// list.
			return new ScriptParser().parse(input);
		}

		return null;
	}
}
