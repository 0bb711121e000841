/*
 * Stand-in for the PDF SDK's Point: a point in PDF space, as returned by Matrix2D.multPoint. Plain
 * value type; the document work is done by Apache PDFBox.
 */
package com.soldebex.pdf;

public class Point {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
