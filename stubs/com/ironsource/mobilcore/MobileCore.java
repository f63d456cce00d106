/*
 * Stand-in for the MobileCore ad SDK, which no registry serves: it keeps only the members the
 * app calls. There are no ads and no offers, so the offer wall shows nothing and reports its
 * confirmation at once.
 */
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCore {

	public enum LOG_TYPE {
		DEBUG
	}

	public enum AD_UNITS {
		ALL_UNITS
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS adUnits) {
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback) {
		// Calls back at once, before returning, while the real wall waits for the user's choice.
		callback.onConfirmation(CallbackResponse.TYPE.CONFIRMED);
	}
}
