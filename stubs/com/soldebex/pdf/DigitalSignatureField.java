/*
 * Stand-in for the PDF SDK's DigitalSignatureField: a signature field signed with a CMS signature
 * made by the caller (PAdES custom signing). The document work is done by Apache PDFBox and
 * BouncyCastle: the signature dictionary reserves /Contents, the next save of the PDFDoc fixes the
 * byte ranges (external signing), and PDFDoc.saveCustomSignature writes the CMS into /Contents.
 */
package com.soldebex.pdf;

import com.soldebex.common.PDFNetException;
import com.soldebex.crypto.DigestAlgorithm;
import com.soldebex.crypto.X509Certificate;
import com.soldebex.sdf.Obj;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DigitalSignatureField {

    public enum SubFilterType {
        e_adbe_pkcs7_detached("adbe.pkcs7.detached");

        private final String pdfName;

        SubFilterType(String pdfName) {
            this.pdfName = pdfName;
        }
    }

    private final PDFDoc doc;
    private final PDSignatureField pdField;
    private PDSignature signature;
    // Set by the save that prepared the signature: the document waiting for its CMS, and the signed bytes.
    private ExternalSigningSupport externalSigning;
    private ByteArrayOutputStream signedDocument;
    private byte[] signedContent;

    DigitalSignatureField(PDFDoc doc, PDSignatureField pdField) {
        this.doc = doc;
        this.pdField = pdField;
    }

    public PDSignatureField getPDField() {
        return pdField;
    }

    /**
     * DER of one CMS attribute, signingCertificateV2 (ESS, as PAdES requires), for the certificate.
     */
    public static byte[] generateESSSigningCertPAdESAttribute(X509Certificate cert, DigestAlgorithm algorithm) throws PDFNetException {
        try {
            X509CertificateHolder holder = cert.getCertificateHolder();
            byte[] certHash = DigestAlgorithm.calculateDigest(algorithm, holder.getEncoded());
            ESSCertIDv2 certId = new ESSCertIDv2(certHash,
                    new IssuerSerial(new GeneralNames(new GeneralName(holder.getIssuer())), holder.getSerialNumber()));
            return new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                    new DERSet(new SigningCertificateV2(certId))).getEncoded(ASN1Encoding.DER);
        } catch (IOException e) {
            throw new PDFNetException(e);
        }
    }

    /**
     * DER SET OF the signed attributes: content type (data), message digest, then every attribute in
     * customAttributes (DER attributes one after the other).
     */
    public static byte[] generateCMSSignedAttributes(byte[] contentDigest, byte[] customAttributes) throws PDFNetException {
        try (ASN1InputStream in = new ASN1InputStream(customAttributes)) {
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            attributes.add(new Attribute(CMSAttributes.contentType, new DERSet(CMSObjectIdentifiers.data)));
            attributes.add(new Attribute(CMSAttributes.messageDigest, new DERSet(new DEROctetString(contentDigest))));
            for (ASN1Encodable o = in.readObject(); o != null; o = in.readObject()) {
                attributes.add(Attribute.getInstance(o));
            }
            return new DERSet(attributes).getEncoded(ASN1Encoding.DER);
        } catch (IOException | IllegalArgumentException e) {
            throw new PDFNetException(e);
        }
    }

    /**
     * Gives the field its signature dictionary (/V) and makes the next save of the document reserve
     * contentsSize bytes of /Contents for the CMS signature.
     */
    public void createSigDictForCustomSigning(String filter, SubFilterType subFilter, int contentsSize) throws PDFNetException {
        signature = new PDSignature();
        signature.setFilter(COSName.getPDFName(filter));
        signature.setSubFilter(COSName.getPDFName(subFilter.pdfName));
        pdField.getCOSObject().setItem(COSName.V, signature);
        doc.signCustom(this, signature, contentsSize);
    }

    public void setSigDictTimeOfSigning(Date time) throws PDFNetException {
        sigDict().setSignDate(time.calendar);
    }

    public void setReason(String reason) throws PDFNetException {
        sigDict().setReason(reason);
    }

    /**
     * The signature dictionary (or, before it exists, the field dictionary).
     */
    public Obj getSDFObj() throws PDFNetException {
        return new Obj(signature != null ? signature.getCOSObject() : pdField.getCOSObject());
    }

    /**
     * Digest of the signed byte ranges of the document, as written by the last save.
     */
    public byte[] calculateDigest(DigestAlgorithm algorithm) throws PDFNetException {
        if (signedContent == null) {
            throw new PDFNetException("The document has not been saved with this signature yet");
        }
        return DigestAlgorithm.calculateDigest(algorithm, signedContent);
    }

    /**
     * Nothing to free: the field lives on the Java heap.
     */
    public void destroy() throws PDFNetException {
    }

    private PDSignature sigDict() throws PDFNetException {
        if (signature == null) {
            throw new PDFNetException("The field has no signature dictionary yet");
        }
        return signature;
    }

    void prepared(ExternalSigningSupport externalSigning, ByteArrayOutputStream signedDocument, byte[] signedContent) {
        this.externalSigning = externalSigning;
        this.signedDocument = signedDocument;
        this.signedContent = signedContent;
    }

    /**
     * Writes cms into the reserved /Contents and returns the whole signed document.
     */
    byte[] sign(byte[] cms) throws IOException, PDFNetException {
        if (externalSigning == null) {
            throw new PDFNetException("The document has not been saved with this signature yet");
        }
        externalSigning.setSignature(cms);
        externalSigning = null;
        return signedDocument.toByteArray();
    }
}
