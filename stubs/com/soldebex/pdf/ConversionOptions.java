/*
 * Stand-in for the PDF SDK's ConversionOptions: options of a document conversion, the base of
 * OfficeLocaleOverrides. Kept, like OptionsBase, as entries of a PDFBox dictionary; the document work
 * of this stand-in is done by Apache PDFBox.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

public class ConversionOptions extends OptionsBase {

    public ConversionOptions() throws PDFNetException {
    }

    public ConversionOptions(String json) throws PDFNetException {
        super(json);
    }
}
