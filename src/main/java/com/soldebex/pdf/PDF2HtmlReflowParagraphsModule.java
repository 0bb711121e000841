package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

/**
 * The PDF2Html Reflow Paragraphs module.
 */
public class PDF2HtmlReflowParagraphsModule {

    /**
     * Implemented in native code; the public wrapper only forwards to it.
     */
    static native boolean IsModuleAvailable();

    /**
     * Check whether or not PDF2HTML Reflow Paragraphs features are available.
     *
     * @return True if the module is availale; False otherwise.
     */
    public static boolean isModuleAvailable() throws PDFNetException {
        return IsModuleAvailable();
    }

}
