package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import lombok.SneakyThrows;

/**
 * Owns one native reflow handle; close, destroy and finalization all release it through the same
 * path.
 */
public class Reflow  implements AutoCloseable {

	/**
	 * The construtor for the Reflow Object
	 *
	 * @param pReflow the object's pointer
	 */
	public Reflow(long pReflow) {
		// Takes over the given pointer; this object becomes responsible for destroying it.
		this.handle = pReflow;
	}

	/**
	 * Returns 0 once the object has been destroyed.
	 */
	public long __GetHandle() {
		return handle;
	}

	private long handle;

	@Override
	public void close() throws PDFNetException {
		destroy();
	}

	/**
	 * Destroys the Reflow object and releases its native handle. Also called
	 * on finalization.
	 */
	public void destroy() throws PDFNetException {
		// The zero check makes destroy idempotent, so close followed by finalization frees the
		// handle only once.
		if (handle != 0) {
			Destroy(handle);
			// Zeroing the handle after Destroy keeps a later call from freeing the same pointer
			// twice.
			handle = 0;
		}
	}

	static native void Destroy(long handle);

	/**
	 * SneakyThrows lets the checked exception from destroy pass through finalize, which declares
	 * no exceptions.
	 */
	@Override
	@SneakyThrows
	protected void finalize() {
		destroy();
	}

	/**
	 * Converts the reflow content into HTML format.
	 *
	 * @return A string containing the html output.
	 */
	public String getHtml() throws PDFNetException {
		// No guard against a zero handle, so this must not be called after close or destroy; the
		// same applies to every method below.
		return GetHtml(handle);
	}

	static native String GetHtml(long handle);

	/**
	 * Sets the annotation to process.
	 *
	 * @param annot The annotation to use
	 * @return The result produced for the annotation.
	 */
	public String setAnnot(String annot) throws PDFNetException {
		// The returned string comes straight from the native call.
		return SetAnnot(handle, annot);
	}

	static native String SetAnnot(long handle, String annot);

	/**
	 * Gets a property of the annotation.
	 * 
	 * @param property The property to retreive.
	 * @return The associated property.
	 */
	public String getAnnot(String property) throws PDFNetException {
		return GetAnnot(handle, property);
	}

	static native String GetAnnot(long handle, String property);

	/**
	 * Sets whether text over an image is left out of the reflow.
	 *
	 * @param skip_rewrite_text_over_image Skip rewriting text over an image
	 */
	public void setDoNotReflowTextOverImages(boolean skip_rewrite_text_over_image) throws PDFNetException {
		// Passing true makes the reflow skip rewriting text that lies over an image.
		SetDoNotReflowTextOverImages(handle, skip_rewrite_text_over_image);
	}

	static native void SetDoNotReflowTextOverImages(long handle, boolean skip_rewrite_text_over_image);

	/**
	 * Whether to include images in the output or skip them.
	 *
	 * @param include Whether to add images to output.
	 */
	public void setIncludeImages(boolean include) throws PDFNetException {
		SetIncludeImages(handle, include);
	}

	static native void SetIncludeImages(long handle, boolean include);

	/**
	 * Whether to hide images underneath text.
	 *
	 * @param hide Whether to hide images underneath text.
	 */
	public void setHideImagesUnderText(boolean hide) throws PDFNetException {
		SetHideImagesUnderText(handle, hide);
	}

	static native void SetHideImagesUnderText(long handle, boolean hide);

	/**
	 * Whether to hide images underneath invisible text.
	 *
	 * @param hide Whether to hide images underneath invisible text.
	 */
	public void setHideImagesUnderInvisibleText(boolean hide) throws PDFNetException {
		SetHideImagesUnderInvisibleText(handle, hide);
	}

	static native void SetHideImagesUnderInvisibleText(long handle, boolean hide);

	/**
	 * Whether to hide background images.
	 *
	 * @param hide Hide background images.
	 */
	public void setHideBackgroundImages(boolean hide) throws PDFNetException {
		SetHideBackgroundImages(handle, hide);
	}

	static native void SetHideBackgroundImages(long handle, boolean hide);

	/**
	 * Set the name of the font to use instead of the matched font.
	 *
	 * @param name The name of the font to use for rendering text
	 */
	public void setFontOverrideName(String name) throws PDFNetException {
		SetFontOverrideName(handle, name);
	}

	static native void SetFontOverrideName(long handle, String name);

	/**
	 * Set custom styles for the output.
	 *
	 * @param styles The styles to use.
	 */
	public void setCustomStyles(String styles) throws PDFNetException {
		SetCustomStyles(handle, styles);
	}

	static native void SetCustomStyles(long handle, String styles);

	/**
	 * Set the message to be displayed if the reflow process fails.
	 *
	 * @param reason The message to display if the reflow fails.
	 */
	public void setMessageWhenReflowFailed(String reason) throws PDFNetException {
		// The text is stored natively and used only if the reflow fails.
		SetMessageWhenReflowFailed(handle, reason);
	}

	static native void SetMessageWhenReflowFailed(long handle, String reason);

	/**
	 * Set the message to display if the reflow process determines that no
	 * reflowable content exists.
	 *
	 * @param message The message to display if no reflowable content exists.
	 */
	public void setMessageWhenNoReflowContent(String message) throws PDFNetException {
		SetMessageWhenNoReflowContent(handle, message);
	}

	static native void SetMessageWhenNoReflowContent(long handle, String message);

	/**
	 * Set whether or not zones should contain a bounding box indicating their
	 * size and location.
	 *
	 * @param mark Whether or not bounding boxes should be generated for
	 *        recognized zones.
	 */
	public void setIncludeBBoxForRecognizedZones(boolean mark) throws PDFNetException {
		// Passing true adds a bounding box to every recognized zone.
		SetIncludeBBoxForRecognizedZones(handle, mark);
	}

	static native void SetIncludeBBoxForRecognizedZones(long handle, boolean mark);

	/**
	 * Set whether the HTML output should include text markup.
	 *
	 * @param include Whether or not text markup should be output.
	 */
	public void setHTMLOutputTextMarkup(boolean include) throws PDFNetException {
		SetHTMLOutputTextMarkup(handle, include);
	}

	static native void SetHTMLOutputTextMarkup(long handle, boolean include);


}
