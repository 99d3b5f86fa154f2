/*
 * Stand-in for the Crashlytics crash-reporting kit, which is not served here. It keeps the members
 * the app calls and writes what would be reported to the device log instead of sending it.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics
{
	private static final String TAG = "Crashlytics";

	public static void log(String message)
	{
		Log.i(TAG, message);
	}

	public static void logException(Throwable throwable)
	{
		Log.w(TAG, "Non-fatal exception", throwable);
	}
}
