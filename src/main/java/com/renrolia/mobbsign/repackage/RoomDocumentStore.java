/*
 * Maps Document objects, their signature operations and their positions field by field to and from
 * DocumentRoom, SignatureOperationRoom and SignaturePositionRoom rows. The database is kept in a
 * static field that only open sets, so open must run before any other call, and all instances
 * share whichever database was opened last. Inserted row ids are written back into the domain
 * objects, and update relies on those ids to tell new operations from stored ones.
 */
package com.renrolia.mobbsign.repackage;

import android.content.Context;

import androidx.room.Room;

import com.renrolia.mobbsign.data.room.MobbSignDatabase;
import com.renrolia.mobbsign.data.room.model.DocumentRoom;
import com.renrolia.mobbsign.data.room.model.SignatureOperationRoom;
import com.renrolia.mobbsign.data.room.model.SignaturePositionRoom;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RoomDocumentStore implements DocumentStore {

    private static MobbSignDatabase database;

    /**
     * Main-thread queries are allowed because the DAO calls below are synchronous and Room would
     * otherwise reject them on the UI thread.
     */
    @Override
    public void open(Context context) {
        database = Room.databaseBuilder(context, MobbSignDatabase.class, "com.renrolia.mobbsign.mobbsign_database")
                .allowMainThreadQueries()
                .build();
    }

    /**
     * Inserts the document, then each operation, then its positions, because each child needs its
     * parent's new id. An operation gets the document id in endTime and its own row id back in
     * startTime; a position gets the operation id in endTime and its own id in startTime. All rows
     * share one modification time. The document's id is set only after the loop, so if an insert
     * throws midway the row exists but the object keeps its old id.
     */
    @Override
    public void save(Document document) {
        Date modDate = new Date();
        document.setTsLastMod(modDate);
        long documentId = database.documentDao().insert(toDocumentRoom(document));
        List<SignatureOperationInfo> operations = document.getSignatureOperations();
        for (SignatureOperationInfo operation : operations) {
            operation.setEndTime(documentId);
            operation.setDate(modDate);
            long operationId = database.signatureOperationDao().insertAndReturnId(toOperationRoom(operation));
            operation.setStartTime(operationId);
            for (SignatureMetadata metadata : operation.getItems()) {
                metadata.setEndTime(operationId);
                metadata.setModifiedDate(modDate);
                long positionId = database.signaturePositionDao().insertAndReturnId(toPositionRoom(metadata));
                metadata.setStartTime(positionId);
            }
        }
        document.setId(documentId);
    }

    /**
     * Updates the document row by its current id, then walks the operations. An operation with no
     * stored row is inserted with its positions just as in save. A stored operation whose status,
     * hash or image url differs from its row gets only its expiry date set to now; its other
     * values and its positions are not written.
     */
    @Override
    public void update(Document document) {
        Date modDate = new Date();
        document.setTsLastMod(modDate);
        database.documentDao().update(toDocumentRoom(document));
        List<SignatureOperationInfo> operations = document.getSignatureOperations();
        for (SignatureOperationInfo operation : operations) {
            // A startTime of 0 skips the query, since save and update write each inserted row id
            // into startTime.
            SignatureOperationRoom operationRoom = operation.getStartTime() == 0 ? null : database.signatureOperationDao().findById(operation.getStartTime());
            // As in save, a new operation takes the document id as its end time.
            if (operationRoom == null) {//If operation is null it means that is a new one, so we insert it in database
                operation.setEndTime(document.getId());
                operation.setDate(modDate);
                long operationId = database.signatureOperationDao().insertAndReturnId(toOperationRoom(operation));
                operation.setStartTime(operationId);
                for (SignatureMetadata metadata : operation.getItems()) {
                    metadata.setEndTime(operationId);
                    metadata.setModifiedDate(modDate);
                    long positionId = database.signaturePositionDao().insertAndReturnId(toPositionRoom(metadata));
                    metadata.setStartTime(positionId);
                }
            } else { // In other case we only update expiry date value of operation

                if (!isSameOperation(operation, operationRoom)) {
                    operationRoom.setExpiryDate(modDate);
                    database.signatureOperationDao().update(operationRoom);

                }
            }
        }
    }

    /**
     * The database is closed only while Room reports it open, so repeated calls do nothing more;
     * the shared reference is kept.
     */
    @Override
    public void close() {
        if (database.isOpen())
            database.close();
    }

    @Override
    public void delete(Document document) {
        if (document != null) {
            database.documentDao().delete(toDocumentRoom(document));
        }
    }

    /**
     * With withOperations false only the document rows are read and withPositions is ignored. With
     * it true, each document carries its operations, and their positions as well when
     * withPositions is set. The raw list holds Document objects.
     */
    @Override
    public List listDocuments(boolean withOperations, boolean withPositions) {
        List documentSignature = new ArrayList();

        if (withOperations) {
            List<DocumentSignatures> documentSignatures = database.documentDao().findAll();
            for (DocumentSignatures documentsignature : documentSignatures) {
                Document document = withPositions ? toDocumentWithPositions(documentsignature) : toDocumentWithOperations(documentsignature);
                documentSignature.add(document);
            }

        } else {
            List<DocumentRoom> documentRooms = database.documentDao().findAllBasic();
            for(DocumentRoom documentRoom: documentRooms){
                Document document = toDocument(documentRoom);
                documentSignature.add(document);
            }

        }

        return documentSignature;
    }

    @Override
    public Document findDocument(String uuid, boolean withOperations, boolean withPositions) {
        DocumentSignatures documentSignatures = database.documentDao().findByUuid(uuid);
        Document document = null;
        if(documentSignatures!=null){
            if(withOperations){
                document = withPositions ?  toDocumentWithPositions(documentSignatures) : toDocumentWithOperations(documentSignatures);
            } else {
               document = toDocument(documentSignatures.document);
            }
        }
        return document;
    }

    /*Private methods*/
    private Document toDocumentWithPositions(DocumentSignatures documentSignatures){
        // Positions are not taken from documentSignatures: operations are queried again by
        // document id together with their positions, and each operation's items are replaced by
        // the mapped positions.
        Document document = null;
        if(documentSignatures!=null) {
            document = toDocument(documentSignatures.document);
            List<SignatureOperationInfo> operations = new ArrayList<>();
            List<OperationWithPositions> operationsRoom = database.signatureOperationDao().findPositions(document.getId());
            for (OperationWithPositions operationWithPositions : operationsRoom) {
                SignatureOperationInfo operation = toOperation(operationWithPositions.operation);
                List<SignatureMetadata> positions = new ArrayList<>();
                for (SignaturePositionRoom position : operationWithPositions.positions) {
                    positions.add(toPosition(position));
                }
                operation.setItems(positions);
                operations.add(operation);
            }
            document.setSignatureOperations(operations);
        }
        return document;
    }

    /**
     * Operations come from the relation that is already loaded. Items are set to null, not to an
     * empty list, so callers must check before iterating them.
     */
    private Document toDocumentWithOperations(DocumentSignatures documentSignatures) {
        Document document = null;
        if(documentSignatures!=null){
            document = toDocument(documentSignatures.document);
            List<SignatureOperationRoom> operationsRoom = documentSignatures.signatures;
            List<SignatureOperationInfo> operations = new ArrayList<>();
            for(SignatureOperationRoom operationRoom: operationsRoom){
                SignatureOperationInfo operation = toOperation(operationRoom);
                operation.setItems(null);
                operations.add(operation);
            }
            document.setSignatureOperations(operations);
        }
        return document;

    }

    /**
     * Compares status, hash and image url with the columns they are stored in: result code, error
     * message and mime type. A null argument throws IllegalArgumentException; a null hash or image
     * url throws NullPointerException from equals.
     */
    private boolean isSameOperation(SignatureOperationInfo signatureOperation, SignatureOperationRoom signatureOperationRoom) {
        if (signatureOperationRoom == null) {
            throw new IllegalArgumentException("signatureOperationRoom is null");
        }
        if (signatureOperation == null) {
            throw new IllegalArgumentException("signatureOperation is null");
        }
        return signatureOperation.getStatus() == signatureOperationRoom.getResultCode() && signatureOperation.getHash().equals(signatureOperationRoom.getErrorMessage()) && signatureOperation.getImageUrl().equals(signatureOperationRoom.getMimeType());
    }

    private DocumentRoom toDocumentRoom(Document document) {
        DocumentRoom documentRoom = new DocumentRoom();
        documentRoom.setDocumentId(document.getId());
        documentRoom.setName(document.getUuid());
        documentRoom.setDate(document.getTsLastMod());
        documentRoom.setChecksum(document.getTitle());
        documentRoom.setPath(document.getExternalId());
        return documentRoom;
    }

    private Document toDocument(DocumentRoom documentRoom) {
        Document document = new Document();
        document.setId(documentRoom.getDocumentId());
        document.setUuid(documentRoom.getName());
        document.setExternalId(documentRoom.getPath());
        document.setTitle(documentRoom.getChecksum());
        document.setTsLastMod(documentRoom.getDate());
        return document;
    }


    /**
     * Each operation field goes into a column with a different name, and toOperation reads back
     * the same pairs. The operation's date is stored in the expiry date column, which update
     * overwrites for changed operations.
     */
    private SignatureOperationRoom toOperationRoom(SignatureOperationInfo optInfo){
        SignatureOperationRoom signatureOp = new SignatureOperationRoom();
        signatureOp.setOperationId(optInfo.getStartTime());
        signatureOp.setStatus(optInfo.getPageIndex());
        signatureOp.setSignerName(optInfo.getTitle());
        signatureOp.setPageCount(optInfo.getNumPages());
        signatureOp.setFingerprint(optInfo.getSignerName());
        signatureOp.setTimestamp(optInfo.getEndTime());
        signatureOp.setResultCode(optInfo.getStatus());
        signatureOp.setErrorMessage(optInfo.getHash());
        signatureOp.setMimeType(optInfo.getImageUrl());
        signatureOp.setToken(optInfo.getToken());
        signatureOp.setAttributes(optInfo.getExtras());
        signatureOp.setLocked(optInfo.isFinished());
        signatureOp.setCallbackUrl(optInfo.getMode());
        signatureOp.setHashAlgorithm(optInfo.getNote());
        signatureOp.setOptions(optInfo.getHeaders());
        signatureOp.setLanguage(optInfo.getReason());
        signatureOp.setReturnUrl(optInfo.getSecret());
        signatureOp.setSessionId(optInfo.getDescription());
        signatureOp.setSignatureImage(optInfo.getLabel());
        signatureOp.setTitle(optInfo.getCode());
        signatureOp.setDescription(optInfo.getMessage());
        signatureOp.setExpiryDate(optInfo.getDate());
        return signatureOp;
    }

    private SignatureOperationInfo toOperation(SignatureOperationRoom signatureOp) {
        SignatureOperationInfo signInfo = new SignatureOperationInfo();
        signInfo.setStartTime(signatureOp.getOperationId());
        signInfo.setPageIndex(signatureOp.getStatus());
        signInfo.setTitle(signatureOp.getSignerName());
        signInfo.setNumPages(signatureOp.getPageCount());
        signInfo.setSignerName(signatureOp.getFingerprint());
        signInfo.setEndTime(signatureOp.getTimestamp());
        signInfo.setStatus(signatureOp.getResultCode());
        signInfo.setHash(signatureOp.getErrorMessage());
        // toOperationRoom stores this value with setMimeType; the two must agree for it to
        // round-trip.
        signInfo.setImageUrl(signatureOp.getMimeType());
        signInfo.setToken(signatureOp.getToken());
        signInfo.setExtras(signatureOp.getAttributes());
        signInfo.setFinished(signatureOp.getLocked());
        signInfo.setMode(signatureOp.getCallbackUrl());
        signInfo.setNote(signatureOp.getHashAlgorithm());
        signInfo.setHeaders(signatureOp.getOptions());
        signInfo.setReason(signatureOp.getLanguage());
        signInfo.setSecret(signatureOp.getReturnUrl());
        signInfo.setDescription(signatureOp.getSessionId());
        signInfo.setLabel(signatureOp.getSignatureImage());
        signInfo.setCode(signatureOp.getTitle());
        signInfo.setMessage(signatureOp.getDescription());
        signInfo.setDate(signatureOp.getExpiryDate());
        return signInfo;
    }


    /**
     * Position fields are stored crosswise; for example width goes into pageNumber and rotation
     * into height. toPosition applies the inverse pairing, so any change must be made in both.
     */
    private SignaturePositionRoom toPositionRoom(SignatureMetadata signaturePosition){
        SignaturePositionRoom signaturePositionRoom = new SignaturePositionRoom();
        signaturePositionRoom.setOperationId(signaturePosition.getStartTime());
        signaturePositionRoom.setDocumentId(signaturePosition.getEndTime());
        signaturePositionRoom.setPageNumber(signaturePosition.getWidth());
        signaturePositionRoom.setTop(signaturePosition.getOffsetX());
        signaturePositionRoom.setLeft(signaturePosition.getHeight());
        signaturePositionRoom.setWidth(signaturePosition.getOffsetY());
        signaturePositionRoom.setHeight(signaturePosition.getRotation());
        signaturePositionRoom.setRotation(signaturePosition.getDpi());
        signaturePositionRoom.setSignedDate(signaturePosition.getModifiedDate());
        return signaturePositionRoom;
    }

    private SignatureMetadata toPosition(SignaturePositionRoom signaturePositionRoom){
        SignatureMetadata signaturePositionNew = new SignatureMetadata();
        signaturePositionNew.setStartTime(signaturePositionRoom.getOperationId());
        signaturePositionNew.setEndTime(signaturePositionRoom.getDocumentId());
        signaturePositionNew.setWidth(signaturePositionRoom.getPageNumber());
        signaturePositionNew.setHeight(signaturePositionRoom.getLeft());
        signaturePositionNew.setOffsetX(signaturePositionRoom.getTop());
        signaturePositionNew.setOffsetY(signaturePositionRoom.getWidth());
        signaturePositionNew.setRotation(signaturePositionRoom.getHeight());
        signaturePositionNew.setDpi(signaturePositionRoom.getRotation());
        signaturePositionNew.setModifiedDate(signaturePositionRoom.getSignedDate());
        return signaturePositionNew;
    }


}
