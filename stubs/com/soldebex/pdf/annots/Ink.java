/*
 * Stand-in for the PDF SDK's Ink annotation, a freehand drawing. It wraps the PDFBox annotation like every Annot
 * and reads whether its intent marks it as a free highlighter.
 */
package com.soldebex.pdf.annots;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

public class Ink extends Annot {

    public Ink(PDFDoc doc, PDAnnotation pdAnnot) {
        super(doc, pdAnnot);
    }

    public boolean getHighlightIntent() {
        return "InkHighlight".equals(getPDAnnotation().getCOSObject().getNameAsString("IT"));
    }
}
