/*
 * Holds one document's id, external id, uuid, title, last-modified time and a raw list of its
 * signature operations as a plain bean. The newest operation is taken to be the list's last
 * element, and getFileInfo wraps that operation's image URL in a FileInfo, so the order of the
 * list passed to setSignatureOperations decides which file is reported.
 */
package com.renrolia.mobbsign.repackage;

import java.util.Date;
import java.util.List;

public class Document {

    private long id;

    private String externalId;

    private String uuid;

    private String title;

    private Date tsLastMod;

    /**
     * Raw list: getLastSignatureOperation casts its last element to SignatureOperationInfo, so
     * that element must be one or a ClassCastException follows.
     */
    private List signatureOperations;

    public void setId(long id) {
        this.id = id;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getId() {
        return id;
    }

    public List getSignatureOperations() {
        return signatureOperations;
    }

    public String getTitle() {
        return title;
    }

    public Date getTsLastMod() {
        return tsLastMod;
    }

    public String getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return "Document{" +
                "id=" + id +
                ", externalId='" + externalId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", title='" + title + '\'' +
                ", tsLastMod=" + tsLastMod +
                ", signatureOperations=" + signatureOperations +
                '}';
    }

    public String getExternalId() {
        return externalId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SignatureOperationInfo getLastSignatureOperation() {
        SignatureOperationInfo lastSignatureOperation = null;

        // A null or empty list gives null rather than an exception.
        if (this.signatureOperations != null && !this.signatureOperations.isEmpty()) {
            lastSignatureOperation = (SignatureOperationInfo) this.signatureOperations.get(this.signatureOperations.size() - 1);
        }

        return lastSignatureOperation;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setTsLastMod(Date tsLastMod) {
        this.tsLastMod = tsLastMod;
    }

    public void setSignatureOperations(List signatureOperations) {
        this.signatureOperations = signatureOperations;
    }

    /**
     * The document's current file: the signed output of its last signature operation.
     */
    public FileInfo getFileInfo() {
        // Needs at least one signature operation: with none, getLastSignatureOperation returns
        // null and this line throws NullPointerException.
        return new FileInfo(getLastSignatureOperation().getImageUrl());
    }

    public static class FileInfo {

        private final String path;

        FileInfo(String path) {
            this.path = path;
        }

        /**
         * Returns the stored path string as given; no stream is opened.
         */
        public String openStream() {
            return path;
        }
    }
}
