package com.renrolia.mobblicense;

import com.renrolia.mobbsign.repackage.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * A license file issued by the license server: "name=value" feature lines, then one last line
 * with the Base64 SHA256withRSA signature of all the lines before it, made with the server's key.
 * Features are only set once that signature has been verified.
 */
public abstract class AbstractRSALicense {

    /**
     * Filled only from content whose signature has been verified.
     */
    private final Properties features = new Properties();
    private Date expiryDate;

    /**
     * Never null: a feature the license does not have gives "".
     */
    public String getFeature(String name) {
        return features.getProperty(name, "");
    }

    /**
     * The day the license expires (feature "expiry-date", yyyy-MM-dd); null until loaded.
     */
    public Date getExpiryDate() {
        return expiryDate;
    }

    protected abstract byte[] decodeBase64(String value);

    /**
     * Reads an RSA public key in PEM ("-----BEGIN PUBLIC KEY-----") form.
     */
    PublicKey readPublicKey(InputStream keyStream) throws LicenseException {
        try {
            // Drops every "-----...-----" armor line and all whitespace, leaving only the Base64
            // body of the key.
            String pem = new String(readAll(keyStream), StandardCharsets.US_ASCII)
                    .replaceAll("-----[^-]*-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeBase64(pem)));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException ex) {
            throw new LicenseException("Invalid license. The public key can not be read", ex);
        }
    }

    /**
     * Verifies the signature of the license file with the key, then reads its features.
     */
    void load(InputStream licenseStream, PublicKey key) throws LicenseException {
        try {
            // The trim drops the trailing newline, so the last line is the signature and not an
            // empty string.
            String text = new String(readAll(licenseStream), StandardCharsets.UTF_8).trim();
            // For "a=1\nb=2\nSIG" the content is "a=1\nb=2\n" and the signature is "SIG". With no
            // newline this is 0, and the file is rejected.
            int signatureLine = text.lastIndexOf('\n') + 1;
            String content = text.substring(0, signatureLine);
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(key);
            // The signed bytes include the newline that ends the last feature line.
            verifier.update(content.getBytes(StandardCharsets.UTF_8));
            if (signatureLine == 0 || !verifier.verify(decodeBase64(text.substring(signatureLine)))) {
                throw new LicenseException("Invalid license. The license file signature is not valid");
            }
            // A failed load leaves the features and expiryDate from any earlier load unchanged.
            features.load(new StringReader(content));
            // A missing expiry-date gives "", which fails with a ParseException after the features
            // are already set.
            expiryDate = new SimpleDateFormat("yyyy-MM-dd").parse(getFeature("expiry-date"));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException | ParseException ex) {
            throw new LicenseException("Invalid license. The license file can not be read", ex);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Holds the whole stream in memory before it is decoded.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        NetworkUtils.copyStream(in, out);
        return out.toByteArray();
    }
}
