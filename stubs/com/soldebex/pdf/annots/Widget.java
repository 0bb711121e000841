/*
 * Stand-in for the PDF SDK's Widget annotation: the annotation through which a form field shows on a
 * page. The document work is done by Apache PDFBox: a Widget wraps a PDAnnotationWidget that is a
 * kid of its field (a field may have one widget per page).
 */
package com.soldebex.pdf.annots;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.Field;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;

import java.util.ArrayList;
import java.util.List;

public class Widget extends Annot {

    protected Widget(PDFDoc doc, PDAnnotationWidget widget) {
        super(doc, widget);
    }

    /**
     * A new widget of field at pos (page coordinates), not yet on a page.
     */
    public static Widget create(PDFDoc doc, Rect pos, Field field) throws PDFNetException {
        return new Widget(doc, addWidget(field.getPDField(), pos));
    }

    static PDAnnotationWidget addWidget(PDField field, Rect pos) throws PDFNetException {
        if (!(field instanceof PDTerminalField)) {
            throw new PDFNetException("The field cannot have widgets");
        }
        PDTerminalField terminalField = (PDTerminalField) field;
        List<PDAnnotationWidget> widgets = new ArrayList<>();
        // Without /Kids the field dictionary is its own (still unplaced) widget: a kid replaces it.
        if (terminalField.getCOSObject().getDictionaryObject(COSName.KIDS) instanceof COSArray) {
            widgets.addAll(terminalField.getWidgets());
        } else {
            terminalField.getCOSObject().removeItem(COSName.TYPE);
            terminalField.getCOSObject().removeItem(COSName.SUBTYPE);
            terminalField.getCOSObject().removeItem(COSName.F);
        }
        PDAnnotationWidget widget = new PDAnnotationWidget();
        widget.setRectangle(pos.toPDRectangle());
        widget.setPrinted(true);
        widgets.add(widget);
        terminalField.setWidgets(widgets);
        return widget;
    }
}
