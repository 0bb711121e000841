package com.renrolia.mobbsign.view;

/**
 * Selects whether the session signs the document or only views it.
 */
public enum MobbSignSDKOperationType {
	/**
	 * SIGNER role
	 */
	MobbSignSDKOperationType_SIGN,
	/**
	 * VIEWER role
	 */
	MobbSignSDKOperationType_VIEW
}
