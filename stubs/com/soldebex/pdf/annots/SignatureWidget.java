/*
 * Stand-in for the PDF SDK's SignatureWidget: the widget of a DigitalSignatureField, which can show
 * the signature image. The document work is done by Apache PDFBox: the image is drawn, fitted and
 * centred, into the widget's normal appearance stream.
 */
package com.soldebex.pdf.annots;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.DigitalSignatureField;
import com.soldebex.pdf.Image;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Rect;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.util.Matrix;

import java.io.IOException;

public class SignatureWidget extends Widget {

    private SignatureWidget(PDFDoc doc, PDAnnotationWidget widget) {
        super(doc, widget);
    }

    public static SignatureWidget create(PDFDoc doc, Rect pos, DigitalSignatureField field) throws PDFNetException {
        return new SignatureWidget(doc, addWidget(field.getPDField(), pos));
    }

    /**
     * Makes the widget show the image, as large as fits its rectangle, centred.
     */
    public void createSignatureAppearance(Image image) throws PDFNetException {
        PDRectangle rect = getPDAnnotation().getRectangle();
        PDImageXObject pdImage = image.getPDImage();
        PDAppearanceStream appearance = new PDAppearanceStream(doc.getPDDocument());
        appearance.setBBox(new PDRectangle(rect.getWidth(), rect.getHeight()));
        appearance.setResources(new PDResources());
        float scale = Math.min(rect.getWidth() / pdImage.getWidth(), rect.getHeight() / pdImage.getHeight());
        float width = pdImage.getWidth() * scale;
        float height = pdImage.getHeight() * scale;
        try (PDPageContentStream content = new PDPageContentStream(doc.getPDDocument(), appearance)) {
            content.drawImage(pdImage, new Matrix(width, 0, 0, height, (rect.getWidth() - width) / 2, (rect.getHeight() - height) / 2));
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
        PDAppearanceDictionary appearances = new PDAppearanceDictionary();
        appearances.setNormalAppearance(appearance);
        getPDAnnotation().setAppearance(appearances);
    }
}
