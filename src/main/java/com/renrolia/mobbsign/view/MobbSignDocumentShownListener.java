package com.renrolia.mobbsign.view;

/**
 * Reports that the document has been shown, and whether it is editable.
 */
public interface MobbSignDocumentShownListener {
	/**
	 * Callback that will be called when a document has been shown.
	 * @param editable boolean indicating if the shown document is editable
	 */
	void onDocumentShown(boolean editable);
}
