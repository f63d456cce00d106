/*
 * Stand-in for the AppTracker tracking SDK, which no registry serves: a session is started and
 * nothing is tracked or sent.
 */
package com.appfireworks.android.track;

import android.content.Context;

public class AppTracker {

	public static void startSession(Context context, String apiKey) {
	}
}
