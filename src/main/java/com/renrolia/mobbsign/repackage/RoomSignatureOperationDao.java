/*
 * Stores and loads signature operation rows in the `signature_operation` table through Room, and
 * attaches their `signature_position` child rows on one read path. Inserts and updates go through
 * two adapters built in the constructor. Both bind the same 22 entity getters to the table columns
 * in a fixed order: map getters are turned into strings by the shared MapCodec, the locked flag
 * into 0 or 1, and the expiry Date into epoch milliseconds by DateConverter. findById turns a
 * single row back into an entity using the same column-to-setter pairing. findPositions does the
 * same for every row of a document, then fills a LongSparseArray of position lists keyed by
 * operation id through the private batched fetch helper. Every public query or write first asserts
 * it is not inside a suspending transaction, and the multi-query path runs inside one transaction.
 */
package com.renrolia.mobbsign.repackage;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renrolia.mobbsign.data.room.model.SignatureOperationRoom;
import com.renrolia.mobbsign.data.room.model.SignaturePositionRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public final class RoomSignatureOperationDao implements SignatureOperationDao {
  /**
   * Database that owns every statement, cursor and transaction used here; all reads and writes of
   * this DAO go through it.
   */
  private final RoomDatabase __db;

  /**
   * Adapter that caches and reuses the compiled INSERT statement built from createQuery and filled
   * by bind.
   */
  private final EntityInsertionAdapter<SignatureOperationRoom> __insertionAdapterOfSignatureOperationRoom;

  /**
   * Adapter that caches the compiled UPDATE statement; its bind adds the id a second time for the
   * WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<SignatureOperationRoom> __updateAdapterOfSignatureOperationRoom;

  /**
   * One codec instance shared by both bind methods and both read paths, so map columns are encoded
   * and decoded the same way everywhere.
   */
  private final MapCodec __mapCodec = new MapCodec();

  /**
   * Builds both adapters against the given database; the statements are only compiled when an
   * adapter is first used.
   */
  public RoomSignatureOperationDao(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSignatureOperationRoom = new EntityInsertionAdapter<SignatureOperationRoom>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh rowid:
        // getOperationId() 0 inserts a new row, while 7 replaces any existing row with id 7
        // because of OR REPLACE.
        return "INSERT OR REPLACE INTO `signature_operation` (`id`,`order`,`uuid`,`signature_type`,`signer_name`,`document_id`,`status`,`original_doc_path`,`signed_doc_path`,`signature_image_path`,`custom_fields`,`add_timestamp`,`signature_date`,`biometric_data_b64`,`signed_custom_fields`,`latitude`,`longitude`,`accuracy`,`country`,`country_code`,`locality`,`ts_last_mod`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter indexes 1 to 22 must follow the column list in createQuery exactly; inserting a
      // binding shifts every later column.
      @Override
      public void bind(SupportSQLiteStatement stmt, SignatureOperationRoom value) {
        // Index 1 feeds the nullif guard in the query, so a 0 here never becomes a stored id.
        stmt.bindLong(1, value.getOperationId());
        // Index 2 is the `order` column, and it is filled from getStatus(); findById and
        // findPositions read `order` back through setStatus, so both sides stay paired.
        stmt.bindLong(2, value.getStatus());
        if (value.getSignerName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSignerName());
        }
        // Index 4 (`signature_type`) takes getPageCount() and index 6 (`document_id`) takes
        // getTimestamp(); findPositions filters on `document_id`, so that getter decides which
        // document a row belongs to.
        stmt.bindLong(4, value.getPageCount());
        if (value.getFingerprint() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFingerprint());
        }
        stmt.bindLong(6, value.getTimestamp());
        stmt.bindLong(7, value.getResultCode());
        if (value.getErrorMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getErrorMessage());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMimeType());
        }
        if (value.getToken() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getToken());
        }
        // The attributes map goes through the codec into `custom_fields`; a null result is stored
        // as SQL NULL instead of a string.
        final String _tmp = __mapCodec.encodeMap(value.getAttributes());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        // SQLite has no boolean type, so the locked flag is stored in `add_timestamp` as 1 for
        // true and 0 for false; the read paths treat any nonzero value as true.
        final int _tmp_1 = value.getLocked() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        if (value.getCallbackUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCallbackUrl());
        }
        if (value.getHashAlgorithm() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getHashAlgorithm());
        }
        final String _tmp_2 = __mapCodec.encodeMap(value.getOptions());
        if (_tmp_2 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_2);
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLanguage());
        }
        if (value.getReturnUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getReturnUrl());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSessionId());
        }
        if (value.getSignatureImage() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSignatureImage());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDescription());
        }
        // A null expiry date yields a null Long and is stored as NULL in `ts_last_mod`; otherwise
        // the epoch milliseconds are bound.
        final Long _tmp_3 = DateConverter.toTimestamp(value.getExpiryDate());
        if (_tmp_3 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, _tmp_3);
        }
      }
    };
    // The update adapter mirrors the insert binding for parameters 1 to 22, so a column change
    // must be made in both bind methods and in both read paths.
    this.__updateAdapterOfSignatureOperationRoom = new EntityDeletionOrUpdateAdapter<SignatureOperationRoom>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and abandon the statement; a row whose id
        // matches nothing is simply left unchanged.
        return "UPDATE OR ABORT `signature_operation` SET `id` = ?,`order` = ?,`uuid` = ?,`signature_type` = ?,`signer_name` = ?,`document_id` = ?,`status` = ?,`original_doc_path` = ?,`signed_doc_path` = ?,`signature_image_path` = ?,`custom_fields` = ?,`add_timestamp` = ?,`signature_date` = ?,`biometric_data_b64` = ?,`signed_custom_fields` = ?,`latitude` = ?,`longitude` = ?,`accuracy` = ?,`country` = ?,`country_code` = ?,`locality` = ?,`ts_last_mod` = ? WHERE `id` = ?";
      }

      // Same binding order as the insert adapter, plus a 23rd parameter for the WHERE clause.
      @Override
      public void bind(SupportSQLiteStatement stmt, SignatureOperationRoom value) {
        stmt.bindLong(1, value.getOperationId());
        stmt.bindLong(2, value.getStatus());
        if (value.getSignerName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSignerName());
        }
        stmt.bindLong(4, value.getPageCount());
        if (value.getFingerprint() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFingerprint());
        }
        stmt.bindLong(6, value.getTimestamp());
        stmt.bindLong(7, value.getResultCode());
        if (value.getErrorMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getErrorMessage());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMimeType());
        }
        if (value.getToken() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getToken());
        }
        final String _tmp = __mapCodec.encodeMap(value.getAttributes());
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp);
        }
        final int _tmp_1 = value.getLocked() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        if (value.getCallbackUrl() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCallbackUrl());
        }
        if (value.getHashAlgorithm() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getHashAlgorithm());
        }
        final String _tmp_2 = __mapCodec.encodeMap(value.getOptions());
        if (_tmp_2 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_2);
        }
        if (value.getLanguage() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLanguage());
        }
        if (value.getReturnUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getReturnUrl());
        }
        if (value.getSessionId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSessionId());
        }
        if (value.getSignatureImage() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getSignatureImage());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDescription());
        }
        final Long _tmp_3 = DateConverter.toTimestamp(value.getExpiryDate());
        if (_tmp_3 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, _tmp_3);
        }
        // Parameter 23 selects the row by the same id that parameter 1 writes back, so the key is
        // rewritten with its own value.
        stmt.bindLong(23, value.getOperationId());
      }
    };
  }

  /**
   * Inserts one entity and returns the rowid that SQLite reports for the written row.
   */
  @Override
  public long insertAndReturnId(final SignatureOperationRoom room) {
    // Room rejects this blocking call when it runs inside a coroutine-held transaction, where it
    // could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the entity, executes the cached statement and returns the rowid from
      // SQLite.
      final long _result = __insertionAdapterOfSignatureOperationRoom.insertAndReturnId(room);
      // Marking success before leaving lets endTransaction commit; if the insert throws, this line
      // is skipped and the finally block rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the row whose id equals the entity's operation id with all 22 bound values.
   */
  @Override
  public void update(final SignatureOperationRoom room) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds and runs the UPDATE; the affected-row count it produces is not used, so a
      // missing row is not reported to the caller.
      __updateAdapterOfSignatureOperationRoom.handle(room);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns one item per operation of the document, ordered by `order` ascending, each paired with
   * its position rows; a document with no operations gives an empty list.
   */
  @Override
  public List<OperationWithPositions> findPositions(final long docId) {
    final String _sql = "SELECT * FROM signature_operation WHERE document_id = ? ORDER BY `order` ASC";
    // Pooled query objects must be released after use, which the inner finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, docId);
    __db.assertNotSuspendingTransaction();
    // The transaction makes the operation query and the position query below read the same
    // database state.
    __db.beginTransaction();
    try {
      // The copy flag lets Room copy the cursor when needed, since this cursor is walked twice
      // around the position query.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Column indexes are looked up by name once, before the loops, and throw if the query
        // result lacks a column.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfSignatureType = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_type");
        final int _cursorIndexOfSignerName = CursorUtil.getColumnIndexOrThrow(_cursor, "signer_name");
        final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "document_id");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfOriginalDocPath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_doc_path");
        final int _cursorIndexOfSignedDocPath = CursorUtil.getColumnIndexOrThrow(_cursor, "signed_doc_path");
        final int _cursorIndexOfSignatureImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_image_path");
        final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_fields");
        final int _cursorIndexOfAddTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "add_timestamp");
        final int _cursorIndexOfSignatureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_date");
        final int _cursorIndexOfBiometricDataB64 = CursorUtil.getColumnIndexOrThrow(_cursor, "biometric_data_b64");
        final int _cursorIndexOfSignedCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "signed_custom_fields");
        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
        final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
        final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
        final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
        final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
        final int _cursorIndexOfTsLastMod = CursorUtil.getColumnIndexOrThrow(_cursor, "ts_last_mod");
        // Keys are operation ids; each value is the list that will receive that operation's
        // positions.
        final LongSparseArray<ArrayList<SignaturePositionRoom>> _collectionPositions = new LongSparseArray<ArrayList<SignaturePositionRoom>>();
        while (_cursor.moveToNext()) {
          // First pass: register an empty list for every distinct non-null id; a repeated id
          // reuses its existing list.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<SignaturePositionRoom> _tmpPositionsCollection = _collectionPositions.get(_tmpKey);
            if (_tmpPositionsCollection == null) {
              _tmpPositionsCollection = new ArrayList<SignaturePositionRoom>();
              _collectionPositions.put(_tmpKey, _tmpPositionsCollection);
            }
          }
        }
        // Rewinds to before the first row so the second loop starts from row one; without it the
        // second loop would see no rows.
        _cursor.moveToPosition(-1);
        // Fills the registered lists in place with matching `signature_position` rows.
        __fetchRelationshipsignatureOperationAscomRenroliaMobbsignDataRoomModelSignaturePositionRoom_1(_collectionPositions);
        // Sized to the row count because each cursor row yields exactly one result item.
        final List<OperationWithPositions> _result = new ArrayList<OperationWithPositions>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final SignatureOperationRoom _tmpSignatureOperation;
          // The entity is built unless every selected column is NULL; in that case the item
          // carries a null operation but still gets a position list.
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfOrder) && _cursor.isNull(_cursorIndexOfUuid) && _cursor.isNull(_cursorIndexOfSignatureType) && _cursor.isNull(_cursorIndexOfSignerName) && _cursor.isNull(_cursorIndexOfDocumentId) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfOriginalDocPath) && _cursor.isNull(_cursorIndexOfSignedDocPath) && _cursor.isNull(_cursorIndexOfSignatureImagePath) && _cursor.isNull(_cursorIndexOfCustomFields) && _cursor.isNull(_cursorIndexOfAddTimestamp) && _cursor.isNull(_cursorIndexOfSignatureDate) && _cursor.isNull(_cursorIndexOfBiometricDataB64) && _cursor.isNull(_cursorIndexOfSignedCustomFields) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfAccuracy) && _cursor.isNull(_cursorIndexOfCountry) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfLocality) && _cursor.isNull(_cursorIndexOfTsLastMod))) {
            _tmpSignatureOperation = new SignatureOperationRoom();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _tmpSignatureOperation.setOperationId(_tmpId);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            // Each column goes to the same setter that its bind index was filled from: `order` to
            // setStatus, `uuid` to setSignerName, `signature_type` to setPageCount, and so on down
            // to `ts_last_mod` to setExpiryDate.
            _tmpSignatureOperation.setStatus(_tmpOrder);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            _tmpSignatureOperation.setSignerName(_tmpUuid);
            final int _tmpSignatureType;
            _tmpSignatureType = _cursor.getInt(_cursorIndexOfSignatureType);
            _tmpSignatureOperation.setPageCount(_tmpSignatureType);
            final String _tmpSignerName;
            if (_cursor.isNull(_cursorIndexOfSignerName)) {
              _tmpSignerName = null;
            } else {
              _tmpSignerName = _cursor.getString(_cursorIndexOfSignerName);
            }
            _tmpSignatureOperation.setFingerprint(_tmpSignerName);
            final long _tmpDocumentId;
            _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
            _tmpSignatureOperation.setTimestamp(_tmpDocumentId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _tmpSignatureOperation.setResultCode(_tmpStatus);
            final String _tmpOriginalDocPath;
            if (_cursor.isNull(_cursorIndexOfOriginalDocPath)) {
              _tmpOriginalDocPath = null;
            } else {
              _tmpOriginalDocPath = _cursor.getString(_cursorIndexOfOriginalDocPath);
            }
            _tmpSignatureOperation.setErrorMessage(_tmpOriginalDocPath);
            final String _tmpSignedDocPath;
            if (_cursor.isNull(_cursorIndexOfSignedDocPath)) {
              _tmpSignedDocPath = null;
            } else {
              _tmpSignedDocPath = _cursor.getString(_cursorIndexOfSignedDocPath);
            }
            _tmpSignatureOperation.setMimeType(_tmpSignedDocPath);
            final String _tmpSignatureImagePath;
            if (_cursor.isNull(_cursorIndexOfSignatureImagePath)) {
              _tmpSignatureImagePath = null;
            } else {
              _tmpSignatureImagePath = _cursor.getString(_cursorIndexOfSignatureImagePath);
            }
            _tmpSignatureOperation.setToken(_tmpSignatureImagePath);
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfCustomFields)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfCustomFields);
            }
            final LinkedHashMap<String, String> _tmpCustomFields;
            // The codec receives the raw string or null and its result is stored as is.
            _tmpCustomFields = __mapCodec.decodeMap(_tmp);
            _tmpSignatureOperation.setAttributes(_tmpCustomFields);
            final boolean _tmpAddTimestamp;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfAddTimestamp);
            // Any nonzero integer reads as true: 1 gives true and 0 gives false, matching the 1 or
            // 0 written by bind.
            _tmpAddTimestamp = _tmp_1 != 0;
            _tmpSignatureOperation.setLocked(_tmpAddTimestamp);
            final String _tmpSignatureDate;
            if (_cursor.isNull(_cursorIndexOfSignatureDate)) {
              _tmpSignatureDate = null;
            } else {
              _tmpSignatureDate = _cursor.getString(_cursorIndexOfSignatureDate);
            }
            _tmpSignatureOperation.setCallbackUrl(_tmpSignatureDate);
            final String _tmpBiometricDataB64;
            if (_cursor.isNull(_cursorIndexOfBiometricDataB64)) {
              _tmpBiometricDataB64 = null;
            } else {
              _tmpBiometricDataB64 = _cursor.getString(_cursorIndexOfBiometricDataB64);
            }
            _tmpSignatureOperation.setHashAlgorithm(_tmpBiometricDataB64);
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfSignedCustomFields)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfSignedCustomFields);
            }
            final LinkedHashMap<String, String> _tmpSignedCustomFields;
            _tmpSignedCustomFields = __mapCodec.decodeMap(_tmp_2);
            _tmpSignatureOperation.setOptions(_tmpSignedCustomFields);
            final String _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
            }
            _tmpSignatureOperation.setLanguage(_tmpLatitude);
            final String _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
            }
            _tmpSignatureOperation.setReturnUrl(_tmpLongitude);
            final String _tmpAccuracy;
            if (_cursor.isNull(_cursorIndexOfAccuracy)) {
              _tmpAccuracy = null;
            } else {
              _tmpAccuracy = _cursor.getString(_cursorIndexOfAccuracy);
            }
            _tmpSignatureOperation.setSessionId(_tmpAccuracy);
            final String _tmpCountry;
            if (_cursor.isNull(_cursorIndexOfCountry)) {
              _tmpCountry = null;
            } else {
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            }
            _tmpSignatureOperation.setSignatureImage(_tmpCountry);
            final String _tmpCountryCode;
            if (_cursor.isNull(_cursorIndexOfCountryCode)) {
              _tmpCountryCode = null;
            } else {
              _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            }
            _tmpSignatureOperation.setTitle(_tmpCountryCode);
            final String _tmpLocality;
            if (_cursor.isNull(_cursorIndexOfLocality)) {
              _tmpLocality = null;
            } else {
              _tmpLocality = _cursor.getString(_cursorIndexOfLocality);
            }
            _tmpSignatureOperation.setDescription(_tmpLocality);
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfTsLastMod)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfTsLastMod);
            }
            final Date _tmpTsLastMod;
            // A NULL `ts_last_mod` reaches the converter as a null Long.
            _tmpTsLastMod = DateConverter.toDate(_tmp_3);
            _tmpSignatureOperation.setExpiryDate(_tmpTsLastMod);
          }  else  {
            // Only reached when all columns were NULL, so the entity stays absent.
            _tmpSignatureOperation = null;
          }
          final ArrayList<SignaturePositionRoom> _tmpPositionsCollection_1;
          // A null id cannot be a key in the map, so such rows take the empty-list fallback below.
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            _tmpPositionsCollection_1 = _collectionPositions.get(_tmpKey_1);
          } else {
            _tmpPositionsCollection_1 = null;
          }
          ArrayList<SignaturePositionRoom> _tmpPositionsCollection_2 = _tmpPositionsCollection_1;
          // Ensures positions is never null: ids without a registered list get a fresh empty one.
          if (_tmpPositionsCollection_2 == null) {
            _tmpPositionsCollection_2 = new ArrayList<SignaturePositionRoom>();
          }
          // Items are added in cursor order, so the `order` ASC sort of the query carries into the
          // list.
          final OperationWithPositions _item = new OperationWithPositions();
          _item.operation = _tmpSignatureOperation;
          _item.positions = _tmpPositionsCollection_2;
          _result.add(_item);
        }
        // Set after both queries have run; an exception anywhere above skips it and endTransaction
        // rolls back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // Closing the cursor and releasing the pooled query happen before the outer finally ends
        // the transaction.
        _statement.release();
      }
    } finally {
      // Runs on both success and failure, so the transaction never stays open.
      __db.endTransaction();
    }
  }

  /**
   * Returns the entity whose id matches, or null when no row does.
   */
  @Override
  public SignatureOperationRoom findById(final long operationId) {
    final String _sql = "SELECT * FROM signature_operation WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, operationId);
    __db.assertNotSuspendingTransaction();
    // A single query runs with no explicit transaction and without the copy flag, because the
    // cursor is read only once.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfSignatureType = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_type");
      final int _cursorIndexOfSignerName = CursorUtil.getColumnIndexOrThrow(_cursor, "signer_name");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "document_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfOriginalDocPath = CursorUtil.getColumnIndexOrThrow(_cursor, "original_doc_path");
      final int _cursorIndexOfSignedDocPath = CursorUtil.getColumnIndexOrThrow(_cursor, "signed_doc_path");
      final int _cursorIndexOfSignatureImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_image_path");
      final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_fields");
      final int _cursorIndexOfAddTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "add_timestamp");
      final int _cursorIndexOfSignatureDate = CursorUtil.getColumnIndexOrThrow(_cursor, "signature_date");
      final int _cursorIndexOfBiometricDataB64 = CursorUtil.getColumnIndexOrThrow(_cursor, "biometric_data_b64");
      final int _cursorIndexOfSignedCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "signed_custom_fields");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
      final int _cursorIndexOfLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "locality");
      final int _cursorIndexOfTsLastMod = CursorUtil.getColumnIndexOrThrow(_cursor, "ts_last_mod");
      final SignatureOperationRoom _result;
      // moveToFirst returns false for an empty result, which leads to the null return; LIMIT 1
      // means at most one row is read.
      if(_cursor.moveToFirst()) {
        _result = new SignatureOperationRoom();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setOperationId(_tmpId);
        final int _tmpOrder;
        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
        _result.setStatus(_tmpOrder);
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _result.setSignerName(_tmpUuid);
        final int _tmpSignatureType;
        _tmpSignatureType = _cursor.getInt(_cursorIndexOfSignatureType);
        _result.setPageCount(_tmpSignatureType);
        final String _tmpSignerName;
        if (_cursor.isNull(_cursorIndexOfSignerName)) {
          _tmpSignerName = null;
        } else {
          _tmpSignerName = _cursor.getString(_cursorIndexOfSignerName);
        }
        _result.setFingerprint(_tmpSignerName);
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        _result.setTimestamp(_tmpDocumentId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setResultCode(_tmpStatus);
        final String _tmpOriginalDocPath;
        if (_cursor.isNull(_cursorIndexOfOriginalDocPath)) {
          _tmpOriginalDocPath = null;
        } else {
          _tmpOriginalDocPath = _cursor.getString(_cursorIndexOfOriginalDocPath);
        }
        _result.setErrorMessage(_tmpOriginalDocPath);
        final String _tmpSignedDocPath;
        if (_cursor.isNull(_cursorIndexOfSignedDocPath)) {
          _tmpSignedDocPath = null;
        } else {
          _tmpSignedDocPath = _cursor.getString(_cursorIndexOfSignedDocPath);
        }
        _result.setMimeType(_tmpSignedDocPath);
        final String _tmpSignatureImagePath;
        if (_cursor.isNull(_cursorIndexOfSignatureImagePath)) {
          _tmpSignatureImagePath = null;
        } else {
          _tmpSignatureImagePath = _cursor.getString(_cursorIndexOfSignatureImagePath);
        }
        _result.setToken(_tmpSignatureImagePath);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfCustomFields)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfCustomFields);
        }
        final LinkedHashMap<String, String> _tmpCustomFields;
        _tmpCustomFields = __mapCodec.decodeMap(_tmp);
        _result.setAttributes(_tmpCustomFields);
        final boolean _tmpAddTimestamp;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAddTimestamp);
        _tmpAddTimestamp = _tmp_1 != 0;
        _result.setLocked(_tmpAddTimestamp);
        final String _tmpSignatureDate;
        if (_cursor.isNull(_cursorIndexOfSignatureDate)) {
          _tmpSignatureDate = null;
        } else {
          _tmpSignatureDate = _cursor.getString(_cursorIndexOfSignatureDate);
        }
        _result.setCallbackUrl(_tmpSignatureDate);
        final String _tmpBiometricDataB64;
        if (_cursor.isNull(_cursorIndexOfBiometricDataB64)) {
          _tmpBiometricDataB64 = null;
        } else {
          _tmpBiometricDataB64 = _cursor.getString(_cursorIndexOfBiometricDataB64);
        }
        _result.setHashAlgorithm(_tmpBiometricDataB64);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfSignedCustomFields)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfSignedCustomFields);
        }
        final LinkedHashMap<String, String> _tmpSignedCustomFields;
        _tmpSignedCustomFields = __mapCodec.decodeMap(_tmp_2);
        _result.setOptions(_tmpSignedCustomFields);
        final String _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getString(_cursorIndexOfLatitude);
        }
        _result.setLanguage(_tmpLatitude);
        final String _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getString(_cursorIndexOfLongitude);
        }
        _result.setReturnUrl(_tmpLongitude);
        final String _tmpAccuracy;
        if (_cursor.isNull(_cursorIndexOfAccuracy)) {
          _tmpAccuracy = null;
        } else {
          _tmpAccuracy = _cursor.getString(_cursorIndexOfAccuracy);
        }
        _result.setSessionId(_tmpAccuracy);
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        _result.setSignatureImage(_tmpCountry);
        final String _tmpCountryCode;
        if (_cursor.isNull(_cursorIndexOfCountryCode)) {
          _tmpCountryCode = null;
        } else {
          _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
        }
        _result.setTitle(_tmpCountryCode);
        final String _tmpLocality;
        if (_cursor.isNull(_cursorIndexOfLocality)) {
          _tmpLocality = null;
        } else {
          _tmpLocality = _cursor.getString(_cursorIndexOfLocality);
        }
        _result.setDescription(_tmpLocality);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfTsLastMod)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfTsLastMod);
        }
        final Date _tmpTsLastMod;
        _tmpTsLastMod = DateConverter.toDate(_tmp_3);
        _result.setExpiryDate(_tmpTsLastMod);
      } else {
        // A missing id is reported as null rather than as an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: DateConverter is called statically and MapCodec is created directly by
   * this class, so no converters have to be supplied.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Adds to each list in the map every `signature_position` row whose `signature_operation_id`
   * equals that list's key; the lists are changed in place and nothing is returned.
   */
  private void __fetchRelationshipsignatureOperationAscomRenroliaMobbsignDataRoomModelSignaturePositionRoom_1(
      final LongSparseArray<ArrayList<SignaturePositionRoom>> _map) {
    // With no keys there is nothing to fetch, and an empty IN () list would not be valid SQL.
    if (_map.isEmpty()) {
      return;
    }
    // A single statement cannot bind more than MAX_BIND_PARAMETER_CNT (999) parameters, so a
    // larger map is split into chunks and handled recursively.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<SignaturePositionRoom>> _tmpInnerMap = new LongSparseArray<ArrayList<SignaturePositionRoom>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Chunks hold the same list objects as the full map, so rows added while handling a chunk
        // land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Each time a chunk reaches the limit it is fetched and a new chunk starts: 2100 keys give
        // chunks of 999, 999 and 102.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipsignatureOperationAscomRenroliaMobbsignDataRoomModelSignaturePositionRoom_1(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<SignaturePositionRoom>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial chunk; with 2100 keys this handles the final 102.
      if(_tmpIndex > 0) {
        __fetchRelationshipsignatureOperationAscomRenroliaMobbsignDataRoomModelSignaturePositionRoom_1(_tmpInnerMap);
      }
      // Every key was handled by the chunked calls, so the single-statement path below must not
      // run again.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The selected column order fixes the constant indexes used when reading the cursor below.
    _stringBuilder.append("SELECT `id`,`signature_operation_id`,`initial_page`,`num_pages`,`left`,`top`,`right`,`bottom`,`ts_last_mod` FROM `signature_position` WHERE `signature_operation_id` IN (");
    final int _inputSize = _map.size();
    // Appends one comma-separated placeholder per key: 3 keys give "?,?,?".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in LongSparseArray index order, which is ascending key order.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // No copy flag is needed here because this cursor is walked only once.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "signature_operation_id");
      // If the foreign-key column is absent from the result, no rows can be matched, so the lists
      // stay as they are.
      if (_itemKeyIndex == -1) {
        return;
      }
      // Constant indexes follow the SELECT list order 0 to 8, so a change to that list needs these
      // updated too.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfSignatureOperationId = 1;
      final int _cursorIndexOfInitialPage = 2;
      final int _cursorIndexOfTotalPages = 3;
      final int _cursorIndexOfLeft = 4;
      final int _cursorIndexOfTop = 5;
      final int _cursorIndexOfRight = 6;
      final int _cursorIndexOfBottom = 7;
      final int _cursorIndexOfTsLastMod = 8;
      while (_cursor.moveToNext()) {
        // Rows whose foreign key is NULL belong to no operation and are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<SignaturePositionRoom> _tmpRelation = _map.get(_tmpKey);
          // Only keys present in this call's map receive rows; others are ignored.
          if (_tmpRelation != null) {
            final SignaturePositionRoom _item_1;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpSignatureOperationId;
            _tmpSignatureOperationId = _cursor.getLong(_cursorIndexOfSignatureOperationId);
            final int _tmpInitialPage;
            _tmpInitialPage = _cursor.getInt(_cursorIndexOfInitialPage);
            final int _tmpTotalPages;
            // The `num_pages` column is read into this local and passed to setLeft below.
            _tmpTotalPages = _cursor.getInt(_cursorIndexOfTotalPages);
            final int _tmpLeft;
            _tmpLeft = _cursor.getInt(_cursorIndexOfLeft);
            final int _tmpTop;
            _tmpTop = _cursor.getInt(_cursorIndexOfTop);
            final int _tmpRight;
            _tmpRight = _cursor.getInt(_cursorIndexOfRight);
            final int _tmpBottom;
            _tmpBottom = _cursor.getInt(_cursorIndexOfBottom);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfTsLastMod)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfTsLastMod);
            }
            final Date _tmpTsLastMod;
            _tmpTsLastMod = DateConverter.toDate(_tmp);
            _item_1 = new SignaturePositionRoom();
            // Setters are paired with columns as follows: `id` to setOperationId,
            // `signature_operation_id` to setDocumentId and `initial_page` to setPageNumber, with
            // the remaining columns moving one setter along.
            _item_1.setOperationId(_tmpId);
            _item_1.setDocumentId(_tmpSignatureOperationId);
            _item_1.setPageNumber(_tmpInitialPage);
            _item_1.setLeft(_tmpTotalPages);
            _item_1.setTop(_tmpLeft);
            // `top` goes to setWidth, `right` to setHeight and `bottom` to setRotation, so
            // changing the entity fields means updating this pairing as well.
            _item_1.setWidth(_tmpTop);
            _item_1.setHeight(_tmpRight);
            _item_1.setRotation(_tmpBottom);
            _item_1.setSignedDate(_tmpTsLastMod);
            // The child query has no ORDER BY, so positions are appended in whatever order SQLite
            // returns them.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
