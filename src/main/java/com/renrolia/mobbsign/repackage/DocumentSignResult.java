/*
 * Holds the outcome of one document signing in plain mutable fields with getters and setters. No
 * setter checks its input, so resultCode stays 0 and every object field stays null until it is
 * set.
 */
package com.renrolia.mobbsign.repackage;

/**
 * Container for a signing's result code, error message, document and signature bytes, captured
 * signature and configuration; arrays are stored and returned by reference.
 */
public class DocumentSignResult {

    /**
     * This class gives no code a meaning; callers decide what 0 and other values stand for.
     */
    private int resultCode;
    private SignatureResult signatureResult;

    private byte[] documentBytes;
    private byte[] signatureBytes;
    private String errorMessage;
    /**
     * The Document given to setConfig is kept as the same reference, and getConfig returns that
     * reference.
     */
    private Document config;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public byte[] getDocumentBytes() {
        return documentBytes;
    }

    public byte[] getSignatureBytes() {
        return signatureBytes;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public SignatureResult getSignatureResult() {
        return signatureResult;
    }

    public void setSignatureResult(SignatureResult signatureResult) {
        this.signatureResult = signatureResult;
    }

    public void setSignatureBytes(byte[] signatureBytes) {
        this.signatureBytes = signatureBytes;
    }

    public void setDocumentBytes(byte[] documentBytes) {
        this.documentBytes = documentBytes;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Document getConfig() {
        return config;
    }

    public void setConfig(Document config) {
        this.config = config;
    }

}
