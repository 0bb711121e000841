/*
 * Bridges JavaScript calls from a Cordova web view to a native document-signing view and its
 * signing activities on Android. execute dispatches each action string. Most actions save
 * settings, the base64 document and form inputs in PreferencesManager, because the signing
 * activity is started with no extras. Results and events go back through stored callback contexts.
 * Some are sent directly, while signing-view events arrive as local broadcasts on one action and
 * are routed by eventsReceiver. initialize must run first, and setSignDocumentInterface should
 * precede signDocument so that the custom activity can be found.
 */
package com.renrolia.mobbsign;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.renrolia.mobbsign.callback.MobbSignCallbackContext;
import com.renrolia.mobbsign.events.MobbSignEventsManager;
import com.renrolia.mobbsign.interfaces.SignDocumentInterfaceDefault;
import com.renrolia.mobbsign.license.LicenseStatusListener;
import com.renrolia.mobbsign.license.MobbSignLicenseResult;
import com.renrolia.mobbsign.utils.Base64Converter;
import com.renrolia.mobbsign.utils.DateStringConverter;
import com.renrolia.mobbsign.utils.PreferencesManager;
import com.renrolia.mobbsign.view.MobbSignErrorOccurredListener;
import com.renrolia.mobbsign.view.MobbSignInternalDocumentSignedListener;
import com.renrolia.mobbsign.view.MobbSignView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.security.Security;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * This class represent the Cordova plugin for interacting with MobbSign API.
 *
 */
public class MobbSign extends CordovaPlugin {

    /* Private attributes */
    private final static String LOG_TAG = "[MobbSignCordova]";

    /**
     * JSON keys read by setCustomizationBundle (the upper-case ones) and configureNextSignature
     * (signatureType, timestampToSignature); a missing key makes the JSON getter throw.
     */
    private static final String kStoreDocAfterSignError = "STORE_DOC_AFTER_SIGN_ERROR";
    private static final String kSignatureType = "signatureType";
    private static final String kTimestampToSignature = "timestampToSignature";
    private static final String kTextstampSizeMin = "TEXTSTAMP_SIZE_MIN";
    private static final String kTextstampSizeMax = "TEXTSTAMP_SIZE_MAX";
    private static final String kTextstampLinesMax = "TEXTSTAMP_LINES_MAX";
    private static final String kTextstampCharactersMax = "TEXTSTAMP_CHARACTERS_MAX";

    /**
     * Host activity, set in initialize and used as the context for preferences, broadcasts,
     * permission checks, assets and starting activities.
     */
    private Activity cordovaActivity;
    /**
     * Null until initMobbSignWithLicense, signInternalDocument or getDeviceIdentifier creates one.
     * The first two always replace any earlier view; getDeviceIdentifier only creates one when
     * none exists.
     */
    private MobbSignView mobbSignView;

    /**
     * One wrapper per action or event, each holding the latest CallbackContext set for it. Event
     * wrappers get keepCallback so they can deliver more than one result.
     */
    private MobbSignCallbackContext initMobbSignWithLicenseCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext signDocumentCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext setSignDocumentInterfaceCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext addTimestampServerCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext onDocumentShownCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext onDocumentSignedCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext onSignatureAcquiredCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext onSignatureDeletedCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext onBackButtonPressedCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext onSignButtonPressedCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext onInternalDocumentSignedCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext onErrorOccurredCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext onProcessEndCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext getVersionAppCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext getBuildVersionAppCallbackContext = new MobbSignCallbackContext();
    private MobbSignCallbackContext getDeviceIdentifierCallbackContext = new MobbSignCallbackContext();

    /**
     * Both are created in initialize; any action that reaches them before initialize has run would
     * hit null.
     */
    private PreferencesManager preferencesManager;
    private MobbSignEventsManager eventsManager;
    /**
     * Set asynchronously by setSignDocumentInterface; while still null, signDocument looks up a
     * class ending in ".null".
     */
    private String signDocumentInterfaceName;
    /**
     * Written only as a side effect of checkDocumentType: the base64 payload with any data-URL
     * header removed.
     */
    private String encodedFile;

    /* Public methods */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        // The empty anonymous class lets logCurrentMethod find this method's name by reflection.
        logCurrentMethod(new Object() {
        });
        super.initialize(cordova, webView);
        cordovaActivity = cordova.getActivity();
        preferencesManager = new PreferencesManager((AppCompatActivity) cordovaActivity);
        // Registered here and unregistered in onDestroy, so broadcast events reach the callback
        // contexts only during the plugin's lifetime.
        registerEventsReceiver();
        eventsManager = new MobbSignEventsManager(cordovaActivity);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(cordovaActivity).unregisterReceiver(eventsReceiver);
    }


    /**
     * Returns true for every known action even if its work later fails; outcomes arrive
     * asynchronously through callback contexts. A missing or wrongly typed argument throws
     * JSONException out of execute before any work starts.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        logCurrentMethod(new Object() {
        });
        switch (action) {
            case ("initMobbSignWithLicense"):
                initMobbSignWithLicense(args.getString(0), callbackContext);
                return true;
            case ("setSignDocumentInterface"):
                setSignDocumentInterfaceCallbackContext.setCallbackContext(callbackContext);
                setSignDocumentInterface(args.getString(0));
                return true;
            case ("signDocument"):
                // signDocumentCallbackContext is shared by signDocument, loadPDFWithInputs,
                // loadPDFDocumentInternallyStored, configureNextSignature,
                // configureSignatureServer and setCustomizationBundle. The most recent of these
                // calls owns the context that receives errors from any of them.
                signDocumentCallbackContext.keepCallback();
                signDocumentCallbackContext.setCallbackContext(callbackContext);
                // checkDocumentType must run first because it fills encodedFile, which the lambda
                // reads when it runs.
                if (checkDocumentType(args.getString(0))) {
                    cordovaActivity.runOnUiThread(() -> signDocument(encodedFile, null));
                } else {
                    signDocumentCallbackContext.sendErrorMessage("Encoded file is not a PDF file");
                }
                return true;

            case ("addTimestampServer"):
                addTimestampServerCallbackContext.setCallbackContext(callbackContext);
                addTimestampServer(args.getString(0), args.getString(1), args.getString(2));
                return true;
            case ("setOnDocumentShownListener"):
                onDocumentShownCallbackContext.keepCallback();
                setOnDocumentShownListener(callbackContext);
                return true;
            case ("setOnSignatureAcquiredListener"):
                onSignatureAcquiredCallbackContext.keepCallback();
                setOnSignatureAcquiredListener(callbackContext);
                return true;
            case ("setOnSignatureDeletedListener"):
                onSignatureDeletedCallbackContext.keepCallback();
                setOnSignatureDeletedListener(callbackContext);
                return true;
            case ("setOnDocumentSignedListener"):
                onDocumentSignedCallbackContext.keepCallback();
                setOnDocumentSignedListener(callbackContext);
                return true;
            case ("setOnBackButtonPressedListener"):
                onBackButtonPressedCallbackContext.keepCallback();
                setOnBackButtonPressedListener(callbackContext);
                return true;
            case ("setOnSignButtonPressedListener"):
                onSignButtonPressedCallbackContext.keepCallback();
                setOnSignButtonPressedListener(callbackContext);
                return true;
            case ("addTextToSign"):
                // addTextToSign, showRect, showRectInCentimeters and goToPage send no result to
                // their callback.
                addTextToSign(args.getString(0));
                return true;
            case ("configureNextSignature"):
                signDocumentCallbackContext.keepCallback();
                signDocumentCallbackContext.setCallbackContext(callbackContext);
                configureNextSignature(args.getJSONObject(0));
                return true;
            case ("configureSignatureServer"):
                signDocumentCallbackContext.keepCallback();
                signDocumentCallbackContext.setCallbackContext(callbackContext);
                configureSignatureServer(args.getString(0), args.getString(1), args.getString(2));
                return true;
            case ("setOnErrorOccurredListener"):
                onErrorOccurredCallbackContext.keepCallback();
                setOnErrorOccurredListener(callbackContext);
                return true;
            case ("setOnProcessEndListener"):
                onProcessEndCallbackContext.keepCallback();
                setOnProcessEndListener(callbackContext);
                return true;
            case ("signInternalDocument"):
                // Results come back only through the contexts set by
                // onInternalDocumentSignedListener and setOnErrorOccurredListener, so those
                // listeners should be registered before this call.
                signInternalDocument(args.getString(0));
                return true;
            case ("onInternalDocumentSignedListener"):
                onInternalDocumentSignedCallbackContext.keepCallback();
                setOnInternalDocumentSignedCallbackContext(callbackContext);
                return true;
            case ("loadPDFDocumentInternallyStored"):
                signDocumentCallbackContext.keepCallback();
                signDocumentCallbackContext.setCallbackContext(callbackContext);
                loadPDFDocumentInternallyStored(args.getString(0));
                return true;
            case ("showRect"):
                // Arguments are page, x, y, width and height; the doubles are narrowed to float.
                showRect(args.getInt(0), (float) args.getDouble(1), (float) args.getDouble(2), (float) args.getDouble(3), (float) args.getDouble(4));
                return true;
            case ("showRectInCentimeters"):
                showRectInCentimeters(args.getInt(0), (float) args.getDouble(1), (float) args.getDouble(2), (float) args.getDouble(3), (float) args.getDouble(4));
                return true;
            case ("goToPage"):
                goToPage(args.getInt(0));
                return true;
            case ("loadPDFWithInputs"):
                signDocumentCallbackContext.keepCallback();
                signDocumentCallbackContext.setCallbackContext(callbackContext);
                if (checkDocumentType(args.getString(0))) {
                    cordovaActivity.runOnUiThread(() -> {
                        try {
                            // Parse the inputs to a Map
                            String jsonString = args.getJSONObject(1).toString();

                            Gson gson = new Gson();
                            // Gson with a raw Map turns JSON numbers into Double and nested
                            // objects into maps. For example, {"name":"A","age":3} becomes
                            // name="A", age=3.0.
                            Map<String, Object> inputs = gson.fromJson(jsonString, Map.class);

                            signDocument(encodedFile, inputs);
                        } catch (JSONException e) {
                            signDocumentCallbackContext.sendErrorMessage("Error parsing inputs: " + e.getMessage());
                        }
                    });
                } else {
                    signDocumentCallbackContext.sendErrorMessage("Encoded file is not a PDF file");
                }
                return true;
            case ("setCustomizationBundle"):
                signDocumentCallbackContext.keepCallback();
                signDocumentCallbackContext.setCallbackContext(callbackContext);
                setCustomizationBundle(args.getJSONObject(0));
                return true;
            case ("getVersionApp"):
                getVersionApp(callbackContext);
                return true;
            case ("getBuildVersionApp"):
                getBuildVersionApp(callbackContext);
                return true;
            case ("getDeviceIdentifier"):
                getDeviceIdentifier(callbackContext);
                return true;
            // Returning false lets Cordova report the action as invalid.
            default:
                return false;
        }
    }

    /**
     * The permission request does not block, so the license check starts before the user answers.
     * The key is saved before the check and stays saved whatever the result.
     */
    private void initMobbSignWithLicense(String licenseKey, CallbackContext callbackContext) {
        askForPermissions();
        initMobbSignWithLicenseCallbackContext.setCallbackContext(callbackContext);
        saveLicense(licenseKey);

        // A fresh view with an empty bundle replaces any earlier one each time a license is set.
        mobbSignView = new MobbSignView(cordovaActivity, new Bundle());

        mobbSignView.configureLicense(licenseKey, new LicenseStatusListener() {
            @Override
            public void onLicenseStatusChecked(Date expirationDate, MobbSignLicenseResult result) {
                initMobbSignWithLicenseResult(expirationDate, result);
            }
        });
    }

    /**
     * VALID and GRACE_PERIOD both succeed; every other result becomes an error. Both messages
     * carry the result's toString, for example "License check result: VALID".
     */
    private void initMobbSignWithLicenseResult(Date expirationDate, MobbSignLicenseResult mobbSignLicenseResult) {
        Log.d(LOG_TAG, " MobbSignLicenseResult: " + mobbSignLicenseResult.toString());
        Log.d(LOG_TAG, " Date: " + DateStringConverter.dateAsStringWithFormat(expirationDate));
        String result = "License check result: " + mobbSignLicenseResult.toString();
        if ((mobbSignLicenseResult == MobbSignLicenseResult.VALID) || (mobbSignLicenseResult == MobbSignLicenseResult.GRACE_PERIOD)) {
            initMobbSignWithLicenseCallbackContext.sendOkMessage(result);
        } else {
            initMobbSignWithLicenseCallbackContext.sendErrorMessage(result);
        }
    }

    /**
     * The intent carries no extras, so the document and inputs are passed only through
     * preferences. The class name is the package plus the interface name: with package
     * com.example.app and name SignActivity it is com.example.app.SignActivity. Class.forName only
     * checks that the class exists. If it exists but cannot be started as an activity,
     * ActivityNotFoundException also falls back to the default interface.
     */
    private void signDocument(String B64encodedFile, Map<String, Object> inputs) {
        try {
            preferencesManager.savePreference("com.renrolia.mobbsign.b64encodedfile", B64encodedFile);
            // inputs is null on the signDocument and loadPDFDocumentInternallyStored paths;
            // loadPDFWithInputs passes the parsed map.
            preferencesManager.saveMapPreference("com.renrolia.mobbsign.pdfinputs", inputs);

            String packageName = cordova.getActivity().getPackageName();
            String path = packageName + "." + signDocumentInterfaceName;
            Class.forName(path);
            ComponentName activity = new ComponentName(packageName, path);
            Intent intent = new Intent();
            intent.setComponent(activity);
            // Registers this plugin with Cordova as the receiver of activity results.
            cordova.setActivityResultCallback(this);
            // loadPDFDocumentInternallyStored calls this method on execute's thread rather than
            // the UI thread, so the start is always posted to the UI thread.
            cordova.getActivity().runOnUiThread(()-> {
                try {
                    cordovaActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, "Sign document interface does not exist. Opening default interface...");
                    openInterfaceByDefault();
                }
            });
        } catch (ClassNotFoundException e) {
            Log.e(LOG_TAG, "ClassNotFound exception. Opening default interface...");
            openInterfaceByDefault();
        }
    }

    /**
     * Starts the bundled default activity, which gets the same preference values that signDocument
     * saved just before.
     */
    private void openInterfaceByDefault(){
        cordova.getActivity().runOnUiThread(() -> {
            Intent intent = new Intent(cordovaActivity, SignDocumentInterfaceDefault.class);
            cordovaActivity.startActivity(intent);
        });
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE, so askForPermissions asks for camera and storage together
     * only when storage reading is not yet granted.
     */
    private boolean checkPermissions() {
        int result = ContextCompat.checkSelfPermission(cordovaActivity, Manifest.permission.READ_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void askForPermissions() {
        if (!checkPermissions()) {
            // Request code 0. This class does not handle the permission result.
            ActivityCompat.requestPermissions(
                    cordovaActivity, new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    0);
        }
    }

    /**
     * The name is assigned and the reply sent on Cordova's thread pool, so the reply always
     * follows the assignment.
     */
    private void setSignDocumentInterface(String interfaceName) {
        logCurrentMethod(new Object() {
        });
        cordova.getThreadPool().execute(() -> {
            signDocumentInterfaceName = interfaceName;
            setSignDocumentInterfaceResult(interfaceName);
        });
    }

    /**
     * Reports the fully qualified name that signDocument will try to load.
     */
    private void setSignDocumentInterfaceResult(String interfaceName) {
        String packageName = cordova.getActivity().getPackageName();
        String fullInterfaceName = packageName + "." + interfaceName;
        String result = "Sign document interface name: " + fullInterfaceName;
        setSignDocumentInterfaceCallbackContext.sendOkMessage(result);
    }

    /**
     * Splits on commas. "data:application/pdf;base64,JVBE" gives two parts, so encodedFile is
     * "JVBE" and the header matches, returning true. "data:image/png;base64,AAAA" stores "AAAA"
     * but returns false. Text with no comma is kept whole and accepted without any type check; an
     * empty string also yields one part and returns true. With more than one comma only the second
     * part is kept.
     */
    private boolean checkDocumentType(String document) {
        String[] documentExtrated = document.split(",");
        if (documentExtrated.length == 1) {
            encodedFile = documentExtrated[0];
            return true;
        }
        encodedFile = documentExtrated[1];
        String headerTypePDF = "data:application/pdf;base64";
        return documentExtrated[0].equals(headerTypePDF);
    }

    /**
     * The string "true" under tsa_exists marks that server, user and password were saved alongside
     * it.
     */
    private void addTimestampServer(String serverTSA, String userTSA, String passwordTSA) {
        preferencesManager.savePreference("com.renrolia.mobbsign.tsa_exists", "true");
        preferencesManager.savePreference("com.renrolia.mobbsign.server_tsa", serverTSA);
        preferencesManager.savePreference("com.renrolia.mobbsign.user_tsa", userTSA);
        preferencesManager.savePreference("com.renrolia.mobbsign.password_tsa", passwordTSA);
        addTimestampServerCallbackContext.sendOkMessage("Timestamp server: " + serverTSA);
    }

    /**
     * Events from the signing view are sent as local broadcasts with this action.
     */
    private void registerEventsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renrolia.mobbsign.mobbsignview.events");
        try {
            LocalBroadcastManager
                    .getInstance(cordovaActivity)
                    .registerReceiver(eventsReceiver, intentFilter);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException during registration is only logged; registration is not
            // retried.
            Log.d(LOG_TAG, "Receiver registered");
        }
    }

    /**
     * Each listener setter replaces the stored context, so only the latest JavaScript listener for
     * an event receives it.
     */
    private void setOnDocumentShownListener(CallbackContext callbackContext) {
        onDocumentShownCallbackContext.setCallbackContext(callbackContext);
    }

    private void setOnSignatureAcquiredListener(CallbackContext callbackContext) {
        onSignatureAcquiredCallbackContext.setCallbackContext(callbackContext);
    }

    private void setOnSignatureDeletedListener(CallbackContext callbackContext) {
        onSignatureDeletedCallbackContext.setCallbackContext(callbackContext);
    }

    private void setOnDocumentSignedListener(CallbackContext callbackContext) {
        onDocumentSignedCallbackContext.setCallbackContext(callbackContext);
    }

    private void setOnBackButtonPressedListener(CallbackContext callbackContext) {
        onBackButtonPressedCallbackContext.setCallbackContext(callbackContext);
    }

    private void setOnSignButtonPressedListener(CallbackContext callbackContext) {
        onSignButtonPressedCallbackContext.setCallbackContext(callbackContext);
    }

    private void setOnErrorOccurredListener(CallbackContext callbackContext) {
        onErrorOccurredCallbackContext.setCallbackContext(callbackContext);
    }

    private void setOnProcessEndListener(CallbackContext callbackContext) {
        onProcessEndCallbackContext.setCallbackContext(callbackContext);
    }

    private void setOnInternalDocumentSignedCallbackContext(CallbackContext callbackContext) {
        onInternalDocumentSignedCallbackContext.setCallbackContext(callbackContext);
    }

    /**
     * Order matters: a new view is built first, then the server settings saved by
     * configureSignatureServer, the signed listener, the encryption key and the error listener are
     * attached, and signing starts last.
     */
    private void signInternalDocument(String documentId) {
        createMSGViewForOnline();
        configureOnlineSignature();
        setOnInternalDocumentSignedListener();
        configureEncryptionKey();
        setOnErrorOccurredListener();
        mobbSignView.signInternalDocument(documentId);
    }

    /**
     * The saved document is overwritten with an empty string, so only the id stored under its own
     * key identifies the document for the activity.
     */
    private void loadPDFDocumentInternallyStored(String documentId) {
        preferencesManager.savePreference("com.renrolia.mobbsign.documentId", documentId);
        signDocument("", null);
    }

    /**
     * Every key is required. getBoolean or getInt throws on the first missing or unconvertible
     * value, and later saves are skipped while earlier ones stay. For example, a bundle without
     * TEXTSTAMP_LINES_MAX saves the flag, min and max but not lines or characters, then sends an
     * error. Success sends no message.
     */
    private void setCustomizationBundle(JSONObject customizationBundle) {
        try {
            Boolean storeDocAfterSignError = customizationBundle.getBoolean(kStoreDocAfterSignError);
            preferencesManager.savePreference("com.renrolia.mobbsign.storeDocAfterSignError", storeDocAfterSignError.toString());
            preferencesManager.savePreference("com.renrolia.mobbsign.textstampSizeMin", String.valueOf(customizationBundle.getInt(kTextstampSizeMin)));
            preferencesManager.savePreference("com.renrolia.mobbsign.textstampSizeMax", String.valueOf(customizationBundle.getInt(kTextstampSizeMax)));
            preferencesManager.savePreference("com.renrolia.mobbsign.textstampLinesMax", String.valueOf(customizationBundle.getInt(kTextstampLinesMax)));
            preferencesManager.savePreference("com.renrolia.mobbsign.textstampCharactersMax", String.valueOf(customizationBundle.getInt(kTextstampCharactersMax)));
        } catch (JSONException e) {
            Log.e(LOG_TAG, "- setCustomizationBundle error: ");
            e.printStackTrace();
            signDocumentCallbackContext.sendErrorMessage("setCustomizationBundle error: " + e.getMessage());
        }
    }

    /**
     * Both values are read before anything is saved, so a missing key saves neither. Success sends
     * no message.
     */
    private void configureNextSignature(JSONObject nextSignature) {
        try {
            String signatureType = nextSignature.getString(kSignatureType);
            Boolean timestampToSignature = nextSignature.getBoolean(kTimestampToSignature);
            preferencesManager.savePreference("com.renrolia.mobbsign.timestampToSignature", timestampToSignature.toString());
            if (signatureType != null) {
                preferencesManager.savePreference("com.renrolia.mobbsign.signatureType", signatureType);
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "- configureNextSignature error: ");
            e.printStackTrace();
            signDocumentCallbackContext.sendErrorMessage("configureNextSignature error: " + e.getMessage());
        }
    }

    /**
     * Read back later by configureOnlineSignature. No result is sent on this path.
     */
    private void configureSignatureServer(String host, String authorization, String clientId) {
        preferencesManager.savePreference("com.renrolia.mobbsign.host", host);
        preferencesManager.savePreference("com.renrolia.mobbsign.authorization", authorization);
        preferencesManager.savePreference("com.renrolia.mobbsign.clientId", clientId);
    }

    /**
     * Shows a rectangle specified in pixels over the document at the given page
     */
    private void showRect(int page, float x, float y, float width, float height) {
        eventsManager.showRect(page, x, y, width, height);
    }

    /**
     * Shows a rectangle specified in centimeters over the document at the given page
     */
    private void showRectInCentimeters(int page, float x, float y, float width, float height) {
        eventsManager.showRectInCentimeters(page, x, y, width, height);
    }

    /**
     * Navigates to the specified page
     */
    private void goToPage(int page) {
        eventsManager.goToPage(page);
    }

    /**
     * Add the textToSign
     */
    private void addTextToSign(String textToSign){
        preferencesManager.savePreference("com.renrolia.mobbsign.textToSign", textToSign);
    }

    /**
     * Routes each broadcast by its "callback" extra and passes the whole extras bundle, including
     * the name. onErrorOccurred goes out as an error and every other handled event as success.
     * Unknown names, bundles with no extras and an empty name are ignored.
     * onInternalDocumentSigned is not handled here because its listener sends directly.
     */
    private BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            if (data != null) {
                String callbackName = data.getString("callback");
                if (callbackName != null && !callbackName.isEmpty()) {
                    switch (callbackName) {
                        case "onDocumentShow":
                            onDocumentShownCallbackContext.sendOkMessage(data);
                            break;
                        case "onSignatureAcquired":
                            onSignatureAcquiredCallbackContext.sendOkMessage(data);
                            break;
                        case "onSignatureDeleted":
                            onSignatureDeletedCallbackContext.sendOkMessage(data);
                            break;
                        case "onDocumentSigned":
                            onDocumentSignedCallbackContext.sendOkMessage(data);
                            break;
                        case "onBackButtonPressed":
                            onBackButtonPressedCallbackContext.sendOkMessage(data);
                            break;
                        case "onSignButtonPressed":
                            onSignButtonPressedCallbackContext.sendOkMessage(data);
                            break;
                        case "onErrorOccurred":
                            onErrorOccurredCallbackContext.sendErrorMessage(data);
                            break;
                        case "onProcessEnd":
                            onProcessEndCallbackContext.sendOkMessage(data);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Forces the store-after-error option on for online signing, regardless of the value saved by
     * setCustomizationBundle.
     */
    private void createMSGViewForOnline() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("store.doc.after.sign.error", true);
        mobbSignView = new MobbSignView(cordovaActivity, bundle);
    }

    /**
     * Reads the values saved by configureSignatureServer.
     */
    private void configureOnlineSignature() {
        String host = preferencesManager.getPreference("com.renrolia.mobbsign.host");
        String authorization = preferencesManager.getPreference("com.renrolia.mobbsign.authorization");
        String clientId = preferencesManager.getPreference("com.renrolia.mobbsign.clientId");
        mobbSignView.configureSignatureServer(host, authorization, clientId);
    }

    private void setOnInternalDocumentSignedListener() {
        mobbSignView.setOnInternalDocumentSignedListener(new MobbSignInternalDocumentSignedListener() {
            @Override
            public void onInternalDocumentSigned(byte[] signedPDFDocument,
                                                 byte[] signatureData, Bitmap signatureImage, int numberOfPageToSign,
                                                 Rect rectOfSignatureInDocument, String signedDocumentUuid) {
                // Builds the same shape as a broadcast event (a "callback" name plus a nested
                // "data" bundle), so JavaScript sees one format. It is sent straight to the
                // context instead of being broadcast. The image, page number and rectangle are not
                // forwarded.
                Bundle data = new Bundle();
                data.putString("document", Base64Converter.encodeByteArray(signedPDFDocument));
                data.putString("encryptedSignatureData", Base64Converter.encodeByteArray(signatureData));
                data.putString("documentId", signedDocumentUuid);
                Intent intent = new Intent("com.renrolia.mobbsign.mobbsignview.events");
                intent.putExtra("callback", "onInternalDocumentSigned");
                intent.putExtra("data", data);
                onInternalDocumentSignedCallbackContext.sendOkMessage(intent.getExtras());
            }
        });
    }

    private void setOnErrorOccurredListener() {
        mobbSignView.setOnErrorOccurredListener(new MobbSignErrorOccurredListener() {
            @Override
            public void onErrorOccurred(int errorCode, HashMap<String, Object> errorData) {
                Bundle data = new Bundle();
                data.putInt("errorCode", errorCode);
                // Missing keys put null; a value that is not a String would throw
                // ClassCastException in the cast.
                data.putString("internalDocumentId", (String) errorData.get("internalDocumentId"));
                data.putString("errorMessage", (String) errorData.get("errorMessage"));

                Intent intent = new Intent("com.renrolia.mobbsign.mobbsignview.events");
                intent.putExtra("callback", "onErrorOccurred");
                intent.putExtra("data", data);
                // On this direct path the error data is sent through sendErrorMessage, as for
                // errors that arrive by broadcast.
                onErrorOccurredCallbackContext.sendErrorMessage(intent.getExtras());
            }
        });
    }

    /**
     * Security.addProvider returns -1 without adding anything when the provider is already
     * installed, so repeated calls do not duplicate it. The first key found in the asset is used:
     * SubjectPublicKeyInfo is converted, a ready PublicKey is taken as is, and other PEM objects
     * are skipped. Returns false when no key is found or the asset cannot be read.
     */
    private boolean configureEncryptionKey() {
        try {
            // add the BouncyCastle provider which is used to access the public key:
            Security.addProvider(new BouncyCastleProvider());

            // read the public key:
            PEMParser pemParser = new PEMParser(new InputStreamReader(
                    cordovaActivity.getAssets().open("mobbsign.key")));
            Object object;
            PublicKey encryptionKey = null;
            // readObject runs before the encryptionKey test, so the loop reads one more object
            // after finding a key and then stops.
            while ((object = pemParser.readObject()) != null && encryptionKey == null) {
                if (object instanceof SubjectPublicKeyInfo) {
                    encryptionKey = new JcaPEMKeyConverter().getPublicKey((SubjectPublicKeyInfo) object);
                } else if (object instanceof java.security.PublicKey) {
                    encryptionKey = (java.security.PublicKey) object;
                }
            }
            pemParser.close();
            if (encryptionKey != null)
                mobbSignView.setEncryptionKey(encryptionKey);
            else{
                Log.e(LOG_TAG, "Cannot find public key in the file");
                return false;
            }
            return true;
        } catch (IOException e){
            Log.e(LOG_TAG, "Cannot access public key file");
            return false;
        }
    }

    /**
     * Returns fixed literals without asking the native library; getBuildVersionApp does the same
     * with a number turned into a string.
     */
    private void getVersionApp(CallbackContext callbackContext) {
        getVersionAppCallbackContext.setCallbackContext(callbackContext);
        getVersionAppCallbackContext.sendOkMessage("1.5.9");
    }

    private void getBuildVersionApp(CallbackContext callbackContext) {
        getBuildVersionAppCallbackContext.setCallbackContext(callbackContext);
        getBuildVersionAppCallbackContext.sendOkMessage(String.valueOf(20220411));
    }

    /**
     * Creates a view only when none exists yet, so this works even before initMobbSignWithLicense
     * has run.
     */
    private void getDeviceIdentifier(CallbackContext callbackContext) {
        if(mobbSignView == null){
            mobbSignView = new MobbSignView(cordovaActivity, new Bundle());
        }
        getDeviceIdentifierCallbackContext.setCallbackContext(callbackContext);
        getDeviceIdentifierCallbackContext.sendOkMessage("Device identifier: " + mobbSignView.getDeviceIdentifier());
    }

    private void saveLicense(String licenseKey) {
        preferencesManager.savePreference("com.renrolia.mobbsign.license", licenseKey);
    }

    /**
     * getEnclosingMethod returns null for classes created outside a method, such as in a field
     * initializer, so nothing is logged then.
     */
    private void logCurrentMethod(Object object) {
        if (object.getClass().getEnclosingMethod() != null) {
            Log.d(LOG_TAG, object.getClass().getEnclosingMethod().getName());
        }
    }

}
