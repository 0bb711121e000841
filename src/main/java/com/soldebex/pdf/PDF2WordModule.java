package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

/**
 * The PDF2Word module.
 */
public class PDF2WordModule {

    /**
     * Implemented in native code; the public wrapper forwards to it unchanged.
     */
    static native boolean IsModuleAvailable();

    /**
     * Check whether or not PDF2Word features are available.
     *
     * @return True if the module is availale; False otherwise.
     */
    public static boolean isModuleAvailable() throws PDFNetException {
        return IsModuleAvailable();
    }

}
