/*
 * Holds six device and SDK strings, set once through the constructor, and turns them into a flat
 * JSON object with one key per field.
 */
package com.renrolia.mobbsign.repackage;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private String deviceId;
    private String model;
    private String os;
    private String osVersion;
    private String sdkPlatform;
    private String sdkVersion;

    public DeviceInfo(final String deviceId, final String model, final String os, final String osVersion, final String sdkPlatform, final String sdkVersion) {
        this.deviceId = deviceId;
        this.model = model;
        this.os = os;
        this.osVersion = osVersion;
        this.sdkPlatform = sdkPlatform;
        this.sdkVersion = sdkVersion;
    }

    /**
     * On org.json, put with a null value drops the key, so a null field is left out of the object
     * instead of being written as null.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject userData = new JSONObject();
        userData.put("deviceId", deviceId);
        userData.put("model", model);
        userData.put("os", os);
        userData.put("osVersion", osVersion);
        userData.put("sdkPlatform", sdkPlatform);
        userData.put("sdkVersion", sdkVersion);
        return userData;
    }
}
