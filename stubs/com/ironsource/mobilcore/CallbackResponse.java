/*
 * Stand-in for the MobileCore ad SDK's callback, which no registry serves: the offer wall calls
 * it once the user's choice is made.
 */
package com.ironsource.mobilcore;

public interface CallbackResponse {

	enum TYPE {
		CONFIRMED
	}

	void onConfirmation(TYPE type);
}
