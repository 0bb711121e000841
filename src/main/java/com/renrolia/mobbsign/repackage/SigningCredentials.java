/*
 * Holds the certificate text and session id returned by the signing server; PdfSigner decodes the
 * certificate from Base64 and passes the session id to requestSignature.
 */
package com.renrolia.mobbsign.repackage;

public class SigningCredentials {
    private String certificate;
    private String sessionId;

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(final String certificate) {
        this.certificate = certificate;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }
}
