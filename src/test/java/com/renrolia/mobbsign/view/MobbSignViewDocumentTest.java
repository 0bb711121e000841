/*
 * Drives MobbSignView inside a Robolectric activity on small PDFs built with PDFBox. It covers
 * form fields (reading, setting, the required-field check and flattening on save), a new page with
 * an image placed in centimetres, tracking, deleting and saving of annotations, and
 * password-protected and unreadable input. open() wires the error, form-saved and process-end
 * listeners into the fields errors, errorDetails, savedForm and endBytes, which the tests then
 * assert. Form saving finishes off the main thread, so await() polls while running the looper.
 * Output from endProcess is parsed again with PDFBox to inspect its text, XObjects and content
 * operators.
 */
package com.renrolia.mobbsign.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.ToolManager;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Jobs J10 (form fields), J11 (pages and images) and J12 (annotations) through MobbSignView, built in an Activity
 * with a customization bundle and given its document by loadPDFDocument, as the plugin and the signing screen do.
 */
@RunWith(RobolectricTestRunner.class)
public class MobbSignViewDocumentTest {

    /**
     * Error codes in the order reported; errorDetails keeps the latest extras for each code.
     */
    private final List<Integer> errors = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> errorDetails = new HashMap<>();
    /**
     * Set by the form-saved listener and null until a save succeeds, which is what await waits
     * for.
     */
    private Map<String, String> savedForm;
    private byte[] endBytes;

    @Test
    public void formFieldsAreReadSetFilledAndSavedOnlyWithRequiredFieldsFilled() throws Exception {
        // The third argument gives initial field values: city starts as Madrid and name is left
        // empty.
        MobbSignView view = open(setting("pdf.form.editable"), formPdf(), Collections.singletonMap("city", "Madrid"));
        assertTrue(view.isEditable());
        Map<String, String> expected = new HashMap<>();
        expected.put("name", "");
        expected.put("city", "Madrid");
        // getFields returns every field name, with an empty string for a field that has no value.
        assertEquals(expected, view.getFields());

        // name is required and still empty, so this save is expected to report error 5, whose
        // extras list the missing required fields.
        view.saveForms();
        await(() -> errorDetails.get(5));
        assertEquals(Collections.singletonList("name"), errorDetails.get(5).get(MobbSignView.ERROR_DETAILS_REQUIRED_FIELDS));

        assertTrue(view.setValueToField("Ana", "name"));
        // A name that is not in the form gives false rather than an exception.
        assertFalse(view.setValueToField("x", "missing"));
        assertEquals("Ana", view.getValueOfField("name"));
        view.fillDocumentWithFieldValues(Collections.singletonMap("city", "Paris"));
        assertEquals("Paris", view.getValueOfField("city"));

        // With name now set, the save succeeds and the listener receives the final values.
        view.saveForms();
        await(() -> savedForm);
        expected.put("name", "Ana");
        expected.put("city", "Paris");
        assertEquals(expected, savedForm);
        assertFalse(view.isEditable());
        try (PDDocument saved = Loader.loadPDF(endProcess(view))) {
            // The values are flattened into the page content.
            String text = new PDFTextStripper().getText(saved);
            assertTrue(text, text.contains("Ana") && text.contains("Paris"));
            // Flattening leaves the AcroForm with no fields.
            assertTrue(saved.getDocumentCatalog().getAcroForm().getFields().isEmpty());
        }
        // Only the earlier error 5; the successful save reported nothing.
        assertEquals(Collections.singletonList(5), errors);
    }

    @Test
    public void newPageGetsTheImageDrawnAtItsCentimetrePosition() throws Exception {
        MobbSignView view = open(new Bundle(), plainPdf(), null);
        // addNewPage returns the new page count: the one original page plus one gives 2.
        assertEquals(2, view.addNewPage());
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF0000);
        // Places the 8 × 4 pixel bitmap on page 2, at position (2, 3), with 4 and 2 as its size;
        // the layout assertion below reads these as centimetres.
        assertTrue(view.addImageToPage(new ImageConfiguration(bitmap, 2, new PointF(2, 3), 4, 2)));
        // Page 3 does not exist, so the call returns false and error 15 is reported.
        assertFalse(view.addImageToPage(new ImageConfiguration(bitmap, 3, new PointF(2, 3), 4, 2)));
        assertEquals(Collections.singletonList(15), errors);

        // The saved document is produced through the same saveForms path even though this PDF has
        // no form.
        view.saveForms();
        await(() -> savedForm);
        try (PDDocument saved = Loader.loadPDF(endProcess(view))) {
            assertEquals(2, saved.getNumberOfPages());
            PDPage page = saved.getPage(1);
            // The first XObject on the second page (index 1) is the image, and it keeps its 8 × 4
            // pixel size.
            COSName name = page.getResources().getXObjectNames().iterator().next();
            PDImageXObject image = (PDImageXObject) page.getResources().getXObject(name);
            assertEquals(8, image.getWidth());
            assertEquals(4, image.getHeight());
            // 4 x 2 cm at (2 cm, 3 cm), in whole points.
            assertArrayEquals(new float[]{114, 0, 0, 56, 56, 85}, cmOperands(page), 0f);
        }
    }

    @Test
    public void deletedAnnotationsAreDroppedAndTheOthersSavedIntoThePage() throws Exception {
        MobbSignView view = open(setting("enable.annotations"), annotatedPdf(), null);
        PDFViewCtrl viewer = find(view, PDFViewCtrl.class);
        // The capturing tool manager is installed before annotDocument; the test expects the view
        // to have registered its modification listener with it, since listeners.get(0) is read.
        List<ToolManager.AnnotationModificationListener> listeners = reportAnnotations(viewer);
        // Enters annotation mode, which returns true when enable.annotations is set.
        assertTrue(view.annotDocument());
        PDAnnotation drawn = viewer.getDoc().getPDDocument().getPage(0).getAnnotations().get(0);
        // Reports the first of the two squares already in the PDF as added, mapped to 1, as the
        // ink tool would report a fresh drawing.
        listeners.get(0).onAnnotationsAdded(Collections.singletonMap(new Annot(viewer.getDoc(), drawn), 1));

        // deleteAnnotations drops the annotation reported as added; the other square is kept and
        // saved.
        view.deleteAnnotations();
        List<byte[]> saved = new ArrayList<>();
        view.setOnAnnotationSavedListener(saved::add);
        // The bytes are checked right after this call without waiting, so saveAnnotations is
        // expected to call the listener synchronously.
        view.saveAnnotations();
        assertEquals(1, saved.size());
        try (PDDocument pdf = Loader.loadPDF(saved.get(0))) {
            PDPage page = pdf.getPage(0);
            // No annotation dictionaries remain on the saved page: the kept square lives only as
            // page content.
            assertTrue(page.getAnnotations().isEmpty());
            // Only the annotation that was not deleted is drawn into the page content.
            int forms = 0;
            // Counts the XObject names; the name itself is not used.
            for (COSName name : page.getResources().getXObjectNames()) {
                forms++;
            }
            assertEquals(1, forms);
        }
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void annotationsSaveWhenNoneWasDrawn() throws Exception {
        // No tool manager is replaced and nothing is reported; saving must still produce one
        // result without errors.
        MobbSignView view = open(setting("enable.annotations"), plainPdf(), null);
        assertTrue(view.annotDocument());
        List<byte[]> saved = new ArrayList<>();
        view.setOnAnnotationSavedListener(saved::add);
        view.saveAnnotations();
        assertEquals(1, saved.size());
        assertEquals(Collections.emptyList(), errors);
    }

    @Test
    public void annotationOfTheDocumentModifiedBeforeAnyIsDrawnIsTracked() throws Exception {
        MobbSignView view = open(setting("enable.annotations"), annotatedPdf(), null);
        PDFViewCtrl viewer = find(view, PDFViewCtrl.class);
        List<ToolManager.AnnotationModificationListener> listeners = reportAnnotations(viewer);
        assertTrue(view.annotDocument());
        PDPage page = viewer.getDoc().getPDDocument().getPage(0);
        // The annotation is reported as modified rather than added, before any was drawn.
        // deleteAnnotations then removes it from the live page, leaving one of the original two.
        listeners.get(0).onAnnotationsModified(Collections.singletonMap(new Annot(viewer.getDoc(), page.getAnnotations().get(0)), 1), new Bundle());
        view.deleteAnnotations();
        assertEquals(1, page.getAnnotations().size());
    }

    @Test
    public void passwordProtectedDocumentOpensWithItsPassword() throws Exception {
        MobbSignView view = open(new Bundle(), plainPdf(), null);
        // The password overload replaces the one-page document already shown.
        view.loadPDFDocument(new ByteArrayInputStream(twoPagesWithPassword("s3cret")), "protected.pdf", null, "s3cret");
        idle();
        assertEquals(Collections.emptyList(), errors);
        // Two pages can only come from the protected file, so it opened with the given password.
        assertEquals(2, view.getPageCount());
    }

    @Test
    public void documentThatFailsToLoadLeavesTheShownOneInUse() throws Exception {
        MobbSignView view = open(new Bundle(), plainPdf(), null);
        // The cast selects the overload that takes a map of initial values for the null argument.
        view.loadPDFDocument(new ByteArrayInputStream("not a PDF".getBytes()), "broken.pdf", (Map<String, Object>) null);
        // An unreadable stream reports error 0 straight away, without running the looper.
        assertEquals(Collections.singletonList(0), errors);
        // The original one-page document is still in use, so adding a page gives 2.
        assertEquals(2, view.addNewPage());
        view.saveForms();
        await(() -> savedForm);
        try (PDDocument saved = Loader.loadPDF(endProcess(view))) {
            assertEquals(2, saved.getNumberOfPages());
        }
    }

    /**
     * Builds the activity and the view with the customization bundle and sets the view as content.
     * All listeners are registered before loading, so errors during load are recorded, and then
     * the looper is run.
     */
    private MobbSignView open(Bundle customization, byte[] pdf, Map<String, Object> inputs) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MobbSignView view = new MobbSignView(activity, customization);
        activity.setContentView(view);
        view.setOnErrorOccurredListener((code, extras) -> {
            errors.add(code);
            errorDetails.put(code, extras);
        });
        view.setOnDocumentFormSavedListener(fields -> savedForm = fields);
        view.setOnProcessEndListener(bytes -> endBytes = bytes);
        view.loadPDFDocument(new ByteArrayInputStream(pdf), "document.pdf", inputs);
        idle();
        return view;
    }

    private static Bundle setting(String key) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(key, true);
        return bundle;
    }

    /**
     * endBytes is asserted right after endProcess, so the process-end listener is expected to be
     * called synchronously.
     */
    private byte[] endProcess(MobbSignView view) {
        view.endProcess();
        assertNotNull(endBytes);
        return endBytes;
    }

    /** Runs the main looper until value gives non-null (the form is saved on a background thread). */
    private static <T> void await(Supplier<T> value) throws InterruptedException {
        // Waits in 10 ms steps for up to 20,000 ms of sleep, which is 2,000 rounds, running the
        // main looper after each step.
        for (int waited = 0; waited < 20000 && value.get() == null; waited += 10) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(value.get());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The viewer's tools never draw here: this tool manager lets a test report an annotation as the ink tool would
     * after the user drew it.
     */
    private static List<ToolManager.AnnotationModificationListener> reportAnnotations(PDFViewCtrl viewer) {
        List<ToolManager.AnnotationModificationListener> listeners = new ArrayList<>();
        // A ToolManager with an empty set that only overrides listener registration, collecting
        // listeners into the list; everything else is inherited.
        viewer.setToolManager(new ToolManager(Collections.emptySet()) {
            @Override
            public void addAnnotationModificationListener(AnnotationModificationListener listener) {
                listeners.add(listener);
            }
        });
        return listeners;
    }

    /**
     * Depth-first search in child order; returns the first view of the type, or null when none
     * exists.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static float[] cmOperands(PDPage page) throws IOException {
        // Parses the page's content tokens. The six operands of the first cm operator are the six
        // tokens just before it: a, b, c, d scale and rotate, and e, f translate.
        List<Object> tokens = new PDFStreamParser(page).parse();
        int cm = tokens.indexOf(Operator.getOperator("cm"));
        float[] operands = new float[6];
        for (int i = 0; i < 6; i++) {
            operands[i] = ((COSNumber) tokens.get(cm - 6 + i)).floatValue();
        }
        return operands;
    }

    private static byte[] plainPdf() throws IOException {
        try (PDDocument doc = new PDDocument()) {
            // new PDPage() gives a single US Letter page, 612 × 792 points.
            doc.addPage(new PDPage());
            return bytes(doc);
        }
    }

    /** One page with text fields "name" (required) and "city". */
    private static byte[] formPdf() throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDAcroForm form = new PDAcroForm(doc);
            doc.getDocumentCatalog().setAcroForm(form);
            PDResources resources = new PDResources();
            // Registers Helvetica under the /Helv name that the default appearance string refers
            // to, so field appearances can be built.
            resources.put(COSName.HELV, new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            form.setDefaultResources(resources);
            form.setDefaultAppearance("/Helv 12 Tf 0 g");
            List<PDAnnotation> widgets = new ArrayList<>();
            for (String name : Arrays.asList("name", "city")) {
                PDTextField field = new PDTextField(form);
                field.setPartialName(name);
                field.setRequired(name.equals("name"));
                // name goes at (50, 600) and city at (50, 560): y drops by 40 for each widget
                // already added. Each widget is 200 × 20 points.
                field.getWidgets().get(0).setRectangle(new PDRectangle(50, 600 - 40 * widgets.size(), 200, 20));
                field.getWidgets().get(0).setPage(page);
                widgets.add(field.getWidgets().get(0));
                form.getFields().add(field);
            }
            // The widgets are also listed in the page's annotations, beside the page reference set
            // on each widget.
            page.setAnnotations(widgets);
            return bytes(doc);
        }
    }

    /** One page with two square annotations. */
    private static byte[] annotatedPdf() throws IOException {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            List<PDAnnotation> annotations = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                PDAnnotationSquare square = new PDAnnotationSquare();
                // Two 100 × 100 squares at x = 50 and x = 200, both at y = 500.
                square.setRectangle(new PDRectangle(50 + 150 * i, 500, 100, 100));
                // Builds appearance streams, so each square has content that can be drawn into the
                // page.
                square.constructAppearances(doc);
                annotations.add(square);
            }
            page.setAnnotations(annotations);
            return bytes(doc);
        }
    }

    private static byte[] twoPagesWithPassword(String password) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.addPage(new PDPage());
            // The owner password is "owner" and the given password is the user password, which the
            // view must supply to open the file.
            doc.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
            return bytes(doc);
        }
    }

    private static byte[] bytes(PDDocument doc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        return out.toByteArray();
    }
}
