package com.renrolia.mobbsign.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * May fire more than once for one document, once for each signature applied.
 */
public interface MobbSignDocumentSignedListener {
	/**
	 * Callback that will be called every time a document has been signed.
	 * @param signedDocument signed document
	 * @param signatureData signature data
	 * @param signatureImage signature image used when signing the document
	 * @param numPage number of page where document has been signed
	 * @param signaturePosition rectangle where document has been signed
	 */
	void onDocumentSigned(byte[] signedDocument, byte[] signatureData, Bitmap signatureImage, int numPage, Rect signaturePosition);
}
