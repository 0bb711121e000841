/*
 * Holds page size, orientation and margin settings in an inherited dict whose native handle
 * PrintToPdfModule.printToPdf passes to native code; getters fall back to fixed defaults when a
 * key is absent or null, and setters write through putNumber or putText and return this for
 * chaining.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

public class PrintToPdfOptions extends OptionsBase {

	public PrintToPdfOptions() throws PDFNetException {
	}

	/**
	 * PrintToPdfModule.printToPdf calls this and passes the result to native PrintToPdf, so the
	 * dictionary itself is what the native call receives.
	 */
	@Override
	final long getHandle() {
		return dict.__GetHandle();
	}

	public double getHorizontalPageMargin() throws PDFNetException {
		Obj obj = dict.findObj("horizontal-page-margin");
		// Margins fall back to 18.0 when their key is missing or null, while page height and width
		// fall back to 0.0 and orientation to "".
		return (obj != null && !obj.isNull()) ? obj.getNumber() : 18.0;
	}

	public double getPageHeight() throws PDFNetException {
		Obj obj = dict.findObj("page-height");
		return (obj != null && !obj.isNull()) ? obj.getNumber() : 0.0;
	}

	public String getPageOrientation() throws PDFNetException {
		Obj obj = dict.findObj("page-orientation");
		return (obj != null && !obj.isNull()) ? obj.getAsPDFText() : "";
	}

	public double getPageWidth() throws PDFNetException {
		Obj obj = dict.findObj("page-width");
		return (obj != null && !obj.isNull()) ? obj.getNumber() : 0.0;
	}

	public double getVerticalPageMargin() throws PDFNetException {
		Obj obj = dict.findObj("vertical-page-margin");
		return (obj != null && !obj.isNull()) ? obj.getNumber() : 18.0;
	}

	public PrintToPdfOptions setHorizontalPageMargin(double margin) throws PDFNetException {
		putNumber("horizontal-page-margin", margin);
		return this;
	}

	public PrintToPdfOptions setPageHeight(double height) throws PDFNetException {
		putNumber("page-height", height);
		return this;
	}
	
	public PrintToPdfOptions setPageOrientation(String orientation) throws PDFNetException {
		putText("page-orientation", orientation);
		return this;
	}

	public PrintToPdfOptions setPageWidth(double width) throws PDFNetException {
		putNumber("page-width", width);
		return this;
	}

	public PrintToPdfOptions setVerticalPageMargin(double margin) throws PDFNetException {
		putNumber("vertical-page-margin", margin);
		return this;
	}

	public PrintToPdfOptions(String json) throws PDFNetException {
		super(json);
	}

}
