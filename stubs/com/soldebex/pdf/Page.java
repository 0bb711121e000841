/*
 * Stand-in for the PDF SDK's Page: one page of a PDFDoc. The document work is done by Apache PDFBox:
 * a Page wraps the PDPage it stands for.
 */
package com.soldebex.pdf;

import com.soldebex.common.Matrix2D;
import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.util.List;

public class Page {
    private final PDFDoc doc;
    private final PDPage pdPage;

    Page(PDFDoc doc, PDPage pdPage) {
        this.doc = doc;
        this.pdPage = pdPage;
    }

    public PDPage getPDPage() {
        return pdPage;
    }

    PDFDoc getDoc() {
        return doc;
    }

    public double getUserUnitSize() throws PDFNetException {
        return pdPage.getUserUnit();
    }

    /**
     * Quarter turns (0..3) the page is shown rotated by.
     */
    public int getRotation() throws PDFNetException {
        return ((pdPage.getRotation() % 360 + 360) % 360) / 90;
    }

    /**
     * Maps user space to the rotated crop box, whose lower-left corner becomes the origin.
     */
    public Matrix2D getDefaultMatrix() throws PDFNetException {
        PDRectangle box = pdPage.getCropBox();
        double llx = box.getLowerLeftX();
        double lly = box.getLowerLeftY();
        double urx = box.getUpperRightX();
        double ury = box.getUpperRightY();
        switch (getRotation()) {
            case 1:
                return new Matrix2D(0, -1, 1, 0, -lly, urx);
            case 2:
                return new Matrix2D(-1, 0, 0, -1, urx, ury);
            case 3:
                return new Matrix2D(0, 1, -1, 0, ury, -llx);
            default:
                return new Matrix2D(1, 0, 0, 1, -llx, -lly);
        }
    }

    /**
     * Height in points of the page as shown (the crop box, rotated).
     */
    public double getPageHeight() throws PDFNetException {
        PDRectangle box = pdPage.getCropBox();
        return getRotation() % 2 == 0 ? box.getHeight() : box.getWidth();
    }

    /**
     * Number of the page, counted from 1.
     */
    public int getIndex() throws PDFNetException {
        return doc.getPDDocument().getPages().indexOf(pdPage) + 1;
    }

    public void annotPushBack(Annot annot) throws PDFNetException {
        try {
            List<PDAnnotation> annotations = pdPage.getAnnotations();
            annotations.add(annot.getPDAnnotation());
            annot.getPDAnnotation().setPage(pdPage);
            pdPage.setAnnotations(annotations);
        } catch (java.io.IOException e) {
            throw new PDFNetException(e);
        }
    }

    public void annotRemove(Annot annot) throws PDFNetException {
        try {
            List<PDAnnotation> annotations = pdPage.getAnnotations();
            annotations.removeIf(a -> a.getCOSObject() == annot.getPDAnnotation().getCOSObject());
            pdPage.setAnnotations(annotations);
        } catch (java.io.IOException e) {
            throw new PDFNetException(e);
        }
    }
}
