/*
 * Stand-in for the PDF SDK's low-level Doc, needed only by PrintToPdfModule, whose native method
 * is never called. The document work of this stand-in is done by Apache PDFBox through PDFDoc.
 */
package com.soldebex.sdf;

public class Doc {

    /**
     * Identifies the document; only handed to native methods, which are never called.
     */
    public long __GetHandle() {
        return System.identityHashCode(this);
    }
}
