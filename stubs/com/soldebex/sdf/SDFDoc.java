/*
 * Stand-in for the PDF SDK's SDFDoc, of which only the save modes are used. The document work is
 * done by Apache PDFBox (PDFDoc.save writes an incremental update with PDDocument.saveIncremental).
 */
package com.soldebex.sdf;

public class SDFDoc {

    public enum SaveMode {
        INCREMENTAL
    }
}
