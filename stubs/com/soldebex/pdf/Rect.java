/*
 * Stand-in for the PDF SDK's Rect: a rectangle in PDF page space given by two corners (x1,y1) and
 * (x2,y2). The document work is done by Apache PDFBox, which receives it as a PDRectangle.
 */
package com.soldebex.pdf;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class Rect {
    private double x1;
    private double y1;
    private double x2;
    private double y2;

    public Rect(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public double getX1() {
        return x1;
    }

    public double getY1() {
        return y1;
    }

    public double getX2() {
        return x2;
    }

    public double getY2() {
        return y2;
    }

    public void normalize() {
        if (x1 > x2) {
            double t = x1;
            x1 = x2;
            x2 = t;
        }
        if (y1 > y2) {
            double t = y1;
            y1 = y2;
            y2 = t;
        }
    }

    /**
     * The same rectangle as PDFBox takes it (lower-left corner, width, height), whatever the order of the corners.
     */
    public PDRectangle toPDRectangle() {
        return new PDRectangle((float) Math.min(x1, x2), (float) Math.min(y1, y2),
                (float) Math.abs(x2 - x1), (float) Math.abs(y2 - y1));
    }
}
