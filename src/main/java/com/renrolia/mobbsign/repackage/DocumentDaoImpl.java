/*
 * Room DAO over the `document` table and its `signature_operation` child rows. Writes go through
 * three adapters built once in the constructor, each call wrapped in its own transaction so a
 * failure rolls back. findAll and findByUuid read in two passes over one cursor inside a
 * transaction: the first pass collects document ids into a LongSparseArray of empty lists,
 * __fetchRelationshipSignatureOperation fills those lists with one IN query, and the second pass
 * pairs each document row with its list. findAllBasic reads document rows only, with no
 * transaction. All methods share the database handle, and the relation reader uses the shared
 * MapCodec.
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

import com.renrolia.mobbsign.data.room.model.DocumentRoom;
import com.renrolia.mobbsign.data.room.model.SignatureOperationRoom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DocumentDaoImpl implements DocumentDao {
  // Every public method calls assertNotSuspendingTransaction on this handle before touching the
  // database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DocumentRoom> __insertionAdapterOfDocumentRoom;

  private final EntityDeletionOrUpdateAdapter<DocumentRoom> __deletionAdapterOfDocumentRoom;

  private final EntityDeletionOrUpdateAdapter<DocumentRoom> __updateAdapterOfDocumentRoom;

  // Turns the stored custom_fields and signed_custom_fields text into maps while signature rows
  // are read.
  private final MapCodec __mapCodec = new MapCodec();

  public DocumentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The adapters hold their SQL and binding logic and are reused by every insert, update and
    // delete call.
    this.__insertionAdapterOfDocumentRoom = new EntityInsertionAdapter<DocumentRoom>(__db) {
      @Override
      public String createQuery() {
        // nullif binds NULL instead of 0 for the id, so an entity whose documentId is 0 does not
        // write a literal 0 id; OR REPLACE deletes any row that conflicts on a unique key and
        // writes this one in its place.
        return "INSERT OR REPLACE INTO `document` (`id`,`uuid`,`external_id`,`title`,`ts_last_mod`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentRoom value) {
        // Parameter numbers must follow the column list: documentId to id, name to uuid, path to
        // external_id, checksum to title, date to ts_last_mod.
        stmt.bindLong(1, value.getDocumentId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getChecksum() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChecksum());
        }
        // The date is turned into a Long by DateConverter; a null Long is bound as SQL NULL so no
        // unboxing happens.
        final Long _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
      }
    };
    this.__deletionAdapterOfDocumentRoom = new EntityDeletionOrUpdateAdapter<DocumentRoom>(__db) {
      @Override
      public String createQuery() {
        // Only documentId is bound, so the other fields of the passed entity do not affect which
        // row is removed.
        return "DELETE FROM `document` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentRoom value) {
        stmt.bindLong(1, value.getDocumentId());
      }
    };
    this.__updateAdapterOfDocumentRoom = new EntityDeletionOrUpdateAdapter<DocumentRoom>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement, and the enclosing transaction
        // is then not marked successful.
        return "UPDATE OR ABORT `document` SET `id` = ?,`uuid` = ?,`external_id` = ?,`title` = ?,`ts_last_mod` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentRoom value) {
        stmt.bindLong(1, value.getDocumentId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getChecksum() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChecksum());
        }
        final Long _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        // The sixth parameter repeats documentId for the WHERE clause, so the row is matched by
        // its current id; an id with no row updates nothing and raises no error.
        stmt.bindLong(6, value.getDocumentId());
      }
    };
  }

  @Override
  public void update(DocumentRoom documentRoom) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if handle returns normally; on an exception
      // endTransaction in the finally block rolls the change back.
      __updateAdapterOfDocumentRoom.handle(documentRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(DocumentRoom documentRoom) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDocumentRoom.handle(documentRoom);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(DocumentRoom documentRoom) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned row id is kept before the commit so it can be returned after endTransaction
      // runs in the finally block.
      long _result = __insertionAdapterOfDocumentRoom.insertAndReturnId(documentRoom);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List findAll() {
    // Ordering by id gives the result list a stable ascending order, e.g. ids 7, 3, 12 come back
    // as 3, 7, 12.
    final String _sql = "SELECT * FROM document ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The transaction makes the document query and the signature query in
    // __fetchRelationshipSignatureOperation read the same database state.
    __db.beginTransaction();
    try {
      // Passing true lets Room copy a large result into memory before it is walked twice below.
      final Cursor _cursorIndexDb = DBUtil.query(__db, _statement, true, null);
      try {
        // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column,
        // before any row is read.
        final int _indexId = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "id");
        final int _indexUuid = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "uuid");
        final int _indexExternalId = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "external_id");
        final int _indexTitle = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "title");
        final int _indexTsLastMod = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "ts_last_mod");
        // Maps each document id to the list that the relation query will fill; keys are kept
        // sorted by LongSparseArray.
        final LongSparseArray<ArrayList<SignatureOperationRoom>> _collectionSignatureOps = new LongSparseArray<ArrayList<SignatureOperationRoom>>();
        // First pass only registers ids; rows with a NULL id are skipped and later receive an
        // empty list.
        while (_cursorIndexDb.moveToNext()) {
          if (_cursorIndexDb.isNull(_indexId)) {
            continue;
          }
          final long _tmpKey = _cursorIndexDb.getLong(_indexId);
          // A repeated id reuses the existing list instead of creating a second one.
          ArrayList<SignatureOperationRoom> _tmpSignaturesCollection = _collectionSignatureOps.get(_tmpKey);
          if (_tmpSignaturesCollection == null) {
            _tmpSignaturesCollection = new ArrayList<SignatureOperationRoom>();
            _collectionSignatureOps.put(_tmpKey, _tmpSignaturesCollection);
          }
        }
        // Rewinds to before the first row so the second loop's moveToNext starts again at row 0.
        _cursorIndexDb.moveToPosition(-1);
        // Fills the lists inside the map in place; the map itself is not replaced.
        __fetchRelationshipSignatureOperation(_collectionSignatureOps);
        final List<DocumentSignatures> _result = new ArrayList<DocumentSignatures>(_cursorIndexDb.getCount());
        while (_cursorIndexDb.moveToNext()) {
          final DocumentSignatures _item;
          final DocumentRoom _tmpDocument;
          // Only when all five columns are NULL is the document left null; the item is still added
          // with a signature list.
          if (_cursorIndexDb.isNull(_indexId) && _cursorIndexDb.isNull(_indexUuid) && _cursorIndexDb.isNull(_indexExternalId) && _cursorIndexDb.isNull(_indexTitle) && _cursorIndexDb.isNull(_indexTsLastMod)) {
            _tmpDocument = null;
          } else {
            _tmpDocument = new DocumentRoom();
            _tmpDocument.setDocumentId(_cursorIndexDb.getLong(_indexId));
            final String _tmpName;
            // Columns map to setters as uuid to name, external_id to path, title to checksum,
            // ts_last_mod to date.
            if (_cursorIndexDb.isNull(_indexUuid)) {
              _tmpName = null;
            } else {
              _tmpName = _cursorIndexDb.getString(_indexUuid);
            }
            _tmpDocument.setName(_tmpName);
            final String _tmpPath;
            if (_cursorIndexDb.isNull(_indexExternalId)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursorIndexDb.getString(_indexExternalId);
            }
            _tmpDocument.setPath(_tmpPath);
            final String _tmpChecksum;
            if (_cursorIndexDb.isNull(_indexTitle)) {
              _tmpChecksum = null;
            } else {
              _tmpChecksum = _cursorIndexDb.getString(_indexTitle);
            }
            _tmpDocument.setChecksum(_tmpChecksum);
            final Long _tmp;
            if (_cursorIndexDb.isNull(_indexTsLastMod)) {
              _tmp = null;
            } else {
              _tmp = _cursorIndexDb.getLong(_indexTsLastMod);
            }
            _tmpDocument.setDate(DateConverter.toDate(_tmp));
          }
          ArrayList<SignatureOperationRoom> _tmpSignaturesCollection_1 = null;
          // A NULL id or an id with no entry leaves the lookup null, and the next step substitutes
          // an empty list so signatures is never null.
          if (!_cursorIndexDb.isNull(_indexId)) {
            final long _tmpKey_1 = _cursorIndexDb.getLong(_indexId);
            _tmpSignaturesCollection_1 = _collectionSignatureOps.get(_tmpKey_1);
          }
          if(_tmpSignaturesCollection_1==null) {
            _tmpSignaturesCollection_1 = new ArrayList<SignatureOperationRoom>();
          }
          _item = new DocumentSignatures();
          _item.document = _tmpDocument;
          _item.signatures = _tmpSignaturesCollection_1;
          _result.add(_item);
        }
        // Marked successful only after every row is built, so an exception while reading ends the
        // transaction without success.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed and the query object released on every path, including exceptions
        // thrown while mapping rows.
        _cursorIndexDb.close();
        _statement.release();
      }
    } finally {
      // Outer finally ends the transaction even if closing the cursor or releasing the statement
      // throws.
      __db.endTransaction();
    }
  }

  @Override
  public List findAllBasic() {
    final String _sql = "SELECT * FROM document ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursorIndexDb = DBUtil.query(__db, _statement, false, null);
    try {
      final int _indexId = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "id");
      final int _indexUuid = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "uuid");
      final int _indexExternalId = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "external_id");
      final int _indexTitle = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "title");
      final int _indexTsLastMod = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "ts_last_mod");
      final List<DocumentRoom> _result = new ArrayList<DocumentRoom>(_cursorIndexDb.getCount());
      while (_cursorIndexDb.moveToNext()) {
        final DocumentRoom _item;
        _item = new DocumentRoom();
        // The id is read without a NULL check, unlike the string and date columns below.
        _item.setDocumentId(_cursorIndexDb.getLong(_indexId));
        final String _tmpName;
        if (_cursorIndexDb.isNull(_indexUuid)) {
          _tmpName = null;
        } else {
          _tmpName = _cursorIndexDb.getString(_indexUuid);
        }
        _item.setName(_tmpName);
        final String _tmpPath;
        if (_cursorIndexDb.isNull(_indexExternalId)) {
          _tmpPath = null;
        } else {
          _tmpPath = _cursorIndexDb.getString(_indexExternalId);
        }
        _item.setPath(_tmpPath);
        final String _tmpChecksum;
        if (_cursorIndexDb.isNull(_indexTitle)) {
          _tmpChecksum = null;
        } else {
          _tmpChecksum = _cursorIndexDb.getString(_indexTitle);
        }
        _item.setChecksum(_tmpChecksum);
        final Long _tmp;
        if (_cursorIndexDb.isNull(_indexTsLastMod)) {
          _tmp = null;
        } else {
          _tmp = _cursorIndexDb.getLong(_indexTsLastMod);
        }
        _item.setDate(DateConverter.toDate(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursorIndexDb.close();
      _statement.release();
    }
  }

  // This DAO uses DateConverter and MapCodec directly, so it asks Room for no registered
  // converters.
  public static List getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public DocumentSignatures findByUuid(String uuid) {
    // LIMIT 1 returns at most one row; with several matching uuids and no ORDER BY, SQLite chooses
    // which one.
    final String _sql = "SELECT * FROM document WHERE uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uuid is bound as SQL NULL, and uuid = NULL is never true, so a null argument always
    // yields null.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    __db.assertNotSuspendingTransaction();
    // Same transaction and two-pass pattern as findAll, with at most one id in the map.
    __db.beginTransaction();
    try {
      final Cursor _cursorIndexDb = DBUtil.query(__db, _statement, true, null);
      try {
        final int _indexId = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "id");
        final int _indexUuid = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "uuid");
        final int _indexExternalId = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "external_id");
        final int _indexTitle = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "title");
        final int _indexTsLastMod = CursorUtil.getColumnIndexOrThrow(_cursorIndexDb, "ts_last_mod");
        final LongSparseArray<ArrayList<SignatureOperationRoom>> _collectionSignatureOps = new LongSparseArray<ArrayList<SignatureOperationRoom>>();
        while (_cursorIndexDb.moveToNext()) {
          if (_cursorIndexDb.isNull(_indexId)) {
            continue;
          }
          final long _tmpKey = _cursorIndexDb.getLong(_indexId);
          ArrayList<SignatureOperationRoom> _tmpSignaturesCollection = _collectionSignatureOps.get(_tmpKey);
          if (_tmpSignaturesCollection == null) {
            _tmpSignaturesCollection = new ArrayList<SignatureOperationRoom>();
            _collectionSignatureOps.put(_tmpKey, _tmpSignaturesCollection);
          }
        }
        _cursorIndexDb.moveToPosition(-1);
        __fetchRelationshipSignatureOperation(_collectionSignatureOps);
        final DocumentSignatures _result;
        // moveToFirst is false when no row matched, and the method then returns null instead of an
        // empty pair.
        if(_cursorIndexDb.moveToFirst()) {
          final DocumentRoom _tmpDocument;
          if (_cursorIndexDb.isNull(_indexId) && _cursorIndexDb.isNull(_indexUuid) && _cursorIndexDb.isNull(_indexExternalId) && _cursorIndexDb.isNull(_indexTitle) && _cursorIndexDb.isNull(_indexTsLastMod)) {
            _tmpDocument = null;
          } else {
            _tmpDocument = new DocumentRoom();
            _tmpDocument.setDocumentId(_cursorIndexDb.getLong(_indexId));
            final String _tmpName;
            if (_cursorIndexDb.isNull(_indexUuid)) {
              _tmpName = null;
            } else {
              _tmpName = _cursorIndexDb.getString(_indexUuid);
            }
            _tmpDocument.setName(_tmpName);
            final String _tmpPath;
            if (_cursorIndexDb.isNull(_indexExternalId)) {
              _tmpPath = null;
            } else {
              _tmpPath = _cursorIndexDb.getString(_indexExternalId);
            }
            _tmpDocument.setPath(_tmpPath);
            final String _tmpChecksum;
            if (_cursorIndexDb.isNull(_indexTitle)) {
              _tmpChecksum = null;
            } else {
              _tmpChecksum = _cursorIndexDb.getString(_indexTitle);
            }
            _tmpDocument.setChecksum(_tmpChecksum);
            final Long _tmp;
            if (_cursorIndexDb.isNull(_indexTsLastMod)) {
              _tmp = null;
            } else {
              _tmp = _cursorIndexDb.getLong(_indexTsLastMod);
            }
            _tmpDocument.setDate(DateConverter.toDate(_tmp));
          }
          ArrayList<SignatureOperationRoom> _tmpSignaturesCollection_1 = null;
          if (!_cursorIndexDb.isNull(_indexId)) {
            final long _tmpKey_1 = _cursorIndexDb.getLong(_indexId);
            _tmpSignaturesCollection_1 = _collectionSignatureOps.get(_tmpKey_1);
          }
          if(_tmpSignaturesCollection_1==null) {
            _tmpSignaturesCollection_1 = new ArrayList<SignatureOperationRoom>();
          }
          _result = new DocumentSignatures();
          _result.document = _tmpDocument;
          _result.signatures = _tmpSignaturesCollection_1;
        } else {
          // A null result still commits the transaction, since nothing was written.
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursorIndexDb.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  private void __fetchRelationshipSignatureOperation(
      final LongSparseArray<ArrayList<SignatureOperationRoom>> _map) {
    // No query is issued when the cursor held no rows or every id was NULL.
    if (_map.isEmpty()) {
      return;
    }
    // Too many ids for one statement are split into chunks of MAX_BIND_PARAMETER_CNT, which Room
    // sets to 999; e.g. 2,500 ids are fetched as 999, 999 and 502 by recursive calls.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Split into chunks that fit within the bind parameter limit
      LongSparseArray<ArrayList<SignatureOperationRoom>> _tmpInnerMap = new LongSparseArray<ArrayList<SignatureOperationRoom>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk map holds the same list objects as the outer map, so filling a chunk fills the
        // caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipSignatureOperation(_tmpInnerMap);
          // A new map is started for the next chunk once a full chunk has been fetched.
          _tmpInnerMap = new LongSparseArray<ArrayList<SignatureOperationRoom>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the remainder smaller than one full chunk, e.g. the last 502 of 2,500 ids.
      if (_tmpIndex > 0) {
        __fetchRelationshipSignatureOperation(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The explicit column list fixes each column's position, which the constant indexes below
    // depend on.
    _stringBuilder.append("SELECT `id`,`order`,`uuid`,`signature_type`,`signer_name`,`document_id`,`status`,`original_doc_path`,`signed_doc_path`,`signature_image_path`,`custom_fields`,`add_timestamp`,`signature_date`,`biometric_data_b64`,`signed_custom_fields`,`latitude`,`longitude`,`accuracy`,`country`,`country_code`,`locality`,`ts_last_mod` FROM `signature_operation` WHERE `document_id` IN (");
    final int _inputSize = _map.size();
    // Appends one comma-separated placeholder per id, e.g. three ids give ?,?,?.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds ids in the map's key order to parameters 1 to n, one per placeholder.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Runs inside the caller's transaction when called from findAll or findByUuid.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 for a missing column; then no list is filled and the finally
      // block still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "document_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Indexes 0 to 21 follow the SELECT column order exactly; changing that list means changing
      // these numbers.
      final int _indexId = 0;
      final int _indexOrder = 1;
      final int _indexUuid = 2;
      final int _indexSignatureType = 3;
      final int _indexSignerName = 4;
      final int _indexDocumentId = 5;
      final int _indexStatus = 6;
      final int _indexOriginalDocPath = 7;
      final int _indexSignedDocPath = 8;
      final int _indexSignatureImagePath = 9;
      final int _indexCustomFields = 10;
      final int _indexAddTimestamp = 11;
      final int _indexSignatureDate = 12;
      final int _indexBiometricDataB64 = 13;
      final int _indexSignedCustomFields = 14;
      final int _indexLatitude = 15;
      final int _indexLongitude = 16;
      final int _indexAccuracy = 17;
      final int _indexCountry = 18;
      final int _indexCountryCode = 19;
      final int _indexLocality = 20;
      final int _indexTsLastMod = 21;
      while (_cursor.moveToNext()) {
        // Signature rows with a NULL document_id belong to no requested document and are skipped.
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A null lookup means the row's document_id is not among the requested ids, and the row is
        // ignored.
        final ArrayList<SignatureOperationRoom> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final SignatureOperationRoom _item_1;
          _item_1 = new SignatureOperationRoom();
          // Columns are read by position into setters as listed: e.g. `order` as an int into
          // setStatus, signature_type as an int into setPageCount, and document_id as a long into
          // setTimestamp.
          _item_1.setOperationId(_cursor.getLong(_indexId));
          _item_1.setStatus(_cursor.getInt(_indexOrder));
          final String _tmpSignerName;
          if (_cursor.isNull(_indexUuid)) {
            _tmpSignerName = null;
          } else {
            _tmpSignerName = _cursor.getString(_indexUuid);
          }
          _item_1.setSignerName(_tmpSignerName);
          _item_1.setPageCount(_cursor.getInt(_indexSignatureType));
          final String _tmpSignerName_1;
          if (_cursor.isNull(_indexSignerName)) {
            _tmpSignerName_1 = null;
          } else {
            _tmpSignerName_1 = _cursor.getString(_indexSignerName);
          }
          _item_1.setFingerprint(_tmpSignerName_1);
          _item_1.setTimestamp(_cursor.getLong(_indexDocumentId));
          _item_1.setResultCode(_cursor.getInt(_indexStatus));
          final String _tmpErrorMessage;
          if (_cursor.isNull(_indexOriginalDocPath)) {
            _tmpErrorMessage = null;
          } else {
            _tmpErrorMessage = _cursor.getString(_indexOriginalDocPath);
          }
          _item_1.setErrorMessage(_tmpErrorMessage);
          final String _tmpSignedDocPath;
          if (_cursor.isNull(_indexSignedDocPath)) {
            _tmpSignedDocPath = null;
          } else {
            _tmpSignedDocPath = _cursor.getString(_indexSignedDocPath);
          }
          _item_1.setMimeType(_tmpSignedDocPath);
          final String _tmpToken;
          if (_cursor.isNull(_indexSignatureImagePath)) {
            _tmpToken = null;
          } else {
            _tmpToken = _cursor.getString(_indexSignatureImagePath);
          }
          _item_1.setToken(_tmpToken);
          final Map<String, String> _tmpAttributes;
          final String _tmp;
          if (_cursor.isNull(_indexCustomFields)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_indexCustomFields);
          }
          // The stored text is decoded by the DAO's shared MapCodec into the attributes map.
          _tmpAttributes = __mapCodec.decodeMap(_tmp);
          _item_1.setAttributes(_tmpAttributes);
          final boolean _tmpLocked;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_indexAddTimestamp);
          // The add_timestamp integer becomes a boolean: any nonzero value means locked, 0 means
          // not locked.
          _tmpLocked = _tmp_1 != 0;
          _item_1.setLocked(_tmpLocked);
          final String _tmpCallbackUrl;
          if (_cursor.isNull(_indexSignatureDate)) {
            _tmpCallbackUrl = null;
          } else {
            _tmpCallbackUrl = _cursor.getString(_indexSignatureDate);
          }
          _item_1.setCallbackUrl(_tmpCallbackUrl);
          final String _tmpHashAlgorithm;
          if (_cursor.isNull(_indexBiometricDataB64)) {
            _tmpHashAlgorithm = null;
          } else {
            _tmpHashAlgorithm = _cursor.getString(_indexBiometricDataB64);
          }
          _item_1.setHashAlgorithm(_tmpHashAlgorithm);
          final Map<String, String> _tmpOptions;
          final String _tmp_2;
          if (_cursor.isNull(_indexSignedCustomFields)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getString(_indexSignedCustomFields);
          }
          // signed_custom_fields is decoded the same way as custom_fields, into the options map.
          _tmpOptions = __mapCodec.decodeMap(_tmp_2);
          _item_1.setOptions(_tmpOptions);
          final String _tmpLanguage;
          if (_cursor.isNull(_indexLatitude)) {
            _tmpLanguage = null;
          } else {
            _tmpLanguage = _cursor.getString(_indexLatitude);
          }
          _item_1.setLanguage(_tmpLanguage);
          final String _tmpReturnUrl;
          if (_cursor.isNull(_indexLongitude)) {
            _tmpReturnUrl = null;
          } else {
            _tmpReturnUrl = _cursor.getString(_indexLongitude);
          }
          _item_1.setReturnUrl(_tmpReturnUrl);
          final String _tmpSessionId;
          if (_cursor.isNull(_indexAccuracy)) {
            _tmpSessionId = null;
          } else {
            _tmpSessionId = _cursor.getString(_indexAccuracy);
          }
          _item_1.setSessionId(_tmpSessionId);
          final String _tmpSignatureImage;
          if (_cursor.isNull(_indexCountry)) {
            _tmpSignatureImage = null;
          } else {
            _tmpSignatureImage = _cursor.getString(_indexCountry);
          }
          _item_1.setSignatureImage(_tmpSignatureImage);
          final String _tmpTitle;
          if (_cursor.isNull(_indexCountryCode)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_indexCountryCode);
          }
          _item_1.setTitle(_tmpTitle);
          final String _tmpDescription;
          if (_cursor.isNull(_indexLocality)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_indexLocality);
          }
          _item_1.setDescription(_tmpDescription);
          final Long _tmpExpiryDate;
          // A NULL ts_last_mod stays a null Long before DateConverter turns it into a date.
          if (_cursor.isNull(_indexTsLastMod)) {
            _tmpExpiryDate = null;
          } else {
            _tmpExpiryDate = _cursor.getLong(_indexTsLastMod);
          }
          _item_1.setExpiryDate(DateConverter.toDate(_tmpExpiryDate));
          // Rows are appended in the order SQLite returns them; the query has no ORDER BY, so the
          // list order is not fixed by id or date.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closes the cursor on every path, including the early return when document_id is missing.
      _cursor.close();
    }
  }
}
