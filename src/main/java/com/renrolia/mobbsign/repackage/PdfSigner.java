/*
 * Signs PDFs in two separate ways. The first signDocument copies the file, adds a visible
 * signature field, reserves room for a CMS blob and saves. It then has a remote server sign the
 * SHA-256 of the CMS signed attributes and writes the finished CMS back into the copy;
 * buildCmsSignedAttributes, buildSigningAttribute, buildCmsSignedData and createContentSigner feed
 * that flow in that order. The second signDocument registers a SignatureHandler that signs during
 * an incremental save of the caller's document. Both paths write the signer, key fingerprint and
 * device details into the signature dictionary, and both fill SignatureData in place.
 */
package com.renrolia.mobbsign.repackage;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Base64;

import com.renrolia.mobbsign.signature.DuplicateSignatureImage;
import com.soldebex.common.PDFNetException;
import com.soldebex.crypto.DigestAlgorithm;
import com.soldebex.crypto.X509Certificate;
import com.soldebex.pdf.Date;
import com.soldebex.pdf.DigitalSignatureField;
import com.soldebex.pdf.ElementBuilder;
import com.soldebex.pdf.ElementWriter;
import com.soldebex.pdf.Field;
import com.soldebex.pdf.Image;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.annots.SignatureWidget;
import com.soldebex.pdf.annots.Widget;
import com.soldebex.sdf.Obj;
import com.soldebex.sdf.SDFDoc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DLSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.json.JSONException;

public abstract class PdfSigner {

    /**
     * Signs a copy of the PDF at path with a server-issued certificate and returns the signed
     * bytes; failures are reported through the result's code and error message instead of being
     * thrown.
     */
    public static DocumentSignResult signDocument(final Context context, final PublicKey publicKey, final SignatureData signatureData, final String path, final String signatureImagePath, final String signerName, final boolean requestTimestamp, final ApiConfig apiConfig, final DeviceInfo deviceInfo, final String sessionId, final Rect signaturePosition, final int blockPage, final Map keys, final List extras) throws PDFNetException {
        if (StringUtils.isBlank(sessionId)) {
        }
        // Only the last step of the try sets code -1, so any exception leaves the code and message
        // set by one of the catches.
        DocumentSignResult result = new DocumentSignResult();
        PDFDoc doc = null;

        FileCache fileCache = FileCache.getInstance(context);

        // For "/a/b/doc.pdf" this yields "doc"; a file name with no dot is kept whole.
        String originalFileName = path.substring(path.lastIndexOf(File.separator) + 1);
        if (originalFileName.lastIndexOf(".") >= 0) {
            originalFileName = originalFileName.substring(0, originalFileName.lastIndexOf("."));
        }
        // A non-blank session id names the temporary copy; otherwise the original base name does.
        // With sessionId "s1" and path "/a/b/doc.pdf" the copy is "/a/b/s1-tempSigned.pdf", and
        // with no session id it is "/a/b/doc-tempSigned.pdf".
        String name = !StringUtils.isBlank(sessionId) ? sessionId : originalFileName;
        String destinationFileName = name + "-tempSigned.pdf";
        String destinationPath = path.substring(0, path.lastIndexOf(File.separator) + 1) + destinationFileName;

        try {

            // Connectivity is checked before any file work, so with no network nothing is copied
            // and the result gets code 19 through the SignatureException catch.
            if(!NetworkUtils.isNetworkConnected(context)){
                throw new SignatureException(19,"ERROR. Internet connection not available");

            }

            // Every change goes to the copy, and the original is only read here. The finally block
            // deletes the copy, so the signed bytes reach the caller only through the result.
            fileCache.copyFile(path, destinationPath);

            doc = new PDFDoc(destinationPath);


            // The field is created before the position check, but when the position is missing the
            // copy is discarded before any save, so the field is never written.
            DigitalSignatureField signatureField = doc.createDigitalSignatureField(generateFieldName(doc));
            if (signaturePosition != null) {
                addSignatureAppearance(doc, blockPage, signaturePosition, signatureField, signatureImagePath);
            } else {
                throw new SignatureException(2, "There is no position where to stamp the signature");
            }

            SigningCredentials signingCredentials;
            //STEP 1: Request a digital certificate from the signature server
            SigningApi signingApi = new SigningApi();
            signingCredentials = signingApi.fetchSigningKey(apiConfig, sessionId);
            if (signingCredentials == null) {
                throw new SignatureException(20, "ERROR when getting signature data from server");
            }

            String signerSessionId = signingCredentials.getSessionId();
            byte[] digitalCertificate = Base64.decode(signingCredentials.getCertificate(), Base64.NO_PADDING);
            X509Certificate x509_certificate = new X509Certificate(digitalCertificate);
            // The PAdES signing-certificate attribute is built from the server certificate; its
            // length and the certificate's length both feed the size estimate.
            byte[] signingAttribute = DigitalSignatureField.generateESSSigningCertPAdESAttribute(x509_certificate, DigestAlgorithm.e_sha256);
            // The real digest exists only after the save below, so a 32-byte placeholder stands
            // in. It has the length of a SHA-256 digest, so the hex hash inside the encrypted
            // payload has the same length as it will later.
            final int estimatedSignatureLength = estimateSignatureSize(publicKey, signatureData, new byte[32], requestTimestamp, digitalCertificate.length, signingAttribute.length);

            // Reserves a detached PKCS#7 signature entry of the estimated size; the CMS written
            // later by saveCustomSignature has to fit into that space.
            signatureField.createSigDictForCustomSigning("Adobe.PPKLite", DigitalSignatureField.SubFilterType.e_adbe_pkcs7_detached, estimatedSignatureLength);
            Date signingTime = new Date();
            signingTime.setCurrentTime();
            signatureField.setSigDictTimeOfSigning(signingTime);

            setSignatureDictionary(signatureField, signerName, publicKey, keys);

            // The document is saved before buildCmsSignedAttributes takes its digest, so the
            // digest covers a file that already holds the field, the appearance and the dictionary
            // entries set above.
            doc.save(destinationPath, SDFDoc.SaveMode.INCREMENTAL, null);

            // These signed attributes also carry the encrypted SignatureData. The server signs
            // their SHA-256, not the document digest, because in CMS the signature covers the DER
            // of the signed attributes.
            byte[] cmsSignedAttributes = buildCmsSignedAttributes(signatureField, publicKey, signatureData, signingAttribute);
            final byte[] hash = DigestAlgorithm.calculateDigest(DigestAlgorithm.e_sha256, cmsSignedAttributes);

            //Step 2: Request the signature of this hash
            SignResult signResult = signingApi.requestSignature(apiConfig, signerSessionId, sessionId, hash, "SHA256", requestTimestamp, deviceInfo);
            if (signResult == null) {
                throw new SignatureException(21, "ERROR when signing on signature server");
            }

            // The signed hash is the raw signature value that createContentSigner later hands to
            // BouncyCastle; a non-blank timestamp token becomes an unsigned attribute.
            byte[] rawSignatureValue = Base64.decode(signResult.getSignedHash(), Base64.NO_PADDING);
            String signatureTimestamp = signResult.getTimestampToken();
            AttributeTable signatureTimestampAttribute = null;
            if (!StringUtils.isBlank(signatureTimestamp)) {
                signatureTimestampAttribute = buildSignatureTimestampAttribute(signatureTimestamp);
            }

            // The CMS is built from the same attribute bytes that were hashed, so the server's
            // signature matches the SignerInfo it is placed in.
            byte[] cmsSignature = buildCmsSignedData(digitalCertificate,
                    rawSignatureValue,
                    cmsSignedAttributes,
                    signatureTimestampAttribute);
            doc.saveCustomSignature(cmsSignature, signatureField, destinationPath);

            result.setResultCode(-1);
            // Holds the encrypted payload that buildSigningAttribute stored when
            // buildCmsSignedAttributes called it with addSignature true.
            result.setSignatureBytes(signatureData.getSignature());
            result.setDocumentBytes(fileCache.readBytes(destinationPath));

            signatureField.destroy();
            x509_certificate.destroy();
        } catch (SignatureException e) {
            result.setResultCode(e.getErrorCode());
            result.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            result.setResultCode(2);//internal error code
            result.setErrorMessage("ERROR when stamping signature to document" + e.getLocalizedMessage());
        } finally {
            // doc is still null when the failure came before the copy was opened, as with the
            // network check; the temporary copy is deleted in every case.
            if (doc != null) {
                doc.close();
            }
            fileCache.deleteFile(destinationPath);
        }
        return result;
    }

    /**
     * Decodes the Base64 token, reads it as one ASN.1 sequence and wraps it in a single-valued set
     * under the identifier below, giving a one-attribute table; a blank token gives null. A token
     * that is not a sequence fails the cast, which signDocument reports as code 2.
     */
    private static AttributeTable buildSignatureTimestampAttribute(String signatureTimestamp) throws IOException {
        if (!StringUtils.isBlank(signatureTimestamp)) {
            ASN1ObjectIdentifier signatureTimestampToken = new ASN1ObjectIdentifier("1.2.840.113549.1.9.16.2.14");
            ByteArrayInputStream buffer = new ByteArrayInputStream(Base64.decode(signatureTimestamp, Base64.NO_PADDING));
            ASN1InputStream asn = new ASN1InputStream(buffer);
            ASN1Sequence readObject = (ASN1Sequence) asn.readObject();
            DERSet value = new DERSet(readObject);
            Attribute attribute = new Attribute(signatureTimestampToken, value);
            return new AttributeTable(attribute);
        }
        return null;
    }

    /**
     * Hashes the saved document's signed ranges with SHA-256 and builds the custom attribute
     * around that digest with addSignature true. It passes the PAdES attribute followed by the
     * custom one to generateCMSSignedAttributes, which returns the DER attribute set that
     * signDocument hashes and buildCmsSignedData parses again.
     */
    private static byte[] buildCmsSignedAttributes(DigitalSignatureField signatureField, PublicKey publicKey, SignatureData signatureData, byte[] signingAttribute) throws PDFNetException, IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        byte[] signedContentDigest = signatureField.calculateDigest(DigestAlgorithm.e_sha256);
        byte[] mobbsignSigningAttr = buildSigningAttribute(publicKey, signatureData, signedContentDigest, true);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(signingAttribute);
        buffer.write(mobbsignSigningAttr);
        byte[] result = DigitalSignatureField.generateCMSSignedAttributes(signedContentDigest, buffer.toByteArray());
        buffer.close();
        return result;
    }

    /**
     * Hands BouncyCastle a signature computed elsewhere: anything written to the output stream is
     * dropped, getSignature returns the server's value, and SHA256withRSA is declared in the
     * SignerInfo. This works only because the signed attributes are fixed in advance and their
     * hash is exactly what the server signed.
     */
    private static ContentSigner createContentSigner(final byte[] signature) {
        return new ContentSigner() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return (new DefaultSignatureAlgorithmIdentifierFinder())
                        .find("SHA256withRSA");
            }

            @Override
            public OutputStream getOutputStream() {
                return new ByteArrayOutputStream();
            }

            @Override
            public byte[] getSignature() {
                return signature;
            }
        };
    }


    /**
     * Parses the signed-attribute bytes back into a table, which SimpleAttributeTableGenerator
     * emits unchanged. It reads the certificate through JCA, converts it to a BouncyCastle holder
     * for the SignerInfo, and adds that one certificate to the store. generate without an
     * encapsulate flag produces detached data, so the bytes passed as content are not embedded.
     */
    private static byte[] buildCmsSignedData(byte[] digitalCertificate, byte[] rawSignatureValue, byte[] CmsSignedAttributesBytes, AttributeTable signatureTimestampAttribute) throws IOException, CertificateException, CMSException, OperatorCreationException {
        ASN1InputStream aIn = new ASN1InputStream(CmsSignedAttributesBytes);
        AttributeTable signedAttrsTable = new AttributeTable((DLSet) aIn.readObject());
        aIn.close();
        JcaSignerInfoGeneratorBuilder builder = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
        builder.setSignedAttributeGenerator(new SimpleAttributeTableGenerator(signedAttrsTable));

        if (signatureTimestampAttribute != null) {
            builder.setUnsignedAttributeGenerator(new SimpleAttributeTableGenerator(signatureTimestampAttribute));
        }
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        CertificateFactory cF = CertificateFactory.getInstance("X.509");
        ByteArrayInputStream cis = new ByteArrayInputStream(digitalCertificate);
        java.security.cert.X509Certificate cCert = (java.security.cert.X509Certificate) cF.generateCertificate(cis);
        final org.bouncycastle.asn1.x509.Certificate cert = org.bouncycastle.asn1.x509.Certificate.getInstance(ASN1Primitive.fromByteArray(cCert.getEncoded()));
        SignerInfoGenerator signerInfoGenerator = builder.build(createContentSigner(rawSignatureValue), new X509CertificateHolder(cert));
        generator.addSignerInfoGenerator(signerInfoGenerator);
        List<java.security.cert.X509Certificate> certList = new ArrayList<>();
        JcaCertStore jcaCertStore;
        certList.add(cCert);
        jcaCertStore = new JcaCertStore(certList);
        generator.addCertificates(jcaCertStore);
        CMSSignedData cmsSignedData = generator.generate(new CMSProcessableByteArray(rawSignatureValue));
        cis.close();
        return cmsSignedData.getEncoded();
    }

    /**
     * Estimates the CMS size to reserve in the PDF. The attribute is built with addSignature
     * false, so SignatureData's signature is untouched, although its document hash is set and is
     * overwritten later. Example: a 600-byte attribute with a timestamp, a 1200-byte certificate
     * and a 100-byte signing attribute give 600 + 8192 + 100 + 16 + 320 + 2400 + 26 = 11654; with
     * no timestamp the margin is 1024 and the total is 4486.
     */
    private static int estimateSignatureSize(PublicKey publicKey, SignatureData signatureData, byte[] signedContentDigest, boolean requestTimestamp, final int digitalCertificateLength, final int signingAttributeLength) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        byte[] additionalSigningAttr = buildSigningAttribute(publicKey, signatureData, signedContentDigest, false);
        int signatureLength = additionalSigningAttr.length;
        //add a margin
        signatureLength = requestTimestamp ? signatureLength + 8 * 1024 : signatureLength + 1 * 1024;
        return Math.round(signatureLength + signingAttributeLength + 16 + 320 + (digitalCertificateLength * 2) + 26);
    }

    /**
     * Encrypts SignatureData with the given key and returns a DER attribute whose value set holds
     * one octet string of the Base64 ciphertext. The hex digest and "SHA-256" are stored on
     * SignatureData before encrypting, so they are part of the payload. Those two fields change on
     * each call; the signature field changes only when addSignature is true.
     */
    private static byte[] buildSigningAttribute(final PublicKey publicKey, SignatureData signatureData, byte[] signedContentDigest, boolean addSignature) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // MOBBSIGN SIGNATURE
        byte[] encryptedSignatureData;
        try {
            RsaEncryptor rsaEncryptor = RsaEncryptor.getInstance();
            byte[] sigdataValue;
            // The encryptor is shared with other signings, which must not reset it in between.
            synchronized (rsaEncryptor) {
                rsaEncryptor.setPublicKey(publicKey);
                signatureData.setDocumentHash(StringUtils.toHex(signedContentDigest));
                signatureData.setHashAlgorithm("SHA-256");
                sigdataValue = rsaEncryptor.encryptRequest(signatureData);
            }
            // Base64.DEFAULT adds line breaks, and the attribute and SignatureData hold these
            // encoded bytes, not the raw ciphertext.
            encryptedSignatureData = Base64.encode(sigdataValue, Base64.DEFAULT);
            if (addSignature) {
                signatureData.setSignature(encryptedSignatureData);
            }
        } catch (IOException | InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | JSONException e) {
            throw e;
        }

        DERSet value = new DERSet(new DEROctetString(encryptedSignatureData));
        ASN1ObjectIdentifier mobbTokenOid = new ASN1ObjectIdentifier("1.3.6.1.4.1.39131.30.2.1");
        Attribute attribute = new Attribute(mobbTokenOid, value);
        return attribute.getEncoded();
    }

    /**
     * Tries BiometricSignature1, 2, and so on until no field of that name exists; when 1 and 2 are
     * taken it returns BiometricSignature3.
     */
    private static String generateFieldName(PDFDoc doc) throws PDFNetException {
        int uniqueIndex = 1;
        String name;
        do {
            name = FIELD_NAME + uniqueIndex;
            uniqueIndex++;
        } while (doc.getField(name) != null);
        return name;
    }

    /**
     * A blank signer name falls back to a fixed name. Each entry of keys is added with spaces in
     * the key turned into underscores, so "Signer Id" becomes "Signer_Id". Values are cast to
     * String, so a non-string value throws and signDocument reports code 2.
     */
    private static void setSignatureDictionary(final DigitalSignatureField field, final String name, PublicKey publicKey, final Map keys) throws PDFNetException {
        Obj sigDict = field.getSDFObj();
        if (!StringUtils.isBlank(name)) {
            sigDict.putText("Name", name);
        } else {
            sigDict.putString("Name", "MobbSign");
        }
        field.setReason("Renrolia biometric signature");
        // createSignature writes the same key as a literal, so both paths store the fingerprint
        // under one name.
        sigDict.putString(KEY_FINGERPRINT, getKeyFingerprint(publicKey));
        sigDict.putString("Device-Brand", Build.BRAND);
        sigDict.putString("Device-Model", Build.MODEL);
        sigDict.putString("Device-OS", describeAndroidVersion(Build.VERSION.SDK_INT, Build.VERSION.RELEASE));

        if (keys != null) {
            Set<String> keyset = keys.keySet();
            for (String key : keyset) {
                sigDict.putText(key.replace(" ", "_"), (String) keys.get(key));
            }
        }
    }

    /**
     * Places the image widget for the server path. The Android Rect's fields go in as left,
     * bottom, right, top, which fill the PDF Rect's x1, y1, x2, y2.
     */
    private static void addSignatureAppearance(PDFDoc doc, int pageNumber, Rect rect, DigitalSignatureField field, String imagePath) throws PDFNetException {
        Page page1 = doc.getPage(pageNumber);
        Image signatureImage = Image.create(doc, imagePath);
        com.soldebex.pdf.Rect pos = new com.soldebex.pdf.Rect(rect.left, rect.bottom, rect.right, rect.top);
        SignatureWidget widget = SignatureWidget.create(doc, pos, field);
        widget.createSignatureAppearance(signatureImage);
        page1.annotPushBack(widget);
    }

    /**
     * Prefix used by generateFieldName; createSignature builds the same names from a literal.
     */
    private static final String FIELD_NAME = "BiometricSignature";

    private static final String KEY_FINGERPRINT = "KeyFingerprint";

    /**
     * Each signing keeps its signature bytes in its own buffer, so concurrent signings do not mix them.
     */
    public static SignatureData signDocument(PDFDoc doc, int pageIndex, PublicKey publicKey, byte[] biometricIS,
                                             String signatureImagePath, Rect signatureRectangle, String filePath,
                                             List tsaServers, int tsaIndex, String cn, Map dn, Map userData, boolean requestTimestamp,
                                             List<DuplicateSignatureImage> duplicatedSignatures, LocationData locationData) throws Exception {

        // Delegates with the parameters in a different order: the image path comes before the
        // biometric bytes, and filePath moves after userData.
        return createSignature(doc, pageIndex, publicKey, signatureImagePath, biometricIS,
                signatureRectangle, tsaServers, tsaIndex, cn, dn, userData, filePath, requestTimestamp, duplicatedSignatures, locationData);
    }


    /**
     * Registers a SignatureHandler built from the encrypted-data inputs, creates a field of type 5
     * with a widget on pageIndex plus any duplicates, fills the dictionary and saves incrementally
     * to filePath. The handler's error code and the callback's bytes are read only after that save
     * has finished.
     */
    private static  SignatureData createSignature(PDFDoc doc, int pageIndex, PublicKey publicKey, String signatureImagePath,
                                      byte[] biometricIS, Rect rectangle, List tsaServers, Integer tsaIndex,
                                      String cn, Map dn, Map userData, String filePath, boolean requestTimestamp, List<DuplicateSignatureImage> duplicatedSignatures, LocationData locationData) throws Exception {
        Field field;
        long handlerId;
        int resultCode;
        Obj sigObj;
        String pdfDate;
        SignatureData signatureData = buildSignatureData(biometricIS, userData, locationData);
        // A one-element array lets the anonymous callback store a value in a local that must stay
        // effectively final.
        final byte[][] signatureBytes = new byte[1][];
        SignatureHandler.SignatureCallback signatureCallback = new SignatureHandler.SignatureCallback() {
            @Override
            public void onSignatureCreated(byte[] bytes) {
                signatureBytes[0] = bytes;
            }
        };

        SignatureHandler signHandler = new SignatureHandler(publicKey, tsaServers, tsaIndex, signatureData, signatureCallback);

        String name;
        int i = 1;
        try {
            handlerId = doc.addSignatureHandler(signHandler);
            do {
                name = "BiometricSignature".concat(String.valueOf(i));
                i++;
            } while (doc.getField(name) != null);

            field = doc.fieldCreate(name, 5);
            addWidget(doc, pageIndex, rectangle, field, signatureImagePath);

            // Duplicates are added before useSignatureHandler, and every widget is attached to
            // this one field, so all of them show the same signature.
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

            // Each dn entry becomes a text entry with spaces in the key replaced by underscores;
            // keys and values are cast to String.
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

            // M takes the date already stored in SignatureData, so the dictionary and
            // SignatureData carry the same time text.
            pdfDate = signatureData.getSignatureDate();
            sigObj.putString("M", pdfDate);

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

        // Codes other than 16 and 13 are not treated as errors here.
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
     * Computes MD5 over the upper-case hex text of the RSA modulus and returns it as 32 lower-case
     * hex characters. Any failure, including a null key or one that is not an RSAPublicKey, yields
     * an empty string instead of an exception.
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
     * Fills a new SignatureData with the current time in PDF date form, the biometric bytes as
     * line-wrapped Base64 text and the user data map; location fields are copied only when
     * locationData is given.
     */
    public static SignatureData buildSignatureData(byte[] biometricIS, Map userData, LocationData locationData) {
        SignatureData signatureData = new SignatureData();

        Calendar calendar = new GregorianCalendar();
        String pdfDate = formatPdfDate(calendar);
        signatureData.setSignatureDate(pdfDate);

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
     * For each entry, pages run from its initial page for getNumPages pages, or to the last page
     * when that count is zero or less, and are capped at the page count. Example: initial page 3,
     * count 4, five pages gives 3 + 4 - 1 = 6, capped to 5, so widgets go on pages 3, 4 and 5. The
     * signature page gets a second widget unless the entry excludes it.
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
                if (i == pageIndex && signImg.isSignaturePageExcluded()) {
                    continue;
                }
                addWidget(doc, i, duplicateRect, field, signatureImagePath);
            }
        }
    }

    /**
     * Adds one widget of field to the page, with an appearance made from the image file. The image
     * is drawn at its pixel size inside a form with a matching BBox, and that form is wrapped in a
     * second form that becomes the appearance. A PDF viewer maps the appearance BBox onto the
     * widget rectangle, so the image is scaled to fit it.
     */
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
        // Only two terms are non-zero: 4 + (1 << 7) = 132 goes into F.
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
        // The outer form only draws the inner one, and this wrapper is what becomes the widget
        // appearance.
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
     * Builds "D:" plus the current local time as yyyyMMddHHmmssZ, then quotes the last two offset
     * digits, so an offset "+0130" ends up as "+01'30'".
     */
    private static String formatPdfDate(Calendar calendar) {
        StringBuffer pdfDate = new StringBuffer("D:");
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmssZ");
        pdfDate.append(simpleDate.format(new java.util.Date()));
        String rep = "'" + pdfDate.substring(pdfDate.length() - 2, pdfDate.length()) + "'";
        pdfDate = pdfDate.replace(pdfDate.length() - 2, pdfDate.length(), rep);
        return pdfDate.toString();
    }

    /**
     * Prefixes the release with "Android " and appends a name for the listed SDK levels; any other
     * level returns just "Android " plus the release. Example: LOLLIPOP_MR1 with release "X" gives
     * "Android X Lollipop".
     */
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

            case Build.VERSION_CODES.CUR_DEVELOPMENT:
                s += " Cupcake";
                break;

            case Build.VERSION_CODES.TIRAMISU:
                s += " 13 (Tiramisu)";
        }
        return s;
    }

}
