package com.renrolia.mobbsign.view;

import java.util.Map;

/**
 * Receives the form field values after they are written into the document.
 */
public interface MobbSignDocumentFormSavedListener {
	/**
	 * Callback that will be called when a PDF form's fields have been saved.
	 * @param formFields map containing for each form field its name and value
	 */
	void onDocumentFormSaved(Map<String, String> formFields);
}
