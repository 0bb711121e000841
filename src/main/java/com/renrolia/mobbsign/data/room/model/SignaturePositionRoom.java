package com.renrolia.mobbsign.data.room.model;

import java.util.Date;

/**
 * Placement of one signature on one document page. It is linked to both an operation and a
 * document only through the two id fields.
 */
public class SignaturePositionRoom {

    /**
     * Page number of the signature.
     */
    private int pageNumber;

    /**
     * Left position of the signature.
     */
    private int left;

    /**
     * Top position of the signature.
     */
    private int top;

    /**
     * Width of the signature.
     */
    private int width;

    /**
     * Height of the signature.
     */
    private int height;

    /**
     * Document page rotation in degrees
     */
    private int rotation;

    /**
     * Operation ID to identify this position with a signature operation
     */
    private long operationId;

    /**
     * Document ID to identify this position with a document
     */
    private long documentId;

    /**
     * Null until setSignedDate is called. Nothing in this class sets it, so the date comes from
     * the caller.
     */
    private Date signedDate;

    public void setOperationId(long operationId) {
        this.operationId = operationId;
    }

    public long getOperationId() {
        return operationId;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getLeft() {
        return left;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public long getDocumentId() {
        return documentId;
    }

    public int getWidth() {
        return width;
    }

    public Date getSignedDate() {
        return signedDate;
    }

    public int getRotation() {
        return rotation;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getTop() {
        return top;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setSignedDate(Date signedDate) {
        this.signedDate = signedDate;
    }
}
