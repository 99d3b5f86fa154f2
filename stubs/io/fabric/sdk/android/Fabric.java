/*
 * Stand-in for the Fabric SDK entry point, which is not served here: it only remembers that the
 * given kits were started.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
	private static Object[] kits = new Object[0];

	public static void with(Context context, Object... kits)
	{
		Fabric.kits = kits;
	}
}
