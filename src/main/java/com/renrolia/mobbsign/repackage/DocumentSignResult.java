package com.renrolia.mobbsign.repackage;

/**
 * Container for a signature's raw bytes, image, format, key data and configuration; arrays are
 * stored and returned by reference.
 */
public class DocumentSignResult {

    private int version;
    private SignatureResult keyInfo;

    /**
     * Arrays are kept by reference, so a caller that changes the array also changes what this
     * object returns.
     */
    private byte[] imageBytes;
    private byte[] signatureBytes;
    private String format;
    private Document config;

    public void setVersion(int version) {
        this.version = version;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public byte[] getSignatureBytes() {
        return signatureBytes;
    }

    public String getFormat() {
        return format;
    }

    public int getVersion() {
        return version;
    }

    public SignatureResult getKeyInfo() {
        return keyInfo;
    }

    public void setKeyInfo(SignatureResult keyInfo) {
        this.keyInfo = keyInfo;
    }

    public void setSignatureBytes(byte[] signatureBytes) {
        this.signatureBytes = signatureBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public Document getConfig() {
        return config;
    }

    public void setConfig(Document config) {
        this.config = config;
    }

}
