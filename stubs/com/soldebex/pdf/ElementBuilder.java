/*
 * Stand-in for the PDF SDK's ElementBuilder: makes the Elements that an ElementWriter writes. The
 * document work is done by Apache PDFBox (when the ElementWriter writes them).
 */
package com.soldebex.pdf;

import com.soldebex.common.Matrix2D;
import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

public class ElementBuilder {

    /**
     * The image placed by matrix: the unit square of the image goes where the matrix maps it.
     */
    public Element createImage(Image image, Matrix2D matrix) throws PDFNetException {
        return new Element(image, matrix, null);
    }

    /**
     * The image with its lower-left corner at (x, y), scaled to hscale x vscale.
     */
    public Element createImage(Image image, double x, double y, double hscale, double vscale) throws PDFNetException {
        return new Element(image, new Matrix2D(hscale, 0, 0, vscale, x, y), null);
    }

    public Element createForm(Obj form) throws PDFNetException {
        return new Element(null, null, form);
    }
}
