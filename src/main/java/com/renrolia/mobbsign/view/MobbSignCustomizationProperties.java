/*
 * Defines the string keys a caller uses to customize the signing view: top and bottom bars, title,
 * each toolbar button, progress bar, device location, signature capture and stroke, PDF forms and
 * font, signature box background, internal storage and text stamps. validateProperty ties every
 * key declared here to one expected boxed type: Boolean for on/off flags, String for texts and the
 * font file name, Float for the stroke width alone, and Integer for colors, resources, icons and
 * all other numeric settings. It checks only the runtime type, never the range, and reports a name
 * it does not recognise as valid.
 */
package com.renrolia.mobbsign.view;

/**
 * Holds only constants and one static check, so it keeps no state and needs no instance.
 */
public class MobbSignCustomizationProperties {
	/**
	 * Color keys such as this one are validated as Integer values, not as color strings, so a
	 * value like "#FF0000" is rejected.
	 */
	public static final String TOPBAR_BACKGROUND_COLOR = "topbar.background.color";
	/**
	 * Keys ending in .showing or .enabled take a Boolean; the String "true" is rejected because
	 * only the runtime type is checked.
	 */
	public static final String TOPBAR_SHOWING = "topbar.showing";
	public static final String BOTTOMBAR_BACKGROUND_COLOR = "bottombar.background.color";
	public static final String BOTTOMBAR_SHOWING = "bottombar.showing";
	public static final String TITLE_TEXT_COLOR = "title.text.color";
	public static final String TITLE_TEXT = "title.text";
	public static final String BACKBTN_TEXT_COLOR = "backbtn.text.color";
	public static final String BACKBTN_TEXT = "backbtn.text";
	public static final String BACKBTN_SHOWING = "backbtn.showing";
	/**
	 * Background resource and icon keys are validated as Integer, the same type used for color
	 * keys.
	 */
	public static final String BACKBTN_BACKGROUND_RESOURCE = "backbtn.background.resource";
	public static final String BACKBTN_ICON = "backbtn.icon";
	/**
	 * Each button from here on gets four keys (text color, text, background resource, icon); only
	 * the back button above also has a showing flag.
	 */
	public static final String CONFIRMBTN_TEXT_COLOR = "confirmbtn.text.color";
	public static final String CONFIRMBTN_TEXT = "confirmbtn.text";
	public static final String CONFIRMBTN_BACKGROUND_RESOURCE = "confirmbtn.background.resource";
	public static final String CONFIRMBTN_ICON = "confirmbtn.icon";
	public static final String DONEBTN_TEXT_COLOR = "donebtn.text.color";
	public static final String DONEBTN_TEXT = "donebtn.text";
	public static final String DONEBTN_BACKGROUND_RESOURCE = "donebtn.background.resource";
	public static final String DONEBTN_ICON = "donebtn.icon";
	public static final String SIGNBTN_TEXT_COLOR = "signbtn.text.color";
	public static final String SIGNBTN_TEXT = "signbtn.text";
	public static final String SIGNBTN_BACKGROUND_RESOURCE = "signbtn.background.resource";
	public static final String SIGNBTN_ICON = "signbtn.icon";
	public static final String SAVEBTN_TEXT_COLOR = "savebtn.text.color";
	public static final String SAVEBTN_TEXT = "savebtn.text";
	public static final String SAVEBTN_BACKGROUND_RESOURCE = "savebtn.background.resource";
	public static final String SAVEBTN_ICON = "savebtn.icon";
	public static final String DELETEBTN_TEXT_COLOR = "deletebtn.text.color";
	public static final String DELETEBTN_TEXT = "deletebtn.text";
	public static final String DELETEBTN_BACKGROUND_RESOURCE = "deletebtn.background.resource";
	public static final String DELETEBTN_ICON = "deletebtn.icon";
	public static final String ZOOMINBTN_TEXT_COLOR = "zoominbtn.text.color";
	public static final String ZOOMINBTN_TEXT = "zoominbtn.text";
	public static final String ZOOMINBTN_BACKGROUND_RESOURCE = "zoominbtn.background.resource";
	public static final String ZOOMINBTN_ICON = "zoominbtn.icon";
	public static final String ZOOMOUTBTN_TEXT_COLOR = "zoomoutbtn.text.color";
	public static final String ZOOMOUTBTN_TEXT = "zoomoutbtn.text";
	public static final String ZOOMOUTBTN_BACKGROUND_RESOURCE = "zoomoutbtn.background.resource";
	public static final String ZOOMOUTBTN_ICON = "zoomoutbtn.icon";
	public static final String PREVPAGEBTN_TEXT_COLOR = "prevpagebtn.text.color";
	public static final String PREVPAGEBTN_TEXT = "prevpagebtn.text";
	public static final String PREVPAGEBTN_BACKGROUND_RESOURCE = "prevpagebtn.background.resource";
	public static final String PREVPAGEBTN_ICON = "prevpagebtn.icon";
	public static final String NEXTPAGEBTN_TEXT_COLOR = "nextpagebtn.text.color";
	public static final String NEXTPAGEBTN_TEXT = "nextpagebtn.text";
	public static final String NEXTPAGEBTN_BACKGROUND_RESOURCE = "nextpagebtn.background.resource";
	public static final String NEXTPAGEBTN_ICON = "nextpagebtn.icon";
	public static final String ANNOTSBTN_TEXT_COLOR = "annotsbtn.text.color";
	public static final String ANNOTSBTN_TEXT = "annotsbtn.text";
	public static final String ANNOTSBTN_BACKGROUND_RESOURCE = "annotsbtn.background.resource";
	public static final String ANNOTSBTN_ICON = "annotsbtn.icon";
	public static final String HANDANNOTBTN_TEXT_COLOR = "handannotbtn.text.color";
	public static final String HANDANNOTBTN_TEXT = "handannotbtn.text";
	public static final String HANDANNOTBTN_BACKGROUND_RESOURCE = "handannotbtn.background.resource";
	public static final String HANDANNOTBTN_ICON = "handannotbtn.icon";
	public static final String TEXTANNOTBTN_TEXT_COLOR = "textannotbtn.text.color";
	public static final String TEXTANNOTBTN_TEXT = "textannotbtn.text";
	public static final String TEXTANNOTBTN_BACKGROUND_RESOURCE = "textannotbtn.background.resource";
	public static final String TEXTANNOTBTN_ICON = "textannotbtn.icon";
	/**
	 * Boolean flag, checked in the same branch as the bar and back button showing flags.
	 */
	public static final String PROGRESS_BAR_SHOWING = "progressbar.showing";
	public static final String DEVICE_POSITION_ENABLED = "device.position.enabled";
	/**
	 * Checked as Integer, unlike DEVICE_POSITION_ENABLED above, which must be a Boolean.
	 */
	public static final String DEVICE_POSITION_ACCURACY = "device.position.accuracy";
	public static final String SIGNATURE_STROKE_COLOR = "signature.stroke.color";
	/**
	 * The only Float-typed key: a value passed as 3 or 3.0 boxes to Integer or Double and fails
	 * validation, while 3f passes.
	 */
	public static final String SIGNATURE_STROKE_WIDTH = "signature.stroke.width";
	/**
	 * Checked as Integer, like the timeout key below.
	 */
	public static final String SIGNATURE_CAPTURE_NUMBER = "signature.capture.number";
	public static final String SIGNATURE_ACQUISITION_TIMEOUT = "signature.acquisitioo.timeout";
	public static final String SIGNATURE_PEN_ENABLE = "signature.pen.enabled";
	/**
	 * Boolean flag, while PDF_FORM_TEXT_EDIT_STYLE below is checked as Integer and
	 * PDF_FONT_FILENAME as String.
	 */
	public static final String PDF_FORM_EDITABLE = "pdf.form.editable";
	public static final String PDF_FONT_FILENAME = "pdf.font.filename";
	public static final String PDF_FORM_TEXT_EDIT_STYLE = "pdf.form.text_edit_style";
	/**
	 * Both error-handling switches here are validated as Boolean.
	 */
	public static final String STORE_DOC_AFTER_SIGN_ERROR = "store.doc.after.sign.error";
	public static final String ALLOW_SIGN_AFTER_TSA_ERROR = "allow.sign.after.tsa.error";
	/**
	 * One Integer key per side; each is validated on its own, so setting one margin does not
	 * require the other three.
	 */
	public static final String SIGNATURE_BOX_BACKGROUND_MARGIN_LEFT = "signaturebox.background.margin.left";
	public static final String SIGNATURE_BOX_BACKGROUND_MARGIN_RIGHT = "signaturebox.background.margin.right";
	public static final String SIGNATURE_BOX_BACKGROUND_MARGIN_TOP = "signaturebox.background.margin.top";
	public static final String SIGNATURE_BOX_BACKGROUND_MARGIN_BOTTOM = "signaturebox.background.margin.bottom";
	public static final String SIGNATURE_BOX_BACKGROUND_RESOURCE = "signaturebox.background.resource";
	/**
	 * Checked as Integer, so a value boxed as Long fails.
	 */
	public static final String INTERNALLY_STORED_DOCUMENTS_EXPIRATION = "store.doc.internally.expiration";
	public static final String ANNOTATIONS_ENABLED = "enable.annotations";
	/**
	 * Checked as Integer; a value boxed as Long, such as 1000L, fails the check.
	 */
	public static final String DEVICE_POSITION_LAST_TIME = "device.position.last.time";


	/**
	 * The four text stamp limits are all checked as Integer; validateProperty does not compare
	 * TEXTSTAMP_SIZE_MIN with TEXTSTAMP_SIZE_MAX.
	 */
	public static final String TEXTSTAMP_SIZE_MIN = "textstamp.size.min";
	public static final String TEXTSTAMP_SIZE_MAX = "textstamp.size.max";
	public static final String TEXTSTAMP_LINES_MAX = "textstamp.lines.max";
	public static final String TEXTSTAMP_CHARACTERS_MAX = "textstamp.characters.max";

	/**
	 * Returns true when the value has the wrong type for a known property;
	 * unknown properties return false.
	 */
	protected static boolean validateProperty(String propertyName, Object propertyValue) {
		// Starts false and is set only inside a matched branch, so a name that matches no branch
		// comes back as valid.
		boolean invalid = false;
		// Branches are tested in order with equals called on propertyName, so a null name throws
		// NullPointerException at this first comparison.
		if (propertyName.equals(TOPBAR_SHOWING) ||
				propertyName.equals(BOTTOMBAR_SHOWING) ||
				propertyName.equals(BACKBTN_SHOWING) ||
				propertyName.equals(DEVICE_POSITION_ENABLED) ||
				propertyName.equals(PDF_FORM_EDITABLE) ||
				propertyName.equals(SIGNATURE_PEN_ENABLE) ||
				propertyName.equals(ALLOW_SIGN_AFTER_TSA_ERROR) ||
				propertyName.equals(PROGRESS_BAR_SHOWING) ||
				propertyName.equals(ANNOTATIONS_ENABLED) ||
				propertyName.equals(STORE_DOC_AFTER_SIGN_ERROR)) {
			// instanceof is false for null, so a null value is reported invalid for every known
			// key, whatever its type.
			if (!(propertyValue instanceof Boolean)) {
				invalid = true;
			}
		} else if (propertyName.equals(PDF_FONT_FILENAME) ||
				propertyName.equals(TITLE_TEXT) ||
				propertyName.equals(BACKBTN_TEXT) ||
				propertyName.equals(CONFIRMBTN_TEXT) ||
				propertyName.equals(DONEBTN_TEXT) ||
				propertyName.equals(SIGNBTN_TEXT) ||
				propertyName.equals(SAVEBTN_TEXT) ||
				propertyName.equals(DELETEBTN_TEXT) ||
				propertyName.equals(ZOOMINBTN_TEXT) ||
				propertyName.equals(ZOOMOUTBTN_TEXT) ||
				propertyName.equals(PREVPAGEBTN_TEXT) ||
				propertyName.equals(NEXTPAGEBTN_TEXT) ||
				propertyName.equals(ANNOTSBTN_TEXT) ||
				propertyName.equals(HANDANNOTBTN_TEXT) ||
				propertyName.equals(TEXTANNOTBTN_TEXT)) {
			// Only the type is tested, so an empty string passes.
			if (!(propertyValue instanceof String)) {
				invalid = true;
			}
		} else if (propertyName.equals(SIGNATURE_STROKE_WIDTH)) {
			// The match must be exactly Float; a Double such as 2.5 fails, while 2.5f passes.
			if (!(propertyValue instanceof Float)) {
				invalid = true;
			}
		} else if (propertyName.equals(BACKBTN_ICON) ||
				propertyName.equals(CONFIRMBTN_ICON) ||
				propertyName.equals(DONEBTN_ICON) ||
				propertyName.equals(SIGNBTN_ICON) ||
				propertyName.equals(SAVEBTN_ICON) ||
				propertyName.equals(DELETEBTN_ICON) ||
				propertyName.equals(ZOOMINBTN_ICON) ||
				propertyName.equals(ZOOMOUTBTN_ICON) ||
				propertyName.equals(PREVPAGEBTN_ICON) ||
				propertyName.equals(NEXTPAGEBTN_ICON) ||
				propertyName.equals(ANNOTSBTN_ICON) ||
				propertyName.equals(HANDANNOTBTN_ICON) ||
				propertyName.equals(TEXTANNOTBTN_ICON) ||
				propertyName.equals(DEVICE_POSITION_ACCURACY) ||
				propertyName.equals(TOPBAR_BACKGROUND_COLOR) ||
				propertyName.equals(BOTTOMBAR_BACKGROUND_COLOR) ||
				propertyName.equals(TITLE_TEXT_COLOR) ||
				propertyName.equals(BACKBTN_TEXT_COLOR) ||
				propertyName.equals(BACKBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(CONFIRMBTN_TEXT_COLOR) ||
				propertyName.equals(CONFIRMBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(DONEBTN_TEXT_COLOR) ||
				propertyName.equals(DONEBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(SIGNBTN_TEXT_COLOR) ||
				propertyName.equals(SIGNBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(SAVEBTN_TEXT_COLOR) ||
				propertyName.equals(SAVEBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(DELETEBTN_TEXT_COLOR) ||
				propertyName.equals(DELETEBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(ZOOMINBTN_TEXT_COLOR) ||
				propertyName.equals(ZOOMINBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(ZOOMOUTBTN_TEXT_COLOR) ||
				propertyName.equals(ZOOMOUTBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(PREVPAGEBTN_TEXT_COLOR) ||
				propertyName.equals(PREVPAGEBTN_BACKGROUND_RESOURCE)||
				propertyName.equals(NEXTPAGEBTN_TEXT_COLOR) ||
				propertyName.equals(NEXTPAGEBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(ANNOTSBTN_TEXT_COLOR) ||
				propertyName.equals(ANNOTSBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(HANDANNOTBTN_TEXT_COLOR) ||
				propertyName.equals(HANDANNOTBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(TEXTANNOTBTN_TEXT_COLOR) ||
				propertyName.equals(TEXTANNOTBTN_BACKGROUND_RESOURCE) ||
				propertyName.equals(SIGNATURE_STROKE_COLOR) ||
				propertyName.equals(SIGNATURE_CAPTURE_NUMBER) ||
				propertyName.equals(SIGNATURE_ACQUISITION_TIMEOUT) ||
				propertyName.equals(PDF_FORM_TEXT_EDIT_STYLE) ||
				propertyName.equals(SIGNATURE_BOX_BACKGROUND_RESOURCE) ||
				propertyName.equals(SIGNATURE_BOX_BACKGROUND_MARGIN_LEFT) ||
				propertyName.equals(SIGNATURE_BOX_BACKGROUND_MARGIN_RIGHT) ||
				propertyName.equals(SIGNATURE_BOX_BACKGROUND_MARGIN_TOP) ||
				propertyName.equals(SIGNATURE_BOX_BACKGROUND_MARGIN_BOTTOM) ||
				propertyName.equals(INTERNALLY_STORED_DOCUMENTS_EXPIRATION) ||
				propertyName.equals(TEXTSTAMP_SIZE_MIN) ||
				propertyName.equals(TEXTSTAMP_SIZE_MAX) ||
				propertyName.equals(TEXTSTAMP_LINES_MAX) ||
				propertyName.equals(TEXTSTAMP_CHARACTERS_MAX) ||
				propertyName.equals(DEVICE_POSITION_LAST_TIME)) {
			// Exact Integer only: Short, Long and Double values fail, while an int literal such as
			// 10, autoboxed, passes.
			if (!(propertyValue instanceof Integer)) {
				invalid = true;
			}
		}
		// A false result means either that the name matched a branch and the value's type fit, or
		// that the name matched no branch.
		return invalid;
	}
}
