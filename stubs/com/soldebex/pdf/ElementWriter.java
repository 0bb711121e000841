/*
 * Stand-in for the PDF SDK's ElementWriter: writes Elements either over a page's content or into a
 * new free-standing content stream that becomes a form XObject. The document work is done by
 * Apache PDFBox (PDPageContentStream).
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;

import java.io.IOException;

public class ElementWriter {
    private PDPageContentStream content;
    private PDPage page;
    private PDAppearanceStream form;

    /**
     * Starts writing over the page's content.
     */
    public void begin(Page page) throws PDFNetException {
        try {
            content = new PDPageContentStream(page.getDoc().getPDDocument(), page.getPDPage(),
                    PDPageContentStream.AppendMode.APPEND, true, true);
            this.page = page.getPDPage();
            this.form = null;
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    /**
     * Starts a new content stream of the document, returned by end().
     */
    public void begin(PDFDoc doc) throws PDFNetException {
        try {
            form = new PDAppearanceStream(doc.getPDDocument());
            form.setResources(new PDResources());
            content = new PDPageContentStream(doc.getPDDocument(), form);
            page = null;
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public void writePlacedElement(Element element) throws PDFNetException {
        try {
            content.saveGraphicsState();
            if (element.image != null) {
                content.drawImage(element.image.getPDImage(), element.matrix.toMatrix());
            } else {
                content.drawForm(new PDFormXObject((COSStream) element.form.getCOSBase()));
            }
            content.restoreGraphicsState();
        } catch (IOException | ClassCastException e) {
            throw new PDFNetException(e);
        }
    }

    /**
     * Ends the writing and returns the stream written: the new content stream after begin(PDFDoc),
     * the page's /Contents after begin(Page).
     */
    public Obj end() throws PDFNetException {
        try {
            content.close();
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
        content = null;
        return new Obj(form != null ? form.getCOSObject() : page.getCOSObject().getDictionaryObject(COSName.CONTENTS));
    }
}
