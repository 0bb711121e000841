/*
 * Stand-in for the PDF SDK's PDFDoc: a PDF document opened from a file, with its pages, form fields,
 * signature fields and signature handlers. The document work is done by Apache PDFBox: the file is
 * read into a PDDocument (from its bytes, so that every save can write back over the same file as
 * an incremental update), and a signature prepared on the document is computed by the next save.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.SDFDoc;
import com.soldebex.sdf.SignatureHandler;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.util.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class PDFDoc {
    // Null while an encrypted document waits for its password (initStdSecurityHandler); its bytes are kept until then.
    private PDDocument pdDoc;
    private byte[] encrypted;
    private final ReentrantLock lock = new ReentrantLock();
    private final Map<Long, SignatureHandler> signatureHandlers = new HashMap<>();

    // The signature that the next save computes: its field and dictionary, and either the handler
    // that signs it or the field that receives a CMS signature afterwards (saveCustomSignature).
    private PDSignatureField pendingField;
    private PDSignature pendingSignature;
    private SignatureHandler pendingHandler;
    private DigitalSignatureField pendingCustomField;
    private int pendingContentsSize;

    public PDFDoc(String path) throws PDFNetException {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(path));
            try {
                pdDoc = Loader.loadPDF(bytes);
            } catch (InvalidPasswordException e) {
                encrypted = bytes;
            }
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public PDDocument getPDDocument() {
        return pdDoc;
    }

    public void close() throws PDFNetException {
        if (pdDoc == null) {
            return;
        }
        try {
            pdDoc.close();
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    public int getPageCount() throws PDFNetException {
        return pdDoc.getNumberOfPages();
    }

    /**
     * Page pageNo, counted from 1, or null when there is no such page.
     */
    public Page getPage(int pageNo) throws PDFNetException {
        if (pageNo < 1 || pageNo > pdDoc.getNumberOfPages()) {
            return null;
        }
        return new Page(this, pdDoc.getPage(pageNo - 1));
    }

    /**
     * A new empty page (US Letter), not yet in the document.
     */
    public Page pageCreate() throws PDFNetException {
        return new Page(this, new PDPage());
    }

    public void pagePushBack(Page page) throws PDFNetException {
        pdDoc.addPage(page.getPDPage());
    }

    /**
     * The form field with this fully qualified name, or null.
     */
    public Field getField(String name) throws PDFNetException {
        PDAcroForm acroForm = pdDoc.getDocumentCatalog().getAcroForm(null);
        PDField field = acroForm == null ? null : acroForm.getField(name);
        return field == null ? null : new Field(this, field);
    }

    /**
     * A new iterator over all the terminal fields of the form.
     */
    public FieldIterator getFieldIterator() throws PDFNetException {
        return new FieldIterator(this, pdDoc.getDocumentCatalog().getAcroForm(null));
    }

    /**
     * Creates a field; only signature fields (type 5) can be created.
     */
    public Field fieldCreate(String name, int type) throws PDFNetException {
        if (type != 5) {
            throw new PDFNetException("Only signature fields can be created");
        }
        return new Field(this, createSignatureField(name));
    }

    public DigitalSignatureField createDigitalSignatureField(String name) throws PDFNetException {
        return new DigitalSignatureField(this, createSignatureField(name));
    }

    private PDSignatureField createSignatureField(String name) throws PDFNetException {
        PDDocumentCatalog catalog = pdDoc.getDocumentCatalog();
        PDAcroForm acroForm = catalog.getAcroForm(null);
        if (acroForm == null) {
            acroForm = new PDAcroForm(pdDoc);
            catalog.setAcroForm(acroForm);
        }
        PDSignatureField field = new PDSignatureField(acroForm);
        field.setPartialName(name);
        List<PDField> fields = new ArrayList<>(acroForm.getFields());
        fields.add(field);
        acroForm.setFields(fields);
        acroForm.setSignaturesExist(true);
        acroForm.setAppendOnly(true);
        return field;
    }

    /**
     * Registers a handler; Field.useSignatureHandler takes the id returned.
     */
    public long addSignatureHandler(SignatureHandler handler) throws PDFNetException {
        long id = signatureHandlers.size() + 1;
        signatureHandlers.put(id, handler);
        return id;
    }

    /**
     * Makes the next save sign this signature dictionary of field with the registered handler, and
     * returns the handler's name.
     */
    String signWithHandler(PDSignatureField field, PDSignature signature, long handlerId) throws PDFNetException {
        SignatureHandler handler = signatureHandlers.get(handlerId);
        if (handler == null) {
            throw new PDFNetException("No signature handler with id " + handlerId);
        }
        pendingField = field;
        pendingSignature = signature;
        pendingHandler = handler;
        pendingCustomField = null;
        return handler.getName();
    }

    /**
     * Makes the next save reserve contentsSize bytes of /Contents for a CMS signature that
     * saveCustomSignature writes later.
     */
    void signCustom(DigitalSignatureField field, PDSignature signature, int contentsSize) {
        pendingField = field.getPDField();
        pendingSignature = signature;
        pendingHandler = null;
        pendingCustomField = field;
        pendingContentsSize = contentsSize;
    }

    /**
     * Writes all changes to path (the file the document was opened from) as an incremental update,
     * computing the signature prepared on the document, if any.
     */
    public void save(String path, SDFDoc.SaveMode mode, Object progress) throws PDFNetException {
        // The mode and progress arguments are ignored in this stub: every save writes an
        // incremental update, and no progress is reported.
        try {
            if (pendingSignature == null) {
                saveIncremental(path);
                return;
            }
            // addSignature makes the first widget an invisible one ([0 0 0 0], empty appearance):
            // its rectangle and appearance are put back afterwards.
            PDAnnotationWidget widget = pendingField.getWidgets().get(0);
            PDRectangle rect = widget.getRectangle();
            COSBase appearance = widget.getCOSObject().getDictionaryObject(COSName.AP);
            SignatureOptions options = new SignatureOptions();
            final SignatureHandler handler = pendingHandler;
            if (handler != null) {
                // The handler's first result only sizes /Contents: its length does not depend on the data.
                handler.reset();
                options.setPreferredSignatureSize(handler.createSignature().length);
                pdDoc.addSignature(pendingSignature, content -> {
                    handler.reset();
                    handler.appendData(content.readAllBytes());
                    byte[] signature = handler.createSignature();
                    return signature == null ? new byte[0] : signature;
                }, options);
            } else {
                options.setPreferredSignatureSize(pendingContentsSize);
                pdDoc.addSignature(pendingSignature, options);
            }
            if (rect != null) {
                widget.setRectangle(rect);
            }
            if (appearance != null) {
                widget.getCOSObject().setItem(COSName.AP, appearance);
            }
            if (handler != null) {
                saveIncremental(path);
            } else {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ExternalSigningSupport externalSigning = pdDoc.saveIncrementalForExternalSigning(out);
                pendingCustomField.prepared(externalSigning, out, externalSigning.getContent().readAllBytes());
            }
            pendingSignature = null;
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    /**
     * The file is written only once the whole update is made, so that a failed save leaves it as it was.
     */
    private void saveIncremental(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pdDoc.saveIncremental(out);
        Files.write(Paths.get(path), out.toByteArray());
    }

    /**
     * Writes the CMS signature into the /Contents reserved by the last save and the document into path.
     */
    public void saveCustomSignature(byte[] cms, DigitalSignatureField field, String path) throws PDFNetException {
        try {
            Files.write(Paths.get(path), field.sign(cms));
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    /**
     * Write lock against other threads working on the document.
     */
    public void lock() throws PDFNetException {
        lock.lock();
    }

    /**
     * Releases the lock; does nothing when this thread does not hold it.
     */
    public void unlock() throws PDFNetException {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    /**
     * Burns the form fields (except signature fields) into the page content and, unless formsOnly,
     * the annotations too.
     */
    public void flattenAnnotations(boolean formsOnly) throws PDFNetException {
        try {
            PDAcroForm acroForm = pdDoc.getDocumentCatalog().getAcroForm(null);
            if (acroForm != null) {
                List<PDField> fields = new ArrayList<>();
                for (PDField field : acroForm.getFieldTree()) {
                    if (!(field instanceof PDSignatureField)) {
                        fields.add(field);
                    }
                }
                acroForm.flatten(fields, true);
            }
            if (!formsOnly) {
                for (PDPage page : pdDoc.getPages()) {
                    flattenMarkupAnnotations(page);
                }
            }
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    private void flattenMarkupAnnotations(PDPage page) throws IOException {
        List<PDAnnotation> kept = new ArrayList<>();
        List<PDAnnotation> annotations = page.getAnnotations(a -> a instanceof PDAnnotationMarkup || a instanceof PDAnnotationPopup);
        if (annotations.isEmpty()) {
            return;
        }
        annotations = page.getAnnotations();
        try (PDPageContentStream content = new PDPageContentStream(pdDoc, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            for (PDAnnotation annotation : annotations) {
                if (annotation instanceof PDAnnotationPopup) {
                    continue;
                }
                if (!(annotation instanceof PDAnnotationMarkup)) {
                    kept.add(annotation);
                    continue;
                }
                if (annotation.getNormalAppearanceStream() == null) {
                    annotation.constructAppearances(pdDoc);
                }
                PDAppearanceStream appearance = annotation.getNormalAppearanceStream();
                PDRectangle rect = annotation.getRectangle();
                if (appearance == null || appearance.getBBox() == null || rect == null || annotation.isHidden()) {
                    continue;
                }
                content.saveGraphicsState();
                content.transform(toRectMatrix(appearance, rect));
                content.drawForm(appearance);
                content.restoreGraphicsState();
            }
        }
        page.setAnnotations(kept);
    }

    /**
     * The matrix that maps the appearance's transformed bounding box onto the annotation's rectangle
     * (the PDF rule for drawing an annotation's appearance).
     */
    private static Matrix toRectMatrix(PDAppearanceStream appearance, PDRectangle rect) {
        PDRectangle bbox = appearance.getBBox();
        Matrix m = appearance.getMatrix();
        float[] xs = new float[4];
        float[] ys = new float[4];
        float[][] corners = {{bbox.getLowerLeftX(), bbox.getLowerLeftY()}, {bbox.getUpperRightX(), bbox.getLowerLeftY()},
                {bbox.getLowerLeftX(), bbox.getUpperRightY()}, {bbox.getUpperRightX(), bbox.getUpperRightY()}};
        for (int i = 0; i < 4; i++) {
            xs[i] = m.getScaleX() * corners[i][0] + m.getShearX() * corners[i][1] + m.getTranslateX();
            ys[i] = m.getShearY() * corners[i][0] + m.getScaleY() * corners[i][1] + m.getTranslateY();
        }
        float minX = Math.min(Math.min(xs[0], xs[1]), Math.min(xs[2], xs[3]));
        float maxX = Math.max(Math.max(xs[0], xs[1]), Math.max(xs[2], xs[3]));
        float minY = Math.min(Math.min(ys[0], ys[1]), Math.min(ys[2], ys[3]));
        float maxY = Math.max(Math.max(ys[0], ys[1]), Math.max(ys[2], ys[3]));
        float sx = maxX > minX ? rect.getWidth() / (maxX - minX) : 1;
        float sy = maxY > minY ? rect.getHeight() / (maxY - minY) : 1;
        return new Matrix(sx, 0, 0, sy, rect.getLowerLeftX() - minX * sx, rect.getLowerLeftY() - minY * sy);
    }

    /**
     * The /AcroForm dictionary, or null when the document has no form.
     */
    public Obj getAcroForm() throws PDFNetException {
        PDAcroForm acroForm = pdDoc.getDocumentCatalog().getAcroForm(null);
        return acroForm == null ? null : new Obj(acroForm.getCOSObject());
    }

    /**
     * PDFBox opens encrypted documents that need no user password when it loads them: false only for one that needs it.
     */
    public boolean initSecurityHandler() throws PDFNetException {
        return pdDoc != null;
    }

    /**
     * Opens a document that needs a user password with password; false when the password does not open it.
     */
    public boolean initStdSecurityHandler(String password) throws PDFNetException {
        if (pdDoc == null) {
            try {
                pdDoc = Loader.loadPDF(encrypted, password == null ? "" : password);
                encrypted = null;
            } catch (InvalidPasswordException e) {
                return false;
            } catch (IOException e) {
                throw new PDFNetException(e);
            }
        }
        return true;
    }
}
