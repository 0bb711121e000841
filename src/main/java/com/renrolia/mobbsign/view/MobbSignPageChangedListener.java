package com.renrolia.mobbsign.view;

/**
 * Gives the index of the page now shown and the document's page count.
 */
public interface MobbSignPageChangedListener {
	/**
	 * Callback that will be called when the page shown in the view has changed
	 * @param currentPage Index of the current page
	 * @param totalPages Total document pages
	 */
	void onPageChanged(int currentPage, int totalPages);
}
