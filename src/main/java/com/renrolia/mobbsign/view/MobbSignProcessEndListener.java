package com.renrolia.mobbsign.view;

/**
 * Receives the raw result bytes when the process ends.
 */
public interface MobbSignProcessEndListener {
	/**
	 * Callback that will be called when the process finishes and returns its result.
	 * @param resultString process result
	 */
	void onProcessEnd(byte[] resultString);
}
