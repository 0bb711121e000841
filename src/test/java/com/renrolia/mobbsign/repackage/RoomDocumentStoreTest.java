/*
 * Exercises the Room-backed DocumentStore end to end. A document with one signature operation
 * holding two positions is saved, then read back through findDocument and listDocuments with each
 * combination of the two loading flags. It is then updated with a second operation and finally
 * deleted. assertSameFields compares objects by reflection over every declared field, recursing
 * into lists, so Document, SignatureOperationInfo and SignatureMetadata are checked without naming
 * their getters. After the delete, the store is closed and the database file is opened read-only
 * to count the rows left in the two child tables.
 */
package com.renrolia.mobbsign.repackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * J8: the internal document store on the real Room database, as MobbSignView opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomDocumentStoreTest {

    @Test
    public void storedDocumentReadsBackFieldForField() throws Exception {
        // The Robolectric application context; its database path is used again at the end to reach
        // the same database file.
        Context context = RuntimeEnvironment.getApplication();
        DocumentStore store = new RoomDocumentStore();
        store.open(context);

        Document document = new Document();
        document.setUuid("9f1c-uuid");
        document.setExternalId("42");
        document.setTitle("Contract");
        // The first operation has version 1, status 2 and two positions, on pages 1 and 3.
        SignatureOperationInfo first = operation(1, 2, position(1, 1, 10, 20, 110, 60), position(3, 2, 30, 40, 130, 80));
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the test
        // later adds a second operation to this same list.
        document.setSignatureOperations(new ArrayList(Arrays.asList(first)));
        // save is expected to fill generated values into the objects passed in: a positive id on
        // the document and a start time on each operation, as the next assertion checks.
        store.save(document);

        assertTrue(document.getId() > 0 && first.getStartTime() > 0);
        assertSameFields(document, store.findDocument("9f1c-uuid", true, true));
        List listed = store.listDocuments(true, true);
        assertEquals(1, listed.size());
        assertSameFields(document, listed.get(0));
        // With the second flag false, positions are not expected; the name "items" is skipped at
        // every depth, because assertSameFields passes it down into the operations.
        assertSameFields(document, store.findDocument("9f1c-uuid", true, false), "items");
        // With both flags false, operations are not loaded at all, so the document's operation
        // list is left out of the comparison.
        assertSameFields(document, store.listDocuments(false, false).get(0), "signatureOperations");

        // A new operation is inserted under the document; a changed stored one keeps its values and takes the new date.
        document.setTitle("Contract v2");
        // The stored operation's status is changed locally to 1 before update; the expected object
        // is then set back to 2 and given the document's new modification time.
        first.setStatus(1);
        // The second operation (version 2, status 1, one position on page 2) has never been
        // stored, so update has to insert it.
        SignatureOperationInfo second = operation(2, 1, position(2, 1, 5, 6, 7, 8));
        document.getSignatureOperations().add(second);
        store.update(document);
        first.setStatus(2);
        // tsLastMod is read after update, so update is expected to set it on the document object.
        first.setDate(document.getTsLastMod());
        assertSameFields(document, store.findDocument("9f1c-uuid", true, true));

        store.delete(document);
        assertNull(store.findDocument("9f1c-uuid", true, true));
        assertTrue(store.listDocuments(true, true).isEmpty());
        // The store is closed before the database file is opened directly.
        store.close();
        // Opened by file name, read-only. Zero rows in both child tables shows that delete removed
        // the operations and positions along with the document.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath("com.renrolia.mobbsign.mobbsign_database").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "signature_operation"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "signature_position"));
        db.close();
    }

    /** Every value distinct, so a column read through another field than it was written shows. */
    private static SignatureOperationInfo operation(int version, int status, SignatureMetadata... positions) {
        SignatureOperationInfo operation = new SignatureOperationInfo();
        // The version seeds the page index, title, signer name, the three paths, the two maps and
        // the mode string. Two operations built with different versions therefore differ in each
        // of these fields.
        operation.setPageIndex(version);
        operation.setTitle("op-uuid-" + version);
        operation.setNumPages(3);
        operation.setSignerName("Signer " + version);
        operation.setStatus(status);
        operation.setHash("/cache/in-" + version + ".pdf");
        operation.setImageUrl("/cache/out-" + version + ".pdf");
        operation.setToken("/cache/sig-" + version + ".png");
        operation.setExtras(map("field", "value" + version));
        operation.setFinished(true);
        operation.setMode("D:2026121" + version);
        operation.setNote("biometric-" + version);
        operation.setHeaders(map("user", "data" + version));
        // These six values are the same for every operation built here.
        operation.setReason("40.41");
        operation.setSecret("-3.70");
        operation.setDescription("5.0");
        operation.setLabel("Spain");
        operation.setCode("ES");
        operation.setMessage("Madrid");
        operation.setItems(new ArrayList<>(Arrays.asList(positions)));
        return operation;
    }

    /**
     * The arguments go to setWidth, setHeight, setOffsetX, setOffsetY, setRotation and setDpi in
     * that order. For example, position(1, 1, 10, 20, 110, 60) stores width 1, height 1, offsetX
     * 10, offsetY 20, rotation 110 and dpi 60.
     */
    private static SignatureMetadata position(int page, int pages, int left, int top, int right, int bottom) {
        SignatureMetadata position = new SignatureMetadata();
        position.setWidth(page);
        position.setHeight(pages);
        position.setOffsetX(left);
        position.setOffsetY(top);
        position.setRotation(right);
        position.setDpi(bottom);
        return position;
    }

    /**
     * A one-entry raw map. After reload it is compared with equals, so the store must round-trip
     * map contents, not just keep a reference.
     */
    private static Map map(String key, String value) {
        Map map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * Fields are taken from expected's class and read from both objects with the same Field, so
     * actual must be of that class or a subclass. getDeclaredFields does not include superclass
     * fields. The field name is the assertion message.
     */
    private static void assertSameFields(Object expected, Object actual, String... skipped) throws Exception {
        assertNotNull(actual);
        for (Field field : expected.getClass().getDeclaredFields()) {
            if (Arrays.asList(skipped).contains(field.getName())) {
                continue;
            }
            // Lets the private fields of both objects be read.
            field.setAccessible(true);
            Object expectedValue = field.get(expected);
            Object actualValue = field.get(actual);
            // Lists are compared by size first, then element by element with the same skipped
            // names; all other values are compared with equals.
            if (expectedValue instanceof List) {
                assertEquals(field.getName(), ((List) expectedValue).size(), ((List) actualValue).size());
                for (int i = 0; i < ((List) expectedValue).size(); i++) {
                    assertSameFields(((List) expectedValue).get(i), ((List) actualValue).get(i), skipped);
                }
            } else {
                assertEquals(field.getName(), expectedValue, actualValue);
            }
        }
    }
}
