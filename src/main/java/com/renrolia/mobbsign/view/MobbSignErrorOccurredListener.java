package com.renrolia.mobbsign.view;

import java.util.HashMap;

/**
 * Codes match the ERROR_ constants in MobbSignResultCodes; extras may carry extra detail about the
 * failure.
 */
public interface MobbSignErrorOccurredListener {
	/**
	 * Callback that will be called when an error occurs.
	 * @param code
	 * <ul>
	 * <li>ERROR_ACQUIRING_SIGNATURE 1</li>
	 * <li>ERROR_ADDING_NEW_PAGE 14</li>
	 * <li>ERROR_ADDING_IMAGE_TO_PAGE 15</li>
	 * <li>ERROR_ANNOTATIONS_NOT_AVAILABLE 17</li>
	 * <li>ERROR_CANNOT_SIGN_EDITABLE_DOCUMENT 12</li>
	 * <li>ERROR_CONNECTION_NOT_AVAILABLE 19</li>
	 * <li>ERROR_CUSTOMIZATION_PROPERTY 9</li>
	 * <li>ERROR_DOCUMENT_IS_NOT_COMPLETELY_FILLED 5</li>
	 * <li>ERROR_GETTING_SIGNATURE_DATA 20</li>
	 * <li>ERROR_LICENSE_INVALID 6</li>
	 * <li>ERROR_MANDATORY_PARAMS 7</li>
	 * <li>ERROR_PERMISSION_NOT_GRANTED 18</li>
	 * <li>ERROR_RETURNING_DOCUMENT 3</li>
	 * <li>ERROR_SAVING_FORM_FIELDS 4</li>
	 * <li>ERROR_SIGNATURE_NOT_VERIFIED 8</li>
	 * <li>ERROR_SIGNING_ON_SERVER 21</li>
	 * <li>ERROR_STAMPING_SIGNATURE 2</li>
	 * <li>ERROR_STAMPING_SIGNATURE_DATA 16</li>
	 * <li>ERROR_TIMESTAMP 13</li>
	 * <li>ERROR_VERIFICATION_MODULE_NOT_PRESENT 11</li>
	 * <li>ERROR_VERIFYING_SIGNATURE 10</li>
	 * <li>ERROR_VISUALIZING_DOCUMENT 0</li>
	 * </ul>
	 * @param extras additional information
	 */
	void onErrorOccurred(int code, HashMap<String, Object> extras);
}
