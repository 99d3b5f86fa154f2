/*
 * Stand-in for the Fabric SDK entry point, which is not served here: starting the kits does
 * nothing, as crash reports go to the device log.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
	public static void with(Context context, Object... kits)
	{
	}
}
