package com.renrolia.mobbsign.view;

/**
 * Notifies that a text annotation was captured.
 */
public interface MobbSignTextAnnotAcquiredListener {
	/**
	 * Callback that will be called when a text annotation has been acquired
	 */
	void onTextAnnotAcquired();
}
