package com.renrolia.mobbsign.repackage;

/**
 * Answer of the signature server: the signed hash and an optional timestamp token, both Base64.
 */
public class SignResult {
    private String signedHash;
    /**
     * Stays null unless set, so callers must check it before decoding.
     */
    private String timestampToken;

    public String getSignedHash() {
        return signedHash;
    }

    public void setSignedHash(final String signedHash) {
        this.signedHash = signedHash;
    }

    public String getTimestampToken() {
        return timestampToken;
    }

    public void setTimestampToken(final String timestampToken) {
        this.timestampToken = timestampToken;
    }
}
