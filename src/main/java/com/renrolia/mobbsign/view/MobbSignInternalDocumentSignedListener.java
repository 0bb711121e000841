package com.renrolia.mobbsign.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Like the signed listener, but it also gives the path where the signed copy was kept internally.
 */
public interface MobbSignInternalDocumentSignedListener {

	/**
	 * Callback that will be called when a document is signed and stored internally.
	 * @param signedDocument signed document
	 * @param signatureData signature data
	 * @param signatureImage signature image used when signing the document
	 * @param numPage number of page where document has been signed
	 * @param signaturePosition rectangle where document has been signed
	 * @param internalDocumentSavedPath path where the signed document has been internally stored
	 */
	void onInternalDocumentSigned(byte[] signedDocument, byte[] signatureData, Bitmap signatureImage, int numPage, Rect signaturePosition, String internalDocumentSavedPath);
}
