package com.renrolia.mobbsign.view;

/**
 * Signals only that the hand-drawn annotation was captured; no data is passed.
 */
public interface MobbSignHandAnnotAcquiredListener {
	/**
	 * Callback that will be called when a hand-drawn annotation has been acquired
	 */
	void onHandAnnotAcquired();
}
