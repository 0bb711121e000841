/*
 * Stand-in for the PDF SDK's PDFNetException: the checked exception that every document call of the
 * SDK may throw. The document work itself is done by Apache PDFBox; its IOExceptions and refusals
 * reach the callers wrapped in this exception.
 */
package com.soldebex.common;

public class PDFNetException extends Exception {

    public PDFNetException(String message) {
        super(message);
    }

    public PDFNetException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
