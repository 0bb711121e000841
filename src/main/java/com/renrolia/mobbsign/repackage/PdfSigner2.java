package com.renrolia.mobbsign.repackage;

import android.graphics.Rect;
import android.os.Build;
import android.util.Base64;

import com.renrolia.mobbsign.signature.DuplicateSignatureImage;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.ElementBuilder;
import com.soldebex.pdf.ElementWriter;
import com.soldebex.pdf.Field;
import com.soldebex.pdf.Image;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.annots.Widget;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.SDFDoc;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Each signing keeps its signature bytes in its own buffer, so concurrent signings do not mix them.
 */
public abstract class PdfSigner2 {



    public static SignatureData signDocument(PDFDoc doc, int pageIndex, PublicKey publicKey, byte[] biometricIS,
                                             String signatureImagePath, Rect signatureRectangle, String filePath,
                                             List outs, int mOpaqueSignature, String cn, Map dn, Map userData, boolean requestTimestamp,
                                             List<DuplicateSignatureImage> duplicatedSignatures, LocationData locationData) throws Exception {

        SignatureData signatureData = createSignature(doc, pageIndex, publicKey, signatureImagePath, biometricIS,
                signatureRectangle, outs, mOpaqueSignature, cn, dn, userData, filePath, requestTimestamp, duplicatedSignatures, locationData);
        return signatureData;
    }


    private static  SignatureData createSignature(PDFDoc doc, int pageIndex, PublicKey publicKey, String signatureImagePath,
                                      byte[] biometricIS, Rect rectangle, List outs, Integer mOpaqueSignature,
                                      String cn, Map dn, Map userData, String filePath, boolean requestTimestamp, List<DuplicateSignatureImage> duplicatedSignatures, LocationData locationData) throws Exception {
        Field field;
        long handlerId;
        int resultCode;
        Obj sigObj;
        String pdfDate;
        SignatureData signatureData = buildSignatureData(biometricIS, userData, locationData);
        final byte[][] signatureBytes = new byte[1][];
        SignatureHandler.SignatureCallback signatureCallback = new SignatureHandler.SignatureCallback() {
            @Override
            public void onSignatureCreated(byte[] bytes) {
                signatureBytes[0] = bytes;
            }
        };

        SignatureHandler signHandler = new SignatureHandler(publicKey, outs, mOpaqueSignature, signatureData, signatureCallback);

        String name;
        int i = 1;
        try {
            handlerId = doc.addSignatureHandler(signHandler);
            // Picks the first unused name, e.g. BiometricSignature1, then BiometricSignature2 if
            // taken.
            do {
                name = "BiometricSignature".concat(String.valueOf(i));
                i++;
            } while (doc.getField(name) != null);

            // The same field is reused for every duplicate widget, so all copies form one
            // signature.
            field = doc.fieldCreate(name, 5);
            addWidget(doc, pageIndex, rectangle, field, signatureImagePath);

            if (duplicatedSignatures != null && duplicatedSignatures.size() > 0) {
                addDuplicateWidgets(doc, pageIndex, rectangle, duplicatedSignatures, field, signatureImagePath);
            }
            sigObj = field.useSignatureHandler(handlerId);
            sigObj.putName("Filter", "Renrolia.MobbSign");
            sigObj.putName("SubFilter", "mobbsign");
            if (cn != null) {
                sigObj.putText("Name", cn);
            } else {
                sigObj.putString("Name", "MobbSign");
            }
            sigObj.putString("Reason", "Acme biometric signature");

            if (dn != null && dn.keySet() != null) {
                for (Object obj : dn.keySet()) {
                    String key = (String) obj;
                    String value = (String) dn.get(key);
                    sigObj.putText(key.replace(" ", "_"), value);
                }
            }

            // Add the fingerprint of the certificate signature public key
            String fingerprint = getKeyFingerprint(publicKey);
            sigObj.putString("KeyFingerprint", fingerprint);

            // Add the Android device attributes information
            sigObj.putString("Device-Brand", Build.BRAND);
            sigObj.putString("Device-Model", Build.MODEL);
            sigObj.putString("Device-OS", describeAndroidVersion(Build.VERSION.SDK_INT, Build.VERSION.RELEASE));

            pdfDate = signatureData.getSignatureDate();
            sigObj.putString("M", pdfDate);

            // Incremental save appends the signature rather than rewriting the file.
            doc.save(filePath, SDFDoc.SaveMode.INCREMENTAL, null);
        } catch (PDFNetException e) {
            e.getMessage();
            throw new Exception("An error occurs while creating biometric signature", e);
        } catch (RuntimeException ex) {
            throw new Exception("An error occurs while signing document", ex);
        } catch (Throwable th) {
            th.getMessage();
            throw new Exception("An error occurs while signing document", th);
        }

        // Code 16 fails the signature; 13 is fatal unless a timestamp was requested, in which case
        // the flag is set.
        resultCode = signHandler.getErrorCode();
        switch (resultCode) {
            case 16:
                throw new SignatureException();
            case 13:
                if (!requestTimestamp) {
                    throw new SignatureNotAllowedException();
                }
                // Mark the signature as needing a timestamp.
                signatureData.setTimestampRequested(true);
            break;
        }

        // Bytes come from the callback invoked while saving; if it never ran, they stay null.
        signatureData.setSignature(signatureBytes[0]);
        return signatureData;
    }

    /**
     * MD5 over the uppercase hex modulus; non-RSA keys or any failure return an empty string.
     */
    public static String getKeyFingerprint(PublicKey publicKey) {
        MessageDigest md = null;
        String fingerprint = "";
        try {
            md = MessageDigest.getInstance("MD5");
            byte[] digest = md
                    .digest(((RSAPublicKey) publicKey).getModulus()
                            .toString(16).toUpperCase().getBytes());
            fingerprint = new String(org.bouncycastle.util.encoders.Hex.encode(digest));

            md.reset();

        } catch (Exception e) {
            //do nothing
        }

        return fingerprint;
    }

    /**
     * The signature date is taken from the current time, not the calendar argument.
     */
    public static SignatureData buildSignatureData(byte[] biometricIS, Map userData, LocationData locationData) {
        SignatureData signatureData = new SignatureData();

        Calendar calendar = new GregorianCalendar();
        String pdfDate = formatPdfDate(calendar);
        signatureData.setSignatureDate(pdfDate);

        // DEFAULT flag inserts line breaks into the Base64 text.
        String binaryData = new String(Base64.encode(biometricIS, Base64.DEFAULT), Charset.forName("UTF-8"));
        signatureData.setBiometricData(binaryData);

        signatureData.setUserData(userData);

        if (locationData != null) {
            signatureData.setLatitude(locationData.getLatitude());
            signatureData.setLongitude(locationData.getLongitude());
            signatureData.setAccuracy(locationData.getAccuracy());
            signatureData.setCountry(locationData.getCountry());
            signatureData.setCountryCode(locationData.getCountryCode());
            signatureData.setLocality(locationData.getLocality());
        }

        return signatureData;
    }

    /**
     * numPages of zero or less means through the last page; the end is clamped to the page count.
     */
    private static void addDuplicateWidgets(PDFDoc doc, int pageIndex, Rect rect,
                                            List<DuplicateSignatureImage> duplicatedSignatures, Field field, String signatureImagePath) throws PDFNetException {
        int initialPage;
        int lastPage;
        Rect duplicateRect;
        for (DuplicateSignatureImage signImg : duplicatedSignatures) {
            initialPage = signImg.getInitialPage();
            lastPage = signImg.getNumPages();
            if (lastPage > 0) {
                lastPage = initialPage + lastPage - 1;
            } else {
                lastPage = doc.getPageCount();
            }
            if (lastPage > doc.getPageCount()) {
                lastPage = doc.getPageCount();
            }
            //Copy same signatures on other pages except the "signature page", if
            //applicable, because it was already signed.
            duplicateRect = (signImg.getRect() != null) ? signImg.getRect() : rect;
            for (int i = initialPage; i <= lastPage; i++) {
                // The main page is skipped only when the duplicate excludes it.
                if (i == pageIndex && signImg.isSignaturePageExcluded()) {
                    continue;
                }
                addWidget(doc, i, duplicateRect, field, signatureImagePath);
            }
        }
    }

    private static void addWidget(PDFDoc doc, int pageIndex, Rect signatureRectangle, Field field, String pathSignature) throws PDFNetException {
        Page page;
        double width;
        double height;

        page = doc.getPage(pageIndex);

        // Define widget
        Widget signatureWidget = Widget.create(doc, new com.soldebex.pdf.Rect(signatureRectangle.left,
                signatureRectangle.bottom, signatureRectangle.right, signatureRectangle.top), field);
        page.annotPushBack(signatureWidget);
        signatureWidget.setPage(page);

        // Flag the new annotation
        Obj sigObj = signatureWidget.getSDFObj();
        final int flags4to0 = 4;
        final int flags6to5 = 0;
        final int flags8to7 = 1;
        final int flags9 = 0;
        final int flags10 = 0;
        final int flags11 = 0;
        final int flags12 = 0;
        final int flags13 = 0;
        // Works out to 4 + (1 << 7) = 132.
        int flags = flags4to0 + (flags6to5 << 5) + (flags8to7 << 7) + (flags9 << 9) + (flags10 << 10) + (flags11 << 11) + (flags12 << 12) + (flags13 << 13);
        sigObj.putNumber("F", flags);
        sigObj.putName("Type", "Annot");

        // Step 1
        ElementWriter writer = new ElementWriter();
        ElementBuilder builder = new ElementBuilder();
        writer.begin(doc);

        // Step 2
        Image signatureImage = Image.create(doc, pathSignature);

        width = signatureImage.getImageWidth();
        height = signatureImage.getImageHeight();

        // Define image bounds relative to widget annotation
        com.soldebex.pdf.Element img = builder.createImage(signatureImage, 0, 0, width, height);
        writer.writePlacedElement(img);

        // Step 3
        Obj signatureContents = writer.end();
        signatureContents.putRect("BBox", 0, 0, width, height);
        signatureContents.putName("Subtype", "Form");
        signatureContents.putName("Type", "XObject");

        // Step 4
        writer.begin(doc);
        writer.writePlacedElement(builder.createForm(signatureContents));
        Obj appearanceForm = writer.end();
        appearanceForm.putRect("BBox", 0, 0, width, height);
        appearanceForm.putName("Subtype", "Form");
        appearanceForm.putName("Type", "XObject");

        signatureWidget.setAppearance(appearanceForm);
        // Assure visibility
        signatureWidget.refreshAppearance();
        field.refreshAppearance();
    }

    /**
     * E.g. "D:20240101120000+0100" becomes "D:20240101120000+01'00'"; only the last two digits get
     * quoted.
     */
    private static String formatPdfDate(Calendar calendar) {
        StringBuffer pdfDate = new StringBuffer("D:");
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmssZ");
        pdfDate.append(simpleDate.format(new Date()));
        String rep = "'" + pdfDate.substring(pdfDate.length() - 2, pdfDate.length()) + "'";
        pdfDate = pdfDate.replace(pdfDate.length() - 2, pdfDate.length(), rep);
        return pdfDate.toString();
    }

    public static String describeAndroidVersion(int sdk, String version) {
        String s = "Android " + version;
        switch (sdk) {
            case Build.VERSION_CODES.CUPCAKE:
                s += " Cupcake";
                break;

            case Build.VERSION_CODES.DONUT:
                s += " Donut";
                break;

            case Build.VERSION_CODES.ECLAIR:
                s += " Eclair";
                break;

            case Build.VERSION_CODES.ECLAIR_0_1:
            case Build.VERSION_CODES.ECLAIR_MR1:
                s += " Eclair";
                break;

            case Build.VERSION_CODES.FROYO:
                s += " Froyo";
                break;

            case Build.VERSION_CODES.GINGERBREAD:
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                s += " Gingerbread";
                break;

            case Build.VERSION_CODES.HONEYCOMB:
            case Build.VERSION_CODES.HONEYCOMB_MR1:
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                s += " Honeycomb";
                break;

            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                s += " Ice Cream Sandwich";
                break;

            case Build.VERSION_CODES.JELLY_BEAN:
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                s += " Jelly Bean";
                break;

            case Build.VERSION_CODES.KITKAT:
            case Build.VERSION_CODES.KITKAT_WATCH:
                s += " KitKat";
                break;

            case Build.VERSION_CODES.LOLLIPOP:
            case Build.VERSION_CODES.LOLLIPOP_MR1:
                s += " Lollipop";
                break;

            // Preview builds report CUR_DEVELOPMENT and are labelled Cupcake here.
            case Build.VERSION_CODES.CUR_DEVELOPMENT:
                s += " Cupcake";
                break;

            // No break is needed as this is the last case; unlisted SDK levels get no suffix.
            case Build.VERSION_CODES.TIRAMISU:
                s += " 13 (Tiramisu)";
        }
        return s;
    }

}
