/*
 * Stand-in for the PDF SDK's FieldIterator: walks the terminal fields of a document's form. The
 * document work is done by Apache PDFBox (the field tree of the PDAcroForm).
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;

import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldIterator {
    private final PDFDoc doc;
    private final Iterator<PDField> fields;

    FieldIterator(PDFDoc doc, PDAcroForm acroForm) {
        this.doc = doc;
        List<PDField> terminalFields = new ArrayList<>();
        if (acroForm != null) {
            for (PDField field : acroForm.getFieldTree()) {
                if (field instanceof PDTerminalField) {
                    terminalFields.add(field);
                }
            }
        }
        this.fields = terminalFields.iterator();
    }

    public boolean hasNext() throws PDFNetException {
        return fields.hasNext();
    }

    public Field next() throws PDFNetException {
        return new Field(doc, fields.next());
    }
}
