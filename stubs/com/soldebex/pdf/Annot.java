/*
 * Stand-in for the PDF SDK's Annot: an annotation on a page (base of Widget, SignatureWidget and
 * Ink). The document work is done by Apache PDFBox: an Annot wraps the PDAnnotation it stands for.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Annot {
    // Subtypes in the order of the PDF specification's table of annotation types: the index is the type code.
    private static final List<String> TYPES = Arrays.asList("Text", "Link", "FreeText", "Line", "Square", "Circle",
            "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink",
            "Popup", "FileAttachment", "Sound", "Movie", "Widget", "Screen", "PrinterMark", "TrapNet", "Watermark",
            "3D", "Redact");

    protected final PDFDoc doc;
    private final PDAnnotation pdAnnot;

    public Annot(PDFDoc doc, PDAnnotation pdAnnot) {
        this.doc = doc;
        this.pdAnnot = pdAnnot;
    }

    public PDAnnotation getPDAnnotation() {
        return pdAnnot;
    }

    /**
     * The annotation's /NM, given a new unique value first when it has none.
     */
    public Obj getUniqueID() throws PDFNetException {
        if (pdAnnot.getAnnotationName() == null) {
            pdAnnot.setAnnotationName(UUID.randomUUID().toString());
        }
        return new Obj(pdAnnot.getCOSObject().getDictionaryObject(COSName.NM));
    }

    /**
     * Type code of the subtype (2 FreeText, 3 Line, 4 Square, 5 Circle, ..., 14 Ink); -1 when unknown.
     */
    public int getType() throws PDFNetException {
        return TYPES.indexOf(pdAnnot.getSubtype());
    }

    /**
     * The page the annotation is on (its /P, or else the page that lists it), or null.
     */
    public Page getPage() throws PDFNetException {
        PDPage page = pdAnnot.getPage();
        if (page != null) {
            return new Page(doc, page);
        }
        try {
            for (PDPage candidate : doc.getPDDocument().getPages()) {
                for (PDAnnotation annotation : candidate.getAnnotations()) {
                    if (annotation.getCOSObject() == pdAnnot.getCOSObject()) {
                        return new Page(doc, candidate);
                    }
                }
            }
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
        return null;
    }

    public void setPage(Page page) throws PDFNetException {
        pdAnnot.setPage(page.getPDPage());
    }

    /**
     * The annotation dictionary.
     */
    public Obj getSDFObj() throws PDFNetException {
        return new Obj(pdAnnot.getCOSObject());
    }

    /**
     * Uses the form XObject as the annotation's normal appearance.
     */
    public void setAppearance(Obj form) throws PDFNetException {
        if (!(form.getCOSBase() instanceof COSStream)) {
            throw new PDFNetException("The appearance is not a stream");
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(new PDAppearanceStream((COSStream) form.getCOSBase()));
        pdAnnot.setAppearance(appearance);
    }

    /**
     * Builds the appearance from the annotation's properties, unless it already has one.
     */
    public void refreshAppearance() throws PDFNetException {
        // Unlike the SDK's refreshAppearance, which regenerates the appearance every time, this
        // stub keeps an appearance that is already there.
        if (pdAnnot.getAppearance() == null) {
            pdAnnot.constructAppearances(doc.getPDDocument());
        }
    }
}
