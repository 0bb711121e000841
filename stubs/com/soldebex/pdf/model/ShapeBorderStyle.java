/*
 * Stand-in for the PDF SDK's ShapeBorderStyle, an annotation style value. Its callers only pass it on.
 */
package com.soldebex.pdf.model;

public class ShapeBorderStyle {
}
