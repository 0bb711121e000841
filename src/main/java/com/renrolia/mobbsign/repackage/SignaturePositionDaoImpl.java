/*
 * Implements SignaturePositionDao over a RoomDatabase. The constructor builds an
 * EntityInsertionAdapter that holds the INSERT OR REPLACE statement and binds a
 * SignaturePositionRoom's getters to its nine placeholders. insertAndReturnId runs that adapter
 * inside a transaction on the same database.
 */
package com.renrolia.mobbsign.repackage;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renrolia.mobbsign.data.room.model.SignaturePositionRoom;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SignaturePositionDaoImpl implements SignaturePositionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSignaturePositionRoom;

  public SignaturePositionDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSignaturePositionRoom = new EntityInsertionAdapter<SignaturePositionRoom>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE replaces a row that conflicts on a unique or primary key. nullif(?, 0)
        // stores a bound 0 in the first column as NULL.
        return "INSERT OR REPLACE INTO `signature_position` (`id`,`signature_operation_id`,`initial_page`,`num_pages`,`left`,`top`,`right`,`bottom`,`ts_last_mod`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SignaturePositionRoom value) {
        // Each getter is bound to the placeholder at the same position in the column list, so
        // changing the order of the columns or of these calls moves values into different columns.
        stmt.bindLong(1, value.getOperationId());
        stmt.bindLong(2, value.getDocumentId());
        stmt.bindLong(3, value.getPageNumber());
        stmt.bindLong(4, value.getLeft());
        stmt.bindLong(5, value.getTop());
        stmt.bindLong(6, value.getWidth());
        stmt.bindLong(7, value.getHeight());
        stmt.bindLong(8, value.getRotation());
        final Long _tmp;
        // The ninth placeholder takes the timestamp DateConverter produces from the signed date,
        // or NULL when that conversion returns null.
        _tmp = DateConverter.toTimestamp(value.getSignedDate());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp);
        }
      }
    };
  }

  @Override
  public long insertAndReturnId(SignaturePositionRoom signature) {
    // The insert runs in its own transaction: setTransactionSuccessful is reached only if the
    // adapter returns, and endTransaction in finally commits in that case or rolls back if the
    // insert threw.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfSignaturePositionRoom.insertAndReturnId(signature);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns an empty list, so this DAO declares no required type converters.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }
}
