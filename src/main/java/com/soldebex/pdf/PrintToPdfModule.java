package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Doc;

/**
 * The PrintToPDF module.
 */
public class PrintToPdfModule {

    static native boolean IsModuleAvailable();
    /**
     * Takes raw native handles for the document and the options dict rather than Java objects.
     */
    static native void PrintToPdf(long doc, String output_pdf, long options);

    /**
     * Check whether or not PrintToPDF features are available.
     *
     * @return True if the module is availale; False otherwise.
     */
    public static boolean isModuleAvailable() throws PDFNetException {
        return IsModuleAvailable();
    }

    /**
     * Both doc and options must be non-null, because their handles are read before the native
     * call.
     */
    public static void printToPdf(Doc doc, String output_pdf, PrintToPdfOptions options) throws PDFNetException {
        PrintToPdf(doc.__GetHandle(), output_pdf, options.getHandle());
    }

}
