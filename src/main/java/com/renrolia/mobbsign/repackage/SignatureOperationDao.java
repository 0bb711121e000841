/*
 * A data access contract for SignatureOperationRoom records: look one up by id, update it, insert
 * it and get back a long id, and list the positions for an id.
 */
package com.renrolia.mobbsign.repackage;

import com.renrolia.mobbsign.data.room.model.SignatureOperationRoom;

import java.util.List;

public interface SignatureOperationDao {

    SignatureOperationRoom findById(long id);

    void update(SignatureOperationRoom signatureOperation);

    long insertAndReturnId(SignatureOperationRoom signatureOperation);

    /**
     * The raw List return type means the compiler checks no element type for the positions.
     */
    List findPositions(long id);

}
