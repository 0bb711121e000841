/*
 * Stores and reads string values in one private SharedPreferences file named by
 * PREFERENCE_FILE_KEY, keyed by the constants declared below. Maps are turned into JSON with Gson
 * before being stored as strings, and are parsed back on read. Each call reopens the preferences
 * file through the held Context, so nothing is cached between calls apart from that Context.
 */
package com.renrolia.mobbsign.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Class to manage the SDK's shared preferences.
 */
public class PreferencesManager {

    /**
     * Key names for values kept in the shared file; callers pass these to the save and get
     * methods.
     */
    public static final String LICENSE_KEY = "com.renrolia.mobbsign.license";
    public static final String CLIENT_ID = "com.renrolia.mobbsign.clientId";
    public static final String PREFERENCE_FILE_KEY = "com.renrolia.mobbsign.PREFERENCE_FILE_KEY";
    public static final String PDF_INPUTS = "com.renrolia.mobbsign.pdfinputs";
    public static final String HOST = "com.renrolia.mobbsign.host";
    public static final String AUTHORIZATION = "com.renrolia.mobbsign.authorization";
    public static final String DOCUMENT_ID = "com.renrolia.mobbsign.documentId";
    public static final String SIGNATURE_TYPE = "com.renrolia.mobbsign.signatureType";
    public static final String TEXT_TO_SIGN = "com.renrolia.mobbsign.textToSign";
    public static final String USER_TSA_KEY = "com.renrolia.mobbsign.user_tsa";
    public static final String PASSWORD_TSA_KEY = "com.renrolia.mobbsign.password_tsa";
    public static final String SERVER_TSA_KEY = "com.renrolia.mobbsign.server_tsa";
    public static final String TSA_EXISTS_KEY = "com.renrolia.mobbsign.tsa_exists";
    public static final String TEXTSTAMP_CHARACTERS_MAX = "com.renrolia.mobbsign.textstampCharactersMax";
    public static final String TEXTSTAMP_LINES_MAX = "com.renrolia.mobbsign.textstampLinesMax";
    public static final String TEXTSTAMP_SIZE_MAX = "com.renrolia.mobbsign.textstampSizeMax";
    public static final String TEXTSTAMP_SIZE_MIN = "com.renrolia.mobbsign.textstampSizeMin";
    public static final String STORE_DOC_AFTER_SIGN_ERROR = "com.renrolia.mobbsign.storeDocAfterSignError";
    public static final String TIMESTAMP_TO_SIGNATURE = "com.renrolia.mobbsign.timestampToSignature";
    public static final String B64_FILE_KEY = "com.renrolia.mobbsign.b64encodedfile";

    private Context context;

    public PreferencesManager(Context context) {
        this.context = context;
    }

    public void savePreference(final String key, final String value){

        //Saving a preference
        SharedPreferences preferences = this.context.getSharedPreferences(
                PREFERENCE_FILE_KEY, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply makes the value visible to later reads in this process at once, but writes it to
        // disk in the background without waiting.
        editor.apply();
    }

    public void saveMapPreference(final String key, final Map<String, Object> map){
        final Gson gson = new Gson();
        // Gson serializes the map as a JSON object, e.g. {"a":1} for a single entry mapping a to
        // 1.
        final String json = gson.toJson(map);

        //Saving a preference
        SharedPreferences preferences = this.context.getSharedPreferences(
                PREFERENCE_FILE_KEY, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, json);
        editor.apply();
    }

    public String getPreference(final String key){

        //Getting the preference
        SharedPreferences sharedPref = this.context.getSharedPreferences(
                PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

        // A missing key yields an empty string, not null.
        return sharedPref.getString(key, "");
    }

    public Map<String, Object> getMapPreference(final String key){
        final Gson gson = new Gson();

        //Getting the preference
        SharedPreferences sharedPref = this.context.getSharedPreferences(
                PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);

        // The anonymous TypeToken subclass keeps the generic Map type at runtime so Gson knows
        // what to build.
        final Type sType = new TypeToken<Map<String, Object>>() { }.getType();
        String preference = sharedPref.getString(key, "");

        // Gson reads numbers inside an Object-typed map as Double, so a stored 1 comes back as
        // 1.0; a missing key gives an empty string, which Gson turns into null.
        return gson.fromJson(preference, sType);
    }



}
