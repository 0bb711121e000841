package com.renrolia.mobbsign.data.room;

import androidx.room.RoomDatabase;

import com.renrolia.mobbsign.repackage.DocumentDao;
import com.renrolia.mobbsign.repackage.SignatureOperationDao;
import com.renrolia.mobbsign.repackage.SignaturePositionDao;

/**
 * Room database of the internally stored documents; Room.databaseBuilder loads its
 * MobbSignDatabase_Impl by name.
 */
public abstract class MobbSignDatabase extends RoomDatabase {

    /**
     * MobbSignDatabase_Impl builds a new DAO on every call, so callers need not keep one.
     */
    public abstract DocumentDao documentDao();

    public abstract SignatureOperationDao signatureOperationDao();

    public abstract SignaturePositionDao signaturePositionDao();

}
