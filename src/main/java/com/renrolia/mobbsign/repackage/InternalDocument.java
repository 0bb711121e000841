package com.renrolia.mobbsign.repackage;

import java.util.Date;

/**
 * Snapshot of a Document for logging; toString uses the labels tsLastMod and signaturesAcquired.
 */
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
        this.id             = doc.getId();
        this.documentId     = doc.getDocumentId();
        this.title          = doc.getTitle();
        this.lastModified   = doc.getLastModified();
        // A null signature list counts as zero.
        this.signatureCount = (doc.getSignatures() == null) ? 0 : doc.getSignatures().size();
    }
}
