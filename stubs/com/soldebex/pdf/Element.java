/*
 * Stand-in for the PDF SDK's Element: one thing to write into a content stream, made by
 * ElementBuilder and written by ElementWriter: an image placed by a matrix, or a form XObject. The
 * document work is done by Apache PDFBox.
 */
package com.soldebex.pdf;

import com.soldebex.common.Matrix2D;
import com.soldebex.sdf.Obj;

public class Element {
    final Image image;
    final Matrix2D matrix;
    final Obj form;

    Element(Image image, Matrix2D matrix, Obj form) {
        this.image = image;
        this.matrix = matrix;
        this.form = form;
    }
}
