/*
 * Pairs one SignatureOperationRoom with a list of SignaturePositionRoom entries in two public
 * fields, both null until assigned.
 */
package com.renrolia.mobbsign.repackage;

import com.renrolia.mobbsign.data.room.model.SignatureOperationRoom;
import com.renrolia.mobbsign.data.room.model.SignaturePositionRoom;

import java.util.List;

public class OperationWithPositions {

    public SignatureOperationRoom operation;

    public List<SignaturePositionRoom> positions;

}
