/*
 * Plain mutable holder for one document's id, name, date, checksum and file path. Each field has a
 * getter and setter that read or overwrite it directly, with no validation and no derived values.
 */
package com.renrolia.mobbsign.data.room.model;

import java.util.Date;

public class DocumentRoom {

    /**
     * Stays 0 until setDocumentId runs, so an unset id cannot be told apart from an id of 0.
     */
    private long documentId;

    /**
     * Name of the document
     */
    private String name;

    /**
     * Date of the document
     */
    private Date date;

    /**
     * Checksum of the document file
     */
    private String checksum;

    /**
     * Path to the document file
     */
    private String path;

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public long getDocumentId() {
        return this.documentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored Date instance itself, so changing it through the returned reference
     * changes this object's date too.
     */
    public Date getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getChecksum() {
        return this.checksum;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDate(Date date) { this.date = date; }
}
