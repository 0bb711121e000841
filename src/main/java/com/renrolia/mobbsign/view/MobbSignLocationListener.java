package com.renrolia.mobbsign.view;

/**
 * Reports why no usable position was obtained; the cause is one of the constants below.
 */
public interface MobbSignLocationListener {
	/**
	 * Flag to identify no location found
	 */
	int LOCATION_NOT_FOUND = 0;
	/**
	 * Flag to identify last known location being too old
	 */
	int LAST_KNOW_LOCATION_OLD = 1;
	/**
	 * Flag to identify worst obtained accuracy
	 */
	int WORST_ACCURACY = 2;

	/**
	 * Callback that will be called when location is not found.
	 * @param cause
	 * <ul>
	 * <li>LOCATION_NOT_FOUND 0</li>
	 * <li>LAST_KNOW_LOCATION_OLD 1</li>
	 * <li>WORST_ACCURACY 2</li>
	 * </ul>
	 */
	void onLocationNotFound(int cause);
}
