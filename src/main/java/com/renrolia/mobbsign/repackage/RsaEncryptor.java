package com.renrolia.mobbsign.repackage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

/**
 * Lazily created singleton that hashes buffered document bytes and RSA-encrypts signature
 * payloads; getInstance is not synchronized.
 */
public class RsaEncryptor {

    private static RsaEncryptor instance;

    private ByteArrayOutputStream buffer;
    private PublicKey publicKey;

    private RsaEncryptor(){
        // Make sure it's a singleton
    }

    public static RsaEncryptor getInstance(){
        if(instance == null)
            instance = new RsaEncryptor();
        return instance;
    }

    /**
     * Returns the 32-byte SHA-256 hash of the input; an empty array still yields a full hash.
     */
    public static byte[] sha256Digest(byte[] bytes) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(bytes);
        byte[] returnhash =  digest.digest();
        digest.reset();
        return returnhash;
    }

    public byte[] encryptRequest(SignatureData data) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        return serializeAndEncrypt(data);
    }

    /**
     * Also starts a fresh document buffer, so setPublicKey must precede appendData and
     * encryptWithHash or those hit a null buffer.
     */
    public void setPublicKey(PublicKey key){
        publicKey = key;
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Hashes every byte appended since the last setPublicKey, stores it as hex with its algorithm
     * name, then encrypts the JSON.
     */
    public byte[] encryptWithHash(SignatureData data) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        data.setDocumentHash(StringUtils.toHex(sha256Digest(buffer.toByteArray())));
        data.setHashAlgorithm("SHA-256");
        return serializeAndEncrypt(data);
    }

    /**
     * The third argument is passed to ByteArrayOutputStream.write as a length, so it counts bytes
     * from start rather than marking an end index.
     */
    public void appendData(byte[] data, int start, int end){
        buffer.write(data, start, end);
    }

    /**
     * The JSON text is encoded as UTF-8 before encryption.
     */
    private byte[] serializeAndEncrypt(SignatureData data) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        outputStream.write(data.toJson().toString().getBytes("UTF-8"));
        return rsaEncrypt(outputStream.toByteArray());
    }

    /**
     * Encrypt the data with the public key, one RSA block per 64-byte chunk
     * @param data : bytes of data to encrypt
     * @return The encrypted resulting data
     * @throws InvalidKeyException Invalid public key
     * @throws NoSuchAlgorithmException Encryption algorithm not found
     * @throws BadPaddingException Padding (PKCS1)error
     * @throws IllegalBlockSizeException Block size error
     * @throws NoSuchPaddingException Padding error
     */
    private byte[] rsaEncrypt(byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Instantiate the cipher and its properties
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        // Initialize the cipher for encryption with the public key.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // PKCS1 padding limits the size of each RSA block, so the data is encrypted in chunks of 64 bytes.

        InputStream is = new ByteArrayInputStream(data);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // 64-byte chunks stay under the PKCS1 limit of key size minus 11 bytes for any key of 600
        // bits or more; a 1024-bit key allows 117.
        byte[] block = new byte[64];
        int lengthRead;
        ByteArrayOutputStream bufferByteOut;
        try {
            // Each chunk becomes one full RSA block, so 150 bytes of JSON with a 2048-bit key
            // gives 3 chunks and 768 bytes of output.
            while ((lengthRead = is.read(block)) != -1) {
                bufferByteOut = new ByteArrayOutputStream();
                bufferByteOut.write(block, 0, lengthRead);
                byte[] resultBlock = bufferByteOut.toByteArray();
                // Encrypt the chunk and append it to the output
                os.write(cipher.doFinal(resultBlock));
            }
        } catch (IOException e) {
            // An IOException here only prints and returns whatever blocks were written so far.
            e.printStackTrace();
        }
        return os.toByteArray();
    }
}
