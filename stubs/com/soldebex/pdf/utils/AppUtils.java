/*
 * Stand-in for the PDF SDK's AppUtils helper that applies a PDFViewCtrlConfig to a viewer. The stand-in viewer
 * makes no thumbnails and has no cache, so nothing in the configuration changes it.
 */
package com.soldebex.pdf.utils;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.config.PDFViewCtrlConfig;

public class AppUtils {

    public static void setupPDFViewCtrl(PDFViewCtrl pdfViewCtrl, PDFViewCtrlConfig config) throws PDFNetException {
    }
}
