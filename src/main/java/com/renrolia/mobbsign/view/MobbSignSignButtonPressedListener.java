package com.renrolia.mobbsign.view;

/**
 * Fires when the sign button is tapped, before any signature exists.
 */
public interface MobbSignSignButtonPressedListener {
	/**
	 * Callback that will be called when the sign button is pressed
	 */
	void onSignButtonPressed();
}
