/*
 * Holds the integer result codes the signing view reports, plus a fixed English message for each
 * error. Success is -1 and the errors run without gaps from 0 to 21, each with an ERROR_MSG_
 * string declared in the same order further down. The class holds constants only; nothing here
 * maps a code to its message, so a caller pairs them by name.
 */
package com.renrolia.mobbsign.view;

public class MobbSignResultCodes {
	/**
	 * Result was ok
	 */
	public final static int RESULT_OK = -1;
	/**
	 * Result when an error occurs while visualizing the document
	 */
	public final static int ERROR_VISUALIZING_DOCUMENT = 0;
	/**
	 * Result when an error occurs during the signature capture process
	 */
	public final static int ERROR_ACQUIRING_SIGNATURE = 1;
	/**
	 * Codes 2 to 21 carry no doc comment; their meaning comes from their name and from the
	 * ERROR_MSG_ string with the matching suffix.
	 */
	public final static int ERROR_STAMPING_SIGNATURE = 2;
	public final static int ERROR_RETURNING_DOCUMENT = 3;
	public final static int ERROR_SAVING_FORM_FIELDS = 4;
	public final static int ERROR_DOCUMENT_IS_NOT_COMPLETELY_FILLED = 5;
	public final static int ERROR_LICENSE_INVALID = 6;
	public final static int ERROR_MANDATORY_PARAMS = 7;
	public final static int ERROR_SIGNATURE_NOT_VERIFIED = 8;
	public final static int ERROR_CUSTOMIZATION_PROPERTY = 9;
	public final static int ERROR_VERIFYING_SIGNATURE = 10;
	public final static int ERROR_VERIFICATION_MODULE_NOT_PRESENT = 11;
	public final static int ERROR_CANNOT_SIGN_EDITABLE_DOCUMENT = 12;
	public final static int ERROR_TIMESTAMP = 13;
	public final static int ERROR_ADDING_NEW_PAGE = 14;
	public final static int ERROR_ADDING_IMAGE_TO_PAGE = 15;
	public final static int ERROR_STAMPING_SIGNATURE_DATA = 16;
	public final static int ERROR_ANNOTATIONS_NOT_AVAILABLE = 17;
	public final static int ERROR_PERMISSION_NOT_GRANTED = 18;
	public final static int ERROR_CONNECTION_NOT_AVAILABLE = 19;
	public final static int ERROR_GETTING_SIGNATURE_DATA = 20;
	/**
	 * 21 is the highest code; a new error taking 22 needs its own ERROR_MSG_ string to keep the
	 * two lists aligned.
	 */
	public final static int ERROR_SIGNING_ON_SERVER = 21;


	/**
	 * Messages are plain English literals, not Android string resources, so they are not
	 * localized, and RESULT_OK has no message.
	 */
	public final static String ERROR_MSG_VISUALIZING_DOCUMENT = "ERROR when visualizing document";
	public final static String ERROR_MSG_ACQUIRING_SIGNATURE = "ERROR when acquiring signature from user";
	public final static String ERROR_MSG_STAMPING_SIGNATURE = "ERROR when stamping signature to document";
	public final static String ERROR_MSG_RETURNING_DOCUMENT = "ERROR when returning document";
	public final static String ERROR_MSG_SAVING_FORM_FIELDS = "ERROR when saving form fields into document";
	public final static String ERROR_MSG_DOCUMENT_IS_NOT_COMPLETELY_FILLED = "ERROR. Document is not completely filled";
	public final static String ERROR_MSG_LICENSE_INVALID = "ERROR. License invalid";
	public final static String ERROR_MSG_MANDATORY_PARAMS = "ERROR. Mandatory params";
	public final static String ERROR_MSG_SIGNATURE_NOT_VERIFIED = "ERROR. Signature not verified";
	public final static String ERROR_MSG_CUSTOMIZATION_PROPERTY = "ERROR when adding customization property";
	public final static String ERROR_MSG_VERIFYING_SIGNATURE = "ERROR when verifying signature";
	public final static String ERROR_MSG_VERIFICATION_MODULE_NOT_PRESENT = "ERROR. Verification module not present";
	public final static String ERROR_MSG_CANNOT_SIGN_EDITABLE_DOCUMENT = "ERROR. Can not sign editable document. Please, save it before";
	public final static String ERROR_MSG_TIMESTAMP = "ERROR when timestamping";
	public final static String ERROR_MSG_ADDING_NEW_PAGE = "ERROR when adding new page";
	public final static String ERROR_MSG_ADDING_IMAGE_TO_PAGE = "ERROR when adding image to page";
	public final static String ERROR_MSG_STAMPING_SIGNATURE_DATA = "ERROR when stamping signature data";
	public final static String ERROR_MSG_ANNOTATIONS_NOT_AVAILABLE = "ERROR. Annotations not available";
	public final static String ERROR_MSG_PERMISSION_NOT_GRANTED = "ERROR. Permission not granted";
	public final static String ERROR_MSG_CONNECTION_NOT_AVAILABLE = "ERROR. Internet connection not available";
	public final static String ERROR_MSG_GETTING_SIGNATURE_DATA = "ERROR when getting signature data from server";
	/**
	 * Message paired with ERROR_SIGNING_ON_SERVER, code 21.
	 */
	public final static String ERROR_MSG_ERROR_SIGNING_ON_SERVER = "ERROR when signing on signature server";
}
