/*
 * Copies a document's uuid, numeric id as text, title, last-modified time and signature count into
 * a flat object whose toString prints them.
 */
package com.renrolia.mobbsign.repackage;

import java.util.Date;

public class InternalDocument {
    private String  id;
    private String  documentId;
    private String  title;
    private Date lastModified;
    private int     signatureCount;

    @Override
    public String toString() {
        return "InternalDocument{" +
                "id='" + id + '\'' +
                ", documentId='" + documentId + '\'' +
                ", title='" + title + '\'' +
                ", tsLastMod=" + lastModified +
                ", signaturesAcquired=" + signatureCount +
                '}';
    }

    public InternalDocument(Document doc) {
        this.id             = doc.getUuid();
        this.documentId     = String.valueOf(doc.getId());
        this.title          = doc.getTitle();
        this.lastModified   = doc.getTsLastMod();
        // A null operation list counts as 0 signatures rather than failing.
        this.signatureCount = (doc.getSignatureOperations() == null) ? 0 : doc.getSignatureOperations().size();
    }
}
