/*
 * Gathers one signature's date, biometric data, user data, document hash, algorithm, optional
 * timestamp-authority value and optional location details, and toJson turns them into the JSON
 * object sent with the signature. Callers fill the fields through setters before calling toJson.
 * The document hash, hash algorithm and timestamp-authority value have setters but no getters, so
 * toJson is the only place they are read.
 */
package com.renrolia.mobbsign.repackage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureData {
    private String signatureDate   = null;
    private String biometricData   = null;
    private Map    userData        = null;
    private String documentHash    = null;
    /**
     * Raw signature bytes are kept here but are not part of toJson.
     */
    private byte[] signature       = null;
    /**
     * Defaults to false until setTimestampRequested is called, and toJson does not write it.
     */
    private boolean timestampRequested = false;
    private String  signatureTsa = null;
    private String hashAlgorithm = null;
    /**
     * Latitude, longitude and accuracy are plain strings; toJson writes all three only when
     * latitude is not blank.
     */
    private String latitude = null;
    private String longitude = null;
    private String accuracy = null;
    /**
     * Country, country code and locality are written together by toJson only when country is not
     * blank.
     */
    private String country = null;
    private String countryCode = null;
    private String locality = null;

    public SignatureData() {
        super();
    }

    public void setUserData(Map userData) {
        this.userData = userData;
    }

    public void setBiometricData(String biometricData) {
        this.biometricData = biometricData;
    }

    public String getBiometricData() {
        return biometricData;
    }

    public String getCountry() {
        return country;
    }

    public void setDocumentHash(String documentHash) {
        this.documentHash = documentHash;
    }

    public byte[] getSignature() {
        return signature;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocality() {
        return locality;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSignatureDate() {
        return signatureDate;
    }

    public Map getUserData() {
        return userData;
    }

    public boolean isTimestampRequested() {
        return timestampRequested;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSignatureDate(String signatureDate) {
        this.signatureDate = signatureDate;
    }

    /**
     * The parameter is stored as-is into signatureTsa, which toJson writes under that key when not
     * blank.
     */
    public void setSignatureTsa(String sigTsaDate) {
        this.signatureTsa = sigTsaDate;
    }

    public void setTimestampRequested(boolean timestampRequested) {
        this.timestampRequested = timestampRequested;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * The first five keys are always put, while the three optional groups are each gated on a
     * single field. Location and place keys start with a capital letter, unlike the others.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject signatureData = new JSONObject();
        signatureData.put("biometricData", biometricData);
        signatureData.put("signatureDate", signatureDate);
        // userData is wrapped as a nested JSON object instead of being written as text.
        signatureData.put("userData", new JSONObject(userData));
        signatureData.put("documentHash", documentHash);
        signatureData.put("hashAlgorithm", hashAlgorithm);
        if (!StringUtils.isBlank(signatureTsa)) {
            signatureData.put("signatureTsa", signatureTsa);
        }
        if (!StringUtils.isBlank(latitude)) {
            // Longitude and accuracy follow latitude's check only, so they are put even if they
            // were never set.
            signatureData.put("Latitude", latitude);
            signatureData.put("Longitude", longitude);
            signatureData.put("Accuracy", accuracy);
        }
        if (!StringUtils.isBlank(country)) {
            // CountryCode and Locality depend on country alone, in the same way.
            signatureData.put("Country", country);
            signatureData.put("CountryCode", countryCode);
            signatureData.put("Locality", locality);
        }

        return signatureData;
    }
}
