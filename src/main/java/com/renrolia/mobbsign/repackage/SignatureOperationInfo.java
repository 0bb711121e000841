/*
 * A mutable bag of values about one signature operation: start and end times, the signer name,
 * title, description, mode, image URL, note, secret, date, status, message, reason, token, page
 * count and index, code, hash, a finished flag, raw header and extra maps, a label, and a list of
 * SignatureMetadata items. Every member is a plain getter or setter with no checks, so object
 * fields are null, numbers are 0 and finished is false until they are set. No method combines or
 * derives values, so any consistency between fields, such as page index against page count or end
 * time against start time, is up to the callers.
 */
package com.renrolia.mobbsign.repackage;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SignatureOperationInfo {
    private long startTime;
    private long endTime;
    private String signerName;
    private String title;
    private String description;
    private String mode;
    private String imageUrl;
    private String note;

    /**
     * The secret is held as an ordinary String and handed back unchanged by getSecret.
     */
    private String secret;
    private Date date;
    /**
     * This class gives status codes no meaning; callers decide what each value stands for.
     */
    private int status;
    private String message;
    private String reason;
    private String token;

    private int numPages;
    /**
     * No check ties pageIndex to numPages, so any int is accepted, including negative values and
     * values past the last page.
     */
    private int pageIndex;

    private String code;
    private String hash;

    /**
     * Stays false until setFinished(true) is called; nothing in this class sets it on its own.
     */
    private boolean finished;


    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public int getStatus() {
        return status;
    }


    public String getCode() {
        return code;
    }


    /**
     * Returns the stored Date reference itself, so changes made through it also alter this
     * object's date.
     */
    public Date getDate() {
        return date;
    }

    public Map getExtras() {
        return extras;
    }

    public Map getHeaders() {
        return headers;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getLabel() {
        return label;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getReason() {
        return reason;
    }

    public String getHash() {
        return hash;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Returns the stored list itself, so callers that add or remove items change this object's
     * list.
     */
    public List<SignatureMetadata> getItems() {
        return items;
    }

    /**
     * Raw Map types: element types are not checked when headers or extras are set or read.
     */
    private Map headers;

    private Map extras;

    /**
     * Holds the exact list passed to setItems, so the caller and this object share it.
     */
    private List<SignatureMetadata> items;

    private String label;

    public void setItems(List<SignatureMetadata> items) {
        this.items = items;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getToken() {
        return token;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }

    public int getNumPages() {
        return numPages;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMessage() {
        return message;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMode() {
        return mode;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isFinished() {
        return finished;
    }

    public String getDescription() {
        return description;
    }

    public String getNote() {
        return note;
    }

    public String getSecret() {
        return secret;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setNumPages(int numPages) {
        this.numPages = numPages;
    }

    public String getSignerName() {
        return signerName;
    }
}
