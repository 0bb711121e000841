/*
 * Gives Room the SQLite open helper, the three-table schema and the DAO objects of the signing
 * database. createOpenHelper builds a RoomOpenHelper whose delegate creates the tables on first
 * open and drops them child first. The delegate turns foreign keys on at every open and lets every
 * schema check pass. The invalidation tracker watches the same three tables, and each DAO getter
 * returns a new DAO bound to this database.
 */
package com.renrolia.mobbsign.data.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.renrolia.mobbsign.repackage.DocumentDao;
import com.renrolia.mobbsign.repackage.DocumentDaoImpl;
import com.renrolia.mobbsign.repackage.RoomSignatureOperationDao;
import com.renrolia.mobbsign.repackage.SignatureOperationDao;
import com.renrolia.mobbsign.repackage.SignaturePositionDao;
import com.renrolia.mobbsign.repackage.SignaturePositionDaoImpl;

import java.util.HashMap;
import java.util.Set;

/**
 * Written by hand in the form Room's compiler would give: the schema is the one the SQL of the DAO
 * implementations reads and writes. Child rows are deleted with their document (ON DELETE CASCADE).
 */
public final class MobbSignDatabase_Impl extends MobbSignDatabase {

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate version 1. The two equal strings fill RoomOpenHelper's identity-hash and
        // legacy-hash slots, which it compares with the value stored in an existing database file.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The parent table: its uuid, external_id, title and ts_last_mod columns are all
                // nullable, unlike most columns of the child tables.
                db.execSQL("CREATE TABLE IF NOT EXISTS `document` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT, `external_id` TEXT, `title` TEXT, `ts_last_mod` INTEGER)");
                // Each operation belongs to one document through document_id. The location columns
                // are TEXT, matching the String fields of LocationData.
                db.execSQL("CREATE TABLE IF NOT EXISTS `signature_operation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order` INTEGER NOT NULL, `uuid` TEXT, `signature_type` INTEGER NOT NULL, `signer_name` TEXT, `document_id` INTEGER NOT NULL, `status` INTEGER NOT NULL, `original_doc_path` TEXT, `signed_doc_path` TEXT, `signature_image_path` TEXT, `custom_fields` TEXT, `add_timestamp` INTEGER NOT NULL, `signature_date` TEXT, `biometric_data_b64` TEXT, `signed_custom_fields` TEXT, `latitude` TEXT, `longitude` TEXT, `accuracy` TEXT, `country` TEXT, `country_code` TEXT, `locality` TEXT, `ts_last_mod` INTEGER, FOREIGN KEY(`document_id`) REFERENCES `document`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
                // Each position belongs to one operation. initial_page and num_pages give the page
                // span, and left, top, right and bottom give the rectangle; all of them are
                // required.
                db.execSQL("CREATE TABLE IF NOT EXISTS `signature_position` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `signature_operation_id` INTEGER NOT NULL, `initial_page` INTEGER NOT NULL, `num_pages` INTEGER NOT NULL, `left` INTEGER NOT NULL, `top` INTEGER NOT NULL, `right` INTEGER NOT NULL, `bottom` INTEGER NOT NULL, `ts_last_mod` INTEGER, FOREIGN KEY(`signature_operation_id`) REFERENCES `signature_operation`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Dropped child first, so no remaining table still has a foreign key that points
                // at a table that is already gone.
                db.execSQL("DROP TABLE IF EXISTS `signature_position`");
                db.execSQL("DROP TABLE IF EXISTS `signature_operation`");
                db.execSQL("DROP TABLE IF EXISTS `document`");
            }

            // Nothing to seed after creation; all tables come from createAllTables.
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the open connection in RoomDatabase's field, then sets up the
                // invalidation tracker on that same connection.
                mDatabase = db;
                // SQLite applies the ON DELETE CASCADE clauses only with foreign keys on.
                db.execSQL("PRAGMA foreign_keys = ON");
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Always reports the schema as valid, so an existing file is never compared
                // against the CREATE statements above.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5b0c3e1f7a9d4c2e8f6a1b3d5c7e9f02", "5b0c3e1f7a9d4c2e8f6a1b3d5c7e9f02");
        // Room's configured helper factory builds the real SQLite helper under the configured file
        // name. The callback above drives creation, opening and validation.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(openCallback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no view dependencies. Observers
        // are told of changes to the three named tables only.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0),
                "document", "signature_operation", "signature_position");
    }

    @Override
    public void clearAllTables() {
        // Room refuses this call on the main thread. The three deletes run in one transaction, so
        // if any of them throws, endTransaction rolls back and every row stays.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        super.beginTransaction();
        try {
            // Rows are deleted child first, in the same order as the drops.
            db.execSQL("DELETE FROM `signature_position`");
            db.execSQL("DELETE FROM `signature_operation`");
            db.execSQL("DELETE FROM `document`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    public DocumentDao documentDao() {
        // Returns a new DAO object on every call, all sharing this database; a caller that wants a
        // single instance must keep its own.
        return new DocumentDaoImpl(this);
    }

    @Override
    public SignatureOperationDao signatureOperationDao() {
        return new RoomSignatureOperationDao(this);
    }

    @Override
    public SignaturePositionDao signaturePositionDao() {
        return new SignaturePositionDaoImpl(this);
    }
}
