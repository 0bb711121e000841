/*
 * Plain holder of the device's position and address, with one getter and setter per field and no
 * checks. Any value, null included, is kept exactly as given. Its six fields correspond to the
 * TEXT location columns of the signature_operation table.
 */
package com.renrolia.mobbsign.repackage;

/**
 * Device position and address for the signature data; every value is kept as text.
 */
public class LocationData {
    /**
     * Coordinates are strings, so nothing here parses or rounds them.
     */
    private String latitude;
    private String longitude;
    private String accuracy;
    private String country;
    private String countryCode;
    private String locality;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }
}
