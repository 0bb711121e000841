package com.renrolia.mobbsign.view;

/**
 * Reports whether the document could be displayed.
 */
public interface MobbSignDocumentShownListener {
	/**
	 * Callback that will be called when a document has been shown.
	 * @param shown boolean indicating if the document has been shown
	 */
	void onDocumentShown(boolean shown);
}
