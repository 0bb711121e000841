package com.renrolia.mobbsign.repackage;

import com.renrolia.mobbsign.data.room.model.DocumentRoom;
import com.renrolia.mobbsign.data.room.model.SignatureOperationRoom;

import java.util.List;

/**
 * Plain holder of a document row and its signature operation rows.
 */
public class DocumentSignatures {
    public List<SignatureOperationRoom> signatures;
    public DocumentRoom document;
}
