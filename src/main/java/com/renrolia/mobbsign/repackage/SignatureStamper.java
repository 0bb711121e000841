package com.renrolia.mobbsign.repackage;

import android.content.Context;
import android.graphics.Rect;
import android.util.Base64;

import com.renrolia.mobbsign.signature.DuplicateSignatureImage;
import com.renrolia.mobbsign.signature.SignatureConfiguration;
import com.renrolia.mobbsign.signature.SignatureType;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.PDFDoc;

import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Builds signing records on a Document and signs them through PdfSigner. Records reuse generic
 * fields for signature data, such as latitude in reason and longitude in secret. createRecord and
 * toSignatureData must stay exact mirrors.
 */
public abstract class SignatureStamper {


    /**
     * Attempts to append a signature to a document
     *
     * @param config Document for signing
     * @param strokes Strokes of the user signature
     * @param userData Additional user data
     * @param signerName Name of the signer that signs
     * @param signatureImagePath Path of the signature image
     * @param rect Location on the document to stamp the signature
     * @param pageNumber Page number for the signature
     * @throws Exception
     * @return DocumentSignResult configuration for signing action
     */



    public static DocumentSignResult appendSignature(Document config,
                                                   Context context, int pageNumber, PublicKey publicKey, byte[] strokes,
                                                   Map userData, String signatureImagePath, Rect rect, String signerName, Map extras,
                                                   SignatureConfiguration signConfig, LocationData locationData,
                                                   ApiConfig apiConfig, DeviceInfo deviceInfo) throws Exception {


        // Strokes and user data are packed once here and reused for both the certified and the
        // biometric-only copy.
        SignatureData signatureData = PdfSigner.buildSignatureData(strokes,
                userData, locationData);

        // Chains onto the previous record: its signed output (image url) becomes this record's
        // unsigned input, and its page index + 1 becomes this record's index.
        SignatureOperationInfo oldOperation = config
                .getLastSignatureOperation();

        SignatureOperationInfo newOperation = createRecord(oldOperation.getPageIndex() + 1, SignatureType.BIOMETRIC_WITH_CERTIFICATE,
                signerName, 0, oldOperation.getImageUrl(), null, signatureImagePath,
                extras, signConfig.isAddTimestamp(), signatureData,
                signConfig.getDuplicateSignatureImageList(), pageNumber, rect);

        //Store an uuid to associate to this request
        newOperation.setEndTime(config.getId());

        //Rename the file to avoid conflict with other records
        renameSignedFile(context, newOperation);

        // Appended before signing so signAllRecords processes it after any earlier unsigned
        // records.
        config.getSignatureOperations().add(newOperation);

        //Attempt to sign the document
        DocumentSignResult result = signAllRecords(context,
                config, publicKey, apiConfig, deviceInfo);

        // -1 is the outcome signAllRecords treats as signed. Any other value means signing stopped
        // early, and a biometric-only copy is kept instead.
        if (result.getResultCode() == -1) {
            // Get cache handle
            FileCache cache = FileCache.getInstance(context);

            //Delete old signed files
            cache.deleteDocumentFiles(result.getConfig());

        } else {

            //Get the non-signed path
            String unsignedPath = newOperation.getHash();

            //Add an additional operation without certificate
            String biometricPath = createBiometricCopy(context, unsignedPath, publicKey,
                    signatureData, signatureImagePath, rect, pageNumber, signerName, extras,
                    signConfig.getDuplicateSignatureImageList(), locationData);

            // Status 1 lies between new (0) and signed (2); signAllRecords will retry it.
            newOperation.setStatus(1);

            //Get cache handle
            FileCache cache = FileCache.getInstance(context);

            //Copy the biometric signed file to cache
            String relativePath = unsignedPath.substring(unsignedPath.lastIndexOf("."));
            // Cached as <title>-signed plus the input's extension, for example 1a2b-signed.pdf.
            String copiedPath =
                    cache.copyToCache(biometricPath,
                        newOperation.getTitle().concat("-signed").concat(relativePath));

            newOperation.setImageUrl(copiedPath);

            //Delete extra copy of the signed file if it has been generated
            cache.deleteFile(biometricPath);

            result.setConfig(config);
        }

        return result;
    }



    /**
     * Inverse of the field mapping in createRecord; a field changed in one must change in the
     * other.
     */
    private static SignatureData toSignatureData(SignatureOperationInfo
                                                 operationInfo) {
        SignatureData signatureData = new SignatureData();

        signatureData.setSignatureDate(operationInfo.getMode());
        signatureData.setBiometricData(operationInfo.getNote());
        signatureData.setUserData(operationInfo.getHeaders());
        signatureData.setLatitude(operationInfo.getReason());
        signatureData.setLongitude(operationInfo.getSecret());
        signatureData.setAccuracy(operationInfo.getDescription());
        signatureData.setCountry(operationInfo.getLabel());
        signatureData.setCountryCode(operationInfo.getCode());
        signatureData.setLocality(operationInfo.getMessage());

        return signatureData;
    }

    /**
     * Signs a fresh document. A local record is built only when signing did not succeed and a
     * biometric copy is requested.
     */
    public static DocumentSignResult signNewDocument(Context context,
                                                   String externalId, int pageIndex, PublicKey publicKey, byte[] strokes,
                                                   Map userData, String signatureImagePath, Rect rect, String documentPath, String
                                                           signerName,
                                                   String documentTitle, Map extras,
                                                   SignatureConfiguration signConfig, LocationData locationData,
                                                   ApiConfig apiConfig, DeviceInfo deviceInfo,
                                                   boolean biometricCopy) throws Exception {

        //Obtain signature strokes bytearray
        SignatureData signatureData = PdfSigner.buildSignatureData(strokes,
                userData, locationData);

        //Attempt to sign the document
        DocumentSignResult result = PdfSigner.signDocument(context, publicKey,
                signatureData, documentPath, signatureImagePath, signerName, signConfig.isAddTimestamp(),
                apiConfig, deviceInfo, externalId, rect, pageIndex, extras,
                signConfig.getDuplicateSignatureImageList());

        // Otherwise the result is returned without a config set here.
        if (result.getResultCode() != -1 && biometricCopy) {
            Document config = new Document();
            config.setUuid(UUID.randomUUID().toString());
            config.setExternalId(externalId);
            config.setTitle(documentTitle);
            config.setTsLastMod(new java.util.Date());

            // Record index 1, status 0, no signed path yet; pageIndex goes into the metadata as
            // the page.
            SignatureOperationInfo operationInfo = createRecord(1, SignatureType.BIOMETRIC_WITH_CERTIFICATE, signerName,
                    0, null, null, signatureImagePath, extras,
                    signConfig.isAddTimestamp(), signatureData,
                    signConfig.getDuplicateSignatureImageList(), pageIndex, rect);
            // The record UUID names both cache files: <uuid><ext> for the unsigned input and
            // <uuid>-signed<ext> for the output.
            String uuid = operationInfo.getTitle();
            config.setSignatureOperations(new ArrayList());

            String biometricPath = createBiometricCopy(context, documentPath, publicKey,
                    signatureData, signatureImagePath, rect, pageIndex, signerName, extras,
                    signConfig.getDuplicateSignatureImageList(), locationData);
            operationInfo.setStatus(1);

            //Get cache handle
            FileCache cache = FileCache.getInstance(context);

            //Copy the non-signed file to cache as the record
            String relativePath = documentPath.substring(documentPath.lastIndexOf("."));
            // The extension includes the dot. A path without a dot makes lastIndexOf return -1 and
            // substring throw.
            String copiedPath = cache.copyToCache(documentPath, uuid.concat(relativePath));

            //Copy the biometric signed file to cache
            String signedPath = cache.copyToCache(biometricPath, uuid.concat("-signed").concat(relativePath));

            operationInfo.setHash(copiedPath);
            operationInfo.setImageUrl(signedPath);

            //Rename the file to avoid conflicts with other records
            renameSignedFile(context, operationInfo);

            //Delete the biometric-signed copy
            cache.deleteFile(biometricPath);

            config.getSignatureOperations().add(operationInfo);
            result.setConfig(config);
        }

        return result;
    }

    /**
     * Signs all remaining records to be signed in a signature operation
     * configuration object
     *
     * @param config Signature operation configuration
     * @param publicKey Public key to use for signing
     * @return DocumentSignResult with signature result
     * @throws PDFNetException
     * @throws IOException
     */
    public static DocumentSignResult signAllRecords(Context context,
                                                  Document config,
                                                  PublicKey publicKey, ApiConfig apiConfig,
                                                  DeviceInfo deviceInfo) throws PDFNetException, IOException {

        config.getUuid();

        // If every record already has status 2, this empty result is returned with only the config
        // set.
        DocumentSignResult result = new DocumentSignResult();
        //Get cache handle
        FileCache cache = FileCache.getInstance(context);

        List<SignatureOperationInfo> operations =
                config.getSignatureOperations();

        int i = 0;
        // do-while reads index 0 before checking size, so an empty operation list throws.
        do {
            SignatureOperationInfo operationInfo = operations.get(i);
            // Only sign files not yet signed
            if (operationInfo.getStatus() != 2) {

                // Hash holds the unsigned input path and image url the signed output path, as set
                // by createRecord.
                String unsignedPath = operationInfo.getHash();
                String signedPath = operationInfo.getImageUrl();

                SignatureData signatureData =
                        toSignatureData(operationInfo);

                String signatureImagePath = operationInfo.getToken();
                String signerName = operationInfo.getSignerName();
                // finished holds the timestamp flag written by createRecord.
                boolean addTimestamp = operationInfo.isFinished();


                //Obtain duplicate images data
                List duplicateSignatureImages = toDuplicateImages(operationInfo);

                //Obtain stamping data
                SignatureMetadata metadataInfo =
                        operationInfo.getItems().get(0);
                // Item 0 stores the rect as offsetX = left, offsetY = top, rotation = right, dpi =
                // bottom.
                Rect rect = new Rect(metadataInfo.getOffsetX(),
                        metadataInfo.getOffsetY(), metadataInfo.getRotation(), metadataInfo.getDpi());
                // Width holds the page number in this layout.
                int pageNumber = metadataInfo.getWidth();

                //Restore extras
                Map extras = operationInfo.getExtras();

                //Attempt to sign the document
                result = PdfSigner.signDocument(
                        context, publicKey, signatureData,
                        unsignedPath, signatureImagePath, signerName, addTimestamp,
                        apiConfig, deviceInfo, config.getExternalId(), rect, pageNumber,
                        extras, duplicateSignatureImages);

                // Output is written to the signed path only for records before the last; the last
                // record's bytes stay in the result.
                if (result.getResultCode() == -1) {

                    operationInfo.getPageIndex();
                    config.getUuid();

                    //Only persist the result while there are further operations to sign
                    if (i < operations.size() - 1) {
                        // A write failure sets result code 2 and rethrows, leaving this record's
                        // status unchanged.
                        try {
                            //Store the returned document bytes
                            cache.writeBytes(signedPath,
                                    result.getDocumentBytes());
                        } catch (IOException e) {
                            result.setResultCode(2);
                            throw e;
                        }
                    }
                    //Update status
                    operationInfo.setStatus(2);
                } else {
                    //Do not continue signing
                    break;
                }
            }
            i++;
        } while (i < operations.size());

        config.getUuid();

        result.setConfig(config);
        return result;

    }

    /**
     * Signs a copy beside the input, leaving the input file untouched. For example, /a/doc.pdf
     * becomes /a/doc-bioSigned.pdf.
     */
    private static String createBiometricCopy(Context context, String documentPath,
                                              PublicKey publicKey, SignatureData signatureData, String
                                                      signatureImagePath, Rect rect, int pageNumber, String signerName,
                                              Map extras, List
                                                      duplicateSignatureImages, LocationData locationData) throws Exception {

        // Same dot rule as elsewhere: a path without an extension makes substring throw.
        String relativePath = documentPath.substring(documentPath.lastIndexOf("."));
        String name = documentPath.substring(0, documentPath.lastIndexOf(".")) + "-bioSigned" + relativePath;

        FileCache.getInstance(context).copyFile(documentPath, name);

        PdfSigner.signDocument(new PDFDoc(name),
                pageNumber, publicKey, Base64.decode(
                        signatureData.getBiometricData(),
                        Base64.NO_PADDING),
                signatureImagePath, rect,
                name, null, 0, signerName, extras,
                signatureData.getUserData(), true, duplicateSignatureImages, locationData);

        return name;
    }

    /**
     * Renames a stored signed operation to avoid conflict with app files
     * @throws IOException
     */
    private static void renameSignedFile(Context context, SignatureOperationInfo signatureOperation) throws IOException {
        //Copy result to cache & save result
        String currentPath = signatureOperation.getToken();
        // Copies the file at the token path into the cache under the record title plus the same
        // extension, then points the token at the copy.
        String relativePath = currentPath.substring(currentPath.lastIndexOf("."));
        String copiedPath =
                FileCache.getInstance(context).copyToCache(currentPath,
                        signatureOperation.getTitle().concat(relativePath));

        //Store relative path for signed file
        signatureOperation.setToken(copiedPath);
    }

    /**
     * Stores version as page index, the type ordinal as numPages, signatureImagePath as token and
     * the timestamp flag as finished.
     */
    private static SignatureOperationInfo createRecord(int version, SignatureType signatureType, String signerName,
                                                       int status, String unsignedPath, String signedPath,
                                                       String signatureImagePath, Map extras,
                                                       boolean timestampRequred, SignatureData signatureData,
                                                       List duplicateSignatureImages,
                                                       int pageNumber, Rect rect) {

        SignatureOperationInfo record = new SignatureOperationInfo();
        record.setPageIndex(version);
        record.setTitle(UUID.randomUUID().toString());
        record.setNumPages(signatureType.ordinal());
        record.setSignerName(signerName);
        record.setStatus(status);
        record.setHash(unsignedPath);
        record.setImageUrl(signedPath);
        record.setToken(signatureImagePath);
        record.setExtras(extras);
        record.setFinished(timestampRequred);

        record.setMode(signatureData.getSignatureDate());
        record.setNote(signatureData.getBiometricData());
        record.setHeaders(signatureData.getUserData());
        record.setReason(signatureData.getLatitude());
        record.setSecret(signatureData.getLongitude());
        record.setDescription(signatureData.getAccuracy());
        record.setLabel(signatureData.getCountry());
        record.setCode(signatureData.getCountryCode());
        record.setMessage(signatureData.getLocality());
        record.setDate(new Date());

        // Item 0 is always the main signature; duplicate images follow in list order.
        List items = new ArrayList();
        SignatureMetadata metadata = new SignatureMetadata();
        metadata.setOffsetX(rect.left);
        metadata.setOffsetY(rect.top);
        metadata.setRotation(rect.right);
        metadata.setDpi(rect.bottom);
        metadata.setWidth(pageNumber);
        // Height carries the page count, as for duplicate images below; the main signature covers
        // one page.
        metadata.setHeight(1);
        items.add(metadata);

        if (duplicateSignatureImages != null && duplicateSignatureImages.size() >
                0) {
            Iterator iterator = duplicateSignatureImages.iterator();
            while (iterator.hasNext()) {
                DuplicateSignatureImage currentImage =
                        (DuplicateSignatureImage) iterator.next();
                SignatureMetadata biometricMetadata = new SignatureMetadata();
                biometricMetadata.setWidth(currentImage.getInitialPage());
                biometricMetadata.setHeight(currentImage.getNumPages());
                // A duplicate built without a position takes the main signature's rect.
                Rect duplicateRect = (currentImage.getRect() != null) ? currentImage.getRect() : rect;
                biometricMetadata.setOffsetX(duplicateRect.left);
                biometricMetadata.setOffsetY(duplicateRect.top);
                biometricMetadata.setRotation(duplicateRect.right);
                biometricMetadata.setDpi(duplicateRect.bottom);
                items.add(biometricMetadata);
            }
        }
        record.setItems(items);
        return record;
    }

    /**
     * Turns every stored item after item 0 (the main signature) back into a
     * DuplicateSignatureImage, reading fields in the order createRecord wrote them.
     */
    private static List toDuplicateImages(SignatureOperationInfo operationInfo) {
        List result = new ArrayList();

        Iterator duplicateImages = operationInfo.getItems().iterator();
        duplicateImages.next();
        while (duplicateImages.hasNext()) {
            SignatureMetadata biometricMetadata =
                    (SignatureMetadata) duplicateImages.next();

            DuplicateSignatureImage currentImage =
                    new DuplicateSignatureImage(false, null,
                            biometricMetadata.getWidth(), biometricMetadata.getHeight(),
                            biometricMetadata.getOffsetX(), biometricMetadata.getOffsetY(),
                            biometricMetadata.getRotation(), biometricMetadata.getDpi());
            result.add(currentImage);
        }
        return result;
    }
}
