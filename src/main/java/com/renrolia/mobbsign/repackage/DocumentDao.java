/*
 * Declares document persistence: lookup by uuid with its signatures, full and basic listings, and
 * insert, update and delete of DocumentRoom rows.
 */
package com.renrolia.mobbsign.repackage;

import com.renrolia.mobbsign.data.room.model.DocumentRoom;

import java.util.List;

public interface DocumentDao {

    DocumentSignatures findByUuid(String uuid);

    List findAll();

    void update(DocumentRoom documentRoom);

    List findAllBasic();

    void delete(DocumentRoom documentRoom);

    long insert(DocumentRoom documentRoom);

}
