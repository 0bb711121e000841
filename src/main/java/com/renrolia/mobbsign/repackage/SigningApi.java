/*
 * Calls the signing server over HTTP to fetch a signing key for a document and to have a hash
 * signed, then streams each JSON reply into result objects. Both public methods build the same
 * three headers, send the request through one shared client, and on success unwrap the "data"
 * field of the reply. A reply with a non-success status yields null. Parsing uses JsonReader, so
 * each reader method must consume exactly the object it starts for the caller's loop to continue.
 */
package com.renrolia.mobbsign.repackage;

import android.util.Base64;
import android.util.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SigningApi {
    private final static String fileSeparator = File.separator;
    /**
     * A single client is held statically and shared by every instance of this class.
     */
    private final static ApiClient httpClient = ApiClient.getInstance(30, 30, 30, true);

    /**
     * The header values are taken from the ApiConfig as given; nothing here checks them.
     */
    private HashMap buildHeaders(String authorization, String clientId, String userToken) {
        HashMap headers = new HashMap();
        headers.put("Authorization", authorization);
        headers.put("ClientId", clientId);
        headers.put("user_token", userToken);
        return headers;
    }

    /**
     * "id" becomes the session id and "certBytes" the certificate text; other fields are skipped.
     * A null reader gives empty credentials instead of null.
     */
    private SigningCredentials parseSigningKey(JsonReader reader) throws IOException {
        SigningCredentials signingCredentials = new SigningCredentials();
        if (reader == null) {
            return signingCredentials;
        }

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    signingCredentials.setSessionId(reader.nextString());
                    break;
                case "certBytes":
                    signingCredentials.setCertificate(reader.nextString());
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return signingCredentials;
    }

    /**
     * Reads error_code, error_message and data as strings and skips any other field.
     */
    private ErrorResponse parseErrorResponse(JsonReader reader) throws IOException {
        ErrorResponse errorResponse = new ErrorResponse();
        if (reader == null) {
            return errorResponse;
        }

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "error_code":
                    errorResponse.setErrorCode(reader.nextString());
                    break;
                case "error_message":
                    errorResponse.setErrorMessage(reader.nextString());
                    break;
                case "data":
                    errorResponse.setData(reader.nextString());
                    break;
                default:
                    reader.skipValue();
            }
        }
        return errorResponse;
    }

    /**
     * Only the "data" field is parsed into a SignResult. A reply without it returns null.
     */
    private SignResult parseSignEnvelope(JsonReader reader) throws IOException {
        SignResult signResult = null;
        if (reader == null) {
            return null;
        }

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("data")) {
                signResult = parseSignedResult(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return signResult;
    }

    /**
     * Same unwrapping as parseSignEnvelope, but for the signing-key reply.
     */
    private SigningCredentials parseSigningKeyResponse(JsonReader reader) throws IOException {
        SigningCredentials signingCredentials = null;
        if (reader == null) {
            return null;
        }

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("data")) {
                signingCredentials = parseSigningKey(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return signingCredentials;
    }

    public SigningCredentials fetchSigningKey(ApiConfig apiConfig, String docId) throws IOException {
        HashMap headers = null;
        headers = buildHeaders(apiConfig.getAuthorization(), apiConfig.getClientId(), apiConfig.getUserToken());
        String url = apiConfig.getBaseUrl() + "/api/v1/certificates/signing-key";
        // A blank docId asks for a key with no document. Otherwise the id is appended as a path
        // segment, for example ".../signing-key/42".
        if (!StringUtils.isBlank(docId)) {
            try {
                // Parsing only checks that the id is numeric. "4a2" becomes an IOException before
                // any request is sent.
                Long.parseLong(docId);
                url = url.concat(fileSeparator).concat(docId);
            } catch (NumberFormatException e) {
                throw new IOException("documentId is not in numeric format");
            }
        }

        Response response = httpClient.get(url, headers);
        // try-with-resources on the existing response closes its body on every path, including
        // parse errors.
        try (response) {
            InputStreamReader in = new InputStreamReader(response.body().byteStream(),  Charset.forName("UTF-8"));
            JsonReader reader = new JsonReader(in);
            SigningCredentials signingCredentials = null;
            // Only a successful status is parsed as credentials. Any other status leaves the
            // result null.
            if (response.isSuccessful()) {
                signingCredentials = parseSigningKeyResponse(reader);
            } else {
                 try {
                     ErrorResponse errorResponse = parseErrorResponse(reader);
                     String errorCode = errorResponse.getErrorCode();
                     String errorMessage = errorResponse.getErrorMessage();
                 } catch (IOException e) {
                        //Error while trying to parse the response
                 }
                 int errorCode = response.code();
            }
            return signingCredentials;
        }
    }

    public SignResult requestSignature(ApiConfig apiConfig, String certId, String docId, byte[] hash, String hashAlgorithm, boolean addTimestamp, DeviceInfo extraInfo) throws IOException, JSONException {
        HashMap headers = null;
        headers = buildHeaders(apiConfig.getAuthorization(), apiConfig.getClientId(), apiConfig.getUserToken());
        // A blank id is sent as 0. A non-numeric id throws NumberFormatException here, unlike
        // fetchSigningKey, which turns it into an IOException.
        long docNumber = StringUtils.isBlank(docId) ? 0L : Long.parseLong(docId);
        Response response = httpClient.postJson(
                apiConfig.getBaseUrl() + String.format("/api/v1/sign%s", fileSeparator),
                buildSignBody(certId, Base64.encodeToString(hash, Base64.NO_WRAP), docNumber, hashAlgorithm, addTimestamp, extraInfo),
                headers);
        try (response) {
            InputStreamReader in = new InputStreamReader(response.body().byteStream(), Charset.forName("UTF-8"));
            JsonReader reader = new JsonReader(in);
            SignResult signResult = null;
            // A failed status returns null, so callers must treat null as a failed signing.
            if (response.isSuccessful()) {
                signResult = parseSignEnvelope(reader);
            } else {
                try {
                    ErrorResponse errorResponse = parseErrorResponse(reader);
                    String errorCode = errorResponse.getErrorCode();
                    String errorMessage = errorResponse.getErrorMessage();
                } catch (IOException e) {
                            //Error while trying to parse the response
                }
                int errorCode = response.code();
            }
            return signResult;
        }
    }

    /**
     * extraInfo must be non-null because its toJson is called, and docId goes into the body as a
     * number.
     */
    private JSONObject buildSignBody(String certId, String hash, long docId, String hashAlgorithm, boolean addTimestamp, DeviceInfo extraInfo) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("certId", certId);
        request.put("hash", hash);
        request.put("docId", docId);
        request.put("hashAlgorithm", hashAlgorithm);
        request.put("addTimestamp", addTimestamp);
        request.put("extraInfo", extraInfo.toJson());

        return request;
    }

    /**
     * Reads signedHash and timestampToken as strings. A missing field stays unset on the returned
     * SignResult.
     */
    private SignResult parseSignedResult(JsonReader reader) throws IOException {
        SignResult signResult = new SignResult();
        if (reader == null) {
            return signResult;
        }

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "signedHash":
                    signResult.setSignedHash(reader.nextString());
                    break;
                case "timestampToken":
                    signResult.setTimestampToken(reader.nextString());
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return signResult;
    }
}
