/*
 * Stand-in for the PDF SDK's Field: a form field of a PDFDoc. The document work is done by Apache
 * PDFBox: a Field wraps the PDField it stands for. Type codes: 0 push button, 1 check box, 2 radio
 * button, 3 text, 4 choice, 5 signature, 6 other; flag numbers are the bit positions of /Ff
 * (0 read-only, 1 required).
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class Field {
    private final PDFDoc doc;
    private final PDField pdField;

    Field(PDFDoc doc, PDField pdField) {
        this.doc = doc;
        this.pdField = pdField;
    }

    public PDField getPDField() {
        return pdField;
    }

    public boolean isValid() throws PDFNetException {
        return pdField != null;
    }

    public int getType() throws PDFNetException {
        if (pdField instanceof PDPushButton) {
            return 0;
        } else if (pdField instanceof PDCheckBox) {
            return 1;
        } else if (pdField instanceof PDRadioButton) {
            return 2;
        } else if (pdField instanceof PDTextField) {
            return 3;
        } else if (pdField instanceof PDChoice) {
            return 4;
        } else if (pdField instanceof PDSignatureField) {
            return 5;
        }
        return 6;
    }

    public String getName() throws PDFNetException {
        return pdField.getFullyQualifiedName();
    }

    public String getValueAsString() throws PDFNetException {
        return pdField.getValueAsString();
    }

    /**
     * The field's /V (inherited from its parents if need be), or null when it has no value.
     */
    public Obj getValue() throws PDFNetException {
        for (COSDictionary dict = pdField.getCOSObject(); dict != null; dict = dict.getCOSDictionary(COSName.PARENT)) {
            COSBase value = dict.getDictionaryObject(COSName.V);
            if (value != null) {
                return new Obj(value);
            }
        }
        return null;
    }

    public boolean getFlag(int flag) throws PDFNetException {
        return (pdField.getFieldFlags() & (1 << flag)) != 0;
    }

    public void setFlag(int flag, boolean on) throws PDFNetException {
        int flags = pdField.getFieldFlags();
        pdField.setFieldFlags(on ? flags | (1 << flag) : flags & ~(1 << flag));
    }

    /**
     * Sets the value; for check boxes and radio buttons it names the state to take (or "Off").
     */
    public void setValue(String value) throws PDFNetException {
        try {
            pdField.setValue(value);
        } catch (IOException | IllegalArgumentException | UnsupportedOperationException e) {
            throw new PDFNetException(e);
        }
    }

    /**
     * Drops the appearance of every widget of the field.
     */
    public void eraseAppearance() throws PDFNetException {
        for (PDAnnotationWidget widget : widgets()) {
            widget.getCOSObject().removeItem(COSName.AP);
        }
    }

    /**
     * Builds the appearance of the widgets from the value; a signature field keeps the one it was given.
     */
    public void refreshAppearance() throws PDFNetException {
        if (pdField instanceof PDSignatureField) {
            return;
        }
        try {
            pdField.getAcroForm().refreshAppearances(Collections.singletonList(pdField));
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    /**
     * The page rectangle that covers all the widgets of the field.
     */
    public Rect getUpdateRect() throws PDFNetException {
        Rect union = null;
        for (PDAnnotationWidget widget : widgets()) {
            PDRectangle r = widget.getRectangle();
            if (r == null) {
                continue;
            }
            union = union == null
                    ? new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY())
                    : new Rect(Math.min(union.getX1(), r.getLowerLeftX()), Math.min(union.getY1(), r.getLowerLeftY()),
                    Math.max(union.getX2(), r.getUpperRightX()), Math.max(union.getY2(), r.getUpperRightY()));
        }
        return union == null ? new Rect(0, 0, 0, 0) : union;
    }

    /**
     * Gives this signature field a signature dictionary (/V) that the registered handler signs at the
     * next save of the document, and returns that dictionary.
     */
    public Obj useSignatureHandler(long handlerId) throws PDFNetException {
        if (!(pdField instanceof PDSignatureField)) {
            throw new PDFNetException("Not a signature field");
        }
        PDSignature signature = new PDSignature();
        String handlerName = doc.signWithHandler((PDSignatureField) pdField, signature, handlerId);
        signature.setFilter(COSName.getPDFName(handlerName));
        pdField.getCOSObject().setItem(COSName.V, signature);
        return new Obj(signature.getCOSObject());
    }

    private List<PDAnnotationWidget> widgets() {
        return pdField instanceof PDTerminalField ? ((PDTerminalField) pdField).getWidgets() : Collections.emptyList();
    }
}
