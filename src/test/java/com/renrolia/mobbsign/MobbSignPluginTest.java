/*
 * Runs the plugin end to end inside a Robolectric host. exec sends an action the way the
 * JavaScript bridge would and returns its callback id, await waits for that callback's result, and
 * results lists every result sent on it. openStartedScreen brings up the activity the plugin
 * started. The tests cover the refused license and the device and version info. They also cover
 * the stored configuration, opening a PDF from a data URI, page navigation, and delivery of each
 * screen event to its own listener.
 */
package com.renrolia.mobbsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;

import com.renrolia.mobbsign.events.MobbSignEventsManager;
import com.renrolia.mobbsign.host.RobolectricHost;
import com.renrolia.mobbsign.interfaces.SignDocumentInterfaceDefault;
import com.renrolia.mobbsign.utils.PreferencesManager;
import com.renrolia.mobbsign.view.MobbSignView;

import org.apache.cordova.PluginResult;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.List;

/**
 * The plugin's jobs through its Cordova host: Cordova's PluginManager loads it from plugin.xml and every call is an
 * exec as the JavaScript bridge makes it; results are read where Cordova delivers them (the web view).
 */
@RunWith(RobolectricTestRunner.class)
public class MobbSignPluginTest {

    /**
     * Ordinals, because PluginResult.getStatus returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    private final RobolectricHost host = new RobolectricHost();

    /**
     * Builds an in-memory PDF of blank pages and wraps it as a Base64 data URI, the form that
     * signDocument accepts.
     */
    static String pdfDataUri(int pages) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return "data:application/pdf;base64," + Base64.getEncoder().encodeToString(out.toByteArray());
        }
    }

    private MobbSignView openDocument(int pages) throws Exception {
        host.exec("signDocument", pdfDataUri(pages));
        // The started screen is expected to be the default interface; its view is the document
        // viewer that the navigation checks inspect.
        return ((SignDocumentInterfaceDefault) host.openStartedScreen()).getMobbSignView();
    }

    private JSONObject lastEvent(String callbackId, int status) throws Exception {
        List<PluginResult> results = host.results(callbackId);
        // Only the newest result is checked. It must keep the callback open and carry a JSON
        // message.
        PluginResult last = results.get(results.size() - 1);
        assertEquals(status, last.getStatus());
        assertTrue(last.getKeepCallback());
        return new JSONObject(last.getMessage());
    }

    @Test
    public void refusedLicenceAnswersError() throws Exception {
        PluginResult result = host.await(host.exec("initMobbSignWithLicense", "some-licence-id"));
        assertEquals(ERROR, result.getStatus());
        // With the license server unreachable, the check fails and the error message names the
        // result.
        assertEquals("License check result: NOT_VALID", result.getStrMessage());
    }

    @Test
    public void deviceAndVersionInfo() throws Exception {
        // The identifier is the host's fixed ANDROID_ID after a label.
        assertEquals("Device identifier: " + RobolectricHost.ANDROID_ID, host.await(host.exec("getDeviceIdentifier")).getStrMessage());
        assertEquals("1.5.9", host.await(host.exec("getVersionApp")).getStrMessage());
        assertEquals("20220411", host.await(host.exec("getBuildVersionApp")).getStrMessage());
    }

    @Test
    public void configurationIsStoredWhereTheScreenReadsIt() throws Exception {
        // The answer names only the URL.
        assertEquals("Timestamp server: http://127.0.0.1:1/tsa",
                host.await(host.exec("addTimestampServer", "http://127.0.0.1:1/tsa", "user", "secret")).getStrMessage());
        // The signature type and the timestamp flag are stored as strings, as the reads below
        // show.
        host.exec("configureNextSignature", new JSONObject()
                .put("signatureType", "BIOMETRIC_WITH_CERTIFICATE").put("timestampToSignature", true));
        host.exec("configureSignatureServer", "http://127.0.0.1:2", "Bearer token", "client-1");
        host.exec("addTextToSign", "I agree");
        // A missing key stops the bundle there: the values before it are kept, those after it are not.
        host.exec("setCustomizationBundle", new JSONObject().put("STORE_DOC_AFTER_SIGN_ERROR", true)
                .put("TEXTSTAMP_SIZE_MIN", 8).put("TEXTSTAMP_LINES_MAX", 3));
        // A name that is not fully qualified gets the plugin's package put in front of it.
        assertEquals("Sign document interface name: com.renrolia.mobbsign.ui.Custom",
                host.await(host.exec("setSignDocumentInterface", "ui.Custom")).getStrMessage());

        // The values are read back from the preferences the signing screen uses, and all of them
        // come back as strings.
        PreferencesManager preferences = new PreferencesManager(host.getActivity());
        assertEquals("true", preferences.getPreference(PreferencesManager.TSA_EXISTS_KEY));
        assertEquals("http://127.0.0.1:1/tsa", preferences.getPreference(PreferencesManager.SERVER_TSA_KEY));
        // The password is stored exactly as passed.
        assertEquals("secret", preferences.getPreference(PreferencesManager.PASSWORD_TSA_KEY));
        assertEquals("BIOMETRIC_WITH_CERTIFICATE", preferences.getPreference(PreferencesManager.SIGNATURE_TYPE));
        assertEquals("true", preferences.getPreference(PreferencesManager.TIMESTAMP_TO_SIGNATURE));
        assertEquals("http://127.0.0.1:2", preferences.getPreference(PreferencesManager.HOST));
        assertEquals("client-1", preferences.getPreference(PreferencesManager.CLIENT_ID));
        assertEquals("I agree", preferences.getPreference(PreferencesManager.TEXT_TO_SIGN));
        assertEquals("true", preferences.getPreference(PreferencesManager.STORE_DOC_AFTER_SIGN_ERROR));
        assertEquals("8", preferences.getPreference(PreferencesManager.TEXTSTAMP_SIZE_MIN));
        // A key that was never stored reads back as an empty string, not null.
        assertEquals("", preferences.getPreference(PreferencesManager.TEXTSTAMP_LINES_MAX));
    }

    @Test
    public void dataUriOpensTheScreenWithItsDocument() throws Exception {
        // The listener is registered before the document opens, so the show event reaches it.
        String shown = host.exec("setOnDocumentShownListener");
        MobbSignView view = openDocument(2);
        assertEquals(2, view.getPageCount());
        // Pages count from 1, and a newly opened document starts on page 1.
        assertEquals(1, view.getCurrentPage());
        assertEquals("onDocumentShow", lastEvent(shown, OK).getString("callback"));

        // A data URI whose bytes are not a PDF is refused with an error result and starts no
        // screen.
        PluginResult refused = host.await(host.exec("signDocument", "data:text/plain;base64,aGVsbG8="));
        assertEquals(ERROR, refused.getStatus());
        assertEquals("Encoded file is not a PDF file", refused.getStrMessage());
        assertNull(shadowOf(host.getActivity()).getNextStartedActivity());

        // A named interface that is a class but no activity of the app opens the default screen instead, also
        // when the call comes on the JavaScript bridge's own thread.
        shadowOf(host.getActivity().getApplication()).checkActivities(true);
        host.await(host.exec("setSignDocumentInterface", "MobbSign"));
        // Calls exec from a separate thread, as the web view's bridge does, passing the callback
        // id and the JSON-array arguments as raw strings.
        Thread bridge = new Thread(() -> host.getActivity().exec("MobbSign", "loadPDFDocumentInternallyStored", "MobbSign0", "[\"none\"]"));
        bridge.start();
        // Join first, then idle: work that the plugin posts from that thread runs only once the
        // main looper is idled.
        bridge.join();
        host.idle();
        assertEquals(SignDocumentInterfaceDefault.class.getName(),
                shadowOf(host.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void navigationReachesTheOpenScreen() throws Exception {
        MobbSignView view = openDocument(3);
        // An array, so the lambda can write into it.
        int[] pageChanged = new int[2];
        view.setOnPageChangedListener((currentPage, totalPages) -> {
            pageChanged[0] = currentPage;
            pageChanged[1] = totalPages;
        });
        // Page numbers in actions are 1-based, the same as getCurrentPage.
        host.exec("goToPage", 2);
        assertEquals(2, view.getCurrentPage());
        // onPageChanged gives the page now shown and the page count.
        assertEquals(2, pageChanged[0]);
        assertEquals(3, pageChanged[1]);
        // The first argument is the page; showing the rectangle moves the view to that page.
        host.exec("showRect", 3, 10, 20, 100, 50);
        assertEquals(3, view.getCurrentPage());
        // The same call in centimetres, with page 1 as its first argument, brings the view back to
        // the first page.
        host.exec("showRectInCentimeters", 1, 1, 2, 3, 4);
        assertEquals(1, view.getCurrentPage());
    }

    @Test
    public void eachListenerReceivesItsEvent() throws Exception {
        // Events are raised from the screen side through the events manager, as the signing screen
        // raises them.
        MobbSignEventsManager screenEvents = new MobbSignEventsManager(host.getActivity());
        // Each row holds the registering action, the name expected in the event's callback field,
        // and the code that fires the event.
        Object[][] listeners = {
                {"setOnDocumentShownListener", "onDocumentShow", (Runnable) () -> screenEvents.sendOnDocumentShownEvent(false)},
                {"setOnSignatureAcquiredListener", "onSignatureAcquired", (Runnable) screenEvents::sendOnSignatureAcquiredEvent},
                {"setOnSignatureDeletedListener", "onSignatureDeleted", (Runnable) screenEvents::sendOnSignatureDeletedEvent},
                {"setOnDocumentSignedListener", "onDocumentSigned",
                        (Runnable) () -> screenEvents.sendOnDocumentSignedEvent(new byte[]{4}, null, null, 3, new Rect(1, 2, 3, 4))},
                {"setOnBackButtonPressedListener", "onBackButtonPressed", (Runnable) screenEvents::sendOnBackButtonPressedEvent},
                {"setOnSignButtonPressedListener", "onSignButtonPressed", (Runnable) screenEvents::sendOnSignButtonPressedEvent},
                {"setOnErrorOccurredListener", "onErrorOccurred", (Runnable) () -> screenEvents.sendOnErrorOccurredEvent(5, "not filled")},
                {"setOnProcessEndListener", "onProcessEnd", (Runnable) screenEvents::sendOnProcessEndEvent},
        };
        String[] callbackIds = new String[listeners.length];
        // Running total of events fired, compared with the web view's message count after each
        // event.
        int sent = 0;
        for (Object[] listener : listeners) {
            // The callback ids are kept for the checks after the loop: index 3 is the
            // document-signed listener and index 6 the error listener.
            String callbackId = callbackIds[sent] = host.exec((String) listener[0]);
            ((Runnable) listener[2]).run();
            // Events are posted to the main looper, so nothing arrives until it idles.
            host.idle();
            // Each event reaches only its own listener, once; the error event as an error result.
            assertEquals((String) listener[1], ++sent, host.getActivity().getWebView().getSent().size());
            JSONObject event = lastEvent(callbackId, listener[1].equals("onErrorOccurred") ? ERROR : OK);
            assertEquals(listener[1], event.getString("callback"));
        }
        // A listener keeps receiving; nested data, Base64 bytes and the signature rectangle arrive as JSON.
        screenEvents.sendOnDocumentSignedEvent(new byte[]{4}, null, null, 3, new Rect(1, 2, 3, 4));
        host.idle();
        // Two results now sit on the same callback: the one from the loop and this one.
        assertEquals(2, host.results(callbackIds[3]).size());
        JSONObject signed = lastEvent(callbackIds[3], OK).getJSONObject("data");
        // The single byte 4 arrives Base64 encoded as BA==.
        assertEquals("BA==", signed.getString("document"));
        // A null value is sent as JSON null, not dropped.
        assertTrue(signed.isNull("encryptedSignatureData"));
        assertEquals(3, signed.getInt("signaturePage"));
        // Rect(1, 2, 3, 4) is left 1, top 2, right 3 and bottom 4, so bottom reads 4.
        assertEquals(4, signed.getJSONObject("signatureCoord").getInt("bottom"));
        // The error code 5 arrives in the data of the error listener's latest result.
        assertEquals(5, lastEvent(callbackIds[6], ERROR).getJSONObject("data").getInt("errorCode"));
    }
}
