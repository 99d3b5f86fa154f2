/*
 * Turns an auth script written in URL-safe Base64 without line breaks into raw bytes, and rejects
 * null with a NullPointerException.
 */
package app.script.decode;

import android.util.Base64;

import java.util.Objects;

public class ScriptDecoder
{
	/**
	 * Decodes Base64 auth script
	 */
	public static byte[] decodeAuthScript(String authScript)
	{
		Objects.requireNonNull(authScript, "authScript == null");

		return Base64.decode(authScript, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
