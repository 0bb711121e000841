/*
 * Implements a PDF signing handler that the signing library feeds document bytes through
 * appendData and then calls createSignature. On the first createSignature it writes a 16384-byte
 * zero placeholder as the timestamp and records the signature's length. On later calls it requests
 * a real timestamp from the configured servers and pads it to the same size. It then compares the
 * new signature length with the first one and hands the result to the callback. Failures are
 * reported only through getErrorCode, with a null return from createSignature.
 */
package com.renrolia.mobbsign.repackage;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Credentials;
import okhttp3.Response;
import renrolia.http.renrolia.MobbRestClient;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.json.JSONException;

public class SignatureHandler extends com.soldebex.sdf.SignatureHandler {

    /**
     * This is the position in tsaServers of the next server to try. Each attempt advances it, so
     * the position carries over between calls.
     */
    private Integer tsaIndex;
    private List tsaServers;
    private int errorCode;

    public interface SignatureCallback {
        public void onSignatureCreated(byte signature[]);

    }

    private SignatureCallback callback;


    private PublicKey publicKey;
    /**
     * This list holds boxed bytes gathered from every appendData call until reset clears it.
     */
    private ArrayList pendingData;
    private SignatureData signatureData;
    private MobbRestClient restClient;
    /**
     * These are the Base64 signature lengths from the first and the later createSignature calls;
     * each stays -1 until it is set.
     */
    private int initialLength = -1;
    private int finalLength = -1;
    /**
     * This is false until one createSignature call has completed without an exception; it decides
     * whether the call is the placeholder pass or the timestamped pass.
     */
    private boolean started;

    public SignatureHandler(PublicKey publicKey, List tsaServers,
                            Integer tsaIndex, SignatureData signature, SignatureCallback callback) {
        this.restClient = MobbRestClient.getInstance(30, 30, 30, true);
        this.pendingData = new ArrayList();
        this.publicKey = publicKey;
        this.tsaIndex = tsaIndex;
        this.signatureData = signature;
        this.tsaServers = tsaServers;
        this.callback = callback;
        this.started = false;
        this.errorCode = -1;
    }

    /**
     * Locks the shared encryptor so the key, the buffered content and the hash step belong to one
     * caller at a time. The encrypted result is returned Base64-encoded.
     */
    private byte[] signData(byte[] content) throws IOException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        RsaEncryptor rsaEncryptor = RsaEncryptor.getInstance();
        byte[] signedData;
        // The encryptor is shared: its buffer holds only this document's bytes until they are hashed.
        synchronized (rsaEncryptor) {
            rsaEncryptor.setPublicKey(this.publicKey);
            rsaEncryptor.appendData(content, 0, content.length);

            signedData = rsaEncryptor.encryptWithHash(signatureData);
        }

        // Return Base64 encoded data
        return Base64.encode(signedData, Base64.DEFAULT);
    }

    @Override
    public void appendData(byte[] data) {
        // Each byte is boxed and appended, so repeated calls concatenate in call order.
        for (int i = 0; i < data.length; i++) {
            pendingData.add(data[i]);
        }
    }

    @Override
    public byte[] createSignature() {
        byte dataBuffer[] = new byte[pendingData.size()];
        ByteArrayOutputStream nullUtf8Out = new ByteArrayOutputStream();
        for (int i = 0; i < pendingData.size(); i++) {
            dataBuffer[i] = (Byte) pendingData.get(i);
        }
        byte[] result = null;

        try {
            // Create signature
            byte[] response = null;
            // The signatureTsa value is set only when at least one timestamp server is configured;
            // otherwise the method goes straight to signing.
            if (this.tsaServers != null && this.tsaServers.size() > 0) {

                if (started) {
                    // Create a timestamp
                    TimeStampToken token = null;

                    // Servers are tried in order from tsaIndex until one returns a token. For
                    // example, with three servers and index 0, a failure on the first and success
                    // on the second leaves the index at 2. The Integer passed to the constructor
                    // is immutable, so only this field changes.
                    while (token == null
                            && this.tsaServers.size() > tsaIndex.intValue()) {
                        TimestampServer server = (TimestampServer) this.tsaServers
                                .get(tsaIndex.intValue());

                        token = requestTimestamp(server, dataBuffer);
                        tsaIndex += 1;
                    }

                    if (token == null) {
                        errorCode = 13;
                    } else {
                        // Write content
                        nullUtf8Out.write(token.getEncoded());
                    }

                    // The output is padded with zeros up to 16384 bytes. A 5000-byte token gets
                    // 11384 zeros, and a token already longer is left as is.
                    while (nullUtf8Out.size() < 16384) {
                        nullUtf8Out.write(0);
                    }
                    response = nullUtf8Out.toByteArray();

                } else {
                    // On the first pass no server is contacted; an all-zero block of the same
                    // 16384-byte size stands in for the timestamp.
                    ByteArrayOutputStream nullOutput = new ByteArrayOutputStream();

                    for (int i = 0; i < 16384; i++) {
                        nullOutput.write(0);
                    }
                    response = nullOutput.toByteArray();
                }
                if (response != null) {

                    String hexTimestamp = StringUtils.toHex(response);
                    this.signatureData.setSignatureTsa(hexTimestamp);
                }
            }
            // Create signature
            result = signData(dataBuffer);
        } catch (Exception e) {
            // Any failure in timestamping or signing sets errorCode 13 and returns null.
            errorCode = 13;
            return null;
        }

        // Only a later pass reaches the callback. errorCode becomes 16 when its signature length
        // differs from the first pass's, but the result is still returned.
        if (started) {
            finalLength = result.length;

            if (callback != null) {
                callback.onSignatureCreated(result);
            }
            if (initialLength != finalLength) {
                errorCode = 16;
            }

        } else {
            initialLength = result.length;
        }

        started = true;
        return result;
    }

    @Override
    public String getName() {
        return "Renrolia.MobbSign";
    }

    @Override
    public boolean reset() {
        // Only the buffered bytes are cleared; started and the recorded lengths stay, so the next
        // createSignature is treated as a later pass.
        this.pendingData.clear();
        return true;
    }

    private TimeStampToken requestTimestamp(TimestampServer server, byte[] data) {
        try {
            // Register BouncyCastle provider
            Security.addProvider(new BouncyCastleProvider());

            // Generate request
            TimeStampRequestGenerator requestGen = new TimeStampRequestGenerator();
            requestGen.setCertReq(true);

            // Calculate hash
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(data);

            // The request carries the SHA-256 digest of the document bytes, asks for the signer
            // certificate, and uses a fixed nonce of 100.
            TimeStampRequest request = requestGen.generate(
                    TSPAlgorithms.SHA256, digest.digest(),
                    BigInteger.valueOf(100));
            // Add request header
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-type", "application/timestamp-query");
            headers.put("Content-Transfer-Encoding", "binary");

            // Add auth header
            if (server.getUsername() != null && server.getPassword() != null) {
                String authString = Credentials.basic(server.getUsername(),
                        server.getPassword());
                headers.put("Authorization", authString);
            }
            // Send request
            Response postResponse = restClient.post(server.getUrl(),
                    request.getEncoded(), headers);
            postResponse.isSuccessful();

            // Get response
            InputStream responseStream = postResponse.body().byteStream();
            TimeStampResponse response = new TimeStampResponse(responseStream);

            // validate throws if the response does not match this request; that exception, like
            // any other here, makes the method return null so the caller moves on to the next
            // server.
            response.validate(request);

            TimeStampToken token = response.getTimeStampToken();

            digest.reset();
            server.getUrl();

            return token;

        } catch (Exception e) {
            server.getUrl();
            return null;
        }
    }

    /**
     * Gets the error performing the signature
     *
     * @return the error performing the signature or -1 on success
     */
    public int getErrorCode() {
        // The code is -1 until something fails, 13 for a missing timestamp or a signing exception,
        // and 16 for a length mismatch; nothing resets it.
        return this.errorCode;
    }
}
