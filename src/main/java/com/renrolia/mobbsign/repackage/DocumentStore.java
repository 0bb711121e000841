/*
 * Storage contract for Document records: open with a Context first, then save, update, delete,
 * list or find them, then close.
 */
package com.renrolia.mobbsign.repackage;

import android.content.Context;

import java.util.List;

public interface DocumentStore {

    void open(Context context);
    void save(Document document);
    void update(Document document);
    void close();
    void delete(Document document);
    List listDocuments(boolean withOperations,boolean withPositions);
    Document findDocument(String documentId, boolean withOperations, boolean withPositions);
}
