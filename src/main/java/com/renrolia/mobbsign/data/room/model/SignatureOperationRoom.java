/*
 * Mutable record of one signature operation: identifiers, status and result codes, document
 * metadata, display texts and two untyped maps. Each field is reached only through its own getter
 * and setter pair, with no checks and no derived values. Every setter simply overwrites its field,
 * so the object holds whatever was set last. Nothing here keeps status, resultCode and
 * errorMessage consistent with each other. Primitive fields start at 0 or false until set, and
 * object fields start null.
 */
package com.renrolia.mobbsign.data.room.model;

import java.util.Date;
import java.util.Map;

public class SignatureOperationRoom {

    /**
     * Zero until setOperationId runs; this class never assigns or checks it, so an unset id reads
     * the same as 0.
     */
    private long operationId;

    /**
     * A raw long with no unit enforced here, unlike expiryDate, which is a Date; callers must
     * agree on what the number counts.
     */
    private long timestamp;

    /**
     * Time limit for the signature process.
     */
    private Date expiryDate;

    /**
     * This class gives no meaning to any status value and accepts any int, including negatives.
     */
    private int status;

    private int resultCode;

    /**
     * Details of the error, if any
     */
    private String errorMessage;

    private String hashAlgorithm;

    /**
     * Fingerprint of the signed document.
     */
    private String fingerprint;


    /**
     * Mime type of the document.
     */
    private String mimeType;

    /**
     * Held as a String; its encoding and size are not checked here.
     */
    private String signatureImage;

    private String token;

    /**
     * Identifier of the signature operation session.
     */
    private String sessionId;

    /**
     * List of custom attributes included during operation creation.
     */
    private Map attributes;

    /**
     * Callback URL of the signature operation
     */
    private String callbackUrl;

    private String signerName;

    /**
     * Document page count
     */
    private int pageCount;

    /**
     * Defaults to false and is read through getLocked, not an is-prefixed getter.
     */
    private boolean locked;

    /**
     * Like attributes, this is a raw Map, so entries come back as Object and callers must cast
     * them.
     */
    private Map options;

    private String language;

    private String returnUrl;

    private String description;

    private String title;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOperationId(long operationId) {
        this.operationId = operationId;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the stored map reference, so changes made by the caller show up in this object.
     */
    public Map getAttributes() {
        return attributes;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getOperationId() {
        return operationId;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getStatus() {
        return this.status;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public String getToken() {
        return this.token;
    }

    public int getPageCount() {
        return pageCount;
    }

    public Map getOptions() {
        return options;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getFingerprint() {
        return this.fingerprint;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    /**
     * Returns the same Date instance that was set, not a copy.
     */
    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getSignerName() {
        return signerName;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getLanguage() {
        return language;
    }

    public String getDescription() {
        return description;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    /**
     * Keeps the caller's map reference, so later changes to that map are visible through
     * getAttributes; a null simply clears the field.
     */
    public void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setSignatureImage(String signatureImage) {
        this.signatureImage = signatureImage;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setOptions(Map options) {
        this.options = options;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Stores the given Date reference, so changing that Date afterwards moves the expiry seen by
     * getExpiryDate.
     */
    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }
}
