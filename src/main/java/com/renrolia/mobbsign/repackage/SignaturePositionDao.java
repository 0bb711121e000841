/*
 * A contract for inserting one SignaturePositionRoom and getting back a long id.
 */
package com.renrolia.mobbsign.repackage;

import com.renrolia.mobbsign.data.room.model.SignaturePositionRoom;

public interface SignaturePositionDao {

    long insertAndReturnId(SignaturePositionRoom signature);

}
