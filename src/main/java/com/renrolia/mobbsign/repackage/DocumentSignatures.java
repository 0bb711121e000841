package com.renrolia.mobbsign.repackage;

import com.renrolia.mobbsign.data.room.model.DocumentRoom;

import java.util.List;

/**
 * Plain holder with raw-typed signatures list.
 */
public class DocumentSignatures {
    public List           signatures;
    public DocumentRoom document;
}
