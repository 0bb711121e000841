/*
 * Sends the results of one plugin action back to JavaScript. String messages go out as they are,
 * and Bundles are first turned into JSON objects. send() stamps each result with the keep flag and
 * hands it to Cordova. setCallbackContext must be called before any send; until then results are
 * only logged and lost.
 */
package com.renrolia.mobbsign.callback;

import android.os.Bundle;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Holds the Cordova callback of one plugin action. keepCallback() is remembered and carried by
 * every later result, so a listener callback can receive more than one result.
 */
public class MobbSignCallbackContext {

    private final static String LOG_TAG = "[MobbSignCallback]";

    private CallbackContext callbackContext;
    /**
     * Once set to true it stays true, since nothing here clears it, so every later result keeps
     * the JavaScript callback open.
     */
    private boolean keepCallback = false;

    public void setCallbackContext(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void keepCallback() {
        keepCallback = true;
    }

    public void sendOkMessage(String message) {
        send(new PluginResult(PluginResult.Status.OK, message));
    }

    public void sendOkMessage(Bundle data) {
        send(new PluginResult(PluginResult.Status.OK, bundleToJson(data)));
    }

    public void sendErrorMessage(String message) {
        send(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void sendErrorMessage(Bundle data) {
        send(new PluginResult(PluginResult.Status.ERROR, bundleToJson(data)));
    }

    private void send(PluginResult result) {
        // Without a context the result is dropped instead of throwing, so an event fired before
        // its action was registered is simply lost.
        if (callbackContext == null) {
            Log.w(LOG_TAG, "No callback set, result dropped");
            return;
        }
        // The flag is applied at send time, so each result carries the flag as it is at that
        // moment.
        result.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(result);
    }

    /**
     * Nested Bundles become nested objects; a Map (the json-simple signatureCoord) becomes an
     * object of its entries.
     */
    private static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        // A null Bundle gives an empty object, so the JavaScript side receives {} rather than
        // nothing.
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // A value that cannot be converted is logged and its key skipped; the other keys are
            // still sent.
            try {
                if (value instanceof Bundle) {
                    json.put(key, bundleToJson((Bundle) value));
                } else if (value instanceof Map) {
                    json.put(key, new JSONObject((Map<?, ?>) value));
                } else {
                    // JSONObject.wrap turns arrays and collections into JSON arrays and keeps
                    // strings, numbers and booleans as they are; a null value becomes
                    // JSONObject.NULL, so the key is still present.
                    json.put(key, JSONObject.wrap(value));
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Cannot convert " + key + ": " + e.getMessage());
            }
        }
        return json;
    }
}
