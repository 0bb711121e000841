/*
 * Stand-in for the PDF SDK's Matrix2D: an affine matrix [a b c d h v] in PDF order, mapping (x, y) to
 * (a*x + c*y + h, b*x + d*y + v). Plain math; the document work is done by Apache PDFBox, which
 * receives it as a Matrix.
 */
package com.soldebex.common;

import com.soldebex.pdf.Point;

import org.apache.pdfbox.util.Matrix;

public class Matrix2D {
    private final double a;
    private final double b;
    private final double c;
    private final double d;
    private final double h;
    private final double v;

    public Matrix2D(double a, double b, double c, double d, double h, double v) throws PDFNetException {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.h = h;
        this.v = v;
    }

    public Matrix2D inverse() throws PDFNetException {
        double det = a * d - b * c;
        if (det == 0) {
            throw new PDFNetException("The matrix has no inverse");
        }
        return new Matrix2D(d / det, -b / det, -c / det, a / det,
                (c * v - d * h) / det, (b * h - a * v) / det);
    }

    public Point multPoint(double x, double y) throws PDFNetException {
        return new Point(a * x + c * y + h, b * x + d * y + v);
    }

    public Matrix toMatrix() {
        return new Matrix((float) a, (float) b, (float) c, (float) d, (float) h, (float) v);
    }
}
