package com.renrolia.mobbsign.view;

/**
 * Notifies that a signature was removed.
 */
public interface MobbSignSignatureDeletedListener {
	/**
	 * Callback that will be called when a signature has been deleted
	 */
	void onSignatureDeleted();
}
