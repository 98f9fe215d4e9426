// Stand-in for the Splunk MINT crash-reporting service (com.splunk.mint.Mint), which no registry here serves.
// Only what StartActivity calls; it sends nothing over the network and logs that a session started.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

	private static final String TAG = "Mint";

	private static boolean loggingEnabled = false;

	public static void initAndStartSession(Context context, String apiKey) {
		Log.i(TAG, "session started for " + context.getPackageName());
	}

	public static void enableLogging(boolean enable) {
		loggingEnabled = enable;
	}
}
