package com.renrolia.mobbsign.view;

/**
 * Notifies that a signature was captured; no data is passed.
 */
public interface MobbSignSignatureAcquiredListener {
	/**
	 * Callback that will be called when a signature has been acquired
	 */
	void onSignatureAcquired();
}
