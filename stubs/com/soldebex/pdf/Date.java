/*
 * Stand-in for the PDF SDK's Date: a date for the PDF (here the signing time of a signature
 * dictionary). The document work is done by Apache PDFBox, which writes it as a PDF date string.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import java.util.Calendar;

public class Date {
    // Unset (null) until setCurrentTime.
    Calendar calendar;

    public Date() throws PDFNetException {
    }

    public void setCurrentTime() throws PDFNetException {
        calendar = Calendar.getInstance();
    }
}
