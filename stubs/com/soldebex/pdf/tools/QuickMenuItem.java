/*
 * Stand-in for the PDF SDK's QuickMenuItem, an entry of the QuickMenu. Its callers use it only as a value.
 */
package com.soldebex.pdf.tools;

public class QuickMenuItem {
}
